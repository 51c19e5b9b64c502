package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.sabkuchfresh.analytics.GAUtils;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;

import io.branch.referral.Branch;
import java.util.ArrayList;
import java.util.HashMap;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.dialogs.SavedAddressPickupDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GetLockStatusResponse;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.FacebookLoginHelper;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;
import production.ping.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
        BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
        RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler,
        CoroutineScope {

    /**
     * Static, so the current screen mode is shared by all HomeActivity instances and can be read
     * from other classes.
     */
    public static PassengerScreenMode passengerScreenMode;
    TextView pickupTextView;
    TextView destinationText;
    PromoCoupon appliedCoupon;
    private RelativeLayout bookingContainer;
    ImageView pickupIcon;
    private LinearLayout bottomInfoLayout;
    ProgressWheel endRideProgress;
    private boolean backButtonConfirmationNeeded;
    private TextView endRideText;
    public ASSL screenScaler;
    private View contentView;
    public TextView fareText2;
    TextView discountText;
    private BidsPlacedAdapter bidsAdapter;
    LinearLayout bottomPanelLayout;
    RelativeLayout bottomPanelLayout2;
    RelativeLayout campaignDetailsLayout;
    RelativeLayout selectEventLayout;
    TextView dropAddressText;
    TextView addressText;
    TextView capacityView;
    public boolean skipSavedPickupCheck;
    ImageView avatarImage;
    Button actionButton;
    LinearLayout addressLayout;
    RecyclerView rideTypesRecycler;
    public int currentRideState;
    LinearLayout bidValueLayout;
    RideTypesAdapter rideTypesAdapter;
    public SlidingBottomPanelV4 bottomPanel2;
    RelativeLayout rideSummaryLayout;
    private CardView bidTimerCard;
    LinearLayout detailsLayout;
    TextView fareText;
    RelativeLayout findDriverLayout;
    TextView cityNameText;
    private VehiclesTabAdapter vehiclesTabAdapter;
    private ImageView confirmIcon;
    TextView etaText;
    RelativeLayout pickupLayout;
    TextView rideTypeText;
    private View bottomPadView;
    private PrefixedEditText phoneEdit;
    LinearLayout bottomButtonsLayout;
    public DrawerLayout drawerLayout;
    TopBar topBar;
    FABViewTest fabView;
    boolean isCameraMovingFromUser;
    RelativeLayout rootLayout;
    public GoogleMap googleMap;
    RelativeLayout offerBannerPanel;
    LinearLayout bottomInfoLayout2;
    ImageView avatarImage2;
    RelativeLayout pickupContainer;
    RelativeLayout dropContainer;
    public RelativeLayout rideTypeLayout;
    boolean isMapReady = false;
    public boolean isDriverFound = false;
    boolean isCameraMoving = false;
    /**
     * Passed as an int flag to the find-a-driver call together with distanceFormat.
     */
    private int isTripActive = 0;
    private int distanceFormat = 0;
    public boolean assigningMode = false;
    private String pendingMessage;
    private ArrayList<Marker> driverMarkers2;
    private ArrayList<MarkerOptions> driverMarkerOptions;
    public Gson gson;
    public Region selectedRegion;
    private Runnable pendingRunnable;
    boolean bidEnabled;
    private float bottomPadding;
    private int backPressCount;
    private Runnable backPressResetTask;
    long timeoutMs;
    private DeepLinkAction deepLinkAction;
    private boolean deepLinkHandled;
    private ApiFareEstimate fareEstimateApi;
    private HomeUtil homeUtil;
    private int driverSearchRetryCount;
    private boolean bannerShowing;
    private Runnable pendingRunnable3;

    /**
     * Acts only in P_INITIAL. It syncs the bidding flag with the server data, then lays out the
     * bottom panels for bid or normal mode, and finally refreshes drivers, ride types and map
     * overlays while the find-driver layout is hidden.
     */
    private void refreshHomeScreen(boolean fetchFarePopup, boolean updateDestinationLayout) {
        ArrayList<Region> list;
        if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
            list = Data.autoData.getRegions();
            if (list != null && list.size() > 0) {
                if (Data.autoData.isBiddingEnabled()) {
                    // updatePassengerScreen is re-run only when the bidding flag actually flips.
                    // Repeated refreshes with the same flag skip the full screen rebuild.
                    if (!bidEnabled) {
                        bidEnabled = true;
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        updatePassengerScreen(passengerScreenMode);
                    }
                } else {
                    if (bidEnabled) {
                        bidEnabled = false;
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        updatePassengerScreen(passengerScreenMode);
                    }
                }

                if (bidEnabled) {
                    cityNameText.setText(Utils.capitalizeWords(Data.autoData.getCityName()));
                    detailsLayout.setVisibility(View.GONE);
                    bottomInfoLayout2.setVisibility(View.VISIBLE);
                    pickupLayout.setVisibility(View.GONE);
                    discountText.setVisibility(View.GONE);
                    addressLayout.setBackground(ContextCompat.getDrawable(this, R.color.white));
                    // Bid mode 1 on the selected region shows the bid value input in place of the
                    // normal bottom panel.
                    if (1 == bottomPanel2.getRequestRideOptions().getRegionSelected().getBidMode()) {
                        bidValueLayout.setVisibility(View.VISIBLE);
                        bottomPanelLayout2.setVisibility(View.GONE);
                        boolean hideLeftSection = true;
                        // The left payment section stays visible only if at least one payment mode
                        // is enabled, is neither cash nor option 0, and is not restricted for the
                        // selected region. An empty config list leaves hideLeftSection true, so
                        // the section is hidden.
                        if (MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas().size() > 0) {
                            for (PaymentModeConfigData paymentModeConfigData : MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()) {
                                if (paymentModeConfigData.getPaymentOption() != PaymentOption.CASH.getOrdinal()
                                        && paymentModeConfigData.getEnabled() == 1
                                        && !bottomPanel2.getRequestRideOptions().getRegionSelected().getRestrictedPaymentModes().contains(paymentModeConfigData.getPaymentOption())
                                        && paymentModeConfigData.getPaymentOption() != 0) {
                                    hideLeftSection = false;
                                }
                            }
                        }

                        if (hideLeftSection) {
                            bottomInfoLayout2.setVisibility(View.GONE);
                        }
                    } else {
                        bidValueLayout.setVisibility(View.GONE);
                        bottomPanelLayout2.setVisibility(View.VISIBLE);
                        bottomInfoLayout2.setVisibility(View.VISIBLE);
                        if (bottomPanel2.getRequestRideOptions().getRegionSelected().getDiscountText() != null
                                && bottomPanel2.getRequestRideOptions().getRegionSelected().getShowDiscount() == 1) {
                            discountText.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    pickupLayout.setVisibility(View.VISIBLE);
                    addressLayout.setBackground(getResources().getDrawable(R.color.menu_item_selector_color_F7));
                    bidValueLayout.setVisibility(View.GONE);
                    bottomInfoLayout2.setVisibility(View.VISIBLE);
                    // Fare details stay hidden when the server marks them hidden. This branch
                    // never sets them to GONE itself.
                    if (!Data.autoData.isFareDetailsHidden()) {
                        detailsLayout.setVisibility(View.VISIBLE);
                    }
                    bottomPanelLayout2.setVisibility(View.VISIBLE);
                }
            }

            // This block has its own catch, so a failure while applying the coupon or updating the
            // adapters does not stop the map and driver refresh below.
            try {
                // The coupon is applied only before a deep link has been handled, and only when a
                // coupon with a positive id is selected or a driver was already found.
                if (!deepLinkHandled && (bottomPanel2.getRequestRideOptions().getSelectedCoupon().getId() > 0 || isDriverFound)) {
                    applyPromoCoupon();
                }

                if (vehiclesTabAdapter != null)
                    vehiclesTabAdapter.setList(list);
                bottomPanel2.update();
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                if (isCameraMovingFromUser) {
                    // The flag is cleared before fitting, so each user camera move leads to at
                    // most one fit to bounds.
                    isCameraMovingFromUser = false;
                    fitMapToBounds(getCurrentLatLng2());
                }
                if (findDriverLayout.getVisibility() == View.GONE) {
                    updateRideTypes(true);
                    updateRentalPanel();
                    showNearbyDrivers(Data.autoData.getPickupLatLng(), bottomPanel2.getRequestRideOptions().getRegionSelected());

                    homeUtil.showSavedPlacesOnMap(HomeActivity.this, screenScaler, googleMap);

                    isCameraMoving = false;
                    loadSelectorIcon();
                    closeMenu();
                    startLoadingAnimation();
                    Log.i("Home Screen", "findADriverFinishing");

                    // A new FABViewTest is created on every refresh that reaches this point,
                    // replacing the previous instance.
                    fabView = new FABViewTest(HomeActivity.this, bottomPadView);
                    updateFabVisibility();
                    updateRidePanel(false);
                    loadHoverInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    private void startRideSearch(boolean sLog) {
        try {
            // assigningMode is set before either search view is shown. sLog chooses the
            // request-final view, which carries pendingMessage, over the assigning view.
            assigningMode = true;

            if (!sLog)
                toggleAssigningSearch(0);
            else
                toggleRequestFinalSearch(0, pendingMessage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void addSpecialPickupMarkers(ArrayList<NearbyPickupRegions.HoverInfo> hoverInfoList) {
        try {
            if (googleMap != null) {
                for (NearbyPickupRegions.HoverInfo hoverInfo : hoverInfoList) {
                    // If a coordinate does not parse, the catch ends the loop. Pins added before
                    // that point stay on the map and in both lists.
                    LatLng latLng = new LatLng(Double.parseDouble(hoverInfo.getLatitude()), Double.parseDouble(hoverInfo.getLongitude()));
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.title(hoverInfo.getText());
                    markerOptions.snippet("special_pickup");
                    markerOptions.position(latLng);
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.zIndex(0);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createBitmapFromDrawable(this,
                            R.drawable.ic_special_location_pin,
                            37f, 37f)));

                    // Markers and their options are appended together, so the same index refers to
                    // the same pin in driverMarkers2 and driverMarkerOptions. The "special_pickup"
                    // snippet tells these pins apart from driver markers.
                    Marker marker = googleMap.addMarker(markerOptions);
                    driverMarkers2.add(marker);
                    driverMarkerOptions.add(markerOptions);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchRentalLockStatus(final int lastSetStatus) {
        HashMap<String, String> params = new HashMap<>();
        params.put("engagement_id", Data.autoData.getEngagementId());
        ApiCommon apiCommon = new ApiCommon<>(this);
        apiCommon.showLoader(true);
        apiCommon.putDefaultParams(false);
        apiCommon.execute(params, ApiName.RENTALS_GET_LOCK_STATUS, new APICommonCallback<GetLockStatusResponse>() {
            @Override
            public void onFinish() {
                super.onFinish();
                // keep polling the lock status while enabled
                if (bannerShowing) {
                    // Polling continues only while bannerShowing is true. Each finished call,
                    // whether it succeeded or failed, schedules pendingRunnable3 again after the
                    // interval saved in prefs, or 30000 ms if none is saved. Clearing
                    // bannerShowing stops the loop after the call already in flight.
                    getHandler().postDelayed(pendingRunnable3, Prefs.with(HomeActivity.this).getLong("customer_gps_lock_status_polling_interval", 30000L));
                }
            }

            @Override
            public boolean onError(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                // Returning true marks the error as handled here, so nothing is stored and the
                // views are not refreshed. onFinish still schedules the next poll.
                return true;
            }

            @Override
            public void onSuccess(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                // A status of -1 is never stored. In that case the driver's status falls back to
                // lastSetStatus, unless -1 is itself END_RIDE_LOCK's ordinal, in which case the
                // stored status is left as it was.
                if(getLockStatusResponse.getLockStatus() != -1){
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(getLockStatusResponse.getLockStatus());
                } else if(getLockStatusResponse.getLockStatus() != GpsLockStatus.END_RIDE_LOCK.getOrdinal()){
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(lastSetStatus);

                }
                updateRentalViewsForMode(HomeActivity.passengerScreenMode);
            }

        });
    }

    private void requestRideEstimate(boolean requestFare, boolean showPreLoader, boolean showProgress, HashMap<String, String> requestProps) {
        getFindADriverRequest().findADriverNetworkCall(Data.userData.accessToken, Data.autoData.getPickupLatLng(), Data.autoData.getDropLatLng(),
                    isTripActive, distanceFormat, bottomPanel2.getRequestRideOptions().getRegionSelected(), requestFare,
                    showPreLoader, showProgress, requestProps);
    }

    /**
     * Only the pre-ride modes (P_REQUEST_FINAL and P_DRIVER_ARRIVED) and P_IN_RIDE change views
     * here. Other modes leave them unchanged. Bike rentals show the booking container in place of
     * the offer banner.
     */
    private void updateRentalViewsForMode(PassengerScreenMode mode) {
        if (mode == PassengerScreenMode.P_REQUEST_FINAL ||
                mode == PassengerScreenMode.P_DRIVER_ARRIVED) {
            if (Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                bookingContainer.setVisibility(View.VISIBLE);
                offerBannerPanel.setVisibility(View.GONE);
            } else {
                bookingContainer.setVisibility(View.GONE);
                offerBannerPanel.setVisibility(View.VISIBLE);
            }
            bottomInfoLayout.setVisibility(View.GONE);
        } else if (mode == PassengerScreenMode.P_IN_RIDE) {

            if (Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                final int lockStatus = Data.autoData.getAssignedDriverInfo().getGpsLockStatus();
                offerBannerPanel.setVisibility(View.GONE);

                // REQ_LOCK, REQ_UNLOCK and REQ_END_RIDE_LOCK are transitions still pending, so the
                // progress text is shown. Any other status is treated as settled and gets the lock
                // buttons.
                if (lockStatus == GpsLockStatus.REQ_LOCK.getOrdinal() ||
                        lockStatus == GpsLockStatus.REQ_UNLOCK.getOrdinal()
                        || lockStatus == GpsLockStatus.REQ_END_RIDE_LOCK.getOrdinal()) {
                    bottomInfoLayout.setVisibility(View.VISIBLE);
                    bookingContainer.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    if (lockStatus == GpsLockStatus.REQ_LOCK.getOrdinal()) {
                        endRideText.setText(R.string.locking_ride);
                    } else if (lockStatus == GpsLockStatus.REQ_UNLOCK.getOrdinal()) {
                        endRideText.setText(R.string.unlocking_ride);
                    } else if (lockStatus == GpsLockStatus.REQ_END_RIDE_LOCK.getOrdinal()) {
                        endRideText.setText(R.string.ending_ride);
                    }
                } else {
                    bottomInfoLayout.setVisibility(View.GONE);
                    bookingContainer.setVisibility(View.VISIBLE);

                    updateLockButtons(lockStatus);
                }
            } else {
                bottomInfoLayout.setVisibility(View.GONE);
                bookingContainer.setVisibility(View.GONE);
                offerBannerPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showMainLayout() {
        bottomPanelLayout.setVisibility(View.VISIBLE);
        campaignDetailsLayout.setVisibility(View.GONE);
    }

    private void handleBackPressToQuit() {
        backPressCount++;
        // The old reset task is removed before a new one is posted, so only one reset is ever
        // pending. A second press within 2000 ms of the first reaches the count of 2 and quits the
        // app.
        getHandler().removeCallbacks(backPressResetTask);
        getHandler().postDelayed(backPressResetTask, 2000);

        if (backPressCount == 2) {
            ActivityCompat.finishAffinity(this);
            Utils.exitApp();
        } else {
            Utils.showToast(this, getString(R.string.press_back_again_to_quit));
        }
    }

    private void checkSavedPickupAddress() {
        boolean crossed = true;
        try {
            if (googleMap != null) {
                if (MyApplication.getInstance().isOnline()) {
                    if (bottomPanel2.getRequestRideOptions().canRequestRide()) {
                        // crossed starts as true so the pref resets below still run if the payment
                        // check is skipped. If the check returns false, no pickup or confirm
                        // dialog is shown and the T20 dialog flags are not reset.
                        crossed = MyApplication.getInstance().getWalletCore().checkPaymentMode(this, Data.autoData.getPickupPaymentOption());
                        MyApplication.getInstance().getWalletCore().trackPaymentModeSelected(Data.autoData.getPickupPaymentOption(), "Home Screen");

                        if (crossed) {
                            appliedCoupon = bottomPanel2.getRequestRideOptions().getSelectedCoupon();
                            if (!skipSavedPickupCheck) {
                                if (Data.autoData.getPickupSnapEnabled() == 1) {
                                    // A saved address within the snap distance replaces the pickup
                                    // without asking. One farther away is offered in a dialog, and
                                    // no saved address leads straight to the confirm dialog.
                                    SearchResult result = HomeUtil.getNearbySavedAddress(this, Data.autoData.getPickupLatLng(), true);
                                    if (result != null) {
                                        double distance = MapUtils.distance(Data.autoData.getPickupLatLng(), result.getLatLng());
                                        if (distance <= Data.autoData.getPickupSnapDistance()) {
                                            setPickupFromSearchResult(result);
                                        } else {
                                            SavedAddressPickupDialog savedAddressPickupDialog = new SavedAddressPickupDialog(this, result, new SavedAddressPickupDialog.Callback() {
                                                @Override
                                                public void onCancelClick() {
                                                    retryDriverSearch();
                                                    GAUtils.event("Rides ", "Pickup location different from current location Popup ", "Cancel Clicked ");
                                                }

                                                @Override
                                                public void onOkClick(SearchResult result) {
                                                    setPickupFromSearchResult(result);
                                                    GAUtils.event("Rides ", "Pickup location different from current location Popup ", "OK Clicked ");
                                                }
                                            });
                                            savedAddressPickupDialog.showDialog();
                                        }
                                    } else {
                                        showConfirmRideDialog(this);
                                    }
                                } else
                                    showConfirmRideDialog(this);
                            } else {
                                showConfirmRideDialog(this);
                            }

                            Prefs.with(this).save("sp_t20_dialog_before_start_crossed",  0);
                            Prefs.with(this).save("sp_t20_dialog_in_ride_crossed",  0);
                        }
                        // This reset runs whenever a ride can be requested, even if the payment
                        // check failed.
                        Prefs.with(this).save("upload_contact_no_thanks",  0);
                    }
                } else {
                    DialogPopup.alertPopupTwoButtonsWithListeners(HomeActivity.this, getString(R.string.connection_lost_title), getString(R.string.connection_lost_desc), new Utils.AlertCallBackWithButtonsInterface() {
                        @Override
                        public void positiveClick(View view) {
                            // Retrying goes through avatarImage2's click handler instead of
                            // calling this method directly.
                            avatarImage2.performClick();
                        }

                        @Override
                        public void negativeClick(View view) {

                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a search was retried or the screen was reset to P_INITIAL. Returns false
     * when offline, after showing a dialog whose positive button calls this method again.
     */
    private boolean retryDriverSearch() {
        if (MyApplication.getInstance().isOnline()) {
            int count = getEligibleDriverCount();
            if (count == 0) {
                showCenteredToast(getResources().getString(R.string.no_driver_nearby_try_again));
                // skipSavedPickupCheck is cleared so the next request checks the saved pickup
                // address again.
                skipSavedPickupCheck = false;
                passengerScreenMode = PassengerScreenMode.P_INITIAL;
                updatePassengerScreen(passengerScreenMode);
                return true;
            } else {
                handleRideRequest(true);
                return true;
            }
        } else {
            DialogPopup.alertPopupTwoButtonsWithListeners(HomeActivity.this, getString(R.string.connection_lost_title), getString(R.string.connection_lost_desc), new Utils.AlertCallBackWithButtonsInterface() {
                @Override
                public void positiveClick(View view) {
                    retryDriverSearch();
                }

                @Override
                public void negativeClick(View view) {

                }
            });
        }
        return false;
    }

    private void setPickupFromSearchResult(SearchResult result) {
        try {
            Data.autoData.setPickupAddress(result.getAddress(), result.getLatLng());
            Log.e("pickuplogging", "snap pickup to nrearby" + Data.autoData.getPickupLatLng());
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()));
            updateCustomerMarker();
            // A fresh find-a-driver estimate is requested only when the new pickup needs one.
            // Otherwise the driver search is retried at once.
            if (getFindADriverRequest().findADriverNeeded(Data.autoData.getPickupLatLng()))
                requestRideEstimate(true, false, true, getFindADriverRequest().getParams());
            else {
                retryDriverSearch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void resetHomeLayoutMargins() {
        try {
            // Clears the drop location and restores the default pickup and drop header layout.
            Data.autoData.setDropLatLng(null);
            Data.autoData.setDropAddress("");
            Data.autoData.setDropAddressId(0);
            assigningMode = false;
            destinationText.setText("");
            capacityView.setText("");
            pickupIcon.setVisibility(View.GONE);
            avatarImage.setVisibility(View.GONE);
            confirmIcon.setVisibility(View.GONE);

            this.dropContainer.setBackgroundResource(R.drawable.bg_menu_item_selector_color_rb);
            this.dropContainer.clearAnimation();
            RelativeLayout.LayoutParams dropHeader = (RelativeLayout.LayoutParams) this.dropContainer.getLayoutParams();
            // Margins are in base units scaled by ASSL. With a scale of 1.5, the drop top margin
            // is 120 px and the pickup top margin is 30 px.
            dropHeader.topMargin = (int) (((float) 80) * ASSL.getScale());
            this.dropContainer.setLayoutParams(dropHeader);

            this.pickupContainer.setBackgroundResource(R.drawable.background_white_rounded_bordered);
            this.pickupContainer.clearAnimation();
            RelativeLayout.LayoutParams pickupHeader = (RelativeLayout.LayoutParams) this.pickupContainer.getLayoutParams();
            pickupHeader.topMargin = (int) (((float) 20) * ASSL.getScale());
            this.pickupContainer.setLayoutParams(pickupHeader);

            ((ViewGroup) this.pickupContainer.getParent()).bringChildToFront(this.pickupContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Each mode leaves at most one of the driver-update or driver-location timers running.
     * P_IN_RIDE starts ride path updates and does not cancel the map animate timer.
     */
    private void updateUiForMode(PassengerScreenMode passengerScreenMode) {
        try {
            switch (passengerScreenMode) {

                case P_INITIAL:
                    startDriverUpdateTimer();
                    cancelDriverLocationTimer();
                    cancelMapAnimateTimer();
                    break;

                case P_ASSIGNING:
                    cancelDriverUpdateTimer();
                    cancelDriverLocationTimer();
                    cancelMapAnimateTimer();
                    break;

                case P_REQUEST_FINAL:
                case P_DRIVER_ARRIVED:
                    cancelDriverUpdateTimer();
                    startDriverLocationUpdates();
                    cancelMapAnimateTimer();
                    break;

                case P_IN_RIDE:
                    cancelDriverUpdateTimer();
                    cancelDriverLocationTimer();
                    startRidePathUpdates();
                    break;

                case P_RIDE_END:
                    cancelDriverUpdateTimer();
                    cancelDriverLocationTimer();
                    cancelMapAnimateTimer();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The pending payment status is reset to 0 on every call. Its amount is overwritten only when
     * a non-null amount is passed. The home state is reset only after the dialog is dismissed, and
     * the fare display is updated first.
     */
    private void showRideErrorAndReset(String message, Double amount) {
        if (Data.autoData != null && Data.autoData.getPendingPayment() != null) {
            Data.autoData.getPendingPayment().setStatus(0);
            if (amount != null)
                Data.autoData.getPendingPayment().amount = amount;
        }
        DialogPopup.alertPopupWithListener(HomeActivity.this,
                "",
                message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateFareDisplay();
                        resetHomeState();
                    }
                });
    }

    /**
     * Static so that any activity can restart into the splash screen; the activity passed in is
     * the one finished.
     */
    public static void restartToSplash(Activity activity) {
        try {
            FacebookLoginHelper.logoutFacebook();
            // The splash activity is started before this one finishes. The transition override
            // comes after both so the fade animation applies to this switch.
            activity.startActivity(new Intent(activity, SplashNewActivity.class));
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            Branch.getInstance(activity).q0();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyCampaign() {
        try {
            // A current campaign is cancelled by its id. With no campaign, the main layout is
            // shown again instead.
            if (Data.autoData.getCampaigns() != null && Data.autoData.getCampaigns().getCurrentCampaign() != null)
                getCampaignRequestCancel().cancelCampaign(Data.autoData.getCampaigns().getCurrentCampaign().getCampaignId());
            else {
                Utils.showToast(this, getString(R.string.no_campaign_currently));
                showMainLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
