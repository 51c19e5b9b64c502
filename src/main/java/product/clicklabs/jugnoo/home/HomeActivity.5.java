package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;

import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.EngagementStatus;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.fragments.RideSummaryFragment;
import product.clicklabs.jugnoo.fragments.StarSubscriptionCheckoutFragment;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler,
        OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback,
        ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler, CoroutineScope {

    /**
     * Static fields are shared by every instance of this activity.
     */
    public static Location lastKnownLocation;
    public static PassengerScreenMode passengerScreenMode;


    TextView distanceText, destinationText, capacityView, pickupAddressText, addressTextSecond;
    Button bookButton, btnPrimary;
    ImageView markerIcon, centerPinImage, pickupIcon, avatarImage, dropLocationIcon;

    Marker rideMarker;
    RelativeLayout emptyPanel, promoLayout, freeRideLayout, findDriverLayout;
    LinearLayout bannerContainer, addressLayout, favoritesContainer;
    public RelativeLayout rideInfoLayout;
    RelativeLayout dropContainer, pickupContainer;
    ScrollView scrollView;

    Marker dropMarker;

    ProgressWheel progressWheel2;
    TopBar topBar;
    FABViewTest fabView;
    TouchableMapFragment mapFragment;
    TimerTask timerTask;
    Timer timer;

    public DrawerLayout drawerLayout;

    public boolean assigningMode = false;
    public boolean confirmationMode;
    public boolean bidEnabled;
    private TextView statusTextView, assigningSearchText, bidCountText;

    public GoogleMap googleMap;
    public ASSL screenScaler;
    private String pendingMessage, dropAddress;
    public MapStateListener mapStateListener;
    public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos;
    RelativeLayout searchLayout;

    public SlidingBottomPanelV4 bottomPanel2;
    private Fragment currentFragment;
    private PokestopHelper pokestopHelper;
    private ImageView favoriteIcon;
    private ImageView confirmIcon;
    private RecyclerView rvVehicleTabs;
    View.OnClickListener clickListener;
    private FrameLayout mapContainer2;
    private VehiclesTabAdapter vehiclesTabAdapter;
    private SearchLocationDB searchLocationDB;
    private CardView infoCardView;

    private Polyline routePolyline;

    private Animation slideAnimation;
    private HomeUtil.SavedAddressState savedAddressState;
    private DriverTipInteractor driverTipInteractor;
    private LinearLayout llBookingOptions;


    String hoverInfoTitle;


    /**
     * A missing key reads as "0.0", and an unparsable value falls back to 0, so callers always get
     * a number.
     */
    private double getCustomerBidIncrement() {
        double incrementStr = 0;
        try {
            String val = Prefs.with(HomeActivity.this).getString("customer_bid_increment", String.valueOf(0.0));
            incrementStr = Double.parseDouble(val);
        } catch (Exception e) {
        }
        return incrementStr;
    }


    private RelativeLayout callPanel;
    private boolean specialPickupSelected;

    /**
     * Drops the cached ride info only when its status is 0. A null anywhere in the getter chain is
     * caught and logged, leaving the state as it was.
     */
    private void clearInvalidRideState() {
        try {

            if (Data.autoData.getRideInfo().getDetails().getStatus().intValue() == 0) {
                Data.autoData.setRideInfo(null);
                startLoadingAnimation();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Visibility of the pickup/drop like option, read once from prefs
    private Integer driverCount;


    /**
     * Loads the bounce animation once and returns the same instance on later calls.
     */
    private Animation getBounceAnimation() {
        if (slideAnimation == null) {
            slideAnimation = AnimationUtils.loadAnimation(this, production.ping.customer.R.anim.bounce_scale);
        }
        return slideAnimation;
    }


    private void updateInitialImageHeight() {
        try {
            if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                RelativeLayout.LayoutParams markerParams = (RelativeLayout.LayoutParams) markerIcon.getLayoutParams();
                // The cast truncates; for example, a scale of 1.5 with bottomPadding 100 gives 150
                // px.
                markerParams.height = (int) (ASSL.scale() * bottomPadding);
                markerIcon.setLayoutParams(markerParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean fromHotSpot;

    private float bottomPadding;


    /**
     * assigningMode is reset before either search view is hidden, so it is cleared even if hiding
     * fails.
     */
    private void hideRideStatus(boolean call) {
        try {
            assigningMode = false;

            if (!call)
                toggleAssigningSearch(View.GONE);
            else
                toggleRequestFinalSearch(View.GONE, pendingMessage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean bannerShowing;
    private Runnable pendingRunnable3;
    private ArrayList<Marker> driverMarkers;
    private HomeUtil homeUtil;


    private int driverCount2;

    private void setDestinationFromResult(SearchResult searchResult) {
        Data.autoData.setDropLatLng(searchResult.getLatLng());
        Data.autoData.setDropAddress(searchResult.getAddress());
        Data.autoData.setDropAddressId(searchResult.getPlaceId());

        // This checks the value just stored, so a result with no LatLng clears the stored drop but
        // leaves the views as they were.
        if (Data.autoData.getDropLatLng() != null) {
            // The slide only runs while the field is empty or shows a placeholder, so choosing a
            // second destination doesn't animate again.
            if (destinationText.getText().toString().isEmpty() || destinationText.getText().toString().equalsIgnoreCase(getResources().getString(production.ping.customer.R.string.enter_destination))
                    || destinationText.getText().toString().equalsIgnoreCase(getResources().getString(production.ping.customer.R.string.destination_required))) {
                animateSlideDown((ViewGroup) dropContainer.getParent(), dropContainer, true, false);
                slideViewIntoPlace((ViewGroup) dropContainer.getParent(), pickupContainer, false, false);
            }
            destinationText.setText(searchResult.getName());
            destinationText.setTextColor(getResources().getColor(production.ping.customer.R.color.text_color));

            capacityView.setText(searchResult.getName());
            capacityView.setTextColor(getResources().getColor(production.ping.customer.R.color.text_color));
            dropContainer.setBackgroundResource(production.ping.customer.R.drawable.background_white_rounded_bordered);
            pickupIcon.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.VISIBLE);
            updateLikeButton();
        }
    }


    private void cancelPendingRunnable() {
        bannerShowing = false;
        getHandler().removeCallbacks(pendingRunnable3);
    }

    private void updateDropButtonState() {
        try {
            if (bottomPanel2.getRequestRideOptionsFragment().getSelectedRegion().getRideType() == RideTypeValue.POOL.getOrdinal()
                    || bottomPanel2.getRequestRideOptionsFragment().getSelectedRegion().getBidEnabled() == 1
                    || (Data.autoData != null && Data.autoData.getBidFlag() == 1)) {
                assigningSearchText.setEnabled(false);
            } else {
                assigningSearchText.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The driver list is cleared before the feedback handler runs. A failure while clearing is
     * logged and the handler still runs.
     */
    final void resetRideSelection(int mode) {
        emptyPanel.setVisibility(View.GONE);
        try {
            Data.autoData.getDriverInfos().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        onRideFeedbackSubmitted(mode);
    }


    /**
     * Prefers the last device fix and falls back to Data.latitude and Data.longitude when there is
     * none.
     */
    private LatLng getCurrentLatLng2() {
        if (lastKnownLocation != null) {
            return new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
        } else {
            return new LatLng(Data.latitude, Data.longitude);
        }
    }

    private void refreshPickupDropUi() {
        try {

            updateAddressView(Data.autoData.getPickupLatLng(), statusTextView, null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);

            // The drop text, dashed line and drop mark are hidden for bike rentals and for service
            // types that support rentals.
            if (getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedRegion().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()
                    || Data.autoData.getServiceTypeSelected().getSupportedTypes().contains(ServiceTypeValue.RENTAL.getType())) {
                assigningSearchText.setVisibility(View.GONE);
                findViewById(production.ping.customer.R.id.iv2NewUIDropDashedLineAssigning).setVisibility(View.GONE);
                findViewById(production.ping.customer.R.id.iv3NewUIDropMarkAssigning).setVisibility(View.GONE);
            } else {
                assigningSearchText.setVisibility(View.VISIBLE);
                findViewById(production.ping.customer.R.id.iv2NewUIDropDashedLineAssigning).setVisibility(View.VISIBLE);
                findViewById(production.ping.customer.R.id.iv3NewUIDropMarkAssigning).setVisibility(View.VISIBLE);
            }

            updateDropMarker();
            updateDropButtonState();


            // The drop address is only resolved in P_ASSIGNING. A missing drop clears both the
            // text and dropAddress, and a set drop in other modes leaves the text unchanged.
            if (Data.autoData.getDropLatLng() != null && PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
                updateAddressView(Data.autoData.getDropLatLng(), assigningSearchText, null, PlaceSearchListFragment.PlaceSearchMode.DROP);
            } else if (Data.autoData.getDropLatLng() == null) {
                assigningSearchText.setText("");
                dropAddress = "";
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches only when a client id is stored, and always clears the key afterwards, so one saved
     * id triggers at most one switch.
     */
    public  static void launchHomeSwitcher(Activity activity, LatLng hoverLatLng){
        String addData = Prefs.with(activity).getString("home_switcher_client_id", "");
        if (!TextUtils.isEmpty(addData)) {
            MyApplication.getInstance().getAppSwitcher().switchApp(activity, addData, null, hoverLatLng, null);
        }
        Prefs.with(activity).save("home_switcher_client_id", "");
    }

    /**
     * Built lazily; the engagement id is captured at creation and reused by later calls.
     */
    private DriverTipInteractor getDriverTipInteractor() {
        if (driverTipInteractor == null) {
            this.driverTipInteractor = new DriverTipInteractor(this,
                    new DriverTipInteractor.Callback() {
                        @Override
                        public void onTipSelected(Double tipValue, String tipValueString) {
                            // At ride end a chosen tip goes to payment; in any other mode the
                            // screen is just refreshed.
                            if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
                                HomeActivity.this.handleTipPayment(HomeActivity.this,
                                        Data.autoData.getEngagementId());
                            } else {
                                updateScreenForMode(passengerScreenMode);
                            }
                        }

                        @Override
                        public void onTipCancelled() {

                        }
                    }, Data.autoData.getEngagementId());
        }
        return driverTipInteractor;
    }


    /**
     * With no drop, the text, icon and progress wheel are cleared. Otherwise the marker is redrawn
     * and the address is resolved with the wheel showing.
     */
    private void updateDropUi() {
        if (Data.autoData.getDropLatLng() == null) {
            distanceText.setText("");
            dropAddress = "";
            dropLocationIcon.setVisibility(View.GONE);
            progressWheel2.setVisibility(View.GONE);
        } else {
            updateDropMarker();
            dropLocationIcon.setVisibility(View.VISIBLE);
            Log.e("getAddressAsync", "setDropEngagedUI");
            updateAddressView(Data.autoData.getDropLatLng(), distanceText, progressWheel2, PlaceSearchListFragment.PlaceSearchMode.DROP);
        }
    }


    /**
     * Restarts to splash whenever the stored token and the in-memory user disagree: a token with
     * no user, a token that differs from the user's (ignoring case), or no token while a user is
     * loaded. An empty token with no user does nothing.
     */
    public static void validateUserSession(Activity activity) {
        Pair accessTokenPair = AccessTokenGenerator.getAccessTokenPair(activity);

        if (!"".equalsIgnoreCase((String) accessTokenPair.first)) {
            UserData userData = Data.userData;
            if (userData == null) {
                restartToSplash(activity);
            } else {

                if(!((String) accessTokenPair.first).equalsIgnoreCase(userData.accessToken)){
                    restartToSplash(activity);
                }
            }
        } else {
            if (Data.userData != null) {
                restartToSplash(activity);
            }
        }
    }


    // Redraws the drop marker; it offers to save the drop only once the ride is underway and the place is not saved yet
    private void updateDropMarker() {
        if (Data.autoData.getDropLatLng() != null) {
            if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode || PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                    || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode || PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
                if (dropMarker != null) {
                    dropMarker.remove();
                }
                boolean showSaveDialog = true;
                // The save offer needs one of the three post-request modes, so P_ASSIGNING never
                // offers it. It also needs the prefs check to pass and the drop to match no saved
                // place.
                if (!(PassengerScreenMode.P_IN_RIDE == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode || PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode) || !shouldShowSaveLocationDialog() || HomeUtil.getSavedPlace(this, Data.autoData.getDropLatLng(), false) != null) {
                    showSaveDialog = false;
                }
                // With no assigned driver, or for a bike rental, the old marker is still removed
                // but no new one is drawn.
                if (Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                    Log.i("ride type", Data.autoData.getAssignedDriverInfo().getRideType() + "");
                    // The "skip_save_drop_location" pref turns the save offer off even when every
                    // other condition allows it.
                    dropMarker = googleMap.addMarker(createEndMarkerOptions(Data.autoData.getDropLatLng(),
                            showSaveDialog && !Prefs.with(this).getBoolean("skip_save_drop_location", false)));
                }

            }
        }
    }

    /**
     * The free-ride row adds 90 raw pixels on top of the scaled dimensions. For example, a base of
     * 100 with an extra of 20, both views shown and the free-ride row shown gives 100 + 20 + 20 +
     * 90 = 230.
     */
    private void updateMapPadding() {
        try {
            float val = getResources().getDimension(production.ping.customer.R.dimen.map_padding_request_final);
            if (btnPrimary.getVisibility() == View.VISIBLE) {
                val += getResources().getDimension(production.ping.customer.R.dimen.map_padding_request_final_extra);
            }
            if (promoLayout.getVisibility() == View.VISIBLE) {
                val += getResources().getDimension(production.ping.customer.R.dimen.map_padding_request_final_extra);
            }
            setMapPadding(freeRideLayout.getVisibility() == View.VISIBLE ? val + 90f : val, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Restores a destination entered less than 30 minutes ago
    private void restoreSavedDestination() {
        if (!Prefs.with(this).getString("entered_destination", "").equalsIgnoreCase("")) {
            Gson gson = new Gson();
            SearchResult searchResult = gson.fromJson(Prefs.with(this).getString("entered_destination", ""), SearchResult.class);
            long now = System.currentTimeMillis();
            // Integer division truncates toward zero, so 29 min 59 s counts as 29 and is still
            // restored.
            int diffMinutes = (int) ((now - searchResult.getTime()) / (1000 * 60));
            Log.d("diff is ", "--> " + diffMinutes);
            // A zero latitude or a zero longitude counts as no location, and the saved entry is
            // then cleared.
            if (diffMinutes < 30 && (Utils.compareDoubles(searchResult.getLatitude(), 0d) != 0
                    && Utils.compareDoubles(searchResult.getLongitude(), 0d) != 0)) {
                setDestinationFromResult(searchResult);
            } else {
                Prefs.with(this).save("entered_destination", "");
            }
        }
    }


    /**
     * Acts only in P_INITIAL, and the button is always hidden while the search layout is visible.
     */
    private void updateConfirmButtonVisibility() {

        if (PassengerScreenMode.P_INITIAL != passengerScreenMode) {
            return;
        }


            if (searchLayout.getVisibility() == View.GONE) {
                try {
                    LatLng currentLatLng = getCurrentLatLng2();
                    if (!"".equalsIgnoreCase(Data.autoData.getSpecialPickupId()) && callPanel.getVisibility() != View.GONE) {
                        bookButton.setVisibility(View.VISIBLE);
                    } else if (MapUtils.distance(currentLatLng, googleMap.getCameraPosition().target) > 50) {
                        bookButton.setVisibility(View.VISIBLE);
                    } else {
                        bookButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    if ("".equalsIgnoreCase(Data.autoData.getSpecialPickupId()) || callPanel.getVisibility() == View.GONE) {
                        bookButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                bookButton.setVisibility(View.GONE);
            }
    }

    // Counts nearby drivers matching the selected region and payment option
    private int getEligibleDriverCount(){
        int count = 0;
        // A bike rental always counts as one driver, so the count never blocks it.
        if(bottomPanel2.getRequestRideOptionsFragment().getSelectedRegion().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()){
            count = 1;
        } else{
            ArrayList<DriverInfo> drivers = Data.autoData.getDriverInfos();
            for(DriverInfo driver : drivers){
                // A driver needs the selected operator and a region list containing the selected
                // region. A null region list excludes the driver.
                if(driver.getOperatorId() == bottomPanel2.getRequestRideOptionsFragment().getSelectedRegion().getOperatorId()
                        && (driver.getRegionIds() != null && driver.getRegionIds().contains(bottomPanel2.getRequestRideOptionsFragment().getSelectedRegion().getRegionId()))){
                    // Payment method BOTH or 0 accepts any option; any other method still counts
                    // when the pickup is paid in cash.
                    if(driver.getPaymentMethod() == DriverInfo.PaymentMethod.BOTH.getOrdinal() || driver.getPaymentMethod() == 0 || Data.autoData.getPickupPaymentOption() == PaymentOption.CASH.getOrdinal()){
                        count++;
                    }
                }
            }
        }

        return count;
    }

    public static boolean redirectIfDataMissing(Activity activity) {

        Log.i("checkIfUserDataNull", "Data.userData = " + Data.userData);
        String clientId = Prefs.with(activity).getString("last_opened_client_id", Config.getAutosClientId());

        // Redirects only when there is no user and no data for the last opened client. The default
        // client is autos. An id matching none of the configured clients never redirects.
        if (Data.userData == null &&
                ((clientId.equalsIgnoreCase(Config.getAutosClientId()) && Data.autoData == null)
                        || (clientId.equalsIgnoreCase(Config.getSecondClientId()) && Data.getSecondClientData() == null)
                        || (clientId.equalsIgnoreCase(Config.getThirdClientId()) && Data.getThirdClientData() == null)
                        || (clientId.equalsIgnoreCase(Config.getFourthClientId()) && Data.getFourthClientData() == null)
                        || (clientId.equalsIgnoreCase(Config.getFifthClientId()) && Data.getFifthClientData() == null)
                        || (clientId.equalsIgnoreCase(Config.getSixthClientId()) && Data.getSixthClientData() == null)
                        || (clientId.equalsIgnoreCase(Config.getSeventhClientId()) && Data.getSeventhClientData() == null)
                        || (clientId.equalsIgnoreCase(Config.getEighthClientId()) && Data.getEighthClientData() == null)
                        || (clientId.equalsIgnoreCase(Config.getNinthClientId()) && Data.getNinthClientData() == null))) {
            Intent splash = new Intent(activity, SplashNewActivity.class);
            activity.startActivity(splash);
            activity.finish();
            activity.overridePendingTransition(production.ping.customer.R.anim.fade_in, production.ping.customer.R.anim.fade_out);
            // Returns true after finishing the activity, so the caller can stop its own setup.
            return true;
        }
        return false;

    }


    /**
     * Assumes the spinner, hoverInfos and the hover info list in Data.autoData share one order and
     * length, because the same index reads all three. It returns the matched index, or 0 when
     * nothing matches, so a miss looks the same as a match at index 0. A non-numeric latitude or
     * longitude string throws out of this method.
     */
    private int selectPickupRegion(Spinner spinner, String item) {

        for (int i = 0; i < spinner.getCount(); i++) {
            if (hoverInfos.get(i).getText().equals(item)) {
                LatLng currentLatLng = new LatLng(Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getLatitude()),
                        Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getLongitude()));
                Data.autoData.getPickupLocation().setLatitude(currentLatLng.latitude);
                Data.autoData.getPickupLocation().setLongitude(currentLatLng.longitude);
                Log.e("pickuplogging", "getIndex" + Data.autoData.getPickupLatLng());
                updateCustomerMarker();
                specialPickupSelected = true;

                hoverInfoTitle = Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getText() + ", ";

                addressTextSecond.setText(hoverInfoTitle + Data.autoData.getAddress(Data.autoData.getPickupLatLng()));
                pickupAddressText.setText(hoverInfoTitle + Data.autoData.getAddress(Data.autoData.getPickupLatLng()));
                return i;
            }
        }
        return 0;
    }


    /**
     * The offset is 110, or 150 with the primary button, plus 50 for free ride and 40 for promo.
     * At most this is 150 + 50 + 40 = 240.
     */
    private void updateFabOffset(PassengerScreenMode passengerScreenMode) {
        float topMargin;
        if (btnPrimary.getVisibility() == View.VISIBLE) {
            topMargin = 150;
        } else {
            topMargin = 110;
        }
        if (freeRideLayout.getVisibility() == View.VISIBLE) {
            topMargin += 50;
        }
        if (promoLayout.getVisibility() == View.VISIBLE) {
            topMargin += 40;
        }
        fabView.setBottomMargin(topMargin);
    }


    /**
     * The map is cleared first, because clear() would also wipe markers added before it.
     * Pokestops, saved addresses and places are then redrawn.
     */
    private void resetMapAndMarkers() {
        try {
            googleMap.clear();
            pokestopHelper.clearPokestops();
            pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
            homeUtil.addSavedAddressMarkers(this, screenScaler, googleMap, true);
            homeUtil.addPlaceMarkers(this, screenScaler, googleMap);
            if (rideMarker != null) {
                rideMarker.remove();
            }
            // clear() has already taken the ride marker off the map; nulling the field stops later
            // code from treating it as live.
            rideMarker = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // show == 0 adds the ride end fragment for the given mode, anything else removes it
    private void showRideEndFragment(int show, RideEndFragmentMode fragmentMode) {
        Fragment requiredFragment = null;
        String tag = "",
                toolBarTitle = "";

        if (show == 0) {
            FragmentTransaction fragmentTransaction;
            favoritesContainer.setVisibility(View.VISIBLE);
            if (RideEndFragmentMode.INVOICE == fragmentMode) {
                requiredFragment = getRideSummaryFragment();
                // currentFragment is replaced on every call in these modes, even when the add
                // below is skipped.
                currentFragment = RideSummaryFragment.newInstance(-1, null, false, EngagementStatus.ENDED.getOrdinal());

                tag = RideSummaryFragment.class.getName();
                toolBarTitle = getResources().getString(production.ping.customer.R.string.receipt);
            } else if (RideEndFragmentMode.ONLINE_PAYMENT == fragmentMode) {
                requiredFragment = getStarSubscriptionCheckoutFragment();
                // Integer.parseInt throws for a non-numeric star plan id, and nothing here catches
                // it.
                currentFragment = StarSubscriptionCheckoutFragment.newInstance(Integer.parseInt(Data.autoData.getEndRideData().starPlanId),
                        Data.autoData.getEndRideData().starPlanName, Data.autoData.getEndRideData().starPlanAmount,
                        Data.autoData.getEndRideData().getAmountToPay());

                tag = StarSubscriptionCheckoutFragment.class.getName();
                toolBarTitle = getResources().getString(production.ping.customer.R.string.pay_online);
            }
            // Adds the fresh fragment only when none is already found, or the found one is being
            // removed. This keeps repeated calls from stacking copies.
            if ((requiredFragment == null || requiredFragment.isRemoving()) && currentFragment != null) {
                fragmentTransaction = getSupportFragmentManager().a();
                fragmentTransaction.c(favoritesContainer.getId(), currentFragment, tag);
                fragmentTransaction.f(tag);
                fragmentTransaction.i();

                topBar.setTopBarState(false, toolBarTitle);
            }
        } else {
            // The container is hidden and the top bar restored even when no fragment was ever
            // added.
            favoritesContainer.setVisibility(View.GONE);
            if (currentFragment != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
                fragmentTransaction.p(currentFragment);
                fragmentTransaction.h();
                getSupportFragmentManager().m(null, 1);
            }
            topBar.setTopBarState(true, "");
        }
    }

    /**
     * Moves the view down 20 scaled pixels over 200 ms. fillAfter is false, so the view snaps back
     * and the 98-pixel scaled top margin set at the end holds the new place.
     */
    private void animateSlideDown(final ViewGroup parent, final View view, boolean bring, boolean estimate) {
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0, 0.0f, (int) (ASSL.scale() * 20f));
        animation.setDuration((long) 200);
        animation.setFillAfter(false);
        view.clearAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (bring) {
                    // Child 0 of the parent is brought to front, not the animated view itself.
                    parent.bringChildToFront(parent.getChildAt(0));
                }
                view.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = (int) (ASSL.scale() * 98f);
                view.setLayoutParams(params);
                // With estimate set, the slide-up starts only after this slide-down has finished.
                if (estimate) {
                    slideViewUp(view, bring);
                }
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Takes each marker off the map and then empties the list; driverMarkers must not be null.
     */
    private void clearMarkers() {
        for (Marker driverMarker : driverMarkers) {
            driverMarker.remove();
        }
        driverMarkers.clear();
    }


    /**
     * A stored value of 1 maps to View.VISIBLE; any other value, including a missing key, maps to
     * View.GONE.
     */
    private Integer getPickupDropLikeFlag() {
        if (driverCount == null) {
            driverCount = (Prefs.with(this).getInt("customer_pickup_drop_like_enabled", 0) == 1) ? View.VISIBLE : View.GONE;
        }
        return driverCount;
    }

    /**
     * The confirm button state is set before the centre pin is shown again.
     */
    private void showInitialLayout() {
        findDriverLayout.setVisibility(View.GONE);
        updateConfirmButtonVisibility();
        centerPinImage.setVisibility(View.VISIBLE);
        updatePickupRoam(true);
    }


    // Hides the FAB when no service behind it is enabled for the user
    private void updateFabVisibility() {
        try {
            // 8 is View.GONE. Outside the listed modes the FAB visibility is left as it was, and
            // any exception is silently ignored.
            if (Data.userData.getFabEnabled() == 1) {
                if ((Data.userData.getFirstServiceEnabled() == 0
                        && Data.userData.getSecondServiceEnabled() == 0
                        && Data.userData.getThirdServiceEnabled() == 0
                        && Data.userData.getFourthServiceEnabled() == 0
                        && Data.userData.getFifthServiceEnabled() == 0
                        && Data.userData.getSixthServiceEnabled() == 0
                        && Data.userData.getSeventhServiceEnabled() == 0
                        && Data.userData.getEighthServiceEnabled() == 0
                        && Data.userData.getNinthServiceEnabled() == 0)) {
                    fabView.setFabVisibility(8);
                } else {

                    // Shown in P_INITIAL only outside confirmation, and in the arrived,
                    // request-final and in-ride modes only while the search layout is hidden.
                    if ((passengerScreenMode == PassengerScreenMode.P_INITIAL && !confirmationMode)
                            || ((passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED ||
                            passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
                            || passengerScreenMode == PassengerScreenMode.P_IN_RIDE) &&
                            searchLayout.getVisibility() == View.GONE)) {
                        fabView.setFabVisibility(View.VISIBLE);
                        fabView.setMenuOpened(false);
                    }
                }
            } else {
                fabView.setFabVisibility(8);
            }
        } catch (Exception e) {
        }
    }
}
