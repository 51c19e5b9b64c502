package product.clicklabs.jugnoo.home;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.google.android.gms.maps.model.Polyline;
import com.sabkuchfresh.dialogs.OrderCompleteReferralDialog;
import com.sabkuchfresh.utils.RatingBarMenuFeedback;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.GCMIntentService;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.FeedbackReasonsAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.adapters.SpecialPickupItemsAdapter;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogModeValue;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.LatLngInterpolator;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.SoundMediaPlayer;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import production.ping.customer.R;

/**
 * The passenger home screen. updatePassengerScreen switches the map markers, panels and top bar
 * according to the current PassengerScreenMode.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback,
        View.OnClickListener, BidsPlacedAdapter.Callback,
        ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
        SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
        CoroutineScope {

    /**
     * These statics are shared by every instance. updatePassengerScreen reads userMode and
     * passengerScreenMode, and writes passengerScreenMode when ride end has no data.
     */
    public static Location lastKnownLocation;
    public static UserMode userMode;
    public static PassengerScreenMode passengerScreenMode;
    public static AppInterruptHandler appInterruptHandler;
    TextView titleText;
    public RelativeLayout mapContainer;
    Button confirmButton;
    TextView subtitleText;
    private RelativeLayout bookingContainer;
    ImageView pickupIcon;
    private LinearLayout bottomInfoLayout;
    ProgressWheel loadingWheel;
    private boolean isLocked;
    Button bookButton;
    private RecyclerView bidsRecyclerView;
    private TextView cancellationText;
    LinearLayout bottomPanelLayout;
    RelativeLayout bottomSheetLayout;
    private PaytmRechargeDialog paytmRechargeDialog;
    RelativeLayout headerLayout;
    private TextView fareEstimateConfirmText;
    private Animation slideAnimation;
    TextView statusText;
    RelativeLayout bannerPanel;
    private SelectorBitmapLoader selectorBitmapLoader;
    Button btnPrimary;
    public boolean confirmationMode;
    private TextView messageText;
    private int selectedIndex;
    Button addMoneyWalletButton;
    public boolean isBidMode;
    TextView driverNameText;
    private RelativeLayout callPanel;
    public boolean isPlaceSearchActive;
    ImageView avatarImage;
    Button requestButton;
    LinearLayout addressLayout;
    private RelativeLayout etaLayout;
    LinearLayout bidValueLayout;
    RideTypesAdapter rideTypesAdapter;
    ImageView backImage;
    public SlidingBottomPanelV4 bottomPanel2;
    RelativeLayout footerLayout;
    private View findDriverAnimView;
    public boolean dialogShown;
    RelativeLayout emptyPanel;
    private AnimationDrawable findDriverAnimation;
    public boolean popupShown;
    private CardView bidTimerCard;
    ImageView confirmDropEditImage;
    LinearLayout detailsLayout;
    private TextView driverTipInteractorField;
    TextView descriptionText;
    private RecyclerView rvVehicleTabs;
    RelativeLayout findDriverLayout;
    private ImageView endRideTypeImage;
    private VehiclesTabAdapter vehiclesTabAdapter;
    private Polyline routePolyline;
    public RelativeLayout assigningLayout;
    TextView findingDriverText;
    private Button confirmRequestButton;
    private ImageView confirmIcon;
    TextView bidTimerText;
    ImageView notesImage;
    private ProgressWheel progressWheel;
    TextView cityText;
    private LinearLayout actionContainer;
    RelativeLayout pickupLayout;
    private TextView distanceValueText;
    RelativeLayout freeRideLayout;
    private View bottomPadView;
    private View assigningView;
    LinearLayout infoLayout;
    private SpecialPickupItemsAdapter specialPickupAdapter;
    private double distanceOffset;
    private RelativeLayout bottomBannerLayout;
    Marker pickupMarker;
    private RelativeLayout hoverLayout;
    private RelativeLayout assignedLayout;
    RelativeLayout endRideReviewLayout;
    Marker driverMarker;
    public DrawerLayout drawerLayout;
    private TextView labelText;
    ScrollView scrollView;
    Marker pickupMarker2;
    private ConstraintLayout rentalLayout;
    MenuBar menuBar;
    private TextView assigningSearchText;
    TopBar topBar;
    Marker rideMarker;
    private TextView hintText;
    FABViewTest fabView;
    TextView rideSummaryTotalFareValueText;
    RelativeLayout rootLayout;
    TimerTask timerTask;
    RelativeLayout mapOverlayLayout;
    public GoogleMap googleMap;
    LinearLayout cancelRideLayout;
    TouchableMapFragment mapFragment;
    RelativeLayout offerBannerPanel;
    public MapStateListener mapStateListener;
    RatingBarMenuFeedback ratingBar;
    private RelativeLayout callLayout;
    private LatLng lastPickupLatLng;
    RelativeLayout mainLayout;
    private TextView noteText;
    ImageView avatarImage2;
    ImageView markerImage;
    TextView bidCountText;
    FeedbackReasonsAdapter feedbackAdapter;
    RelativeLayout pickupContainer;
    ImageView finalDropLocationEditImage;
    EditText feedbackEditText;
    long lastUpdateTime;
    RelativeLayout containerLayout;
    boolean loaded = false;
    boolean hasShownInitial = false;
    boolean isAddressPending = false;
    public boolean assigningMode = false;
    private String selectedAddress;
    public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos;
    String pickupAddress;
    boolean bidEnabled;
    Runnable updateRunnable;
    boolean pendingRefresh;
    private boolean trackingStarted;
    long startTime;
    long pauseTime;
    long resumeTime;
    private ApiFareEstimate fareEstimateApi;
    private Runnable bidTimerRunnable;
    private HomeUtil homeUtil;
    private boolean initialised;

    // Applies the views, map markers and panels for the given passenger screen mode.
    public void updatePassengerScreen(PassengerScreenMode mode) {
        // The whole update runs in one try. An exception in any step, such as a null from
        // Data.autoData or a failed parse, skips every step after it, including the saved
        // "current_state" and the location service update.
        try {
            // Nothing happens unless the user mode is PASSENGER.
            if (UserMode.PASSENGER == userMode) {


                // This secondary pickup marker never survives a mode change. It is removed and
                // cleared on every call.
                if (pickupMarker2 != null) {
                    pickupMarker2.remove();
                    pickupMarker2 = null;
                }


                // Outside P_INITIAL the pickup marker is taken off the map, but the field is not
                // cleared. It keeps pointing at the removed marker until a case below assigns a
                // new one.
                if (mode != PassengerScreenMode.P_INITIAL) {
                    if (pickupMarker != null) {
                        pickupMarker.remove();
                    }
                }

                // The driver marker is kept only in the two modes that animate it to a new
                // position below. The try absorbs the null pointer when there is no marker.
                if (mode != PassengerScreenMode.P_DRIVER_ARRIVED
                        && mode != PassengerScreenMode.P_REQUEST_FINAL) {
                    try {
                        driverMarker.remove();
                        driverMarker = null;
                    } catch (Exception e) {
                    }
                }
                // The ride marker and the last pickup position are kept only while in the ride.
                // Every other mode starts without them.
                if (mode != PassengerScreenMode.P_IN_RIDE) {
                    try {
                        rideMarker.remove();
                        rideMarker = null;
                    } catch (Exception e) {
                    }

                    lastPickupLatLng = null;
                }
                dismissDialogFragment();
                // Ride end needs the end-ride data. Without it the screen falls back to P_INITIAL
                // below.
                if (mode == PassengerScreenMode.P_RIDE_END) {
                    if (Data.autoData.getEndRideData() != null) {
                        mapOverlayLayout.setVisibility(View.VISIBLE);
                        endRideReviewLayout.setVisibility(View.VISIBLE);
                        if (Data.autoData.getEndRideData().getIsPooled() == 1 && TextUtils.isEmpty(Data.autoData.getEndRideData().getIconUrl())) {
                            endRideTypeImage.setImageResource(R.drawable.ic_history_pool);
                        } else {
                            HomeUtil.loadIcon(HomeActivity.this, endRideTypeImage, Data.autoData.getEndRideData().getIconUrl(),
                                    Data.autoData.getAssignedDriverInfo().getVehicleIconSet().getIconInvoice(), true, null);
                        }
                        scrollView.scrollTo(0, 0);

                        // The review layout is reused between rides. The rating, the feedback text
                        // and the selected reasons are cleared, so the last ride's answers do not
                        // carry over.
                        ratingBar.setScore(0, false);
                        hideRideTypeList();
                        etaLayout.setVisibility(View.GONE);
                        emptyPanel.setVisibility(View.GONE);

                        feedbackEditText.setText("");
                        // The reasons are shared through Data.autoData. They are cleared in place,
                        // then the adapter is told to redraw.
                        for (int i = 0; i < Data.autoData.getFeedbackReasons().size(); i++) {
                            Data.autoData.getFeedbackReasons().get(i).selected = false;
                        }
                        feedbackAdapter.notifyDataSetChanged();
                        rideSummaryTotalFareValueText.setText(getResources().getBoolean(R.bool.is_round_off) ?
                                Utils.formatRoundedCurrency(Data.autoData.getEndRideData().getFinalFare(), Data.autoData.getEndRideData().currency, true) :
                                Utils.formatCurrency(Data.autoData.getEndRideData().getFinalFare(), Data.autoData.getEndRideData().currency));
                        Data.autoData.getEndRideData().setDriverDetails(Data.autoData.getAssignedDriverInfo().userId, Data.autoData.getAssignedDriverInfo().name);

                        // A bearing of 0 counts as "nothing saved". On the next assignment,
                        // P_REQUEST_FINAL then falls back to the bearing in the driver info.
                        Prefs.with(HomeActivity.this).putFloat("driver_bearing", 0);
                        // Tracking history is dropped at ride end, and again when P_INITIAL
                        // starts.
                        MyApplication.getInstance().getTrackingDb().clearAll();

                        // Both ride-end sections default to shown. They are hidden only when their
                        // pref is set to a value other than 1.
                        findViewById(R.id.llRideEndTotalFareTakeCash).setVisibility(Prefs.with(this).getInt("show_fare_details_at_ride_end", 1) == 1 ? View.VISIBLE : View.GONE);
                        if (Prefs.with(this).getInt("show_take_cash_at_ride_end", 1) == 1) {
                            findViewById(R.id.llRideEndTakeCash).setVisibility(View.VISIBLE);
                            findViewById(R.id.ivDivRideEndTakeCash).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.llRideEndTakeCash).setVisibility(View.GONE);
                            findViewById(R.id.ivDivRideEndTakeCash).setVisibility(View.GONE);
                        }

                        // When updateFareDisplay returns 0 and the ride was paid through Razorpay,
                        // the action container is clicked automatically. post() queues the click,
                        // so it runs only after this update has finished.
                        if (updateFareDisplay() == 0 && Data.autoData.getEndRideData().getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal()) {
                            actionContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    actionContainer.performClick();
                                }
                            });
                        }

                       // When both flags are 1, M-Pesa wins. With neither, the distance text keeps
                       // the value set above.
                       if(Prefs.with(this).getInt("force_mpesa_payment", 0) ==1) {
                            distanceValueText.setText(getString(R.string.pay_via_format, MyApplication.getInstance().getWalletCore().getMpesaName(this)));
                        }else if(Prefs.with(this).getInt("force_selcompay_payment", 0) ==1) {
                            distanceValueText.setText(getString(R.string.pay_via_format, MyApplication.getInstance().getWalletCore().getSelcomName(this)));
                        }

                    } else {
                        // The static mode is set before the nested call. That way checks that read
                        // passengerScreenMode rather than the argument, like the start-marker
                        // check in P_INITIAL, see P_INITIAL. The nested call cannot come back
                        // here, because P_INITIAL never takes this branch.
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        updatePassengerScreen(passengerScreenMode);
                    }
                } else {
                    mapOverlayLayout.setVisibility(View.VISIBLE);
                    endRideReviewLayout.setVisibility(View.GONE);
                    // The tip selection is reset only when an offset is set, and the offset goes
                    // back to 0, so repeated calls do not reset it again.
                    if (distanceOffset != 0) {
                        distanceOffset = 0;
                        resetTipSelection(true);
                    }
                }
                // These are the defaults for every mode. Bid mode, confirmation mode and active
                // place search switch the back button back on below.
                topBar.menuButton.setVisibility(View.VISIBLE);
                topBar.backButton.setVisibility(View.GONE);

                assignedLayout.setVisibility(View.GONE);
                hoverLayout.setVisibility(View.GONE);
                callLayout.setVisibility(View.GONE);
                mapContainer.setVisibility(View.GONE);
                rentalLayout.setVisibility(View.GONE);

                // Each call either schedules the delayed refresh or cancels the pending one. Only
                // an in-progress bike rental with an assigned driver keeps it running.
                if (isRideInProgress() && Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null
                        && Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                    scheduleDelayedRefresh();
                } else {
                    cancelPendingRunnable();
                }

                // Leaving P_ASSIGNING stops the bid timer callbacks and hides the timer. Entering
                // P_ASSIGNING again leaves both alone.
                if (mode != PassengerScreenMode.P_ASSIGNING) {
                    getHandler().removeCallbacks(bidTimerRunnable);
                    topBar.timerView.setVisibility(View.GONE);
                }

                // The card starts hidden in every mode. Only P_INITIAL may show it again, for the
                // tutorial banner.
                bidTimerCard.setVisibility(View.GONE);


                switch (mode) {

                    case P_INITIAL:

                        Log.i("HomeActivityResult"," P_INITIAL");
                        // A fresh FAB view is made on every P_INITIAL, bound to the bottom padding
                        // view. It is shown after one second if it still exists.
                        fabView = new FABViewTest(HomeActivity.this, bottomPadView);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (fabView != null) {
                                    fabView.showFab();
                                }
                            }
                        }, 1000);
                        // Notifications and the chat counter are reset whenever the screen returns
                        // to P_INITIAL.
                        GCMIntentService.clearNotifications(HomeActivity.this);
                        Prefs.with(HomeActivity.this).putInt("chat_count", 0);
                        Data.autoData.setRideInfo(null);
                        MyApplication.getInstance().getTrackingDb().clearAll();
                        resetMapAndMarkers();
                        // The top margin is set after layout: 96 scaled by ASSL.minRatio() while
                        // the map is not ready, 0 once it is. For example, a ratio of 0.5 gives a
                        // 48 px margin.
                        mainLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                                if (!isMapReady()) {
                                    restoreSavedDestination();
                                    params.topMargin = (int) (ASSL.minRatio() * 96);
                                } else {
                                    params.topMargin = 0;
                                }
                                mainLayout.setLayoutParams(params);
                            }
                        });

                        mainLayout.setVisibility(View.VISIBLE);
                        assigningLayout.setVisibility(View.GONE);
                        showSearchFragment(View.GONE);
                        offerBannerPanel.setVisibility(View.GONE);
                        pickupLayout.setVisibility(View.VISIBLE);
                        pickupContainer.setVisibility(View.VISIBLE);
                        avatarImage2.setVisibility(View.VISIBLE);
                        callPanel.setVisibility(View.GONE);
                        bookingContainer.setVisibility(View.GONE);
                        bottomInfoLayout.setVisibility(View.GONE);
                        cancelRideDataTimer();



                        Log.d("Data.latitude", "=" + Data.latitude);
                        Log.d("myLocation", "=" + lastKnownLocation);
                        // The pickup is resolved only when none is set. Data.latitude/longitude
                        // are used when both are non-zero, so a fix lying exactly on the equator
                        // or the prime meridian falls through to lastKnownLocation. If neither is
                        // available, null is passed.
                        if (Data.autoData.getPickupLatLng() == null) {
                            LatLng loc = null;
                            if (Data.latitude != 0 && Data.longitude != 0) {
                                loc = new LatLng(Data.latitude, Data.longitude);
                                Log.e("pickuplogging", "case P_INITIAL Data.latitude" + Data.autoData.getPickupLatLng());
                            } else {
                                if (lastKnownLocation != null) {
                                    loc = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                                    Log.e("pickuplogging", "case P_INITIAL mylocation" + Data.autoData.getPickupLatLng());
                                }
                            }
                            updateAddressView(loc, getFareTextView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                        }

                        // This reads the static mode, not the argument. The start marker is drawn
                        // only when both are P_INITIAL and the map and a pickup point exist.
                        if(passengerScreenMode == PassengerScreenMode.P_INITIAL && isMapReady() && Data.autoData.getPickupLatLng()  != null) {
                            drawStartMarker();
                        }


                        topBar.helpButton.setVisibility(View.GONE);

                        // The camera is fitted only on the first P_INITIAL, and never in bid or
                        // confirmation mode. It uses the pickup point if there is one, otherwise
                        // the last known location.
                        if (!isBidMode && !hasShownInitial && !confirmationMode) {
                            if (Data.autoData.getPickupLatLng() != null) {
                                fitMapToBounds(Data.autoData.getPickupLatLng());
                            } else if (lastKnownLocation != null) {
                                fitMapToBounds(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
                            }
                        }
                        // Set even when no fit happened, so later visits to P_INITIAL leave the
                        // camera where it is.
                        hasShownInitial = true;
                        // The find-driver view is a one-shot flag. It is cleared once shown, so
                        // the next P_INITIAL shows the normal pickup state.
                        if (Data.showFindDriver) {
                            findDriverLayout.setVisibility(View.VISIBLE);
                            bookButton.setVisibility(View.GONE);
                            avatarImage2.setVisibility(View.GONE);
                            removeMarkerInfo();
                            callPanel.setVisibility(View.GONE);
                            Data.showFindDriver = false;
                        } else {
                            findDriverLayout.setVisibility(View.GONE);
                            updateConfirmButtonVisibility();
                            avatarImage2.setVisibility(View.VISIBLE);
                            updatePickupRoam(true);
                        }

                        bottomBannerLayout.getMeasuredHeight();
                        rentalLayout.getMeasuredHeight();
                        refreshHomeScreen(false, !isLocked);
                        bottomPanelLayout.setVisibility(View.VISIBLE);

                        pickupContainer.setEnabled(true);
                        confirmDropEditImage.setVisibility(View.GONE);



                        if (isBidMode) {
                            hoverLayout.setVisibility(View.VISIBLE);
                            topBar.menuButton.setVisibility(View.GONE);
                            topBar.backButton.setVisibility(View.VISIBLE);
                            specialPickupAdapter.setList(Data.autoData.getNearbyPickupRegions().getItems());
                            addSpecialPickupMarkers(hoverInfos);
                        } else {
                            hoverLayout.setVisibility(View.GONE);
                            updateRidePanel(false);
                        }

                        // Three layouts share P_INITIAL. Confirmation mode wins over bidEnabled,
                        // and with neither set only the assigning search text and bid count are
                        // cleared.
                        if (confirmationMode) {
                            confirmRequestButton.setText(R.string.confirm_request);
                            avatarImage2.setVisibility(View.GONE);
                            bottomSheetLayout.setVisibility(View.GONE);
                            bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            assignedLayout.setVisibility(View.VISIBLE);
                            confirmRequestButton.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.capsule_theme_login_selector));
                            // A fare estimate is fetched only for an initial pool ride or when the
                            // passenger is ready. Otherwise only the confirm icon is hidden.
                            if (isPoolRideInitial() || isPassengerReadyForRide()) {
                                removeMarkerInfo();
                                confirmDropEditImage.setVisibility(View.VISIBLE);
                                updateLikeButton();
                                fetchFareEstimate();
                            } else {

                                confirmIcon.setVisibility(View.GONE);
                            }
                            bottomPanelLayout.setVisibility(View.GONE);

                            topBar.menuButton.setVisibility(View.GONE);
                            topBar.backButton.setVisibility(View.VISIBLE);
                            if (pickupAddress != null && !pickupAddress.isEmpty()) {
                                notesImage.setVisibility(View.VISIBLE);
                            } else {
                                notesImage.setVisibility(View.GONE);
                            }
                            pickupIcon.setVisibility(View.GONE);
                            avatarImage.setVisibility(View.GONE);
                            updateBookingInfo();


                            updateFareEstimateLayout();
                            // The confirm button is 500 × minRatio wide and 96 × yScale high,
                            // placed below the address layout. For example, ratios of 0.5 give 250
                            // × 48 px.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (ASSL.minRatio() * 500), (int) (ASSL.yScale() * 96));
                            params.setMargins(0, 0, 0, 0);
                            params.addRule(RelativeLayout.BELOW, addressLayout.getId());
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            confirmRequestButton.setLayoutParams(params);
                            bidValueLayout.setVisibility(View.GONE);
                            detailsLayout.setVisibility(View.VISIBLE);
                            // The tab adapter is created once and reused. Later passes only notify
                            // it, so a changed tab list must be the same list object to show up.
                            if (Data.autoData.isVehicleTabsEnabled()) {
                                rvVehicleTabs.setVisibility(View.VISIBLE);
                                detailsLayout.setVisibility(View.GONE);
                                fareEstimateConfirmText.setVisibility(View.GONE);
                                findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
                                try {
                                    if (rvVehicleTabs.getAdapter() == null) {
                                        vehiclesTabAdapter = new VehiclesTabAdapter(HomeActivity.this, Data.autoData.getVehicleTabs(), true);
                                        rvVehicleTabs.setAdapter(vehiclesTabAdapter);
                                    } else {
                                        rvVehicleTabs.getAdapter().notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                rvVehicleTabs.setVisibility(View.GONE);
                                updateFareEstimateViews();
                            }
                            // Notes are hidden only when the selected region does not set
                            // showNotes to 1 and the show_add_notes resource is false. Either one
                            // turns them on.
                            if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getShowNotes() != 1 && !getResources().getBoolean(R.bool.show_add_notes)) {
                                bannerPanel.setVisibility(View.GONE);
                                findViewById(R.id.ivNotes).setVisibility(View.GONE);
                            }else{
                                bannerPanel.setVisibility(View.VISIBLE);
                                findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);
                            }
                        } else if (bidEnabled) {
                            confirmRequestButton.setText(R.string.book);
                            bottomSheetLayout.setVisibility(View.VISIBLE);
                            bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            assignedLayout.setVisibility(View.VISIBLE);
                            confirmIcon.setVisibility(View.GONE);
                            bottomPanelLayout.setVisibility(View.GONE);
                            topBar.backButton.setVisibility(View.GONE);
                            topBar.menuButton.setVisibility(View.VISIBLE);
                            confirmRequestButton.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.background_theme_gradient_selector));
                            // In bid mode the button spans the full width. Its margins of 30, 0,
                            // 30, 20 are raw pixels, not scaled by ASSL.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (ASSL.yScale() * 96));
                            confirmRequestButton.setTextSize(19);
                            params.setMargins(30, 0, 30, 20);
                            params.addRule(RelativeLayout.BELOW, addressLayout.getId());
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            confirmRequestButton.setLayoutParams(params);
                            if (isNonPoolRideReady()) {
                                if (pickupMarker2 != null) {
                                    pickupMarker2.remove();
                                }
                                fetchFareEstimate();

                            }

                            if (pickupAddress != null && !pickupAddress.isEmpty()) {
                                notesImage.setVisibility(View.VISIBLE);
                            } else {
                                notesImage.setVisibility(View.GONE);
                            }
                            pickupIcon.setVisibility(View.GONE);
                            avatarImage.setVisibility(View.GONE);
                            updateBookingInfo();
                            updateFareEstimateLayout();
                            rvVehicleTabs.setVisibility(View.VISIBLE);
                            detailsLayout.setVisibility(View.GONE);
                            fareEstimateConfirmText.setVisibility(View.GONE);
                            findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
                            try {
                                if (rvVehicleTabs.getAdapter() == null) {
                                    vehiclesTabAdapter = new VehiclesTabAdapter(HomeActivity.this, Data.autoData.getVehicleTabs(), true);
                                    rvVehicleTabs.setAdapter(vehiclesTabAdapter);
                                } else {
                                    rvVehicleTabs.getAdapter().notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getShowNotes() != 1 && !getResources().getBoolean(R.bool.show_add_notes)) {
                                bannerPanel.setVisibility(View.GONE);
                                findViewById(R.id.ivNotes).setVisibility(View.GONE);
                            }else{
                                bannerPanel.setVisibility(View.VISIBLE);
                                findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);
                            }
                            pickupLayout.setVisibility(View.GONE);


                            removeMarkerInfo();

                        } else {
                            // The chosen address is cleared only when no address update is
                            // pending. The pending flag is reset a few lines below, so it protects
                            // just this one pass.
                            if (!isBidMode && googleMap != null && !isAddressPending) {
                                selectedAddress = "";
                            }
                            assigningSearchText.setText("");
                            bidCountText.setText("");

                        }
                        // An active place search shows the map container and the back button,
                        // overriding the earlier defaults.
                        if (isPlaceSearchActive) {
                            mapContainer.setVisibility(View.VISIBLE);
                            topBar.menuButton.setVisibility(View.GONE);
                            topBar.backButton.setVisibility(View.VISIBLE);
                        } else {
                            mapContainer.setVisibility(View.GONE);
                        }
                        isAddressPending = false;
                        animateBottomPadding(false, false);

                        clearPolylines();
                        getTrackingLogHelper().reset();

                        // Bike rentals never show the confirm button on the initial screen.
                        if(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                            confirmButton.setVisibility(View.GONE);
                            Log.i("HomeActivityResult"," Rental");

                        }

                        // The tutorial card is shown only when the banner text is non-empty and
                        // the tutorial was not skipped.
                        final String tutorial_text = Prefs.with(HomeActivity.this).getString("customer_tutorial_banner_text", "");
                        bidTimerCard.setVisibility(TextUtils.isEmpty(tutorial_text) || Prefs.with(HomeActivity.this).getBoolean("tutorial_skipped", false) ? View.GONE : View.VISIBLE);
                        driverTipInteractorField.setText(tutorial_text);
                        break;

                    case P_SEARCH:

                        Log.i("HomeActivityResult"," P_SEARCH");

                        mainLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        showSearchFragment(View.VISIBLE);
                        offerBannerPanel.setVisibility(View.GONE);
                        bookingContainer.setVisibility(View.GONE);
                        bottomInfoLayout.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        removeMarkerInfo();
                        topBar.helpButton.setVisibility(View.GONE);
                        topBar.backButton.setVisibility(View.VISIBLE);
                        topBar.menuButton.setVisibility(View.GONE);
                        fabView.setMenuVisibility(View.GONE);
                        break;

                    case P_ASSIGNING:
                    {
                        Log.i("HomeActivityResult"," P_ASSIGNING");
                        Log.d("Home Screen","P_ASSIGNING");

                        bottomPadView.setVisibility(View.GONE);
                        assigningView.setVisibility(View.VISIBLE);

                        fabView = new FABViewTest(HomeActivity.this, assigningView);
                        findDriverAnimView.setVisibility(View.VISIBLE);
                        // The find-driver animation is started only when its view is an ImageView.
                        if (findDriverAnimView instanceof ImageView) {
                            findDriverAnimation.start();
                        }

                        mainLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.VISIBLE);
                        bidsRecyclerView.setVisibility(View.GONE);
                        showSearchFragment(View.GONE);
                        offerBannerPanel.setVisibility(View.GONE);
                        bookingContainer.setVisibility(View.GONE);
                        bottomInfoLayout.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        removeMarkerInfo();
                        cancellationText.setVisibility(View.GONE);
                        findingDriverText.setText(R.string.finding_a_driver);
                        findViewById(R.id.vBidTimer).setVisibility(View.GONE);
                        if(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                            findingDriverText.setText(R.string.booking_a_bike);
                        }   else{
                            findingDriverText.setText(R.string.finding_a_driver);
                        }

                        progressWheel.setVisibility(View.GONE);
                        bidTimerText.setVisibility(View.GONE);
                        cityText.setVisibility(View.GONE);

                        try {
                            // The panel is collapsed now and again after 600 ms. Failures are only
                            // printed.
                            bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateBidsAndTimer();

                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 600);

                        if (googleMap != null) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.title("pickup location");
                            markerOptions.snippet("");
                            markerOptions.position(Data.autoData.getPickupLatLng());
                            markerOptions.zIndex(2);


                            // A confirmed pool ride, or a ride with a drop point, uses the pickup
                            // bitmap. Any other ride uses the ETA bitmap. Both take the ETA of the
                            // selected region.
                            if ((confirmationMode && bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal())
                                    || Data.autoData.getDropLatLng() != null) {
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap
                                        (CustomMapMarkerCreator.createPickupMarkerBitmap(HomeActivity.this, bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getEta(),
                                                getResources().getDimensionPixelSize(R.dimen.text_size_22))));
                            } else {
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap
                                        (CustomMapMarkerCreator.createEtaMarkerBitmap(HomeActivity.this, bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getEta(),
                                                getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size))));
                            }
                            pickupMarker = googleMap.addMarker(markerOptions);
                            // The map and pickup point are checked again, because either can
                            // change during the one-second delay.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (googleMap != null && Data.autoData.getPickupLatLng() != null) {
                                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()), getCameraAnimationDuration(), null);
                                    }
                                }
                            }, 1000);
                        }

                        hideRideStatus(false);
                        refreshPickupDropUi();

                        toggleAssigningSearch(View.GONE);
                        topBar.helpButton.setVisibility(View.GONE);
                        fabView.setBottomMargin(160);
                        updateFabVisibility();
                        fabView.setMenuVisibility(View.GONE);
                        break;
                    }
                    case P_REQUEST_FINAL:
                    {

                        Log.i("HomeActivityResult"," P_REQUEST_FINAL");
                        bottomPadView.setVisibility(View.GONE);
                        assigningView.setVisibility(View.VISIBLE);
                        fabView = new FABViewTest(HomeActivity.this, assigningView);
                        if (googleMap != null) {
                            Log.d("Data.autoData.getAssignedDriverInfo().latLng", "=" + Data.autoData.getAssignedDriverInfo().latLng);
                            // The driver marker is created only when there is none. An existing
                            // marker is animated to the new position, after any running animations
                            // are cleared.
                            if (driverMarker == null) {
                                resetMapAndMarkers();
                                driverMarker = createDriverMarker(Data.autoData.getAssignedDriverInfo());
                                // compareFloat against 0 tells whether a non-zero bearing was
                                // saved. If one was, it wins over the driver info bearing. If not,
                                // the driver info bearing is used.
                                if (Utils.compareFloat(Prefs.with(HomeActivity.this).getFloat("driver_bearing", (float) 0.0), (float) 0.0) != 0) {
                                    driverMarker.setRotation(Prefs.with(HomeActivity.this).getFloat("driver_bearing", (float) 0.0));
                                } else {
                                    driverMarker.setRotation((float) Data.autoData.getAssignedDriverInfo().getBearing());
                                }
                            } else {
                                MarkerAnimation.clearAnimations();
                                MarkerAnimation.animateMarker(Data.autoData.getEngagementId(), driverMarker, Data.autoData.getAssignedDriverInfo().latLng, new LatLngInterpolator.LinearFixed(), null, false, null, 0, 0, 0f, true);
                            }
                            // In this mode the pickup marker is built with false. The arrived and
                            // in-ride modes pass true.
                            pickupMarker = googleMap.addMarker(createPickupMarker(Data.autoData.getPickupLatLng(), false));

                        }

                        mainLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        showSearchFragment(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        updateRentalViewsForMode(mode);
                        removeMarkerInfo();
                        updateRideInfo(mode);
                        // While assigning mode is set, the ride search is restarted instead of
                        // hiding the ride status.
                        if (assigningMode) {
                            startRideSearch(true);

                        } else {
                            hideRideStatus(true);
                        }
                        updateDropUi();

                        fitCameraToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);
                        btnPrimary.setVisibility(View.GONE);
                        // The cancel control is shown unless "customer_cancel_ride_enabled" is set
                        // to something other than its default of 1.
                        backImage.setVisibility(Prefs.with(this).getInt("customer_cancel_ride_enabled", 1) == 1 ? View.VISIBLE : View.GONE);
                        addMoneyWalletButton.setVisibility(View.GONE);
                        cancelRideLayout.setVisibility(View.GONE);
                        cancelRideLayout.clearAnimation();
                        updatePaymentOptionView();
                        topBar.helpButton.setVisibility(View.VISIBLE);

                        try {
                            if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) {
                                freeRideLayout.setVisibility(View.VISIBLE);
                                finalDropLocationEditImage.setVisibility(View.GONE);
                            } else {
                                freeRideLayout.setVisibility(View.GONE);
                            }
                            updateSharingText(Data.autoData.getAssignedDriverInfo().getSharingText(), Data.autoData.getAssignedDriverInfo().getSharedRides());


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Pooled rides and reverse-bid rides never show the drop edit control,
                        // even if the try block above failed before hiding it.
                        if((Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) || Prefs.with(this).getInt("reverse_bid",0) ==1){
                            finalDropLocationEditImage.setVisibility(View.GONE);
                        }


                        updateMapPadding();
                        updateFabOffset(mode);
                        updateCallButtons();
                        break;
                    }
                    case P_DRIVER_ARRIVED:
                        bottomPadView.setVisibility(View.GONE);
                        assigningView.setVisibility(View.VISIBLE);
                        fabView = new FABViewTest(HomeActivity.this, assigningView);
                        if (googleMap != null) {
                            Log.d("Data.autoData.getAssignedDriverInfo().latLng", "=" + Data.autoData.getAssignedDriverInfo().latLng);
                            if (driverMarker == null) {
                                resetMapAndMarkers();
                                driverMarker = createDriverMarker(Data.autoData.getAssignedDriverInfo());
                                // In this mode the marker is rotated only when a non-zero bearing
                                // was saved. There is no fallback to getBearing(), so otherwise it
                                // keeps the rotation createDriverMarker gave it.
                                if (Utils.compareFloat(Prefs.with(HomeActivity.this).getFloat("driver_bearing", (float) 0.0), (float) 0.0) != 0)
                                    driverMarker.setRotation(Prefs.with(HomeActivity.this).getFloat("driver_bearing", (float) 0.0));
                                // The marker's rotation is logged as a RESET entry, so the
                                // tracking log starts from this position. Integer.parseInt throws
                                // on an id that is not numeric, and the outer catch then skips the
                                // rest of the update.
                                MyApplication.getInstance().getTrackingDb().insertTrackingLog(Integer.parseInt(Data.autoData.getEngagementId()), Data.autoData.getAssignedDriverInfo().latLng, driverMarker.getRotation(), TrackingLogModeValue.RESET.getOrdinal(), Data.autoData.getAssignedDriverInfo().latLng, 0L);
                                if (Data.autoData.getDropLatLng() != null) {
                                    updateDropMarker();
                                }
                            } else {
                                MarkerAnimation.clearAnimations();
                                MarkerAnimation.animateMarker(Data.autoData.getEngagementId(), driverMarker, Data.autoData.getAssignedDriverInfo().latLng, new LatLngInterpolator.LinearFixed(), null, false, null, 0, 0, 0f, true);
                            }
                            pickupMarker = googleMap.addMarker(createPickupMarker(Data.autoData.getPickupLatLng(), true));

                        }
                        mainLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        showSearchFragment(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        updateRentalViewsForMode(mode);
                        removeMarkerInfo();
                        if (assigningMode) {
                            startRideSearch(true);

                        } else {
                            hideRideStatus(true);
                        }
                        updateDropUi();
                        updateRideInfo(mode);
                        fitCameraToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);
                        btnPrimary.setVisibility(View.GONE);
                        backImage.setVisibility(Prefs.with(this).getInt("customer_cancel_ride_enabled", 1) == 1 ? View.VISIBLE : View.GONE);
                        addMoneyWalletButton.setVisibility(View.GONE);
                        cancelRideLayout.setVisibility(View.GONE);
                        cancelRideLayout.clearAnimation();
                        updatePaymentOptionView();
                        topBar.helpButton.setVisibility(View.VISIBLE);


                        try {
                            if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) {
                                freeRideLayout.setVisibility(View.VISIBLE);
                                finalDropLocationEditImage.setVisibility(View.GONE);
                            } else {
                                freeRideLayout.setVisibility(View.GONE);
                            }
                            updateSharingText(Data.autoData.getAssignedDriverInfo().getSharingText(), Data.autoData.getAssignedDriverInfo().getSharedRides());


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if ((Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) || Prefs.with(this).getInt("reverse_bid", 0) == 1) {
                            finalDropLocationEditImage.setVisibility(View.GONE);
                        }


                        updateMapPadding();
                        updateFabOffset(mode);
                        updateCallButtons();
                        break;

                    case P_IN_RIDE:
                        updateRentalViewsForMode(mode);
                        bottomPadView.setVisibility(View.GONE);
                        assigningView.setVisibility(View.VISIBLE);
                        fabView = new FABViewTest(HomeActivity.this, assigningView);
                        if (googleMap != null) {
                            // The ride marker survives only in this mode. The map is reset, and
                            // the drop marker and route drawn, only when there is no ride marker
                            // yet.
                            if (rideMarker == null) {
                                resetMapAndMarkers();
                                if (Data.autoData.getDropLatLng() != null) {
                                    updateDropMarker();
                                    redrawRoutePolyline();
                                }
                            }
                            if (Data.autoData.getPickupLatLng() != null) {
                                pickupMarker = googleMap.addMarker(createPickupMarker(Data.autoData.getPickupLatLng(), true));
                            }
                        }

                        mainLayout.setVisibility(View.GONE);
                        backImage.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        showSearchFragment(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        removeMarkerInfo();
                        if (assigningMode) {
                            startRideSearch(true);

                        } else {
                            hideRideStatus(true);
                        }
                        updateDropUi();
                        updateRideInfo(mode);
                        fitCameraToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);
                        btnPrimary.setVisibility(View.GONE);
                        addMoneyWalletButton.setVisibility(View.GONE);
                        // With no referral text the layout is hidden. With text, it is shown only
                        // if the FREE_RIDES menu tag is enabled; otherwise its visibility is left
                        // as it was.
                        if ((TextUtils.isEmpty(Data.autoData.getReferralText()) && TextUtils.isEmpty(Data.autoData.getReferralSubText()))) {
                            cancelRideLayout.setVisibility(View.GONE);
                        } else {
                            if(Data.isMenuTagEnabled(MenuInfoTags.FREE_RIDES)) {
                                cancelRideLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        refreshRideState2();
                        updatePaymentOptionView();
                        topBar.helpButton.setVisibility(View.VISIBLE);


                        try {
                            if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) {
                                freeRideLayout.setVisibility(View.VISIBLE);
                                finalDropLocationEditImage.setVisibility(View.GONE);
                            } else {
                                freeRideLayout.setVisibility(View.GONE);
                            }
                            updateSharingText(Data.autoData.getAssignedDriverInfo().getSharingText(), Data.autoData.getAssignedDriverInfo().getSharedRides());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if ((Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) || Prefs.with(this).getInt("reverse_bid", 0) == 1) {
                            finalDropLocationEditImage.setVisibility(View.GONE);
                        }


                        updateMapPadding();
                        updateFabOffset(mode);

                        try {
                            getTrackingLogHelper().reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        updateCallButtons();


                        // The referral popup is shown once per content object. The shown flag is
                        // set to 1 right after, so later in-ride updates skip it. parseInt throws
                        // on an id that is not numeric.
                        if(Data.autoData != null && Data.autoData.getReferralPopupContent() != null
                                && Data.autoData.getReferralPopupContent().getShown()== 0) {
                            new OrderCompleteReferralDialog(this, new OrderCompleteReferralDialog.Callback() {
                                @Override
                                public void onDialogDismiss() {
                                }
                                @Override
                                public void onConfirm() {
                                }
                            }).show(
                                    false,
                                    "", "", "",
                                    Data.autoData.getReferralPopupContent(),
                                    Integer.parseInt(Data.autoData.getEngagementId()), -1,
                                    ProductType.AUTO.getOrdinal());
                            Data.autoData.getReferralPopupContent().setShown(1);
                        }


                        break;


                    case P_RIDE_END:
                        Log.i("HomeActivityResult"," P_RIDE_END");
                        fabView = new FABViewTest(HomeActivity.this, assigningView);
                        mainLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        showSearchFragment(View.GONE);
                        offerBannerPanel.setVisibility(View.GONE);
                        bookingContainer.setVisibility(View.GONE);
                        bottomInfoLayout.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        removeMarkerInfo();
                        topBar.helpButton.setVisibility(View.VISIBLE);
                        // Ride end removes map padding and clears the saved destination, so the
                        // next booking starts without one.
                        setMapPadding(0, false);
                        showRideEndFragment(View.GONE, RideEndFragmentMode.INVOICE);
                        fabView.setMenuVisibility(View.GONE);
                        closePushDialog(true);
                        Prefs.with(this).putString("entered_destination", "");
                        getTrackingLogHelper().reset();
                        break;
                }

                updateUiForMode(mode);
                dismissDialogsForMode(mode);
                updateTitle();
                updateScreenForMode(mode);
                showPaytmRechargeDialog();
                showT20Dialog(mode);
                // A sound plays only when the mode differs from the last saved "current_state" and
                // that mode's own sound pref is 1. Calling again with the same mode stays silent.
                // With no saved state the default is P_INITIAL, so the first call into P_INITIAL
                // never plays a sound.
                if ((Prefs.with(this).getInt("current_state", PassengerScreenMode.P_INITIAL.getOrdinal()) != mode.getOrdinal())
                        && ((mode.getOrdinal() == PassengerScreenMode.P_REQUEST_FINAL.getOrdinal()
                        && Prefs.with(HomeActivity.this).getInt("customer_play_sound_ride_accept", 0) == 1)
                        || (mode.getOrdinal() == PassengerScreenMode.P_DRIVER_ARRIVED.getOrdinal()
                        && Prefs.with(HomeActivity.this).getInt("customer_play_sound_ride_arrived", 0) == 1)
                        || (mode.getOrdinal() == PassengerScreenMode.P_IN_RIDE.getOrdinal()
                        && Prefs.with(HomeActivity.this).getInt("customer_play_sound_ride_start", 0) == 1)
                        || (mode.getOrdinal() == PassengerScreenMode.P_RIDE_END.getOrdinal()
                        && Prefs.with(HomeActivity.this).getInt("customer_play_sound_ride_end", 0) == 1))
                ) {
                    SoundMediaPlayer.INSTANCE.startSound(this, R.raw.ride_status_update, 1, false);
                }

                // The new mode is saved only after the sound check. Moving this write above the
                // check would make the stored state always equal the mode, and no transition sound
                // would ever play.
                Prefs.with(this).putInt("current_state", mode.getOrdinal());
                updateLocationService(mode);
                updatePokestopVisibility(mode);
                updateTutorialVisibility(mode);
                // A failure here is only printed. By this point, the saved state and the location
                // service have already been updated.
                try {
                    getTrackingLogHelper().update(mode, Data.userData.userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
