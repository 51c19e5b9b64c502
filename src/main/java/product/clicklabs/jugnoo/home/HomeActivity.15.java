package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.sabkuchfresh.analytics.GAUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;
import product.clicklabs.jugnoo.ChatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.FareEstimateActivity;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiEmergencyDisable;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.rentals.InstructionDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.support.models.ShowPanelResponse;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import production.ping.customer.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Main passenger screen. It hosts the map, search, ride options, bidding and in-ride panels, and
 * reacts to ride events pushed through AppInterruptHandler.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, CoroutineScope {
    /**
     * These three are static, so every instance of this activity shares them, and they survive the
     * activity being recreated.
     */
    public static Location lastKnownLocation;
    public static UserMode userMode;
    public static PassengerScreenMode passengerScreenMode;
    TextView pickupTextView;
    TextView destinationText;
    LinearLayout paymentOptionContainer;
    TextView capacityView;
    TextView changeLocalityText;
    PromoCoupon appliedCoupon;
    ImageView crossImage;
    private DriverTipInteractor driverTipInteractor;
    ProgressWheel loadingWheel;
    Button bookButton;
    TextView inRideStateText;
    private ImageView markerImage;
    Button bookButton2;
    private TextView paymentModeValueConfirmText;
    private BidsPlacedAdapter bidsAdapter;
    private PaytmRechargeDialog paytmRechargeDialog;
    RelativeLayout campaignDetailsLayout;
    private TextView fareEstimateConfirmText;
    private TextView driverTotalRidesCount;
    public boolean confirmationMode;
    TextView confirmDestinationText;
    public boolean isBidMode;
    TextView addressTextSecond;
    TextView pickupHintText;
    private RelativeLayout callPanel;
    public boolean isPlaceSearchActive;
    Button endRidePayButton;
    LinearLayout fareLayout;
    RideTypesAdapter rideTypesAdapter;
    private View driverInfoView;
    public SlidingBottomPanelV4 bottomPanel2;
    RelativeLayout assigningLayout;
    private View findDriverAnimView;
    private AnimationDrawable findDriverAnimation;
    public boolean isDriverAssigned;
    LinearLayout detailsLayout;
    RelativeLayout findDriverLayout;
    private ImageView signalImage;
    private Polyline routePolyline;
    public RelativeLayout placesLayout;
    ImageView pickupIcon;
    private ImageView favoriteIcon;
    ImageView centerIcon;
    ImageView dropoffIcon;
    TextView cityText;
    private TextView addressLabelText;
    private TextView driverRatingText;
    private TextView discountValueText;
    private TextView couponText;
    LinearLayout bidsLayout;
    private Button actionButton;
    Dialog confirmDialog;
    public RelativeLayout mapOverlayLayout;
    private RelativeLayout rootLayout;
    TextView centrePinEtaText;
    Marker pickupMarker;
    private RelativeLayout hoverLayout;
    private TextWatcher searchTextWatcher;
    public DrawerLayout drawerLayout;
    private TextView timeText;
    ScrollView searchScrollView;
    private ConstraintLayout rentalLayout;
    TopBar topBar;
    TimerTask refreshTask;
    FABViewTest fabView;
    RelativeLayout searchLayout;
    RelativeLayout searchLayoutTouchHide;
    public GoogleMap googleMap;
    LinearLayout bottomPanel;
    private TextView cancelText;
    TouchableMapFragment mapFragment;
    public MapStateListener mapStateListener;
    TextView addressText;
    private TextView chatCountText;
    TextView dateText;
    ImageView avatarImage2;
    ImageView helpImage;
    RelativeLayout pickupContainer;
    RelativeLayout dropContainer;
    public RelativeLayout rideInfoLayout;
    boolean mapLoaded = false;
    boolean hasShownInitial = false;
    boolean isCameraMoving = false;
    private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
    public Gson gson;
    public boolean isFabVisible;
    private PartnerWithJugnooDialog partnerDialog;
    private PartnerWithJugnooDialog.Callback partnerCallback;
    private int driverCount2;

    /**
     * Safe to call from any thread, because all view work is posted to the UI thread. Any
     * exception inside is printed and swallowed.
     */
    public void updateBidsList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty session id means no bidding session exists yet. The bids UI is
                    // hidden and the find-driver animation runs instead.
                    if ("".equalsIgnoreCase(Data.autoData.getSessionId())) {
                        toggleAssigningSearch(View.GONE);
                        cityText.setVisibility(View.GONE);
                        topBar.bidsView.setVisibility(View.GONE);
                        markerImage.setVisibility(View.GONE);

                        findDriverAnimView.setVisibility(View.VISIBLE);
                        // The animation is only started or stopped when the view is an ImageView.
                        // For other view types, only its visibility changes.
                        if (findDriverAnimView instanceof ImageView)
                            findDriverAnimation.start();
                    } else {
                        refreshPickupDropUi();
                        // With no bids, the city text takes the place of the bids view and marker.
                        if (bidsAdapter.getItemCount() == 0) {
                            topBar.bidsView.setVisibility(View.GONE);
                            markerImage.setVisibility(View.GONE);
                            cityText.setVisibility(View.VISIBLE);
                        } else {
                            topBar.bidsView.setVisibility(View.VISIBLE);

                            markerImage.setVisibility(View.VISIBLE);
                            cityText.setVisibility(View.GONE);
                        }
                        if (findDriverAnimView instanceof ImageView)
                            findDriverAnimation.stop();
                        findDriverAnimView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the screen to P_INITIAL. The ride data timer and the selected coupon are cleared
     * before the mode switch, so the refreshed screen shows neither.
     */
    public void resetToInitialState() {
        isCameraMoving = false;

        cancelRideDataTimer();

        bottomPanel2.getRequestRideOptionsFragment().setSelectedCoupon(null);
        if (googleMap != null && pickupMarker != null) {
            pickupMarker.remove();
        }

        passengerScreenMode = PassengerScreenMode.P_INITIAL;
        updatePassengerScreen(passengerScreenMode);
        hasShownInitial = false;
        // A new ride request is retried only outside confirmation mode, and only when isMapReady()
        // is false.
        if (!confirmationMode && !isMapReady()) {
            retryRideRequest(null);
        }
        updateAddressLabels();

    }

    /**
     * Any exception here, for example from the coupon lookup, is swallowed and also skips
     * updateRidePanel.
     */
    public void updateCouponIndicator() {
        try {

            appliedCoupon = bottomPanel2.getRequestRideOptionsFragment().getSelectedCoupon();

            // Only a coupon id above zero counts as applied. An id of zero or below hides the
            // indicator.
            if (appliedCoupon.getId() > 0) {
                centerIcon.setVisibility(View.VISIBLE);
            } else {
                centerIcon.setVisibility(View.GONE);
            }

            updateRidePanel(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSearchRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetHomeState();
            }
        });

    }

    /**
     * Re-lays out the pickup and drop rows for the selected ride type. When suppressLayoutReplace
     * is true, the rows are not reordered, but texts, panel and icon alpha are still updated.
     */
    public void applyRideTypeLayout(boolean suppressLayoutReplace) {
        try {
            loadSelectorIcon();

            avatarImage2.startAnimation(getBounceAnimation());
            showNearbyDrivers(Data.autoData.getPickupLatLng(), bottomPanel2.getRequestRideOptionsFragment().getRegionSelected());


            // The row order changes only when the pickup row is at child index 1 and no drop has
            // been chosen. Once a drop exists, the order is left as it is.
            if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal()) {

                ViewGroup parent = (ViewGroup) dropContainer.getParent();
                int dropIndex = parent.indexOfChild(pickupContainer);
                if (!suppressLayoutReplace && dropIndex == 1 && Data.autoData.getDropLatLng() == null) {

                    animateSlideDown(parent, dropContainer, true, true);
                    slideViewIntoPlace(parent, pickupContainer, false, true);
                }
                // Pool rides show "destination required" as the placeholder, while other types
                // show "enter destination". Both apply only while no drop is set.
                if (Data.autoData.getDropLatLng() == null) {
                    destinationText.setText(getResources().getString(R.string.destination_required));
                    destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
                    confirmDestinationText.setText(getResources().getString(R.string.destination_required));
                    confirmDestinationText.setTextColor(getResources().getColor(R.color.text_color_light));
                }
                updateRidePanel(false);

                try {
                    // A preference value of 1 gives full opacity. Any other value, including the
                    // default of 0, gives 0.3.
                    if (Prefs.with(HomeActivity.this).getInt("sp_pokestop_enabled_by_user", 0) == 1)
                        dropoffIcon.setAlpha(1f);
                    else
                        dropoffIcon.setAlpha(0.3f);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                ViewGroup parent = (ViewGroup) pickupContainer.getParent();
                int dropIndex = parent.indexOfChild(dropContainer);
                if (!suppressLayoutReplace && dropIndex == 1 && Data.autoData.getDropLatLng() == null) {

                    slideViewIntoPlace(parent, pickupContainer, true, true);
                    animateSlideDown(parent, dropContainer, false, true);
                }
                if (Data.autoData.getDropLatLng() == null) {
                    destinationText.setText(getResources().getString(R.string.enter_destination));
                    destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
                    confirmDestinationText.setText(getResources().getString(R.string.enter_destination));
                    confirmDestinationText.setTextColor(getResources().getColor(R.color.text_color_light));
                }
                driverInfoView.setVisibility(View.VISIBLE);
                updateRidePanel(false);
                animateBottomPadding(false, false);
            }

            // Copies the region's ride type into the options fragment, so both agree after every
            // layout change.
            bottomPanel2.getRequestRideOptionsFragment().setRideType(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType());

            // The icon alpha is set again 500 ms later from the same preference. For non-pool
            // types this delayed pass is the only place it is set.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Prefs.with(HomeActivity.this).getInt("sp_pokestop_enabled_by_user", 0) == 1)
                            dropoffIcon.setAlpha(1f);
                        else
                            dropoffIcon.setAlpha(0.3f);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateFareEstimateVisibility() {
        try {

            // Pool rides, reverse-bid regions and regions with a mandatory fare show the details
            // layout and hide the inline estimate text, but keep its divider.
            if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal() || bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getReverseBid() == 1 || bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getFareMandatory() == 1) {

                detailsLayout.setVisibility(View.VISIBLE);

                fareEstimateConfirmText.setVisibility(View.GONE);

                findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.VISIBLE);

            } else {
                detailsLayout.setVisibility(View.GONE);

                // Otherwise, the inline estimate and its divider appear only when the
                // show-fare-estimate flag is exactly "1".
                if (Data.autoData.getShowFareEstimate().equalsIgnoreCase("1")) {
                    fareEstimateConfirmText.setVisibility(View.VISIBLE);
                    findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.VISIBLE);
                } else {
                    fareEstimateConfirmText.setVisibility(View.GONE);
                    findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRideStatusRefresh() {
        try {

            // Any open cancellation UI is closed before the home data refresh.
            closeRideCancellation();
            refreshHomeData(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onConfirmClicked() {

        // A missing drop blocks confirmation only when the region marks the destination as
        // mandatory (value 1).
        if (Data.autoData.getDropLatLng() == null && getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory() == 1) {
            showDestinationRequired();
        } else {
            isBidMode = false;
            clearDriverMarkers();
            hoverLayout.setVisibility(View.GONE);
            updateTitle();
            InstructionDialog.show(HomeActivity.this);
        }
    }

    public void updatePaymentModeText() {
        try {
            signalImage.setImageResource(MyApplication.getInstance().getPaymentManager().getPaymentOptionIcon(Data.autoData.getPickupPaymentOption()));
            paymentModeValueConfirmText.setText(MyApplication.getInstance().getPaymentManager().getPaymentOptionName(Data.autoData.getPickupPaymentOption()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchReset() {
        resetToInitialState();
    }

    public RelativeLayout getRideInfoLayout() {
        return rideInfoLayout;
    }


    public void openChat() {
        // The stored unread chat count is reset to 0 before the chat opens, so the badge stays
        // hidden on return.
        Prefs.with(HomeActivity.this).save("chat_count", 0);
        chatCountText.setVisibility(View.GONE);
        startActivity(new Intent(HomeActivity.this, ChatActivity.class));
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        GAUtils.event("Rides ", "Driver Enroute ", "Chat Button Clicked ");
    }

    /**
     * In P_REQUEST_FINAL with an empty ETA, neither the marker nor the state text changes.
     */
    public void updateMarkerForMode(PassengerScreenMode currentMode) {
        if (PassengerScreenMode.P_REQUEST_FINAL == currentMode) {
            if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().getEta())) {
                try {
                    // With a drop set, the drop-style ETA marker is used at text_size_24.
                    // Otherwise the pickup-style marker uses marker_eta_text_size.
                    if (Data.autoData.getDropLatLng() != null) {
                        pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createDropEtaMarkerBitmap
                                (HomeActivity.this, Data.autoData.getAssignedDriverInfo().getEta(),
                                        getResources().getDimensionPixelSize(R.dimen.text_size_24))));
                    } else {
                        pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createPickupEtaMarkerBitmap
                                (HomeActivity.this, Data.autoData.getAssignedDriverInfo().getEta(),
                                        getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                inRideStateText.setText(R.string.driver_enroute);
            }
        } else if (PassengerScreenMode.P_DRIVER_ARRIVED == currentMode) {
            inRideStateText.setText(R.string.arrived_at_pickup);
        }
    }

    @Override
    public void onEndRideReceived(String engagementId) {
        try {
            Log.d("HomeActivityRental", "CustomerEndRIde");
            // The event is handled only in passenger mode and only for the current engagement. A
            // null engagementId throws here and the event is dropped.
            if (userMode == UserMode.PASSENGER && engagementId.equalsIgnoreCase(Data.autoData.getEngagementId())) {

                // Runs on the calling thread. The dialog cleanup and summary fetch below are
                // posted to the UI thread.
                closeRideCancellation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        DialogPopup.dismissAlertPopup();
                        if (HomeActivity.this.confirmDialog != null) {
                            HomeActivity.this.confirmDialog.dismiss();
                        }
                        fetchRideSummary(HomeActivity.this, engagementId);
                        if (driverTipInteractor != null) {
                            driverTipInteractor.dismissDialog();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaceSearchPre() {
        // Only the initial and search screens react. A search that is already active returns
        // early, so the spinner is not restarted.
        if (PassengerScreenMode.P_INITIAL == passengerScreenMode
                || PassengerScreenMode.P_SEARCH == passengerScreenMode) {
            if (isPlaceSearchActive) {
                return;
            }

            // The loading wheel is shown only for pickup searches.
            if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
                loadingWheel.setVisibility(View.VISIBLE);
                loadingWheel.spin();
            }

        }
        Log.e("onPlaceSearchPre", "=");
    }

    public void checkEmergencyDisable(String engagementId) {
        new ApiEmergencyDisable(this, new ApiEmergencyDisable.Callback() {
            @Override
            public void onSuccess() {
                updateTitle();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRetry(View view) {
                checkEmergencyDisable(engagementId);
            }

            @Override
            public void onSkip(View view) {

            }
        }).disableEmergencyMode(engagementId);
    }

    /**
     * Loads the ride-end summary and switches to P_RIDE_END. Nothing runs when
     * redirectIfDataMissing returns true.
     */
    public void fetchRideSummary(final Activity activity, final String engagementId) {

        if (!redirectIfDataMissing(activity)) {

            // When offline, no request is made and the retry dialog shows the connection-lost
            // description.
            if (MyApplication.getInstance().isOnline()) {
                Log.d("HomeActivityRental", "GetRideSummmary online");
                DialogPopup.showLoadingDialog(activity, activity.getResources().getString(R.string.loading));

                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", Data.userData.accessToken);
                params.put("engagement_id", engagementId);
                params.put("show_ride_menu", "0");

                new HomeUtil().putDefaultParams(params);

                RestClient.getApiService().getRideSummary(params, new Callback<ShowPanelResponse>() {
                    @Override
                    public void success(ShowPanelResponse showPanelResponse, Response response) {

                        // The raw body is parsed as JSON, not the typed ShowPanelResponse.
                        String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
                        Log.i("Home Screen", "getRideSummary response = " + responseStr);
                        // The loading dialog is dismissed on both success and failure.
                        DialogPopup.dismissLoadingDialog();
                        try {
                            JSONObject jObj = new JSONObject(responseStr);

                            // When checkIfTrivialApiErrors returns true, nothing more is done
                            // here, not even the retry dialog.
                            if (!SplashNewActivity.checkIfTrivialApiErrors(activity, jObj)) {
                                int flag = jObj.getInt("flag");

                                // Any flag other than RIDE_ENDED is treated like a lost connection
                                // and offers a retry.
                                if (ApiResponseFlags.RIDE_ENDED.getOrdinal() == flag) {
                                    try {
                                        // If the response has no view type, the current one is
                                        // kept.
                                        int goodFeedbackViewType = jObj.optInt("ride_end_good_feedback_view_type",
                                                Data.autoData.getRideEndGoodFeedbackViewType());
                                        Data.autoData.setRideEndGoodFeedbackViewType(goodFeedbackViewType);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    JSONParser.parseCommonRideEndFields(activity, jObj);

                                    Data.userData.updateUserData(jObj, false);
                                    MyApplication.getInstance().getPaymentManager().parsePaymentModeConfig(jObj);

                                    // End-ride data is parsed using the currency of the current
                                    // fare structure.
                                    Data.autoData.setEndRideData(JSONParser.parseEndRideData(jObj, engagementId, Data.autoData.getFareStructure().getCurrency()));

                                    // Ride tracking state is cleared before switching to
                                    // P_RIDE_END. The static mode is assigned inside the call, so
                                    // both agree.
                                    clearRideTrackingState();

                                    updatePassengerScreen(passengerScreenMode = PassengerScreenMode.P_RIDE_END);

                                    Utils.hideSoftKeyboard(activity, pickupTextView);
                                    Utils.hideSoftKeyboard(activity, addressTextSecond);
                                    Utils.hideSoftKeyboard(activity, capacityView);

                                    resetHomeState();
                                } else {
                                    Log.d("HomeActivityRental", "GetRideSummmary Offline 1");
                                    showDialogWithAction(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again));
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            Log.d("HomeActivityRental", "GetRideSummmary offline 2");
                            showDialogWithAction(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("HomeActivityRental", "GetRideSummmary offline 3");
                        Log.e("Home Screen", "getRideSummary error=" + error);
                        DialogPopup.dismissLoadingDialog();
                        showDialogWithAction(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again));
                    }
                });
            } else {
                showDialogWithAction(activity, engagementId, activity.getString(R.string.connection_lost_desc));
            }
        }

    }

    public void enterConfirmationMode() {
        // The flag is set before updatePassengerScreen, so the screen is drawn in confirmation
        // mode.
        confirmationMode = true;
        passengerScreenMode = PassengerScreenMode.P_INITIAL;
        updatePassengerScreen(passengerScreenMode);
    }

    /**
     * Needs a pickup location; without one, only a toast is shown. Results return with request
     * code 4.
     */
    public void openFareEstimate() {
        AutoData autoData = Data.autoData;
        if (autoData != null && autoData.getPickupLatLng() != null) {
            Intent intent = new Intent(this, FareEstimateActivity.class);
            intent.putExtra("region", gson.toJson(getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected(), Region.class));
            intent.putExtra("coupon_selected", gson.toJson(getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedCoupon()));
            // Tells FareEstimateActivity whether the serialized coupon is a CouponInfo, so it
            // knows which type to read back.
            intent.putExtra("is_coupon", getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedCoupon() instanceof CouponInfo);
            intent.putExtra("ride_type", bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType());

            intent.putExtra("pickup_latitude", Data.autoData.getPickupLatLng().latitude);
            intent.putExtra("pickup_longitude", Data.autoData.getPickupLatLng().longitude);
            intent.putExtra("pickup_location_address", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));

            // Drop extras are added only when a drop exists.
            if (Data.autoData.getDropLatLng() != null) {
                intent.putExtra("drop_latitude", Data.autoData.getDropLatLng().latitude);
                intent.putExtra("drop_longitude", Data.autoData.getDropLatLng().longitude);
                intent.putExtra("drop_location_address", Data.autoData.getDropAddress());
                startActivityForResult(intent, 4);
            } else if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                if (getSlidingBottomPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                    getSlidingBottomPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                isFabVisible = true;
                showRentalStationsDialog();
            } else {
                startActivityForResult(intent, 4);
            }
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else {
            Utils.showToast(this, getString(R.string.set_your_pickup_location));
        }
    }

    /**
     * Acts only on the initial screen while the find-driver layout is hidden. A non-empty locality
     * shows the call panel and hides booking extras. An empty locality restores them.
     */
    public void updateSearchPanel(String locality) {
        if (PassengerScreenMode.P_INITIAL == passengerScreenMode &&
                findDriverLayout.getVisibility() == View.GONE) {

            if (!"".equalsIgnoreCase(locality)) {
                bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                callPanel.setVisibility(View.VISIBLE);
                changeLocalityText.setText(locality);
                campaignDetailsLayout.setVisibility(View.GONE);
                centrePinEtaText.setText("-");
                avatarImage2.setVisibility(View.GONE);
                discountValueText.setVisibility(View.GONE);
                bookButton.setVisibility(View.VISIBLE);
                rentalLayout.setVisibility(View.GONE);
                topBar.actionView.setVisibility(View.GONE);
                // The partner dialog is shown while driverCount2 is below the stored view count
                // (default 5), and only when the open-partner preference is 1. With the default,
                // it stops after 5 callback runs. The counter is kept only in memory.
                if (driverCount2 < Prefs.with(HomeActivity.this).getInt("customer_partner_dialog_view_count", 5)
                        && Prefs.with(HomeActivity.this).getInt("customer_open_partner_dialog", 0) == 1) {

                    // The dialog and its callback are created once and reused on every later call.
                    if (partnerDialog == null) {
                        partnerDialog = new PartnerWithJugnooDialog();
                        partnerCallback = () -> driverCount2++;
                    }
                    partnerDialog.show(HomeActivity.this,
                            Prefs.with(HomeActivity.this).getString("customer_partner_dialog_title", getString(R.string.customer_partner_dialog_title)),
                            Prefs.with(HomeActivity.this).getString("customer_partner_dialog_message", getString(R.string.customer_partner_dialog_message)),
                            partnerCallback);

                }
            } else {
                if (!confirmationMode) {
                    avatarImage2.setVisibility(View.VISIBLE);
                }
                updateConfirmButtonVisibility();
                callPanel.setVisibility(View.GONE);

                // Clearing the locality closes any partner dialog that is open.
                if(partnerDialog != null)
                    partnerDialog.dismiss();
            }
            updateFabVisibility();
            updatePokestopVisibility(passengerScreenMode);
        }
    }

    public void updateFareEstimateHover() {
        // Pool rides never show the hover estimate. Other types show it only when the preference
        // is 1.
        if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() != RideTypeValue.POOL.getOrdinal())
            discountValueText.setVisibility(Prefs.with(HomeActivity.this).getInt("show_fare_estimate_hover_button", 0) == 1 ? View.VISIBLE : View.GONE);
        else discountValueText.setVisibility(View.GONE);
    }

    @Override
    public void onRideSharingReceived(JSONObject jsonObject) {
        try {

            // A missing message falls back to the default sharing text.
            String message = jsonObject.optString("message", getResources().getString(R.string.sharing_your_ride_with));
            ArrayList<String> userNames = new ArrayList<>();
            // A missing user_names array gives an empty list. An entry without user_name adds an
            // empty name.
            JSONArray jUserNames = jsonObject.optJSONArray("user_names");
            if (jUserNames != null) {
                for (int i = 0; i < jUserNames.length(); i++) {
                    userNames.add(jUserNames.getJSONObject(i).optString("user_name"));
                }
            }

            // The text is shown before being stored on the driver info. If showing it fails, it is
            // not stored.
            updateSharingText(message, userNames);

            Data.autoData.getAssignedDriverInfo().setPoolSharingText(message);
            Data.autoData.getAssignedDriverInfo().setPoolSharingUserNames(userNames);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
