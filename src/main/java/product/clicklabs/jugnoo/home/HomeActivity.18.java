package product.clicklabs.jugnoo.home;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.sabkuchfresh.analytics.GAUtils;
import com.sabkuchfresh.datastructure.FuguCustomActionModel;
import com.sabkuchfresh.home.FreshActivity;

import io.branch.referral.Branch;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.DeleteCacheIntentService;
import product.clicklabs.jugnoo.GCMIntentService;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomInfoWindow;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.FacebookLoginHelper;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import production.ping.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback,
        ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
        CoroutineScope {

    public ASSL screenScaler;
    boolean isCameraMovingFromUser;
    public GoogleMap googleMap;
    public MapStateListener mapStateListener;
    public static UserMode userMode = null;
    public static PassengerScreenMode passengerScreenMode = null;
    public static AppInterruptHandler appInterruptHandler;
    public static int emergencyModeState = -1;
    public Gson gson;
    MenuBar menuBar;

    public SlidingBottomPanelV4 bottomPanel2;
    RelativeLayout mapOverlayLayout,initialSearchBarNewLayout,contentLayout,campaignDetailsLayout, searchLayout,bidPanel,dropContainer,pickupLayout;
    LinearLayout bottomPanelLayout;

    EditText searchEditText;

    Button bookButton, bookButton2, confirmButton, customerLocationButton, cancelButton, actionButton,bottomButton;
    Marker pickupMarker, dropMarker;
    TextView destinationText,etaText;
    TopBar topBar;
    boolean pickupChanged = false;

    private TextView headerView, cancellationText, fareText3;
    private ImageView markerImage;

    private int driverInfoState = 0;
    private float accuracyThreshold;

    public TouchableMapFragment mapFragment;
    boolean forceGeocode;

    private BroadcastReceiver localReceiver;

    private SearchLocationDB searchLocationDb;
    private Button reportButton, changeLocalityMyLocationButton;
    private HomeUtil.SavedAddressState savedAddressState;
    private HomeUtil homeUtil;
    private PaytmRechargeDialog paytmRechargeDialog;
    private Runnable pendingRunnable;
    Runnable scheduledRunnable;
    View.OnClickListener clickListener;
    RideTypesAdapter rideTypesAdapter;
    boolean bidEnabled;
    private Polyline routePolyline;
    private PokestopHelper pokestopHelper;
    private boolean specialPickupSelected;
    private boolean hasIntentLocation;
    public DrawerLayout drawerLayout;
    FABViewTest fabView;

    @Override
    public void onDestroy() {
        // All cleanup shares one try, so a failure stops the remaining steps. pendingRunnable is
        // removed first so it cannot fire into a destroyed activity.
        try {
            getMainHandler().removeCallbacks(pendingRunnable);
            startService(new Intent(HomeActivity.this, DeleteCacheIntentService.class));
            GCMIntentService.syncUserData(HomeActivity.this);
            ASSL.unbindViews(drawerLayout);
            cancelDriverUpdateTimer();
            // The static handler is cleared so other components stop calling into this instance.
            appInterruptHandler = null;
            FacebookLoginHelper.clearInstance();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
            System.gc();
            searchLocationDb.close();
        } catch(Exception e){
            e.printStackTrace();
        }

        // This is in its own try so super.onDestroy always runs, even after a failed cleanup.
        try {
            super.onDestroy();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap_) {
        googleMap = googleMap_;
        // Everything that needs the map waits until this point, and the listeners below are
        // attached only when a map arrived.
        if (googleMap != null) {
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            enableMyLocation();
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Traffic is shown only when the preference is exactly 1; it defaults to 0.
            if (Prefs.with(this).getInt("customer_google_traffic_enabled", 0) == 1) {
                googleMap.setTrafficEnabled(true);
            }
            try {
                LatLng latLng = null;
                // Take the location passed in the intent when it is far from the current one
                if (getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")) {
                    double latitude = getIntent().getDoubleExtra("latitude", Data.latitude);
                    double longitude = getIntent().getDoubleExtra("longitude", Data.longitude);
                    LatLng intentLoc = new LatLng(latitude, longitude);
                    LatLng pickupLoc = new LatLng(Data.latitude, Data.longitude);
                    double distance = MapUtils.distance(pickupLoc, intentLoc);
                    // The intent location replaces the stored one only when it lies more than 200
                    // (in MapUtils.distance units) from it. Setting pickupChanged makes the next
                    // onMapSettled treat it as a new pickup.
                    if(distance > 200) {
                        Data.latitude = latitude;
                        Data.longitude = longitude;
                        Log.e("pickuplogging","onMapReady"+Data.autoData.getPickupLatLng());
                        pickupChanged = true;
                        hasIntentLocation = true;
                    }
                }

                // In the initial screen with no service, the map shows the default location at
                // zoom 5 whatever the stored position is.
                if (passengerScreenMode == PassengerScreenMode.P_INITIAL && Data.serviceUnavailable
                ) {
                    latLng = Data.getDefaultLatLng();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 5.0f));
                    showServiceNotAvailable();
                    Data.autoData.setLastRefreshLatLng(latLng);
                } else {

                    // Both coordinates exactly 0.0 count as having no location yet. The camera
                    // then shows the default point at country-level zoom 5 instead of the ocean at
                    // 0,0.
                    if (Utils.compareDouble(Data.latitude, 0.0) == 0 && Utils.compareDouble(Data.longitude, 0.0) == 0) {

                        latLng = Data.getDefaultLatLng();
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 5.0f));
                        showServiceNotAvailable();
                        Data.autoData.setLastRefreshLatLng(latLng);
                    } else {
                        latLng = new LatLng(Data.latitude, Data.longitude);

                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
                        // The last refresh point is seeded only when empty, so an earlier refresh
                        // point is kept.
                        if (Data.autoData.getLastRefreshLatLng() == null) {
                            Data.autoData.setLastRefreshLatLng(latLng);
                        }

                    }
                }
                Log.e("getAddressAsync", "onMapReady");
                // Only the initial screen resolves an address for the camera position.
                if(passengerScreenMode == PassengerScreenMode.P_INITIAL){
                    updateAddressView(latLng,getFareTextView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true consumes every marker click, so the map never does its
                    // default centering or info-window step. The adapter set here is the only info
                    // window.
                    if (!marker.getTitle().equalsIgnoreCase("")) {
                        if (marker.getTitle().equalsIgnoreCase("pickup location")) {
                            CustomInfoWindow adapter = new CustomInfoWindow(HomeActivity.this, "Your Pickup Location", "");
                            googleMap.setInfoWindowAdapter(adapter);
                            if ((passengerScreenMode == PassengerScreenMode.P_IN_RIDE || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED) && Data.autoData.getAssignedDriverInfo() != null) {
                                // The save-location offer needs all of these: not a bike rental,
                                // shouldShowSaveLocationDialog true, the skip preference unset,
                                // and no saved address already near the pickup.
                                if (Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal() && shouldShowSaveLocationDialog() && !(Prefs.with(HomeActivity.this).getBoolean("skip_save_pickup_location", false))) {
                                    if (HomeUtil.getNearBySavedAddress(HomeActivity.this, Data.autoData.getPickupLatLng(), false) == null) {
                                        showSaveLocationDialog(true);
                                        // The marker is removed and the camera recentred on the
                                        // pickup while the dialog is shown.
                                        pickupMarker.remove();
                                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()));
                                    }
                                }
                            }
                        } else if (marker.getTitle().equalsIgnoreCase("customer_current_location")) {
                            CustomInfoWindow adapter = new CustomInfoWindow(HomeActivity.this, marker.getSnippet(), "");
                            googleMap.setInfoWindowAdapter(adapter);
                        } else if (marker.getTitle().equalsIgnoreCase("start ride location")) {
                            CustomInfoWindow adapter = new CustomInfoWindow(HomeActivity.this, "Start Location", "");
                            googleMap.setInfoWindowAdapter(adapter);
                        } else if (marker.getTitle().equalsIgnoreCase("driver position")) {
                            CustomInfoWindow adapter = new CustomInfoWindow(HomeActivity.this, "Driver Location", "");
                            googleMap.setInfoWindowAdapter(adapter);
                        } else if (marker.getTitle().equalsIgnoreCase("driver shown to customer")) {
                            // Driver details are shown only when driverInfoState is 1.
                            if (1 == driverInfoState) {
                                String vehicleNo = marker.getSnippet();
                                try {
                                    // The driver is looked up by a DriverInfo built from the
                                    // marker snippet. If there is no match, indexOf gives -1 and
                                    // get throws, which the catch swallows, so no dialog appears.
                                    final DriverInfo driverInfo = Data.autoData.getDriverInfos().get(Data.autoData.getDriverInfos().indexOf(new DriverInfo(vehicleNo)));
                                    DialogPopup.showTwoButtonDialog(HomeActivity.this, "Driver Info", "" + driverInfo.toString(), "Call", "Cancel",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent dialIntent = new Intent(Intent.ACTION_VIEW);
                                                    dialIntent.setData(Uri.parse("tel:" + driverInfo.vehicleModel));
                                                    startActivity(dialIntent);
                                                }
                                            },
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            },
                                            true, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else if (marker.getTitle().equalsIgnoreCase("End Location")) {

                            if ((passengerScreenMode == PassengerScreenMode.P_IN_RIDE || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED || passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL) && Data.autoData.getAssignedDriverInfo() != null) {
                                // This mirrors the pickup rule, but it also applies in
                                // P_REQUEST_FINAL and uses the drop skip preference.
                                if (Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal() && shouldShowSaveLocationDialog() && !(Prefs.with(HomeActivity.this).getBoolean("skip_save_drop_location", false))) {
                                    if (HomeUtil.getNearBySavedAddress(HomeActivity.this, Data.autoData.getDropLatLng(), false) == null) {
                                        showSaveLocationDialog(false);
                                        dropMarker.remove();
                                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getDropLatLng()));
                                    }
                                }
                            }
                        } else if (TextUtils.isEmpty(marker.getTitle())) {
                            if ("recent".equalsIgnoreCase(marker.getTitle())) {
                                return true;
                            }
                        }
                    }
                    return true;
                }
            });


            // The listener is replaced on each map-ready call, and it reads the activity fields
            // through HomeActivity.this.
            mapStateListener = new MapStateListener(googleMap, mapFragment, this) {
                boolean userMovedCamera,cameraMoving;

                @Override
                public void onMapSettled() {
                    FreshActivity.setMapMoving(HomeActivity.this,false);
                    boolean isLocationFetched = false;
                    try {
                        updateConfirmButtonVisibility();
                        // Geocoding runs when free roam is on (default 1) and bidding is off, or
                        // once when forceGeocode is set. forceGeocode is cleared before the call,
                        // so it is used up even if the call throws.
                        if ((Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 1 && !bidEnabled) || forceGeocode) {
                            forceGeocode = false;
                            Log.e("findADriverAndGeocode", "onMapSettled");
                            isLocationFetched = handleLocationChanged(googleMap.getCameraPosition().target, pickupChanged, userMovedCamera, cameraMoving);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These flags are reset after every settle, so the next settle sees only
                    // camera motion since this one.
                    specialPickupSelected = false;
                    userMovedCamera = false;
                    cameraMoving = false;

                    // Pokestops refresh on every settle, except in P_INITIAL when
                    // handleLocationChanged reported a fetch.
                    if (Data.userData != null && pokestopHelper != null &&
                            (PassengerScreenMode.P_INITIAL != passengerScreenMode|| !isLocationFetched)) {
                        pokestopHelper.updatePokestops(googleMap.getCameraPosition().target, Data.userData.getPokestopSetting());
                    }
                }

                @Override
                public void onCameraMoveStarted() {
                    // These flags are only read in the next onMapSettled. That is where they
                    // decide how the new camera target is handled.
                    userMovedCamera = true;
                    pickupChanged = true;
                    isCameraMovingFromUser = false;
                }
                @Override
                public void onCameraMove(CameraPosition cameraPosition) {

                    Log.d( "camera position is", "--> " + cameraPosition.zoom);

                    // accuracyThreshold holds the zoom from the previous callback, so markers are
                    // rebuilt only when the zoom changes. Above 17 they show text, between 12 and
                    // 17 they are plain, and below 10 they are cleared. At exactly 17 or between
                    // 10 and 12 the current state stays. For example, zooming from 16 to 11 keeps
                    // plain markers, and 9.5 clears them.
                    if(accuracyThreshold != cameraPosition.zoom){

                        // The state check keeps the markers from being re-added on every frame
                        // inside the same band.
                        if(savedAddressState!= HomeUtil.SavedAddressState.MARKER_WITH_TEXT && cameraPosition.zoom > 17f){

                            homeUtil.addSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap, true);
                            savedAddressState = HomeUtil.SavedAddressState.MARKER_WITH_TEXT;
                            homeUtil.showSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap);

                        } else if(savedAddressState!= HomeUtil.SavedAddressState.MARKER &&  cameraPosition.zoom < 17f && cameraPosition.zoom > 12f){

                            homeUtil.addSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap, false);
                            savedAddressState = HomeUtil.SavedAddressState.MARKER;
                            homeUtil.showSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap);

                        } else if(cameraPosition.zoom < 10f){
                            homeUtil.removeSavedAddressMarkers(googleMap);
                            savedAddressState = HomeUtil.SavedAddressState.BLANK;
                            homeUtil.resetSavedAddressMarkers(googleMap);
                        }

                    }
                    accuracyThreshold = cameraPosition.zoom;
                }

                @Override
                public void onCameraMoveCanceled() {
                }

                @Override
                public void onMapLoaded() {


                }

                @Override
                public void onMapUnsettled() {
                    // The bottom button shows while the camera is moving;
                    // updateConfirmButtonVisibility runs again on settle.
                    cameraMoving = true;
                    bottomButton.setVisibility(View.VISIBLE);
                }
            };

            bookButton.setOnClickListener(clickListener);
            customerLocationButton.setOnClickListener(clickListener);
            confirmButton.setOnClickListener(clickListener);
            bottomButton.setOnClickListener(clickListener);
            reportButton.setOnClickListener(clickListener);
            changeLocalityMyLocationButton.setOnClickListener(clickListener);

            // This is created after the listener; onMapSettled null-checks it because a settle can
            // come first.
            pokestopHelper = new PokestopHelper(this, googleMap, screenScaler);
        }
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // The static modes start as null on a fresh process. Passenger and initial are the
            // defaults before the screen mode is refreshed.
            if (userMode == null) {
                userMode = UserMode.PASSENGER;
            }
            if (passengerScreenMode == null) {
                passengerScreenMode = PassengerScreenMode.P_INITIAL;
            }
            showSearchPanel();
            updateRideTypes(true);
            refreshScreenMode();

            // After 500 ms, the drop search opens by itself when no drop is set and isMapReady()
            // is false.
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Data.autoData != null && Data.autoData.getDropLatLng() == null && !isMapReady())
                        dropContainer.performClick();
                }
            }, 500);

            headerView.setVisibility(View.GONE);
            showPushDialog();

            getFetchUserAddress().fetchAddresses(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An empty name means nothing is pending. Otherwise it is a class name relative to the
            // app package. A missing class throws, which is caught, so nothing opens.
            if (!"".equalsIgnoreCase(Data.pendingActivityName)) {
                Class c = Class.forName(getPackageName() + "." + Data.pendingActivityName);
                Intent intent = new Intent(HomeActivity.this, c);
                startActivity(intent);

                overridePendingTransition(R.anim.hold, R.anim.hold);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Branch branch = Branch.X(this);

            branch.A0(Data.userData.userId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The unverified login data is cleared each time the map becomes ready.
        Prefs.with(this).putString("login_unverified_data_type", "");
        Prefs.with(this).putString("login_unverified_data", "");

        try {
            // The bundle may be absent; the resulting exception is caught.
            Bundle b = getIntent().getBundleExtra("app_switch_bundle");
            if (b.getBoolean("internal_app_switch", false)) {
                if (Prefs.with(this).getInt("state_restore_needed", 0) == 1) {
                    getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                refreshHomeData(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This is in finally so the restore flag is cleared on every path, which lets a state
            // restore run at most once.
            Prefs.with(this).putInt("state_restore_needed", 0);
        }

        // Menu and panel refreshes are deferred 500 ms. Each has its own try, so a menu failure
        // does not skip the panel refresh.
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    menuBar.refreshMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    bottomPanel2.getOptionsFragment().refreshViews();
                    updateRidePanel(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("event")){
            if(intent.getStringExtra("event").equalsIgnoreCase("ride_accepted")) {
                GAUtils.trackEvent("Rides ", "Home ", "Ride Accepted Push Clicked ");
            }
        }
        try {
            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("FUGU_CUSTOM_ACTION_PAYLOAD")){
                    Log.info("Home Screen", "onNewIntent: Fugu Broadcast received");
                    String payload = intent.getStringExtra("FUGU_CUSTOM_ACTION_PAYLOAD");
                    FuguCustomActionModel fuguCustomActionModel = gson.fromJson(payload,FuguCustomActionModel.class);

                    // A deep index of null or -1 means the payload carries no link.
                    if (fuguCustomActionModel.getDeepIndex() != null && fuguCustomActionModel.getDeepIndex() != -1){
                        Data.deepLinkIndex = fuguCustomActionModel.getDeepIndex();

                        // Ride history links also carry the reference id, with product type FEED.
                        if (fuguCustomActionModel.getDeepIndex() == AppLinkIndex.RIDE_HISTORY.getOrdinal()){
                            Data.deepLinkReferenceId = fuguCustomActionModel.getReferenceId();
                            Data.deepLinkProductType = ProductType.FEED.getOrdinal();
                        }


                        MenuAdapter.onDeepLinkReceived(this);
                        DeepLinkAction.routeDeepLink(this,getCurrentLatLng());

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        try {
            // The map, panels and driver bearing are saved only in passenger mode.
            if (userMode == UserMode.PASSENGER) {
                refreshMapAndPanels();
                saveDriverBearing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
