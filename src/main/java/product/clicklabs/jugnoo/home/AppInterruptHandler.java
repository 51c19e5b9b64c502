package product.clicklabs.jugnoo.home;

import com.sabkuchfresh.retrofit.model.PlaceOrderResponse;

import org.json.JSONObject;

/**
 * What the home screen is told by the push handler and the ride-status polling while it is open:
 * a ride accepted, arrived, started, shared, ended or failed, money added, a refresh asked for.
 */
public interface AppInterruptHandler {

    void onRideAccepted(JSONObject jsonObject);

    void handleDriverArrived(String message);

    void startRideForCustomer(int flag, String message, PlaceOrderResponse.ReferralPopupContent referralPopupContent);

    void onRideSharingReceived(JSONObject jsonObject);

    void onEndRideReceived(String engagementId);

    void onRequestFailed(String message);

    void onRideStatusRefresh();

    void onJugnooCashAdded(double jugnooBalance, String message);

    void showErrorDialog(String message);

    void onInterruptDismissed();

    void refreshEstimate();

    void refreshPassengerScreen();

    void onAppInterrupt();

    void onLocationUnavailable();
}
