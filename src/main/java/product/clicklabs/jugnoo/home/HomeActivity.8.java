package product.clicklabs.jugnoo.home;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.emergency.EmergencyDisableDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogHelper;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.FrameAnimDrawable;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapLatLngBoundsCreator;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.NonScrollGridView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.ThiwaniPaymentGateway;

import production.ping.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback,
        View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, CoroutineScope {

    /**
     * Shared across instances. The title, camera and call-button logic all branch on this mode.
     */
    public static PassengerScreenMode passengerScreenMode;
    /**
     * Holds -1 until updateTitle first runs in a ride mode, and 1 while emergency mode is shown.
     */
    public static int emergencyModeState = -1;
    Button bottomButton;
    TextView destinationText;
    private LinearLayout bottomLayout;
    Button dropButton;
    Button bookButton;
    Button actionButton;
    public boolean confirmationMode;
    TextView capacityView;
    TextView destinationText2;
    public boolean isBidMode;
    TextView convenienceChargeText;
    Button cancelButton;
    public boolean isPlaceSearchActive;
    Button requestButton;
    private RelativeLayout etaLayout;
    RideTypesAdapter rideTypesAdapter;
    public SlidingBottomPanelV4 bottomPanel2;
    EditText searchEditText;
    RelativeLayout searchLayout;
    RelativeLayout emptyPanel;
    private LatLngBounds.Builder boundsBuilder;
    TextView statusTextView;
    private Polyline routePolyline;
    private TrackingLogHelper trackingLogHelper;
    ImageView bellImage;
    private ImageView carImage;
    ImageView driverImage;
    private TextView otpText;
    RelativeLayout pickupLayout;
    private TextView bottomText2;
    RelativeLayout cardPanel;
    ImageView markerIcon;
    private RelativeLayout hoverLayout;
    RelativeLayout contentLayout;
    public DrawerLayout drawerLayout;
    private TextView timerText;
    Marker pickupMarker2;
    MenuBar menuBar;
    TopBar topBar;
    FABViewTest fabView;
    Timer timer;
    RelativeLayout mainLayout;
    public GoogleMap googleMap;
    TouchableMapFragment mapFragment;
    LinearLayout bottomInfoLayout;
    private TextView chatDriverText;
    private TextView nearbyPlacesText;
    public MapStateListener mapStateListener;
    private RelativeLayout callLayout;
    private TextView distanceText;
    TextView messageText;
    private TextView chatCountText;
    TextView feedbackReasonsTitle;
    private TextView advanceBookingsText;
    NonScrollGridView feedbackReasonsGrid;
    ImageView helpImage;
    boolean initialLocationPending;
    RelativeLayout pickupContainer;
    EditText feedbackEditText;
    RelativeLayout dropContainer;
    Button confirmButton3;
    public RelativeLayout rideInfoLayout;
    /**
     * Cleared once directions for the current drop location have been drawn.
     */
    boolean pendingRouteUpdate = false;
    ArrayList<Polyline> polylines = new ArrayList<>();
    public boolean isDriverFound = false;
    /**
     * Pool estimate index from the last fare response. It is 0 when there is none or after a
     * failure.
     */
    int estimateIndex = 0;
    public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos;
    String hoverInfoTitle;
    private float accuracyThreshold;
    String dropAddress2;
    boolean bidEnabled;
    boolean autoZoomEnabled;
    private ApiFindADriver findDriverApi;
    private boolean driverSearchActive;
    long requestTime;
    private ApiFareEstimate fareEstimateApi;

    private boolean loadHoverInfo() {
        // The list is cleared first, so stale hover entries never survive a call that finds no
        // data.
        hoverInfos.clear();
        if (Data.autoData.getNearbyPickupRegionsList() != null && Data.autoData.getNearbyPickupRegionsList().getHoverInfo() != null
                && Data.autoData.getNearbyPickupRegionsList().getHoverInfo().size() > 0) {
            hoverInfos.addAll(Data.autoData.getNearbyPickupRegionsList().getHoverInfo());
            return true;
        } else {
            // With no hover info, bid mode is switched off and the hover UI is reset. updateTitle
            // runs last so the title no longer reads "choose pickup".
            isBidMode = false;
            hoverInfoTitle = "";
            hoverLayout.setVisibility(View.GONE);
            updateTitle();
            return false;
        }
    }

    private void showThumbsUp() {
        emptyPanel.setVisibility(View.VISIBLE);
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.great_place_holder);
        Glide.with(HomeActivity.this).load(R.drawable.android_thumbs_up).apply(requestOptions).into(bellImage);
        // The thumbs-up image is cleared after 3 seconds. The empty panel stays visible.
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bellImage.setImageDrawable(null);
            }
        }, 3000);
    }

    private TrackingLogHelper getTrackingLogHelper() {
        // Created lazily on first use and then reused.
        if (trackingLogHelper == null)
            trackingLogHelper = new TrackingLogHelper(HomeActivity.this);
        return trackingLogHelper;
    }

    private void centerOnInitialLocation() {
        try {
            if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                if (Data.deepLinkPickup == 1) {
                    // The 500 ms delay lets the map and layout settle before the camera moves.
                    getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (googleMap != null)
                                fitMapToBounds(new LatLng(Data.deepLinkPickupLatitude, Data.deepLinkPickupLongitude));
                            // The pending flag is cleared even when the map is not ready yet, so
                            // the initial centring is not retried here.
                            initialLocationPending = false;
                        }
                    }, 500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The deep-link pickup flag is reset unconditionally, even after an exception, so the
        // pickup is centred at most once per deep link.
        Data.deepLinkPickup = -1;
    }

    private void hideRideTypeList() {
        messageText.setVisibility(View.GONE);
        feedbackReasonsGrid.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) feedbackEditText.getLayoutParams();
        // The feedback box height is 200 scaled by the screen's vertical factor. For example, a
        // factor of 1.5 gives 300 px.
        params.height = (int) (ASSL.Yscale() * 200f);
        feedbackEditText.setLayoutParams(params);
        feedbackReasonsTitle.setText("");
    }

    private void updateTitle() {
        try {
            updateTopBarLayout();
            // These modes show the emergency-aware title. P_RIDE_END counts only while both the
            // ETA overlay and the empty panel are hidden.
            if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode ||
                    PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode ||
                    PassengerScreenMode.P_IN_RIDE == passengerScreenMode ||
                    PassengerScreenMode.P_ASSIGNING == passengerScreenMode ||
                    (PassengerScreenMode.P_RIDE_END == passengerScreenMode && etaLayout.getVisibility() == View.GONE && emptyPanel.getVisibility() == View.GONE)) {
                // This local deliberately shadows the static field. The static field still holds
                // the value seen on the previous call, so a change from 1 to 0 can be detected
                // below and the disable dialog shown exactly once.
                int emergencyModeState = Prefs.with(HomeActivity.this).getInt("sp_emergency_mode_enabled", 0);
                if (emergencyModeState == 1) {
                    topBar.title.setText(getResources().getString(R.string.emergency_mode_enabled));
                    topBar.title.setTextColor(getResources().getColor(R.color.red));
                    topBar.imageViewMenu.setImageResource(R.drawable.menu_icon_selector_emergency);
                    HomeActivity.emergencyModeState = emergencyModeState;
                } else {
                    // emergency mode was on before and has now been turned off
                    if (HomeActivity.emergencyModeState == 1) {
                        new EmergencyDisableDialog(HomeActivity.this).show();
                    }
                    if (getStarSubscriptionCheckoutFragment() != null) {
                        topBar.title.setText(getResources().getString(R.string.pay_online));
                    } else {
                        topBar.title.setText(getResources().getString(R.string.rides));
                    }
                    HomeActivity.emergencyModeState = emergencyModeState;
                    topBar.imageViewMenu.setImageResource(R.drawable.ic_menu_selector);
                    topBar.title.setTextColor(getResources().getColor(R.color.text_color));
                }
            } else {
                // Outside the ride modes the stored emergency flag is cleared, so it cannot carry
                // over into the next ride's title.
                Prefs.with(HomeActivity.this).save("sp_emergency_mode_enabled", 0);
                // Title priority when no ride is active: confirmation, then bid mode, then the
                // pay-online checkout, then place search, then the default rides title.
                if (confirmationMode) {
                    topBar.title.setText(getResources().getString(R.string.confirmation));
                } else if (isBidMode) {
                    topBar.title.setText(getResources().getString(R.string.choose_pickup));
                } else if (getStarSubscriptionCheckoutFragment() != null) {
                    topBar.title.setText(getResources().getString(R.string.pay_online));
                } else if (isPlaceSearchActive) {
                    // Rental is checked before outstation, so a service type that supports both
                    // shows the rentals title.
                    if (Data.autoData.getServiceTypeSelected().getSupportedRideTypes() != null && Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())) {
                        topBar.title.setText(R.string.rentals);
                    } else if (Data.autoData.getServiceTypeSelected() != null && Data.autoData.getServiceTypeSelected().getSupportedRideTypes() != null && Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType())) {
                        topBar.title.setText(R.string.out_station);
                    } else {
                        topBar.title.setText(R.string.schedule_a_ride);
                    }
                } else {
                    topBar.title.setText(R.string.rides);
                }

                // Resetting the static state to 0 outside ride modes means that re-entering a ride
                // mode with emergency off does not show the disable dialog.
                HomeActivity.emergencyModeState = 0;
                topBar.imageViewMenu.setImageResource(R.drawable.ic_menu_selector);
                topBar.title.setTextColor(getResources().getColor(R.color.text_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showImageOverlay(int id) {
        etaLayout.setVisibility(View.VISIBLE);
        carImage.setImageResource(id);
    }

    private void handleDeepLink() {
        if (Data.userData != null
                && Data.userData.isDeliveryEnabled()
                && !Prefs.with(HomeActivity.this).getString("sp_client_id_via_deep_link", "")
                .equalsIgnoreCase("")) {
            // For a delivery-enabled user with a stored client id, the deep-link target is
            // overridden before the link is opened.
            Data.deepLinkIndex = AppLinkIndex.DELIVERY_CUSTOMER_PAGE.getOrdinal();
        }
        DeepLinkAction.openDeepLink(HomeActivity.this, getCurrentLatLng());
        // This must run after openDeepLink because it consumes the deep-link pickup flag.
        centerOnInitialLocation();
    }

    private void closeMenu() {
        try {
            menuBar.closeDrawer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLoadingAnimation() {
        try {
            if (Data.autoData.getHomeAnimation() != null && Data.autoData.getHomeAnimation().getAnimation() != null) {
                helpImage.clearAnimation();
                helpImage.setVisibility(View.VISIBLE);
                // The frame animation starts after 1 second. Without animation data, the help
                // image is hidden instead.
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new FrameAnimDrawable(HomeActivity.this, (ArrayList) Data.autoData.getHomeAnimation().getAnimation().getFrames(), helpImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            } else {
                helpImage.clearAnimation();
                helpImage.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fitCameraToRoute(final LatLng driverLocation, List<LatLng> points, int animationDuration) {

        try {
            if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                    || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                    || PassengerScreenMode.P_IN_RIDE == passengerScreenMode)
                    && Data.autoData.getPickupLatLng() != null
                    && driverLocation != null) {

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // The camera is fitted only when the driver is within 15000 (in the units returned
                // by MapUtils.distance) of the pickup. Otherwise it is left unchanged.
                if (MapUtils.distance(Data.autoData.getPickupLatLng(), driverLocation) <= 15000) {
                    builder.include(driverLocation);

                    // The drop point is included only during the ride, and the pickup only before
                    // the ride starts. This keeps the framed area to the relevant leg.
                    if (Data.autoData.getDropLatLng() != null && PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
                        builder.include(Data.autoData.getDropLatLng());
                    }
                    if (points != null) {
                        for (LatLng latLng : points) {
                            builder.include(latLng);
                        }
                    }
                    if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) {
                        builder.include(Data.autoData.getPickupLatLng());
                    }
                    // Bounds get a minimum diagonal of 100.0, so a single point or very close
                    // points do not zoom the camera in to the maximum.
                    final LatLngBounds bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder, 100.0d);
                    final float minDimension = Math.min(ASSL.Xscale(), ASSL.Yscale());

                    // A duration of 0 means "use the default camera animation duration".
                    animationDuration = animationDuration == 0 ? getCameraAnimationDuration() : animationDuration;
                    final int finalAnimationDuration = animationDuration;
                    getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The mode is checked again after the 200 ms delay because it may
                                // have changed in the meantime. Without this check, a stale route
                                // fit could be animated.
                                if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                                        || PassengerScreenMode.P_IN_RIDE == passengerScreenMode) && bounds != null) {
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                                            (int) (minDimension * 100f)), finalAnimationDuration, null);
                                    bottomButton.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void fetchFareEstimate() {
        // The pool estimate index is reset before every request, so a value from an earlier route
        // is never reused.
        estimateIndex = 0;
        LatLng dropLatLng = Data.autoData.getDropLatLng();
        if (dropLatLng != null) {

            Region region = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected();
            int isPool =
                    region.getRideType() == RideTypeValue.POOL.getOrdinal() ? 1 : 0;
            // Pool rides, route-required regions and fixed-fare regions are all treated as
            // outstation for the directions call.
            boolean isOutstation = region.getRideType() == RideTypeValue.POOL.getOrdinal() || region.getIsRouteRequired() == 1 || region.getIsFixedFare() == 1;
            PromoCoupon promoCoupon = null;
            // If the selected coupon cannot be read, the estimate proceeds with no coupon.
            try {
                promoCoupon = bottomPanel2.getRequestRideOptionsFragment().getSelectedCoupon();
            } catch (Exception e) {
            }
            // The estimate API and its callback are created once and reused for every later
            // estimate.
            if (fareEstimateApi == null) {
                fareEstimateApi = new ApiFareEstimate(this, new ApiFareEstimate.Callback() {

                    private void hideFareLoader() {
                        if (fabView != null) {
                            fabView.collapseFab();
                        }
                    }

                    private void showTollCharge(String currencyCode, double tollCharge) {
                        if (tollCharge > 0) {
                            convenienceChargeText.setVisibility(View.VISIBLE);
                            // Toll text is appended on a new line after any convenience-charge
                            // text. showTollCharge must therefore run after the convenience text
                            // is set.
                            if (convenienceChargeText.getText().length() > 0) {
                                convenienceChargeText.append("\n");
                            }
                            convenienceChargeText.append(getString(R.string.expected_toll_charge) + " " + Utils.formatCurrencyAmount(currencyCode, tollCharge));
                        }
                    }

                    @Override
                    public void onNoRetry() {
                        hideFareLoader();
                    }

                    @Override
                    public void onRetry() {
                        hideFareLoader();
                    }

                    @Override
                    public void onFareEstimateSuccess(String currencyCode, String range1, String range2, double convenienceCharge, double charge) {
                        hideFareLoader();
                        destinationText2.setText(Utils.formatCurrencyText(currencyCode, range1) + " - " + Utils.formatCurrencyText(currencyCode, range2));
                        if (Prefs.with(HomeActivity.this).getInt("customer_currency_code_with_fare_estimate", 0) == 1) {
                            destinationText2.append(" ");
                            destinationText2.append(getString(R.string.bracket_in_format, currencyCode));
                        }

                        if (convenienceCharge > 0) {
                            convenienceChargeText.setVisibility(View.VISIBLE);
                            convenienceChargeText.setText(getString(R.string.convenience_charge_format, Utils.formatCurrencyAmount(currencyCode, convenienceCharge)));
                        } else {
                            convenienceChargeText.setVisibility(View.GONE);
                        }

                        showTollCharge(currencyCode, charge);
                    }

                    @Override
                    public void onDirectionsSuccess(List<LatLng> listPoolRoutePoints, String currencyCode, String currencyRate, String range1, String range2, double distanceMeters, double durationSeconds, PromoCoupon promoCoupon) {
                        pendingRouteUpdate = false;
                        // A new bounds builder is used for each route, so points from a previous
                        // route do not widen the camera bounds.
                        boundsBuilder = new LatLngBounds.Builder();
                        PolylineOptions polylineOptions = new PolylineOptions();
                        polylineOptions.width(7 * ASSL.Xscale()).color(
                                getResources().getColor(R.color.google_path_polyline_color)).geodesic(true);
                        for (int z = 0; z < listPoolRoutePoints.size(); z++) {
                            polylineOptions.add(listPoolRoutePoints.get(z));
                            boundsBuilder.include(listPoolRoutePoints.get(z));
                        }
                        // The previous route line is removed first, so only one route polyline is
                        // on the map at a time.
                        if (routePolyline != null) {
                            routePolyline.remove();
                        }
                        routePolyline = googleMap.addPolyline(polylineOptions);

                        drawStartMarker();
                        MarkerOptions dropMarkerOptions = new MarkerOptions();
                        dropMarkerOptions.title("End");
                        dropMarkerOptions.position(Data.autoData.getDropLatLng());
                        dropMarkerOptions.zIndex(2.0f);
                        dropMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createDropMarkerBitmap(HomeActivity.this)));
                        googleMap.addMarker(dropMarkerOptions);
                        animateCameraToRouteBounds();
                        hideFareLoader();
                        // A second estimate request is sent with the route's distance in km and
                        // time in minutes. For example, 5400 m and 900 s become "5.4" and "15.0".
                        if (Data.autoData.isRouteBasedFare() || !isOutstation) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("ride_distance", "" + distanceMeters / 1000.0);
                            params.put("ride_time", "" + durationSeconds / 60.0);
                            // An id of -1 means no coupon. A CouponInfo is sent as coupon_to_apply
                            // and any other PromoCoupon as promo_to_apply.
                            if (promoCoupon != null && promoCoupon.getId() != -1) {
                                params.put((promoCoupon instanceof CouponInfo) ? "coupon_to_apply" : "promo_to_apply", String.valueOf(promoCoupon.getId()));
                            }
                            requestRideEstimate(false, false, false, params);
                        }
                    }

                    @Override
                    public void onPoolSuccess(String currencyCode, double minFare, double maxFare, String info, double charge, String fareDetail, int estimateIndex, double capacity, String fareMessage, double tollCharge) {
                        Log.d("Pool Fare value is ", "--> " + minFare);
                        // Stores the index returned with the pool fare so later steps use the same
                        // estimate.
                        HomeActivity.this.estimateIndex = estimateIndex;
                        HomeActivity.this.destinationText2.setText(Utils.formatCurrencyAmount(currencyCode, minFare));
                        if (Prefs.with(HomeActivity.this).getInt("customer_currency_code_with_fare_estimate", 0) == 1) {
                            destinationText2.append(" ");
                            destinationText2.append(getString(R.string.bracket_in_format, currencyCode));
                        }

                        HomeActivity.this.convenienceChargeText.setVisibility(View.VISIBLE);
                        HomeActivity.this.convenienceChargeText.setText(fareMessage);

                        showTollCharge(currencyCode, tollCharge);

                        hideFareLoader();
                    }

                    @Override
                    public void onDirectionsFailure() {
                        // Both failure paths reset the estimate index and show "-" as the fare, so
                        // no stale price stays visible.
                        estimateIndex = 0;
                        HomeActivity.this.destinationText2.setText("-");
                        HomeActivity.this.convenienceChargeText.setVisibility(View.GONE);
                        HomeActivity.this.convenienceChargeText.setText("");
                        hideFareLoader();
                    }

                    @Override
                    public void onFareEstimateFailure() {
                        estimateIndex = 0;
                        HomeActivity.this.destinationText2.setText("-");
                        HomeActivity.this.convenienceChargeText.setVisibility(View.GONE);
                        HomeActivity.this.convenienceChargeText.setText("");
                        hideFareLoader();
                    }
                });
            }
            fareEstimateApi.getDirectionsAndComputeFare(Data.autoData.getPickupLatLng(), Data.autoData.getDropLatLng(), isPool,
                    Data.autoData.isRouteBasedFare() ? false : isOutstation, region, promoCoupon, null);



        } else {
            destinationText.setText(getResources().getString(R.string.destination_required));
            destinationText.setTextColor(getResources().getColor(R.color.red));
            capacityView.setText(getResources().getString(R.string.destination_required));
            capacityView.setTextColor(getResources().getColor(R.color.red));
            ViewGroup root = (ViewGroup) dropContainer.getParent();

            // When pickup sits at index 1 (below drop), the two rows are swapped by animation so
            // the missing destination is brought into view.
            if (root.indexOfChild(pickupContainer) == 1) {
                if (Data.autoData.getDropLatLng() == null) {
                    animateSlideDown(root, dropContainer, true, true);
                    slideViewIntoPlace(root, pickupContainer, false, true);
                }
            }

            // Shakes both destination labels to draw attention to the missing drop location.
            if (Data.autoData.getDropLatLng() == null) {
                Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
                destinationText.startAnimation(animShake);
                capacityView.startAnimation(animShake);
            }
            try {
                fabView.collapseFab();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void drawPolylines() {
        if (googleMap != null) {
            // Old polylines are cleared before the new ones are added, so repeated calls do not
            // stack lines. Without a map this does nothing.
            clearPolylines();
            for (PolylineOptions polylineOptions : getRoutePolylines()) {
                polylines.add(googleMap.addPolyline(polylineOptions));
            }
        }
    }

    private void updatePickupRoam(boolean roamingErrorModule) {
        // Free roam defaults to allowed (1), but bid mode always disables it. While roaming, the
        // fixed pickup marker is removed.
        if (Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 1 && !bidEnabled) {
            cardPanel.setVisibility(View.VISIBLE);
            if (pickupMarker2 != null) {
                pickupMarker2.remove();
                pickupMarker2 = null;
            }
        } else {
            // When roaming is off, the customer marker is refreshed only if the caller asks for
            // it. The card panel is hidden in either case.
            if (roamingErrorModule)
                updateCustomerMarker();
            cardPanel.setVisibility(View.GONE);
        }
    }

    final void logRequestRide(HashMap<String, String> params) {
        try {
            Bundle bundle = new Bundle();
            // Every request parameter is copied as a string into the "request_ride" analytics
            // event. Logging failures are swallowed so the ride request is unaffected.
            for (String key : params.keySet()) {
                bundle.putString(key, params.get(key));
            }
            MyApplication.getInstance().getAnalytics().logEvent("request_ride", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateCameraToRouteBounds() {
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Does nothing until a route has set boundsBuilder. The 500 ms delay lets the
                    // newly added route and markers render first.
                    if (boundsBuilder != null) {
                        float minDimension = Math.min(ASSL.Xscale(), ASSL.Yscale());
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(MapLatLngBoundsCreator.createBoundsWithMinDiagonal(boundsBuilder, 100.0d)
                                , (int) (minDimension * 100f)), getCameraAnimationDuration(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    private void updateCallButtons() {
        try {
            // During the ride, or when chat is disabled for the assigned driver, the call layout
            // is hidden and cancel is shown. If there is no assigned driver info, the resulting
            // exception is caught and visibility stays unchanged.
            if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE || Data.autoData.getAssignedDriverInfo().getChatEnabled() != 1) {
                callLayout.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                callLayout.setVisibility(View.VISIBLE);
                // A resource flag decides whether cancel stays visible next to the call layout
                // before the ride starts.
                if (getResources().getBoolean(R.bool.show_call_btn_before_ride_start)) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                }
                // The unread chat badge shows only for a positive count. Any other stored value is
                // reset to 0.
                if (Prefs.with(HomeActivity.this).getInt("chat_count", 0) > 0) {
                    chatCountText.setVisibility(View.VISIBLE);
                    chatCountText.setText(String.valueOf(Prefs.with(HomeActivity.this).getInt("chat_count", 0)));
                } else {
                    chatCountText.setVisibility(View.GONE);
                    Prefs.with(HomeActivity.this).save("chat_count", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetPaymentScreen() {
        confirmButton3.setEnabled(true);
        // Simulates a tap on bottomText2 so its click handler resets the payment selection.
        bottomText2.performClick();
        // Finishes the payment gateway screen only if it is the current activity and not already
        // finishing.
        if (MyApplication.getInstance().getCurrentActivity() != null && MyApplication.getInstance().getCurrentActivity() instanceof ThiwaniPaymentGateway && !MyApplication.getInstance().getCurrentActivity().isFinishing()) {
            MyApplication.getInstance().getCurrentActivity().finish();
        }
    }


}
