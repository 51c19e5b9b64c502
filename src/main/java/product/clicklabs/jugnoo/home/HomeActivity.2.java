package product.clicklabs.jugnoo.home;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.hippo.HippoNotificationConfig;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;
import com.sabkuchfresh.home.CallbackPaymentOptionSelector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GetLockStatusResponse;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.t20.T20Ops;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.Utils;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
        BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
        SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, CoroutineScope {
    /**
     * These fields are static, so they are shared across activity instances and outlive any one of
     * them.
     */
    public static Location lastKnownLocation;
    public static PassengerScreenMode passengerScreenMode;
    public static AppInterruptHandler appInterruptHandler;
    TextView textViewInfo;
    public RelativeLayout mapContainer;
    private Button confirmButton;
    TextView textViewDetails;
    LinearLayout bidsLayout;
    Button requestButton;
    TextView textViewStatus;
    private RelativeLayout bookingContainer;
    private LinearLayout bottomInfoLayout;
    private Dialog activeDialog;
    private boolean hasIntentLocation;
    Button cancelButton;
    private RecyclerView recyclerViewBids;
    private BidsPlacedAdapter bidsAdapter;
    private TextView textViewNote;
    public boolean confirmationMode;
    TextView textViewBidInfo;
    Button buttonSubmit;
    Button buttonAction;
    RecyclerView recyclerViewRideTypes;
    RideTypesAdapter rideTypesAdapter;
    public SlidingBottomPanelV4 bottomPanel2;
    EditText editTextBidValue;
    RelativeLayout relativeLayoutOverlay;
    TextView textViewTitle;
    TextView textViewBidTimer;
    private ProgressWheel progressWheelBidTimer;
    Button buttonBack;
    RelativeLayout pickupLayout2;
    LinearLayout linearLayoutBottom;
    ImageView imageViewIcon;
    private double amountToPay;
    private RelativeLayout relativeLayoutRequestInfo;
    public DrawerLayout drawerLayout;
    private TextView textViewAddress;
    MenuBar menuBar;
    private TextView textViewSubAddress;
    TopBar topBar;
    TimerTask timerTask;
    FABViewTest fabView;
    RelativeLayout relativeLayoutContainer;
    private boolean specialPickupSelected;
    public GoogleMap googleMap;
    public MapStateListener mapStateListener;
    private TextView textViewChatCount;
    RelativeLayout relativeLayoutPickup;
    ImageView imageViewCenter;
    RelativeLayout relativeLayoutDrop;
    ArrayList<Polyline> polylines = new ArrayList<>();
    public final int defaultSpan;
    private String pendingMessage;
    private T20Ops t20Ops;
    private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
    private ArrayList<SearchResult> searchResults;
    private int searchResultIndex;
    public float panelOffset;
    private boolean locationUpdated;
    private String dropAddress;
    public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos;
    String hoverInfoTitle;
    private ArrayList<Marker> markers;
    private ArrayList<MarkerOptions> markerOptionsList;
    private float lastZoomLevel;
    private HippoNotificationConfig hippoNotificationConfig;
    public Gson gson;
    public Region selectedRegion;
    private Runnable hideTopBarInfoRunnable;
    String lastPickupAddress;
    String lastDropAddress;
    String lastSearchText;
    boolean addressUpdating;
    public boolean isCampaignCancelled;
    private float lastBearing;
    View.OnClickListener clickListener;
    Runnable scheduleRefreshRunnable;
    boolean autoZoomEnabled;
    Runnable findDriverRunnable;
    boolean driversFetched;
    private int tapCount;
    private Runnable resetTapCountRunnable;
    private ApiFindADriver apiFindADriver;
    private PartnerWithJugnooDialog partnerWithJugnooDialog;
    private PartnerWithJugnooDialog.Callback partnerDialogCallback;
    private int mapMoveCount;
    private ArrayList<Marker> regionMarkers;
    private Runnable bidValueRunnable;
    private boolean refreshPending;
    long lastRefreshTime;
    long lastApiCallTime;
    long previousTime;
    long refreshInterval;
    private DeepLinkAction deepLinkAction;
    private boolean deepLinkHandled;
    private ApiFareEstimate fareEstimateApi;
    private ApiFetchWalletBalance walletBalanceApi;
    private boolean receiverRegistered;
    private BroadcastReceiver pushReceiver;
    private int bidTimeRemaining;
    private int bidTimerTotal;
    private Runnable bidTimerRunnable;
    private HomeUtil homeUtil;
    private HomeUtil.SavedAddressState savedAddressState;
    private CallbackPaymentOptionSelector paymentOptionSelector;
    private Integer driverCount;
    private int driverSearchRetryCount;
    private boolean bannerShowing;
    private Runnable pendingRunnable3;

    public HomeActivity() {
        defaultSpan = 4;
        pendingMessage = "";
        t20Ops = new T20Ops();
        placeSearchMode = PlaceSearchListFragment.PlaceSearchMode.PICKUP;
        searchResults = new ArrayList<>();
        searchResultIndex = 0;
        panelOffset = 0.0F;
        locationUpdated = false;
        dropAddress = "";
        hoverInfos = new ArrayList<>();
        hoverInfoTitle = "";
        markers = new ArrayList<>();
        markerOptionsList = new ArrayList<>();
        // A zoom of -1 cannot be a real map zoom level, so it marks that no zoom has been recorded
        // yet.
        lastZoomLevel = -1.0F;
        hippoNotificationConfig = new HippoNotificationConfig();
        gson = new Gson();
        selectedRegion = null;
        hideTopBarInfoRunnable = new Runnable() {
            @Override
            public void run() {
                topBar.infoView.setVisibility(View.GONE);
            }
        };
        lastPickupAddress = "";
        lastDropAddress = "";
        lastSearchText = "";
        addressUpdating = false;
        isCampaignCancelled = false;
        lastBearing = 0.0F;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick();
            }
        };
        scheduleRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                scheduleRefresh();
            }
        };
        autoZoomEnabled = true;
        findDriverRunnable = new Runnable() {
            @Override
            public void run() {
                // A delayed post does nothing if the screen has left P_INITIAL by the time it
                // runs.
                if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                    retryRideRequest(getFindADriverRequest().getParams());
                }
            }
        };
        driversFetched = false;
        tapCount = 0;
        resetTapCountRunnable = new Runnable() {
            @Override
            public void run() {
                tapCount = 0;
            }
        };
        apiFindADriver = null;
        partnerWithJugnooDialog = null;
        partnerDialogCallback = null;
        mapMoveCount = 0;
        regionMarkers = new ArrayList<>();
        // This resets the bid field to the initial bid value and moves the cursor to the end of
        // the text. It then resets the request with the region currently selected in the ride
        // options fragment.
        bidValueRunnable = new Runnable() {
            @Override
            public void run() {
                DialogPopup.dismissLoadingDialog();
                editTextBidValue.setText(Utils.getMoneyDecimalFormat().format(Data.autoData.getInitialBidValue()));
                editTextBidValue.setSelection(editTextBidValue.getText().length());
                resetRequestState(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected());
            }
        };
        refreshPending = false;
        lastRefreshTime = 0L;
        lastApiCallTime = 0L;
        previousTime = -10L;
        // The refresh interval is 20000 ms, which is 20 seconds.
        refreshInterval = 20000L;
        deepLinkAction = new DeepLinkAction();
        deepLinkHandled = false;
        fareEstimateApi = null;
        walletBalanceApi = null;
        receiverRegistered = false;
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // Work is moved to the UI thread because every branch touches views or starts
                // activities.
                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing "flag" extra reads as -1, which routes to the open_type
                            // branches. A missing "open_type" reads as 0.
                            int flag = intent.getIntExtra("flag", -1);
                            if (flag == -1) {
                                String message = intent.getStringExtra("message");
                                int openType = intent.getIntExtra("open_type", 0);
                                if (openType == 0) {
                                    Log.i("receiver", "Got message: " + message);
                                    if (drawerLayout.C(8388611)) {
                                        drawerLayout.d(8388611);
                                    }
                                    // The app switch happens only when the last opened client id
                                    // saved in Prefs equals the default client id. Otherwise the
                                    // drawer is closed and nothing else happens.
                                    if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getDefaultClientId())
                                            .equals(Config.getDefaultClientId())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("app_cart_switch_bundle", true);
                                        MyApplication.getInstance().getAppSwitcher()
                                                .switchApp(HomeActivity.this, Config.getFreshClientId(), null, getCurrentLatLng(), bundle);
                                    }
                                } else if (openType == 2) {
                                    if (drawerLayout.C(8388611)) {
                                        drawerLayout.d(8388611);
                                    }
                                    if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getDefaultClientId())
                                            .equals(Config.getDefaultClientId())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("app_cart_switch_bundle", true);
                                        MyApplication.getInstance().getAppSwitcher()
                                                .switchApp(HomeActivity.this, Config.getMealsClientId(), null, getCurrentLatLng(), bundle);
                                    }
                                } else if (openType == 3) {
                                    if (drawerLayout.C(8388611)) {
                                        drawerLayout.d(8388611);
                                    }
                                    if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getDefaultClientId())
                                            .equals(Config.getDefaultClientId())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("app_cart_switch_bundle", true);
                                        MyApplication.getInstance().getAppSwitcher()
                                                .switchApp(HomeActivity.this, Config.getMenusClientId(), null, getCurrentLatLng(), bundle);
                                    }
                                } else if (openType == 4) {
                                    if (drawerLayout.C(8388611)) {
                                        drawerLayout.d(8388611);
                                    }
                                    if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getDefaultClientId())
                                            .equals(Config.getDefaultClientId())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("app_cart_switch_bundle", true);
                                        MyApplication.getInstance().getAppSwitcher()
                                                .switchApp(HomeActivity.this, Config.getDeliveryClientId(), null, getCurrentLatLng(), bundle);
                                    }
                                }
                            } else if (PushFlags.INITIATE_PAYTM_RECHARGE.getOrdinal() == flag) {
                                String message = intent.getStringExtra("message");
                                Data.userData.setPaytmRechargeInfo(JSONParser.parsePaytmRechargeInfo(new JSONObject(message)));
                                showPaytmRechargeDialog();
                            } else if (PushFlags.CHAT_MESSAGE.getOrdinal() == flag) {
                                textViewChatCount.setVisibility(View.VISIBLE);
                                // The count falls back to 1 when no "chat_count" has been stored.
                                textViewChatCount.setText(String.valueOf(Prefs.with(HomeActivity.this)
                                        .getInt("chat_count", 1)));
                            } else if (122112 == flag) {
                                DeepLinkAction.openDeepLink(HomeActivity.this, getCurrentLatLng());
                            } else if (PushFlags.BID_RECEIVED.getOrdinal() == flag) {
                                // Bids are applied only while in P_ASSIGNING. Bid pushes that
                                // arrive in any other mode are dropped.
                                if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                                    String message = intent.getStringExtra("message");
                                    JSONObject object = new JSONObject(message);
                                    Data.autoData.setBidInfos(JSONParser.parseBids(HomeActivity.this, "bids", object));
                                    updateBidsAndTimer();
                                }
                            } else if (PushFlags.MPESA_PAYMENT_SUCCESS.getOrdinal() == flag) {
                                // If "to_pay" is missing or not a number, parsing throws, the
                                // outer catch swallows it, and resetPaymentScreen is not reached.
                                showRideErrorAndReset(intent.getStringExtra("message"),
                                        Double.parseDouble(intent.getStringExtra("to_pay")));
                                resetPaymentScreen();
                            } else if (PushFlags.MPESA_PAYMENT_FAILURE.getOrdinal() == flag) {
                                // On failure, no amount is passed, unlike the success branch.
                                showRideErrorAndReset(intent.getStringExtra("message"), null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        bidTimeRemaining = -1;
        bidTimerTotal = -1;
        // This same runnable instance is posted and later removed by reference, so it must stay a
        // single field rather than be created per post.
        bidTimerRunnable = new Runnable() {
            @Override
            public void run() {
                bidTimeRemaining--;
                textViewBidTimer.setText(String.valueOf(bidTimeRemaining));
                // The cast to float avoids integer division, which would make the progress 0 until
                // the very end. With a total of 30, the first tick shows 29 and sets progress to
                // 29/30, about 0.97, because the counter is decremented before it is shown.
                progressWheelBidTimer.setInstantProgress((float) bidTimeRemaining / bidTimerTotal);
                // The previous bounce is cleared on every tick, so a new animation never starts on
                // top of a running one.
                recyclerViewBids.clearAnimation();
                // The runnable reposts itself every 1000 ms while time remains. With the bounce
                // rule below, the list bounces at 20, 16, 12, 8 and 4, and never at 0, because
                // this branch needs a positive count.
                if (bidTimeRemaining > 0) {
                    // bounce the bids list every 4 seconds during the last 20 seconds
                    if (bidsAdapter.getItemCount() > 0 && bidTimeRemaining <= 20
                            && bidTimeRemaining % 4 == 0) {
                        Animation animation = AnimationUtils.loadAnimation(HomeActivity.this,
                                production.ping.customer.R.anim.scale_bounce_slow);
                        recyclerViewBids.startAnimation(animation);
                    }
                    getHandler().postDelayed(this, 1000L);
                } else {
                    // At zero, any copy still queued is removed, so the countdown stops and cannot
                    // go negative from a stray post.
                    getHandler().removeCallbacks(this);
                }
            }
        };
        homeUtil = new HomeUtil();
        savedAddressState = HomeUtil.SavedAddressState.BLANK;
        // The payment mode lives on Data.autoData. Only isPaymentModeChangeAllowed checks it for
        // null. The other methods assume it is set.
        paymentOptionSelector = new CallbackPaymentOptionSelector() {
            @Override
            public int getSelectedPaymentOption() {
                return Data.autoData.getPaymentMode();
            }

            @Override
            public void onPaymentOptionUpdated(PaymentOption paymentOption) {
                getSlidingBottomPanel().getRequestRideOptionsFragment().updatePaymentOptionView();
                // The schedule ride fragment is refreshed only when it is currently present.
                if (findScheduleRideFragment() != null) {
                    findScheduleRideFragment().refreshPaymentView();
                }
                // The payment option dialog is refreshed only at ride end.
                if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
                    getPaymentOptionDialog().refreshPaymentOptions();
                }
            }

            @Override
            public void refreshRequestData() {
                showNearbyDrivers(Data.autoData.getPickupLatLng(), getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected());
            }

            @Override
            public boolean isPaymentModeChangeAllowed() {
                AutoData autoData = Data.autoData;
                return autoData != null && autoData.canChangePaymentMode();
            }

            @Override
            public void setSelectedPaymentOption(int paymentMode) {
                Data.autoData.setPaymentMode(paymentMode);
            }

            @Override
            public void onPaymentOptionSelected(PaymentOption paymentOption) {
                // The mode is stored before the views are refreshed, so they read the newly chosen
                // option.
                Data.autoData.setPaymentMode(paymentOption.getOrdinal());
                getSlidingBottomPanel().getRequestRideOptionsFragment().updateOffersView();
                getSlidingBottomPanel().getRequestRideOptionsFragment().updatePaymentOptionView();
                if (findScheduleRideFragment() != null) {
                    findScheduleRideFragment().updatePaymentOption();
                    findScheduleRideFragment().refreshPaymentView();
                }
            }

            @Override
            public String getPaymentText() {
                // This always returns an empty text.
                return "";
            }
        };
        driverCount = null;
        driverSearchRetryCount = 0;
        bannerShowing = false;
        // Rental lock status is fetched only during a ride in progress (REQUEST_FINAL,
        // DRIVER_ARRIVED or IN_RIDE) and only when rentals data exists.
        pendingRunnable3 = new Runnable() {
            @Override
            public void run() {
                if (isRideInProgress()) {
                    AutoData autoData = Data.autoData;
                    if (autoData != null && autoData.getRentalsData() != null) {
                        fetchRentalLockStatus(Data.autoData.getRentalsData().getLockStatus());
                    }
                }
            }
        };
    }

    /**
     * This is a case-insensitive match against the localized home and work labels, then against
     * each saved address's name or full address. The name must be non-null, and Data.userData must
     * be set.
     */
    private boolean isSavedAddressName(String name) {
        if (name.equalsIgnoreCase(getResources().getString(production.ping.customer.R.string.home))
                || name.equalsIgnoreCase(getResources().getString(production.ping.customer.R.string.work))) {
            return true;
        }
        for (SearchResult savedAddress : Data.userData.getSavedAddresses()) {
            if (name.equalsIgnoreCase(savedAddress.getName()) || name.equalsIgnoreCase(savedAddress.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This clears per-request state (referral, bids, promo, pending message) and then restarts
     * assigning and polling. Any exception, for example when Data.autoData is null, aborts the
     * remaining steps silently.
     */
    private void resetRequestState(Region requestRegion) {

        try {
            // reset request state
            Data.autoData.setReferralText("");
            Data.autoData.setBidInfos(null);
            bidsAdapter.setList(Data.autoData.getBidInfos());
            // -1 marks the bid timer as not yet started, matching the value set in the
            // constructor.
            bidTimerTotal = -1;
            // Removing the stored interval means the next bidding round cannot read the previous
            // round's value.
            Prefs.with(HomeActivity.this).remove("reverse_bid_time_interval");

            Data.autoData.setPromoText("");
            pendingMessage = "";

            // This fallback location has 50 m accuracy and the current Data coordinates, so later
            // steps always see a non-null lastKnownLocation.
            if (lastKnownLocation == null) {
                lastKnownLocation = new Location(LocationManager.GPS_PROVIDER);
                lastKnownLocation.setAccuracy(50);
                lastKnownLocation.setLatitude(Data.latitude);
                lastKnownLocation.setLongitude(Data.longitude);
            }

            startRideAssigning();

            startPollingTimer();

            // Only the value 1 is cleared. Any other value is left as it is.
            if (Data.requestResetFlag == 1) {
                Data.requestResetFlag = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This is true only for P_REQUEST_FINAL, P_DRIVER_ARRIVED and P_IN_RIDE. Initial, assigning
     * and ride-end modes return false.
     */
    private boolean isRideInProgress() {
        return (passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL)
                || ((passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED)
                || (passengerScreenMode == PassengerScreenMode.P_IN_RIDE));
    }

    /**
     * A visibility of 0 (View.VISIBLE) shows the search list. Any other value hides it and removes
     * the fragment if one exists.
     */
    private void showSearchFragment(int visibility) {

        // The tag joins the class name with P_SEARCH, so findPlaceSearchFragment for that mode
        // finds this exact instance.
        String fragmentTag = PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_SEARCH;

        if (0 == visibility) {
            pickupLayout2.setVisibility(View.VISIBLE);

            Fragment placeSearchListFragment = findPlaceSearchFragment(PassengerScreenMode.P_SEARCH);

            // A new fragment is added only when none exists or the existing one is being removed,
            // so repeated calls never stack duplicates.
            if (null == placeSearchListFragment || placeSearchListFragment.isRemoving()) {
                // initialize fragment
                Bundle bundle = new Bundle();
                bundle.putString("search_field_text", "");
                int mode;
                // Any mode other than DROP gets the pickup hint and is reported as PICKUP in
                // "search_mode_clicked". "search_mode" always carries the actual ordinal.
                if (placeSearchMode.getOrdinal() == PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()) {
                    bundle.putString("search_field_hint", getString(production.ping.customer.R.string.enter_destination));
                    mode = PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal();
                } else {
                    bundle.putString("search_field_hint", getString(production.ping.customer.R.string.enter_pickup));
                    mode = PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal();
                }
                bundle.putInt("search_mode", placeSearchMode.getOrdinal());
                bundle.putInt("search_mode_clicked", mode);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
                fragmentTransaction.c(pickupLayout2.getId(), PlaceSearchListFragment.newInstance(bundle), fragmentTag);
                fragmentTransaction.i();
            }
        } else {
            pickupLayout2.setVisibility(View.GONE);

            PlaceSearchListFragment placeSearchListFragment = findPlaceSearchFragment(PassengerScreenMode.P_SEARCH);

            if (null != placeSearchListFragment) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
                fragmentTransaction.p(placeSearchListFragment);
                fragmentTransaction.h();
            }
        }
    }

    private boolean handleLocationChanged(LatLng newLatLng, boolean requestPickupAddress, boolean shouldInitRide, boolean delayedAddressUpdate) {
        boolean dragged = false;

        // The stored point is updated only on the first call (when it is still null) or when the
        // new point is more than 50 away by MapUtils.distance. Small map jitter therefore leaves
        // it unchanged and does not count as dragged.
        if (Data.autoData.getDropLatLng() == null || MapUtils.distance(Data.autoData.getDropLatLng(), newLatLng) > 50) {
            dragged = true;
            Data.autoData.setDropLatLng(newLatLng);
        }

        // only while no ride is being requested
        if (PassengerScreenMode.P_INITIAL == passengerScreenMode && !confirmationMode && !specialPickupSelected) {

            if (dragged && shouldInitRide && delayedAddressUpdate) {
                Log.e("getAddressAsync", "findADriverAndGeocode");
                updateAddressView(newLatLng, getFareTextView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
            }

            // A location passed in by intent forces exactly one retry even without a drag, because
            // the flag is cleared before retrying.
            if ((dragged && requestPickupAddress) || hasIntentLocation) {
                // Location changed while ride not requested
                hasIntentLocation = false;
                retryRideRequest(null);
            }
        }

        // The drag result is returned whatever the screen mode, so callers can react even when no
        // request was retried.
        return dragged;
    }

    /**
     * This does nothing until the map exists. Each polyline is removed from the map, and then the
     * list is emptied so none is removed twice.
     */
    private void clearPolylines() {
        if (googleMap != null) {
            if (polylines == null) {
                polylines = new ArrayList<>();
            }
            if (polylines.size() > 0) {
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines.clear();
            }
        }
    }

    private void dismissDialogFragment() {
        // Clear any previous dialog
        DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            prev.dismiss();
        }
    }

    private boolean shouldShowSaveLocationDialog() {
        // The dialog is shown only when the preference is exactly 1. An unset preference reads as
        // 0.
        return Prefs.with(this).getInt("customer_show_save_location_dialog", 0) == 1;
    }

    /**
     * A loader is shown and default params are left out. The only param sent is the engagement id.
     */
    private void fetchGpsLockStatus(int lockStatus) {
        HashMap<String, String> params = new HashMap<>();
        params.put("engagement_id", Data.autoData.getEngagementId());
        ApiCommon<GetLockStatusResponse> apiGetLockStatus = new ApiCommon<>(this);
        apiGetLockStatus.showLoader(true);
        apiGetLockStatus.putDefaultParams(false);
        apiGetLockStatus.execute(params, ApiName.RENTALS_GET_LOCK_STATUS, new APICommonCallback<GetLockStatusResponse>() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public boolean onError(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                // This is handled here only for ACTION_FAILED when the requested status was not
                // LOCK. Every other error returns false.
                if (flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()) {
                    if (lockStatus != GpsLockStatus.LOCK.getOrdinal()) {
                        Data.autoData.getRentalsData().setLockStatus(GpsLockStatus.UNLOCK.getOrdinal());
                        updateRentalViewsForMode(passengerScreenMode);
                        // The lock dialog is posted 200 ms later, after the rental views have been
                        // refreshed for the new UNLOCK status.
                        bookingContainer.postDelayed(() -> showRentalsLockDialog(HomeActivity.this), 200L);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onSuccess(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                bottomInfoLayout.setVisibility(View.GONE);
                // A server value of -1 means no status was reported, so the status that was
                // requested is kept instead.
                if (getLockStatusResponse.getLockStatus() != -1) {
                    Data.autoData.getRentalsData().setLockStatus(getLockStatusResponse.getLockStatus());
                } else {
                    Data.autoData.getRentalsData().setLockStatus(lockStatus);
                }
                updateRentalViewsForMode(passengerScreenMode);
            }

        });
    }

}
