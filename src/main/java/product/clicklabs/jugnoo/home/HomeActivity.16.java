package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.CallbackManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.ThiwaniPaymentGateway;

public class HomeActivity extends RazorpayBaseActivity
        implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
        BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
        RideTypesAdapter.OnSelectedCallback,
        SaveLocationDialog.SaveLocationListener, RentalStationAdapter
                .RentalStationAdapterOnClickHandler, CoroutineScope {

    /**
     * Static fields are shared by every instance of this activity.
     */
    public static Location lastKnownLocation;
    public static PassengerScreenMode passengerScreenMode;
    public static boolean isTracking;
    TextView savedPlaceOneText;
    private Button unlockRideButton;
    TextView savedPlaceTwoText;
    TextView selectedPlaceText;
    ImageView avatarImage;
    private DriverTipInteractor driverTipInteractor;
    private TextView lockStatusText;
    private PaytmRechargeDialog paytmRechargeDialog;
    TextView currentAddressText;
    TextView searchAddressText;
    CallbackManager facebookCallbackManager;
    RecyclerView rideTypesRecycler;
    RideTypesAdapter rideTypesAdapter;
    public SlidingBottomPanelV4 slidingBottomPanel;
    public boolean isDriverAssigned;
    private ImageView savedPlaceOneHeart;
    private ImageView savedPlaceTwoHeart;
    private ProgressWheel progressWheel;
    TextView statusTextView;
    private boolean isPickupRequested;
    ImageView markerIcon;
    Marker pickupMarker;
    public DrawerLayout drawerLayout;
    private TextView pickupTextView;
    ScrollView scrollView;
    TopBar topBar;
    private TextView appConnectTextView;
    TimerTask driverUpdateTask;
    FABViewTest fabView;
    boolean hasSelectedPlace;
    TimerTask refreshTask;
    private TextView headerView;
    public GoogleMap googleMap;
    private TextView couponText;
    private TextView nearbyPlacesText;
    TouchableMapFragment mapFragment;
    private TextView distanceText2;
    private TextView homeLabel2;
    private TextView advanceBookingsText;
    ImageView avatarImage2;
    private Button endRideButton;
    RelativeLayout dropContainer;
    private Button lockRideButton;
    /**
     * Keeps at most one decimal, e.g. 2.46 becomes "2.5" and 3.0 becomes "3".
     */
    DecimalFormat distanceFormat = new DecimalFormat("#.#");
    boolean hasShownInitial = false;
    public boolean isAnimating = false;
    private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
    private float accuracyThreshold;
    String dropAddress;
    String assignedDriverId;
    private float bottomPadding;
    boolean isAutoZoomEnabled;
    private Runnable clearRunnable;
    long lastUpdateTime;
    private Integer driverCount;
    private int driverSearchRetryCount;

    /**
     * Returns null unless a fragment tagged with this class name is attached.
     */
    public ScheduleRideFragment findScheduleRideFragment() {
        return (ScheduleRideFragment) getSupportFragmentManager().findFragmentByTag(ScheduleRideFragment.class.getName());
    }

    public void updateRideTypes(boolean updateAdapter) {
        if (Data.autoData != null) {
            ArrayList<ServiceType> serviceTypes = new ArrayList<ServiceType>();
            boolean isFirstSelected = true;
            for (ServiceType serviceType : Data.autoData.getServiceTypes()) {

                // keep only the ride types offered in the selected region
                boolean add = false;
                // A type is kept when it has no region list, or its list holds the selected
                // region's id or -1, which matches any region. The selected region is read only
                // when the list is non-null.
                if (serviceType.getRegionIds() != null && (!serviceType.getRegionIds().contains(slidingBottomPanel.getRequestRideOptionsFragment().getSelectedRegion().getRegionId()) && !serviceType.getRegionIds().contains(-1))) {
                    add = false;
                } else {
                    add = true;
                }
                if (add) {
                    boolean contains = true;
                    // A type matches the current selection when both value lists are non-null,
                    // have the same size, and every current value appears in the candidate's list.
                    if (Data.autoData.getServiceType().getServiceTypeValues()
                            != null && serviceType.getServiceTypeValues() != null && Data.autoData.getServiceType().getServiceTypeValues().size()
                            == serviceType.getServiceTypeValues().size()) {
                        for (int subServiceType : Data.autoData.getServiceType().getServiceTypeValues()) {
                            if (!serviceType.getServiceTypeValues().contains(subServiceType)) {
                                contains = false;
                                break;
                            }
                        }
                        // isPickupRequested is one-shot. It blocks auto-selection for the first
                        // same-size comparison only and is cleared there, so later matching types
                        // can still be selected.
                        if (contains && !isPickupRequested) {
                            serviceType.setSelected(true);
                            isFirstSelected = false;
                        }
                        if (isPickupRequested) {
                            isPickupRequested = false;
                        }
                    }
                    serviceTypes.add(serviceType);
                }
            }

            // isFirstSelected stays true while no type matched. In that case the first kept type
            // is selected, so a non-empty list always has a selected entry.
            if (isFirstSelected && serviceTypes.size() > 0) {
                serviceTypes.get(0).setSelected(true);
            }

            if (updateAdapter) {
                if (rideTypesAdapter == null) {
                    rideTypesAdapter = new RideTypesAdapter(serviceTypes, rideTypesRecycler, Fonts.regular(this), this);
                    rideTypesRecycler.setAdapter(rideTypesAdapter);
                } else {
                    rideTypesAdapter.setList(serviceTypes);
                }
            }

            // The picker is hidden when there are zero or one choices.
            rideTypesRecycler.setVisibility(serviceTypes.size() <= 1 ? View.GONE : View.VISIBLE);
            // The top bar update runs 50 ms later on this thread's looper, after the visibility
            // change above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateTopBarLayout();
                }
            }, 50);
        }
    }

    public void updateLockButtons(int status) {
        endRideButton.setVisibility(View.VISIBLE);
        // Unlock is shown only during a ride whose status is LOCK, REQ_UNLOCK or UNLOCK_FAILED.
        // Every other case shows lock. End ride is always visible.
        if (isRideInProgress() && (status == GpsLockStatus.LOCK.getOrdinal() || status == GpsLockStatus.REQ_UNLOCK.getOrdinal() ||
                status == GpsLockStatus.UNLOCK_FAILED.getOrdinal())) {
            unlockRideButton.setVisibility(View.VISIBLE);
            lockRideButton.setVisibility(View.GONE);
        } else {
            lockRideButton.setVisibility(View.VISIBLE);
            unlockRideButton.setVisibility(View.GONE);
        }
    }

    public void startPlaceSearch(PlaceSearchListFragment.PlaceSearchMode mode) {
        this.placeSearchMode = mode;
        // The search text is cleared before switching, so the search screen opens empty.
        setSearchText("");
        passengerScreenMode = PassengerScreenMode.P_SEARCH;
        updatePassengerScreen(PassengerScreenMode.P_SEARCH);
    }

    public void showRideInfoViews(boolean show) {
        if (show) {
            headerView.setVisibility(View.VISIBLE);
            couponText.setVisibility(View.VISIBLE);
            nearbyPlacesText.setVisibility(View.VISIBLE);
            distanceText2.setVisibility(View.GONE);
            homeLabel2.setVisibility(View.GONE);
            advanceBookingsText.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.GONE);
            couponText.setVisibility(View.GONE);
            nearbyPlacesText.setVisibility(View.GONE);
            distanceText2.setVisibility(View.VISIBLE);
            homeLabel2.setVisibility(View.VISIBLE);
            advanceBookingsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestFailed(final String message) {
        cancelRideDataTimer();
        // Only a failure while assigning resets the screen. The ride data timer is cancelled in
        // every case.
        if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
            hasShownInitial = false;
            // The mode is set before posting, so code that runs before the UI runnable already
            // sees P_INITIAL. The runnable sets it again before redrawing.
            passengerScreenMode = PassengerScreenMode.P_INITIAL;
            // The dialog and redraw are posted to the UI thread. Exceptions there are logged and
            // dropped.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showNoDriversDialog(HomeActivity.this, false, message);
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        updatePassengerScreen(passengerScreenMode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onRideRequested(ServiceType serviceType,
            Region subRegion,
            product.clicklabs.jugnoo.retrofit.model.Package subscriptionPackage,
            SearchResult destinationSearchResult,
            SearchResult pickupSearchResult,
            String pickupAddress) {
        if (serviceType != null) {
            // request ride for one of the ride type
            if (getEligibleDriverCount() == 0) {
                HomeActivity.this.handleBackPress();
                showCenteredToast(getResources().getString(production.ping.customer.R.string.no_driver_nearby_try_again));
            } else {
                Data.autoData.setServiceType(serviceType);
                // Only rental and outstation types store the destination, package and region and
                // then leave the screen. Other types only change the stored service type.
                if (serviceType.getServiceTypeValues() != null && (serviceType.getServiceTypeValues().contains(ServiceTypeValue.RENTAL.getType()) || serviceType.getServiceTypeValues().contains
                        (ServiceTypeValue.OUTSTATION.getType()))) {
                    Data.autoData.setSearchResult( destinationSearchResult);
                    Log.e("pickuplogging","callRentalOutstationRequestRide" +Data.autoData.getSearchLatLng());
                    Data.autoData.setSubscriptionPackage( subscriptionPackage);
                    slidingBottomPanel.getRequestRideOptionsFragment().setSelectedRegion(subRegion);
                    resetRequestState(subRegion);
                    HomeActivity.this.handleBackPress();
                }
            }
        }
    }

    public SlidingBottomPanelV4 getSlidingBottomPanel() {
        return slidingBottomPanel;
    }

    public void updateAddressLabels() {
        if (isMapReady()) {
            // A saved place name takes priority over the stored text. Labels keep their old text
            // when the location or text is missing.
            if (Data.autoData.getSearchLatLng() != null && !TextUtils.isEmpty(Data.autoData.getSearchNameNear(Data.autoData.getSearchLatLng()))) {
                final SearchResult sr = HomeUtil.getSavedPlace(this, Data.autoData.getSearchLatLng(), true);
                if (sr == null) {
                    searchAddressText.setText(Data.autoData.getSearchNameNear(Data.autoData.getSearchLatLng()));
                } else {
                    searchAddressText.setText(sr.getName());
                }
            }
            if(Data.autoData.getCurrentLatLng()!=null&& !TextUtils.isEmpty(Data.autoData.getMessageText()) ){
                final SearchResult sr2 = HomeUtil.getSavedPlace(this, Data.autoData.getCurrentLatLng(),true);
                if (sr2 == null) {
                    currentAddressText.setText(Data.autoData.getMessageText());
                } else {
                    currentAddressText.setText(sr2.getName());
                }
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 188) {

                    Log.info("Home Screen", "bluetooth permission result");

                } else if (requestCode == 359) {
                    if (driverTipInteractor != null && driverTipInteractor.payButton != null) {
                        driverTipInteractor.payButton.performClick();
                    }

                }
                else if (requestCode == 200 || requestCode == 300 || requestCode == 400) {
                    // driverSearchRetryCount decides what a 200/300/400 result means. 0 re-places
                    // the pickup marker, 1 fills saved place slot one and 2 fills slot two. Slots
                    // are filled only on the initial screen, and any other value changes nothing.
                    if (driverSearchRetryCount == 0) {
                        if (pickupMarker != null) {
                            pickupMarker.remove();
                        }
                        // The marker is removed and added again rather than moved. The second
                        // argument is true only while the driver has arrived or the ride is in
                        // progress.
                        pickupMarker = googleMap.addMarker(getMarkerOptions(Data.autoData.getSearchLatLng(),
                                passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                                        || passengerScreenMode == PassengerScreenMode.P_IN_RIDE));
                        onPickupMarkerUpdated();
                    } else {
                        String place = data.getStringExtra("PLACE");
                        SearchResult searchResult = new Gson().fromJson(place, SearchResult.class);
                        if (searchResult != null) {
                            hasSelectedPlace = true;
                            if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                                if (driverSearchRetryCount == 1) {
                                    savedPlaceOneText.setText(searchResult.getAddress());
                                    searchAddressText.setText(searchResult.getAddress());
                                    selectedPlaceText.setText(searchResult.getAddress());
                                    savedPlaceOneHeart.setImageResource(production.ping.customer.R.drawable.ic_heart_filled);
                                    savedPlaceOneHeart.setTag("liked");
                                } else if (driverSearchRetryCount == 2) {
                                    savedPlaceTwoText.setText(searchResult.getAddress());
                                    currentAddressText.setText(searchResult.getAddress());
                                    selectedPlaceText.setText(searchResult.getAddress());
                                    savedPlaceTwoHeart.setImageResource(production.ping.customer.R.drawable.ic_heart_filled);
                                    savedPlaceTwoHeart.setTag("liked");
                                }
                            }
                        }
                    }
                }
                else if (requestCode == 4) {
                    try {
                        // schedule_ride leaves through the base back handling. That skips the
                        // drawer and menu checks, handleBackPress, and the retry count reset at
                        // the end.
                        if (data.getBooleanExtra("schedule_ride", false)) {
                            super.onBackPressed();
                            return;
                        }
                        if (data.hasExtra("search_result")) {
                            Gson gson = new Gson();
                            SearchResult searchResult = gson.fromJson(data.getStringExtra("search_result"), SearchResult.class);
                            searchResult.setTime(System.currentTimeMillis());
                            // A result with either coordinate exactly zero is rejected as an
                            // unusable pick.
                            if (Utils.compareDouble(searchResult.getLatitude(), 0d) != 0
                                    && Utils.compareDouble(searchResult.getLongitude(), 0d) != 0) {
                                setDestinationFromResult(searchResult);
                            } else {
                                Utils.showToast(HomeActivity.this, getString(production.ping.customer.R.string.wrong_address_selected));
                            }
                        }
                        slidingBottomPanel.getPanelToggleView().performClick();
                        // An avoid_ride_action extra suppresses the follow-up avatarImage2 click.
                        if(data.getExtras() == null || !data.getExtras().containsKey("avoid_ride_action")) {
                            avatarImage2.performClick();
                        }
                        isAnimating = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    // Auto-zoom is enabled for any scan result, including a cancelled or rejected
                    // one.
                    isAutoZoomEnabled = true;
                    if (scanResult != null) {
                        if(scanResult.getContents() != null) {
                            assignedDriverId = scanResult.getContents();
                            String temp = extractNumber(scanResult.getContents());
                            // extractNumber returns "error" for a code it cannot use. The raw
                            // contents are already stored in assignedDriverId before this check.
                            if (!temp.equals("error")) {
                                dropAddress = temp;
                                Log.info("Home Screen", "bluetooth enabled" + Data.autoData.getMaxBidCount());
                                // A max bid count of exactly 1 skips the saved pickup check.
                                if (Data.autoData.getMaxBidCount() != 1) {
                                    checkSavedPickupAddress();
                                }

                                slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            }
                            else {
                                Toast.makeText(HomeActivity.this, getString(production.ping.customer.R.string.incorrect_qr_code), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (data != null) {
                            dropAddress = data.getStringExtra("qrCode");
                            assignedDriverId= data.getStringExtra("qr_code_details");
                            if (Data.autoData.getMaxBidCount() != 1) {
                                checkSavedPickupAddress();
                            }
                            slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }

                    }
                } else {
                    Log.d("onActivityResult else part", "onActivityResult else part");
                    // OK results with any other request code go to the Facebook callback manager.
                    facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                if (resultCode == 1001) {
                    if (requestCode == 1001) {
                        // The extra key is the gateway class's simple name followed by
                        // "payment_complete", so renaming that class changes the key.
                        if (data.hasExtra(ThiwaniPaymentGateway.class.getSimpleName().concat("payment_complete"))) {
                            if (data.getBooleanExtra(ThiwaniPaymentGateway.class.getSimpleName().concat("payment_complete"), false)) {
                                resetPaymentScreen();
                            }
                        }
                    }
                }
                if (requestCode == 188) {
                    Log.info("Home Screen", "bluetooth permission result failed");
                    // On a failed 188 result the bid count is set to 0 and the saved pickup check
                    // always runs.
                    Data.autoData.setMaxBidCount(0);
                    checkSavedPickupAddress();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // The selector is reset after every result, even when a branch throws, so a stale value
        // cannot steer the next result. The schedule_ride branch returns before this line and
        // leaves it unchanged.
        driverSearchRetryCount = 0;
    }

    @Override
    public void onBackPressed() {
        try {

            // An open drawer or FAB menu consumes the back press. Exceptions from these checks are
            // ignored so handleBackPress still runs.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return;
            }
            if (fabView.fabMenu.isMenuOpened()) {
                fabView.fabMenu.closeMenu(true, false);
                return;
            }
        } catch (Exception e) {
        }
        handleBackPress();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case production.ping.customer.R.id.bChatDriver:
                openChat();
                break;
            case production.ping.customer.R.id.buttonEndRide :
                // The status text is set before the lock request is sent.
                lockStatusText.setText(production.ping.customer.R.string.ending_ride);
                sendLockStatusUpdate(GpsLockStatus.REQ_END_RIDE_LOCK);
                break;
            case production.ping.customer.R.id.buttonLockRide:
                lockStatusText.setText(production.ping.customer.R.string.locking_ride);
                sendLockStatusUpdate(GpsLockStatus.REQ_LOCK);
                break;

            case production.ping.customer.R.id.buttonUnlockRide:
                lockStatusText.setText(production.ping.customer.R.string.unlocking_ride);
                sendLockStatusUpdate(GpsLockStatus.REQ_UNLOCK);
                break;
            default:
                break;
        }

    }

}
