/*
 * Runs a customer's ride end to end against the local server set up by ServerTestBase. Each test
 * has the server add drivers, place bids or move a driver, then calls status(), which returns the
 * status name and also fills Data.autoData, and checks both. Asynchronous API calls take a
 * recorder() callback that appends the raw body to the shared calls list, and answer() removes the
 * oldest entry, so answers pair with calls in arrival order. Synchronous calls return a Response
 * that json() parses on the spot.
 */
package product.clicklabs.jugnoo.apis;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.sabkuchfresh.feed.models.FeedCommonResponse;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.PaymentResponse;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.support.models.ShowPanelResponse;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/** A ride as the customer's screen follows it: request, status, cancel, drop, driver, path, end, pay, rate. */
@RunWith(RobolectricTestRunner.class)
public class RideFlowTest extends ServerTestBase {

    /**
     * Every call carries the signed-in token; keysAndValues is read as key, value pairs, so
     * callers must pass an even count or keysAndValues[i + 1] runs past the end. A later
     * "access_token" key would replace the token, since put overwrites.
     */
    private HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", token);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Success stores the body text by casting the body to TypedByteArray; failure stores the word
     * "failure", which answer() would then fail to parse as JSON, failing the test there.
     */
    private <T> Callback<T> recorder() {
        return new Callback<T>() {
            public void success(T t, Response response) {
                calls.add(new String(((TypedByteArray) response.getBody()).getBytes()));
            }

            public void failure(RetrofitError error) {
                calls.add("failure");
            }
        };
    }

    /**
     * Blocks until some callback has recorded, then takes entry 0, so answers come back oldest
     * first.
     */
    private JSONObject answer() throws Exception {
        waitUntil(() -> !calls.isEmpty());
        return new JSONObject(calls.remove(0));
    }

    /**
     * The request's own answer is consumed and ignored; the status() call that follows is what
     * reads the request's state.
     */
    private void requestRide(int regionId) throws Exception {
        RestClient.getApiService().post("request_ride", params("latitude", "" + LAT, "longitude", "" + LNG,
                "region_id", "" + regionId), recorder());
        answer();
    }

    /**
     * Besides returning the status name, this refreshes Data.autoData, which the assertions after
     * each status() call read.
     */
    private String status() {
        return new JSONParser().getUserStatus(activity, token, 2, null, null);
    }

    /**
     * Parse errors become an AssertionError, so a bad body fails the test at the call site without
     * checked exceptions.
     */
    private static JSONObject json(Response response) {
        try {
            return new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theStatusFollowsTheRideAsTheDriverDrivesIt() throws Exception {
        // 0.009 degrees of latitude is about 1 km, the distance the ETA check below relies on.
        int driver = server.addDriver("Ravi", 1, LAT + 0.009, LNG);
        requestRide(1);
        // The bid is placed while no driver has accepted, so the next status is still assigning
        // and carries the bid of 80.
        server.placeBid(token, "Sunil", 80);
        assertEquals("P_ASSIGNING", status());
        assertEquals(80, Data.autoData.getBidInfos().get(0).getBidValue(), 0);

        // Acceptance moves the status to P_REQUEST_FINAL and fills the assigned driver info read
        // below.
        server.acceptRequest(driver);
        assertEquals("P_REQUEST_FINAL", status());
        assertEquals("Ravi", Data.autoData.getAssignedDriverInfo().driverName);
        // the number is read where the home screen dials it, the ride type where it checks for a bike rental
        assertEquals("+91980" + driver, Data.autoData.getAssignedDriverInfo().vehicleModel);
        assertEquals(1, Data.autoData.getAssignedDriverInfo().getRideType());
        // The driver id comes from the status just read, so this call depends on the acceptance
        // above.
        JSONObject location = json(RestClient.getApiService().getDriverCurrentLocation(params(
                "driver_id", Data.autoData.getAssignedDriverInfo().driverId, "pickup_latitude", "" + LAT, "pickup_longitude", "" + LNG)));
        assertEquals(220, location.getInt("flag"));
        assertEquals("2", location.getString("eta")); // 1 km at 25 km/h

        server.arrive(driver);
        assertEquals("P_DRIVER_ARRIVED", status());
        server.startRide(driver);
        assertEquals("P_IN_RIDE", status());
        // Each move adds one point to the ongoing path, which is why the first read returns two
        // locations.
        server.moveDriver(driver, LAT + 0.019, LNG);
        server.moveDriver(driver, LAT + 0.019, LNG + 0.01);
        String engagement = Data.autoData.getEngagementId();
        JSONArray path = json(RestClient.getApiService().getOngoingRidePath(params("engagement_id", engagement,
                "last_sent_max_id", "0"))).getJSONArray("locations");
        assertEquals(2, path.length());
        // Sending the highest id already seen returns only newer points, none here, so the path
        // can be fetched in pieces.
        String lastId = path.getJSONObject(1).getString("id");
        assertEquals(0, json(RestClient.getApiService().getOngoingRidePath(params("engagement_id", engagement,
                "last_sent_max_id", lastId))).getJSONArray("locations").length());

        // 1.11 km north and 0.96 km east: 25 + 10 * 1.07, under a minute
        assertEquals(36, server.endRide(driver), 0);
        assertEquals("P_RIDE_END", status());
        assertEquals(36, Data.autoData.getEndRideDataValue().totalFare, 0);
        assertEquals(engagement, Data.autoData.getEndRideDataValue().engagementId);
        assertEquals(1, Data.autoData.getEndRideDataValue().getShowPayOnline());
        // Rating the ride returns the user to P_INITIAL, as the final check shows.
        RestClient.getApiService().rateDriver(params("engagement_id", engagement, "given_rating", "5"), recorder());
        assertEquals("Thank you for your feedback", answer().getString("message"));
        assertEquals("P_INITIAL", status());
    }

    @Test
    public void aPendingRequestIsCancelledOnceAndItsDropCanChange() throws Exception {
        requestRide(1);
        // This status read stores the pending request's session id, which the drop and cancel
        // calls need.
        status();
        String session = Data.autoData.getSessionId();
        RestClient.getApiService().addDropLocation(params("session_id", session, "op_drop_latitude", "30.75",
                "op_drop_longitude", "76.8", "drop_location_address", "Lake"), this.<SettleUserDebt>recorder());
        assertEquals(200, answer().getInt("flag"));
        // A fresh status read is needed for the new drop point to reach Data.autoData.
        status();
        assertEquals(new LatLng(30.75, 76.8), Data.autoData.getDropLatLng());

        ApiCancelRequest.Callback callback = new ApiCancelRequest.Callback() {
            public void onSuccess() { calls.add("cancelled"); }
            public void onFailure() { calls.add("failure"); }
            public boolean onError() {
                calls.add("error");
                return false;
            }
        };
        // A successful cancel clears the stored session id to an empty string.
        ApiCancelRequest.Companion.cancelRequest(activity, callback);
        waitForCall("cancelled");
        assertEquals("", Data.autoData.getSessionId());
        assertEquals("P_INITIAL", status());

        calls.clear();
        // The old session id is restored so the second cancel targets the request already
        // cancelled; the recorded order shows onError runs before onFailure, and the server's
        // message ends up in an alert.
        Data.autoData.setSessionId(session);
        ApiCancelRequest.Companion.cancelRequest(activity, callback);
        waitForCall("failure");
        assertEquals(List.of("error", "failure"), calls);
        assertEquals("This request can no longer be cancelled.", alertMessage());
        calls.clear();
        // Changing the drop of a cancelled request is refused with flag 400, even without an
        // address.
        RestClient.getApiService().addDropLocation(params("session_id", session, "op_drop_latitude", "30.75",
                "op_drop_longitude", "76.8"), this.<SettleUserDebt>recorder());
        assertEquals(400, answer().getInt("flag"));
        // An unknown token gives "reject_api" instead of a status name.
        assertEquals("reject_api", new JSONParser().getUserStatus(activity, "expired", 2, null, null));
    }

    @Test
    public void theDriverWhoseBidIsSelectedTakesTheRideAtTheBid() throws Exception {
        // The driver stands at the pickup point and never moves, so the fare checked at the end
        // reflects the selected bid, not distance.
        int sunil = server.addDriver("Sunil", 1, LAT, LNG);
        requestRide(1);
        server.placeBid(token, "Sunil", 80);
        status();
        // The engagement id to select comes from the bid list the status read stored.
        HashMap<String, String> params = params("engagement_id", "" + Data.autoData.getBidInfos().get(0).getEngagementId());
        new ApiCommon<FeedCommonResponse>(activity).execute(params, ApiName.SELECT_BID, new APICommonCallback<FeedCommonResponse>() {
            public void onSuccess(FeedCommonResponse response, String message, int flag) { calls.add(message); }
            public boolean onError(FeedCommonResponse response, String message, int flag) { return false; }
        });
        waitForCall("Sunil accepted your ride.");
        assertEquals("P_REQUEST_FINAL", status());
        server.arrive(sunil);
        server.startRide(sunil);
        assertEquals(80, server.endRide(sunil), 0);
    }

    @Test
    public void anEndedRideIsSummedUpAndPaidFromTheWalletOnlyWhenItHoldsEnough() throws Exception {
        int driver = server.addDriver("Ravi", 1, LAT, LNG);
        requestRide(1);
        server.acceptRequest(driver);
        server.arrive(driver);
        server.startRide(driver);
        server.moveDriver(driver, LAT + 0.03, LNG);
        double fare = server.endRide(driver);
        status();
        String engagement = Data.autoData.getEngagementId();

        RestClient.getApiService().getRideSummary(params("engagement_id", engagement), this.<ShowPanelResponse>recorder());
        JSONObject summary = answer();
        assertEquals(213, summary.getInt("flag"));
        assertEquals(fare, JSONParser.parseEndRideData(summary, engagement, "INR").totalFare, 0);

        // Both outcomes record the server's message, so waitForCall can wait for either the
        // refusal or the payment text.
        APICommonCallback<PaymentResponse> payment = new APICommonCallback<PaymentResponse>() {
            public void onSuccess(PaymentResponse response, String message, int flag) { calls.add(message); }
            public boolean onError(PaymentResponse response, String message, int flag) {
                calls.add(message);
                return true;
            }
        };
        // The same fields are sent twice, before and after the wallet gets 100, to show the
        // balance decides the outcome.
        HashMap<String, String> pay = params("engagement_id", engagement, "preferred_payment_mode", "2");
        new ApiCommon<PaymentResponse>(activity).execute(pay, ApiName.INITIATE_RIDE_END_PAYMENT, payment);
        waitForCall("Your wallet balance is too low for this ride.");
        server.addWalletMoney(token, 100);
        new ApiCommon<PaymentResponse>(activity).execute(pay, ApiName.INITIATE_RIDE_END_PAYMENT, payment);
        // The fare is joined as a Java double, so a fare of 58.0 would appear as "INR 58.0".
        waitForCall("INR " + fare + " paid from your wallet.");
        // The payment messages are cleared first, because answer() reads entry 0 and would
        // otherwise try to parse them as JSON.
        calls.clear();
        RestClient.getApiService().skipRatingByCustomer(params("engagement_id", engagement), this.<SettleUserDebt>recorder());
        assertEquals("Rating skipped", answer().getString("message"));
        // An engagement id other than the ride just ended gets flag 400.
        RestClient.getApiService().getRideSummary(params("engagement_id", "1"), this.<ShowPanelResponse>recorder());
        assertEquals(400, answer().getInt("flag"));
    }
}
