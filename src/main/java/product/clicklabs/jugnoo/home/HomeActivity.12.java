package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sabkuchfresh.analytics.GAUtils;
import com.sabkuchfresh.home.CallbackPaymentOptionSelector;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import production.ping.customer.R;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCancelRequest;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler,
		OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,

		CoroutineScope {

    public static UserMode userMode;

    public static PassengerScreenMode passengerScreenMode;


    public static AppInterruptHandler appInterruptHandler;


    public DrawerLayout drawerLayout;

    public GoogleMap googleMap;

    public SlidingBottomPanelV4 bottomPanel2;

    public int currentRideState;


    TopBar topBar;
    TextView cityText;
    EditText searchEditText;
    boolean isMapReady = false;
    TextView pickupTextView, capacityView;
    TextView destinationText;
    TextView addressTextSecond;
    TextView distanceText;
    RelativeLayout mapOverlayLayout;
    RelativeLayout pickupLayout;
    RecyclerView rideTypesRecycler;
    private ImageView markerImage;
    TextView convenienceChargeText;
    private TextView etaTextView;
    private TextView statusTextView;
    private TextView assigningSearchText;
    FABViewTest fabView;
    LinearLayout bidValueLayout;
    public int pendingCount;
    Button actionButton;
    RelativeLayout cancelLayout;
    private TextView bottomText2;
    ImageView avatarImage2;
    TextView bidCountText;
    private SearchLocationDB searchLocationDb;
    private String dropAddress;
    RideTypesAdapter rideTypesAdapter;
    public boolean isDriverAssigned;
    public Region currentRegion;
    private Runnable pendingRunnable;
    private DeepLinkAction deepLinkAction;
    private CallbackPaymentOptionSelector paymentOptionSelector;


    public boolean isPlaceSearchActive;

    @Override
    public void onPlaceSearchStart() {
        isPlaceSearchActive = true;
        updateTopBarLayout();
        topBar.menuView.setVisibility(View.GONE);
        // The drawer is locked closed while searching so it cannot be opened over the search list.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
    }

    private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;

    @Override
    public void clearSearchTexts() {
        if (PassengerScreenMode.P_INITIAL == passengerScreenMode ||
                PassengerScreenMode.P_SEARCH == passengerScreenMode) {
            // While the place search is open, the typed texts are kept and nothing is cleared.
            if (isPlaceSearchActive) {
                return;
            }
            // In drop mode only the destination fields are cleared; in any other search mode the
            // pickup fields are cleared.
            if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {

                destinationText.setText("");
                capacityView.setText("");
                dropAddress = "";

            } else {
                pickupTextView.setText("");
                addressTextSecond.setText("");
                distanceText.setText("");
            }
        } else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {

            assigningSearchText.setText("");
            dropAddress = "";
        } else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                || PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
            bidCountText.setText("");
            dropAddress = "";
        }
        Log.e("onPlaceSearchError", "=");
    }

    Timer pollTimer;
    TimerTask balanceTask;

    public void triggerAssigningCancel() {
        // Outside the assigning screen the click is skipped. While assigning, the cancel runs
        // through cityText's click handler.
        if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
            cityText.performClick();
        }
    }


    Timer timer;
    TimerTask driverUpdateTask;

    public void startDriverUpdateTimer() {
        // Any previous timer is stopped first, so repeated calls never leave two timers refreshing
        // estimates.
        cancelDriverUpdateTimer();
        try {
            timer = new Timer();
            driverUpdateTask = new TimerTask() {
                @Override
                public void run() {
                    // An exception escaping run() would kill the Timer's thread and stop all later
                    // refreshes, so it is caught here.
                    try {
                        if (appInterruptHandler != null) {
                            appInterruptHandler.refreshEstimate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The first refresh fires one minute after start and then every minute. It runs on the
            // Timer's own thread, not the UI thread.
            timer.scheduleAtFixedRate(driverUpdateTask, 60000, 60000);
            Log.i("timerUpdateDrivers", "started");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleDriverArrived(String msg) {
        // The screen switch happens on the UI thread, since this handler may be called from
        // elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without assigned driver info the arrived screen cannot be drawn, so home
                    // data is reloaded from the server instead.
                    if (Data.autoData.getAssignedDriverInfo() != null) {
                        passengerScreenMode = PassengerScreenMode.P_DRIVER_ARRIVED;
                        updatePassengerScreen(passengerScreenMode);
                    } else {
                        refreshHomeData(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void cancelRequest(final Activity activity) {
        ApiCancelRequest.Companion.cancelRequest(activity, new ApiCancelRequest.Callback() {
            @Override
            public boolean isCancelAllowed() {
                // Cancellation is always allowed from this path.
                return true;
            }

            @Override
            public void onSuccess() {
                onRequestCancelled();
            }

            @Override
            public void onFailure() {
                // When cancelling fails, home data is reloaded so the screen matches the server's
                // ride state.
                refreshHomeData(true);
            }
        });
        // The analytics event is sent as soon as the cancel is issued, before the server answers,
        // and only if a region is selected.
        if (bottomPanel2.getRideOptionsFragment().getSelectedRegion() != null) {
            GAUtils.event("Rides ", "Home ", bottomPanel2.getRideOptionsFragment().getSelectedRegion().getRegionName() + " Request Cancelled ");

        }
    }

    public void refreshScreenMode() {
        // Only passenger mode is redrawn. Assigning reruns the ride request flow without redrawing
        // directly.
        if (userMode == UserMode.PASSENGER) {
            if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                handleRideRequest(false);
            } else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
                // Leftover ride tracking state is cleared before the ride end screen is drawn
                // again.
                clearRideTrackingState();
                updatePassengerScreen(passengerScreenMode);
            } else {
                updatePassengerScreen(passengerScreenMode);
            }
        }
    }

    private String pendingMessage;

    @Override
    public void storeSearchText(String msg) {
        // Text is kept only once a ride is in progress, or on the initial screen while searching
        // for a drop.
        if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode
                || PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                || PassengerScreenMode.P_IN_RIDE == passengerScreenMode
                || (PassengerScreenMode.P_INITIAL == passengerScreenMode && placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP)) {
            // An empty message leaves any earlier pendingMessage in place rather than wiping it.
            if (!"".equalsIgnoreCase(msg)) {
                pendingMessage = msg;
            }
        }
    }

    /**
     * Same teardown as cancelDriverUpdateTimer, for the driver location timer. Safe to call when
     * nothing is running.
     */
    public void cancelDriverLocationTimer() {
        try {
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
            if (driverLocationTimer != null) {
                driverLocationTimer.cancel();
                driverLocationTimer.purge();
                driverLocationTimer = null;
            }
            Log.i("timerDriverLocationUpdater", "canceled");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    Timer driverLocationTimer;
    TimerTask refreshTask;

    public CallbackPaymentOptionSelector getPaymentOptionSelector() {
        return paymentOptionSelector;
    }

    public void setDestinationHint(int which) {
        if (which == RideTypeValue.POOL.getOrdinal()) {
            // The hint is shown only while no drop is set, so a chosen destination is never
            // overwritten. Pool asks for a required destination; other ride types ask to enter
            // one.
            if (Data.autoData.getDropLatLng() == null) {
                destinationText.setText(getResources().getString(R.string.destination_required));
                destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
                capacityView.setText(getResources().getString(R.string.destination_required));
                capacityView.setTextColor(getResources().getColor(R.color.text_color_light));
            }
        } else {
            if (Data.autoData.getDropLatLng() == null) {
                destinationText.setText(getResources().getString(R.string.enter_destination));
                destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
                capacityView.setText(getResources().getString(R.string.enter_destination));
                capacityView.setTextColor(getResources().getColor(R.color.text_color_light));
            }
        }
    }


    public MapStateListener mapStateListener;
    Timer refreshTimer;
    TimerTask mapAnimateTask;

    /**
     * Same teardown for the map animate timer. Safe to call when nothing is running.
     */
    public void cancelMapAnimateTimer() {
        try {
            if (mapAnimateTask != null) {
                mapAnimateTask.cancel();
                mapAnimateTask = null;
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }
            Log.i("timerMapAnimateAndUpdateRideData", "canceled");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback order: last known fix, then the map camera centre, then the stored Data
     * coordinates.
     */
    public LatLng getCurrentLatLng() {
        if (Data.getLastKnownLatLng() != null) {
            return Data.getLastKnownLatLng();
        } else if (googleMap != null) {
            return googleMap.getCameraPosition().target;
        } else {
            return new LatLng(Data.latitude, Data.longitude);
        }
    }

    public void submitRating(final Activity activity, final String engagementId, final String driverId, final int givenRating, final String feedback, final String feedbackReasons) {
        try {
            if (MyApplication.getInstance().isOnline()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", Data.userData.accessToken);
                params.put("given_rating", String.valueOf(givenRating));
                params.put("engagement_id", engagementId);
                params.put("driver_id", driverId);
                params.put("feedback", feedback);
                params.put("feedback_reasons", feedbackReasons);

                Log.i("params", "=" + params);

                // Default params are added after the log line, so the logged map does not show
                // them.
                new HomeUtil().putDefaultParams(params);

                // The server result is ignored both on success and on failure; nothing is retried
                // or reported.
                RestClient.getApiService().rateDriver(params, new Callback() {
                @Override
                public void success(Object result, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }

                });


            } else {
                DialogPopup.alertPopupTwoButtonsWithListeners(HomeActivity.this, activity.getString(R.string.connection_lost_title), activity.getString(R.string.connection_lost_desc), new Utils.AlertCallBackWithButtonsInterface() {
                    @Override
                    public void onPositiveClick(View v) {
                        // Retry resubmits the same rating. If still offline, the same dialog is
                        // shown again.
                        submitRating(activity, engagementId, driverId, givenRating, feedback, feedbackReasons);
                    }

                    @Override
                    public void onNegativeClick(View v) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MarkerOptions createEndMarkerOptions(LatLng latLng, boolean toUseCustomMarker) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title("End Location");
        markerOptions.snippet("");
        markerOptions.position(latLng);
        // A z-index of 2 draws this marker above markers with a lower z-index.
        markerOptions.zIndex(2.0f);
        if (toUseCustomMarker) {
            // The flag chooses between the custom end marker bitmap and the default marker bitmap.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createMarkerBitmap(this, false)));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createDefaultMarkerBitmap(this)));
        }
        return markerOptions;
    }

    /**
     * Same teardown for the ride data poll timer. Safe to call when nothing is running.
     */
    public void cancelRideDataTimer() {
        try {
            if (balanceTask != null) {
                balanceTask.cancel();
                balanceTask = null;
            }
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer.purge();
                pollTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The task is cancelled before its Timer. A cancelled Timer cannot schedule again, so the
     * field is nulled and startDriverUpdateTimer builds a fresh one.
     */
    public void cancelDriverUpdateTimer() {
        try {
            if (driverUpdateTask != null) {
                driverUpdateTask.cancel();
                driverUpdateTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            Log.i("timerUpdateDrivers", "canceled");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
