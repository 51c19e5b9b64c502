package product.clicklabs.jugnoo.home;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sabkuchfresh.analytics.GAUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.RideCancellationActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.RidePath;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.GoogleRestApis;
import product.clicklabs.jugnoo.utils.LatLngInterpolator;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import production.ping.customer.R;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler
        , SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback
        , View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener
        , RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler, CoroutineScope {

    public static UserMode userMode;

    /**
     * Static screen mode that most methods branch on. drawRoutePath also reads it on a background
     * thread.
     */
    public static PassengerScreenMode passengerScreenMode;

    TextView pickupTextView;
    TextView destinationText;
    TextView distanceText;
    ImageView pickupIcon;
    private LinearLayout etaDriverDistanceHolder;
    ProgressWheel loadingWheel;
    private PaytmRechargeDialog paytmRechargeDialog;
    public boolean confirmationMode;
    TextView destinationText2;
    TextView dropHintText;
    public boolean isBidMode;
    TextView addressTextSecond;
    private RelativeLayout bottomTipLayout;
    public boolean isPlaceSearchActive;
    ImageView avatarImage;
    RecyclerView rideTypesRecycler;
    LinearLayout addTipLayout;
    RideTypesAdapter rideTypesAdapter;
    private View bottomInfoView;
    public SlidingBottomPanelV4 bottomPanel2;
    RelativeLayout pickupLayout;
    public boolean isDriverAssigned;
    private TextView driverTipText;
    private ImageView locationButton;
    RelativeLayout assigningLayout;
    public RelativeLayout findDriverLayout;
    private ImageView confirmIcon;
    TextView rideStatus;
    private Fragment currentFragment;
    private ProgressWheel progressWheel;
    private LinearLayout searchLayout;
    TextView driverName;
    private TextView cancelText2;
    private PaymentOptionDialog paymentOptionDialog;
    private TextView cancelText3;
    Button confirmButton2;
    RelativeLayout pickupLayout2;
    private TextView rideStatusText;
    RelativeLayout mapOverlayLayout;
    private View bottomPadView;
    RelativeLayout cardPanel;
    private View driverInfoView;
    ImageView vehicleIcon;
    private double distanceOffset;
    Marker pickupMarker;
    public DrawerLayout drawerLayout;
    MenuBar menuBar;
    TopBar topBar;
    Marker rideMarker;
    FABViewTest fabView;
    boolean hasSelectedPlace;
    Polyline routePolyline2;
    RelativeLayout contentLayout;
    PolylineOptions polylineOptions;
    TimerTask driverUpdateTask;
    RelativeLayout rootLayout;
    public GoogleMap googleMap;
    LinearLayout separatorLayout;
    public MapStateListener mapStateListener;
    ImageView avatarImage2;
    RelativeLayout pickupContainer;
    RelativeLayout dropContainer;
    Dialog exitDialog;
    boolean isAutoZoomEnabled = false;
    private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
    private int destinationRequiredCount;
    public float density;
    private Runnable clearRunnable;
    String sessionId;
    String assignedDriverId;
    boolean bidEnabled;
    public boolean isFabVisible;
    private float bottomPadding;
    Runnable pendingRunnable;
    Runnable pendingRunnable2;
    boolean isRequestPending;
    private int backPressCount;
    private Runnable backPressResetTask;
    private Runnable delayedRunnable;
    private boolean driverSearchActive;
    long lastUpdateTime;
    private Integer driverCount;

    /**
     * Draws the route from the driver to the drop and animates the ride marker. The directions
     * request is a network call, so it runs on a new thread, and all map changes are posted back
     * to the UI thread. Exceptions are caught at every level, so a failed request only skips the
     * route and leaves the current map as it is.
     */
    public void drawRoutePath(LatLng eta_position, boolean focus, List<LatLng> points) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<LatLng> latLngs = null;
                    try {
                        // A route is fetched only while online, in P_IN_RIDE, with a drop set and
                        // a non-null ETA position. Otherwise latLngs stays null, and only the
                        // marker animation and focus steps below run.
                        if (MyApplication.getInstance().isOnline() && Data.autoData.getDropLatLng() != null && eta_position != null && isInRide()) {
                            LatLng origin;
                            // With no path points passed in, the route starts from the last stored
                            // ride path point, falling back to eta_position. With points, it
                            // starts from eta_position. showSearchPanel clears the stored paths,
                            // so the next route after that starts from eta_position.
                            if(points == null){
                                RidePath prevPath = MyApplication.getInstance().getDatabase().getLastRidePath();
                                if(prevPath != null){
                                    origin = prevPath.getLatLng();
                                }else{
                                    origin = eta_position;
                                }
                            }else{
                                origin = eta_position;
                            }
                            Response response = GoogleRestApis.INSTANCE.getDirections(origin.latitude + ","
                                    + origin.longitude, Data.autoData.getDropLatLng().latitude + ","
                                    + Data.autoData.getDropLatLng().longitude, false, "driving", false, "metric");
                            String result = new String(((TypedByteArray) response.getBody()).getBytes());
                            latLngs = MapUtils.getLatLngListFromPath(result);

                            driverSearchActive = true;
                            if (latLngs.size() > 0) {
                                // latLngs is reassigned above, so the inner Runnable cannot
                                // capture it. It needs this final copy.
                                final List<LatLng> routePoints = latLngs;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The mode is checked again here because it can change
                                            // while the directions call is running. A route that
                                            // arrives after the ride has ended is then not drawn.
                                            if(isInRide()) {

                                                polylineOptions = new PolylineOptions();
                                                polylineOptions.width(7 * ASSL.getMinRatio()).color(getResources().getColor(R.color.google_path_polyline_color)).geodesic(true).zIndex(0f);

                                                // The polyline starts at the last animated path
                                                // point, so the drawn route joins the end of the
                                                // marker's path with no gap.
                                                if(points != null && points.size() > 1) {
                                                    polylineOptions.add(points.get(points.size() - 1));
                                                }

                                                for (int z = 0; z < routePoints.size(); z++) {
                                                    LatLng point = routePoints.get(z);
                                                    polylineOptions.add(point);
                                                }
                                                // Only one route polyline is kept on the map. The
                                                // previous one is removed before the new one is
                                                // added.
                                                if (routePolyline2 != null) {
                                                    routePolyline2.remove();
                                                }


                                                routePolyline2 = googleMap.addPolyline(polylineOptions);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                        // Same reason as above: this is a final copy for the Runnable. It is null
                        // when no route was fetched.
                        List<LatLng> latLngs1 = latLngs;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The marker is animated only along a path of two or more
                                    // points. Otherwise any running marker animation is cleared.
                                    if (rideMarker != null && points != null && points.size() > 1) {
                                        int fromNumColor = 0;
                                        // The colour stays 0 when there is no drop.
                                        if (Data.autoData.getDropLatLng() != null) {
                                            fromNumColor = getResources().getColor(R.color.google_path_polyline_color);
                                        }
                                        MarkerAnimation.animateMarkerAlongPath(rideMarker, points, new LatLngInterpolator.LinearFixed(), true, googleMap, Color.RED, fromNumColor, 7 * ASSL.getMinRatio(), null, false);
                                    } else {
                                        MarkerAnimation.clearAnimation();
                                    }

                                    if (focus) {
                                        // The camera fits the passed points plus the fetched
                                        // route. If both are null, null is passed as the point
                                        // list.
                                        List<LatLng> focusPoints = null;
                                        if (points != null) {
                                            focusPoints = new ArrayList<>();
                                            focusPoints.addAll(points);
                                        }
                                        if (latLngs1 != null) {
                                            if (focusPoints == null) {
                                                focusPoints = new ArrayList<>();
                                            }
                                            focusPoints.addAll(latLngs1);
                                        }
                                        fitCameraToRoute(Data.autoData.getAssignedDriverInfo().latLng, focusPoints, 0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * The GPS lock status is stored as its ordinal, and only while a ride is in progress with an
     * assigned driver. Other calls are ignored.
     */
    public void updateGpsLockStatus(GpsLockStatus gpsLockStatus) {
        if (isRideInProgress()
                && Data.autoData != null
                && Data.autoData.getAssignedDriverInfo() != null) {
            Data.autoData.getAssignedDriverInfo().setGpsLockStatus(gpsLockStatus.getOrdinal());
            updateRentalViewsForMode(passengerScreenMode);
        }
    }

    @Override
    public void onInterruptDismissed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public FABViewTest getFabView() {
        return fabView;
    }

    /**
     * Seeds ride tracking with zero distance and the pickup as the last position. All values are
     * stored as strings and committed synchronously before the screen switches to P_ASSIGNING.
     */
    public void startRideAssigning() {
        SharedPreferences.Editor editor = getSharedPreferences("myPref", 0).edit();
        editor.putString("total_distance", "0");
        editor.putString("last_latitude", "" + Data.autoData.getPickupLatLng().latitude);
        editor.putString("last_longitude", "" + Data.autoData.getPickupLatLng().longitude);
        editor.commit();
        // The driver update timer stops before the mode changes.
        cancelDriverUpdateTimer();
        passengerScreenMode = PassengerScreenMode.P_ASSIGNING;
        updatePassengerScreen(passengerScreenMode);
    }

    /**
     * Animates the FAB container's bottom padding, and only in P_INITIAL. updateFabVisibility runs
     * afterwards in every mode, even if this throws.
     */
    public void animateBottomPadding(boolean immediate, boolean wait) {
        try {
            if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                driverInfoView.setVisibility(View.GONE);
                bottomPadView.setVisibility(View.VISIBLE);

                int animateDelay = 0;
                ValueAnimator animator;
                // Target padding is 22dp when the bottom info and tip layouts both show, and 62dp
                // (22 + 40) in the other cases. The + 0.5f rounds to the nearest pixel before
                // truncation. For example, at density 2.0: 22 * 2 + 0.5 = 44.5 gives 44 px, and 62
                // * 2 + 0.5 = 124.5 gives 124 px.
                if (bottomInfoView.getVisibility() == View.VISIBLE) {
                    if (this.bottomTipLayout.getVisibility() == View.VISIBLE) {
                        animator = ValueAnimator.ofInt(fabView.fabContainer.getPaddingBottom(), (int) (density * (22f + 40f) + 0.5f));
                    } else {
                        animator = ValueAnimator.ofInt(fabView.fabContainer.getPaddingBottom(), (int) (density * 22f + 0.5f));
                    }
                } else {
                    animator = ValueAnimator.ofInt(fabView.fabContainer.getPaddingBottom(), (int) (density * (22f + 40f) + 0.5f));
                    // When the bottom info is hidden and immediate is false, the start waits 250
                    // ms.
                    if (!immediate) {
                        animateDelay = 250;
                    }
                }
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // The mode is checked on every frame, so leaving P_INITIAL mid-animation
                        // stops any further padding changes.
                        if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                            fabView.setBottomPadding((Integer) valueAnimator.getAnimatedValue());
                        }
                    }


                });

                int startDelay = animateDelay;
                // wait overrides any other delay with 300 ms, the same length as the animation.
                if (wait) {
                    startDelay = 300;
                }
                final ValueAnimator finalAnimator = animator;
                animator.setDuration(300);
                final int finalStartDelay = startDelay;
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalAnimator.start();
                    }
                }, finalStartDelay);
            }
        } catch (
                Exception e) {

        }
        updateFabVisibility();
    }


    /**
     * Clearing stored ride paths makes the next drawRoutePath start from the ETA position.
     */
    public void showSearchPanel() {
        contentLayout.setVisibility(View.VISIBLE);
        MyApplication.getInstance().getDatabase().clearRidePaths();
    }

    @Override
    public void onSkipLocationSaveChanged(boolean isPickup) {
        // Remembers the skip choice for pickup or drop. For pickup, a new pickup marker is added.
        // Its second argument is true only when the driver has arrived or the ride is in progress.
        if (isPickup) {
            Prefs.with(HomeActivity.this).save("skip_save_pickup_location", true);
            pickupMarker = googleMap.addMarker(createPickupMarker(Data.autoData.getPickupLatLng(),
                    passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED || passengerScreenMode == PassengerScreenMode.P_IN_RIDE));
        } else {
            Prefs.with(HomeActivity.this).save("skip_save_drop_location", true);
            updateDropMarker();
        }
    }


    public boolean isInRide() {
        return PassengerScreenMode.P_IN_RIDE == passengerScreenMode;
    }

    /**
     * Rental and outstation services show the fare in distanceText. Other services use
     * addressTextSecond when the map is ready, and pickupTextView otherwise.
     */
    public TextView getFareTextView() {
        return !Data.autoData.getServiceTypeSelected().getSupportedServiceTypes().contains(ServiceTypeValue.RENTAL.getType())
                && !Data.autoData.getServiceTypeSelected().getSupportedServiceTypes().contains(ServiceTypeValue.OUTSTATION.getType())
                ? (isMapReady() ? addressTextSecond : pickupTextView)
                : distanceText;
    }


    /**
     * Sets the map's top and bottom padding for the current screen mode. Nothing happens until
     * googleMap exists.
     */
    public void setMapPadding(float paddingFactor, boolean disableMapLoadingPardding) {
        try {
            if (this.googleMap != null) {
                // Top padding is 100 in modes other than P_INITIAL. In P_INITIAL it is 300 in
                // confirmation mode, 150 with bidding, and 200 otherwise. The card panel gets the
                // same value as its top margin, so the panel and the map edge line up. For
                // example, with bid enabled and a Y scale of 1.5, both are 225 px.
                float topPadding = 100;
                if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                    if (confirmationMode) {
                        topPadding = 300f;
                    } else if (bidEnabled) {
                        topPadding = 150f;
                    } else {
                        topPadding = 200f;
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardPanel.getLayoutParams();
                    params.setMargins(0, (int) (topPadding * ASSL.getYScale()), 0, 0);
                    params.setMarginStart(0);
                    params.setMarginEnd(0);
                    cardPanel.setLayoutParams(params);
                    // In P_INITIAL the bottom padding shrinks by 125 scaled units when the map is
                    // ready or in confirmation mode, and drops to 0 otherwise. P_ASSIGNING always
                    // subtracts it.
                    if (isMapReady() || confirmationMode) {
                        paddingFactor -= 125 * ASSL.getYScale();
                    } else {
                        paddingFactor = 0;
                    }
                } else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
                    paddingFactor -= 125 * ASSL.getYScale();
                }
                // With disableMapLoadingPardding set, paddingFactor is used as a raw pixel value
                // and not scaled. bottomPadding keeps the value before scaling.
                this.googleMap.setPadding(0, (int) (topPadding * ASSL.getYScale()), 0, (int) (paddingFactor * (disableMapLoadingPardding ? 1f : ASSL.getYScale())));
                this.bottomPadding = paddingFactor;
                updateInitialImageHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaceSearchResult(SearchResult searchResult, PlaceSearchListFragment.PlaceSearchMode placeSearchMode) {
        try {
            if (placeSearchMode == null) {
                placeSearchMode = this.placeSearchMode;
            }
            if ((PassengerScreenMode.P_INITIAL == passengerScreenMode
                    || PassengerScreenMode.P_SEARCH == passengerScreenMode)) {
                // While the schedule ride screen's search is open, it gets the result too.
                if (isPlaceSearchActive && findScheduleRideFragment() != null) {
                    findScheduleRideFragment().applySearchResult(searchResult, placeSearchMode);
                }
                if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
                    passengerScreenMode = PassengerScreenMode.P_INITIAL;
                    loadingWheel.stopSpinning();
                    loadingWheel.setVisibility(View.GONE);
                    passengerScreenMode = PassengerScreenMode.P_INITIAL;
                    // The pickup is applied only when the map exists and the result is non-null.
                    // The screen is still reset to P_INITIAL either way.
                    if (googleMap != null && searchResult != null) {
                        applySearchResultAsPickup(searchResult);
                        GAUtils.trackEvent("Rides ", "Home ", "Pickup Location Entered ");
                    }
                    updatePassengerScreen(passengerScreenMode);
                } else if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
                    // The container slide animations run only for the first drop. When a drop
                    // already exists, it is replaced in place.
                    if (Data.autoData.getDropLatLng() == null) {
                        animateSlideDown((ViewGroup) dropContainer.getParent(), dropContainer, true, false);
                        slideViewIntoPlace((ViewGroup) dropContainer.getParent(), pickupContainer, false, false);
                    }
                    Data.autoData.setDropLatLng(searchResult.getLatLng());
                    Data.autoData.setDropAddress(searchResult.getAddress());
                    Data.autoData.setDropPlaceId(searchResult.getPlaceId());
                    pickupContainer.setBackgroundResource(R.drawable.background_white_rounded_bordered);
                    pickupIcon.setVisibility(View.VISIBLE);
                    avatarImage.setVisibility(View.VISIBLE);
                    updateLikeButton();
                    saveLastDestination(searchResult);
                    passengerScreenMode = PassengerScreenMode.P_INITIAL;
                    destinationText.setTextColor(getResources().getColor(R.color.text_color));
                    destinationText2.setTextColor(getResources().getColor(R.color.text_color));
                    updatePassengerScreen(passengerScreenMode);
                    // After a drop is chosen outside place search, one of two things happens. The
                    // flow behind avatarImage2 opens for a pool ride that needs a destination, or
                    // when the region makes destination or fare mandatory and no bid, confirmation
                    // or map mode is active. Otherwise, outside bid and confirmation modes, a fare
                    // estimate is requested.
                    if (!isPlaceSearchActive) {
                        if ((bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal() && destinationRequiredCount > 0
                                && !loadHoverInfo()) || (!isBidMode && !confirmationMode && !isMapReady()
                                && (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory() == 1
                                || bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getFareMandatory() == 1))) {
                            dropHintText.setText("");
                            avatarImage2.performClick();
                        } else if (!isBidMode && !confirmationMode) {
                            requestRideEstimate(false, false, false, null);
                        }
                    }

                    GAUtils.trackEvent("Rides ", "Home ", "Destination Location Entered ");
                }
            } else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
                saveLastDestination(searchResult);
                addDropLocation(this, searchResult.getLatLng(),
                        findPlaceSearchFragment(PassengerScreenMode.P_ASSIGNING).getProgressWheel(), false, searchResult.getAddress());
            } else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                    || PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
                saveLastDestination(searchResult);
                // In a ride, the camera moves to the new drop before the drop update is sent.
                if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
                    fitCameraToRoute(searchResult.getLatLng(), null, 0);
                }
                addDropLocation(this, searchResult.getLatLng(),
                        findPlaceSearchFragment(PassengerScreenMode.P_REQUEST_FINAL).getProgressWheel(), true, searchResult.getAddress());
                if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
                    GAUtils.trackEvent("Rides ", "Ride In Progress ", "Destination Updated ");
                }
            }
            Log.i("onPlaceSearchPost", "=" + searchResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showErrorDialog(String message) {
        // Posted to the UI thread so background callers can show the alert. The title is empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogPopup.alertPopup(HomeActivity.this, "", message);
            }
        });
    }


    /**
     * Resets ride tracking: distance is "-1" (startRideAssigning uses "0"), the times are "0", the
     * start time is now in millis, and the last position is "0","0". The tracking manager is then
     * reset and cleared.
     */
    public void resetRideTrackingPrefs() {
        SharedPreferences.Editor editor = getSharedPreferences("myPref", 0).edit();
        editor.putString("total_distance", "-1");
        editor.putString("wait_time", "0");
        editor.putString("ride_time", "0");
        editor.putString("ride_start_time", "" + System.currentTimeMillis());
        editor.putString("last_latitude", "0");
        editor.putString("last_longitude", "0");
        editor.commit();
        MyApplication.getInstance().getRideTrackingManager().reset();
        MyApplication.getInstance().getRideTrackingManager().clear();
    }

    /**
     * The heart icon and its tag change only when the icon is visible and a drop exists. The
     * "liked" tag records that the drop matches a saved place.
     */
    public void updateLikeButton() {
        confirmIcon.setVisibility(getPickupDropLikeFlag());
        if (confirmIcon.getVisibility() == View.VISIBLE) {
            if (Data.autoData != null && Data.autoData.getDropLatLng() != null) {
                if (HomeUtil.getSavedPlaceFromLatLng(HomeActivity.this, Data.autoData.getDropLatLng(), false) != null) {
                    confirmIcon.setImageResource(R.drawable.ic_heart_filled);
                    confirmIcon.setTag("liked");
                } else {
                    confirmIcon.setImageResource(R.drawable.ic_heart);
                    confirmIcon.setTag("");
                }
            }
        }
    }

    @Override
    public void onRideAccepted(JSONObject jsonObject) {
        try {
            // Pushes for other sessions, or outside passenger mode, are ignored. The session id is
            // compared case-insensitively. A payload without session_id throws, and the exception
            // is caught here.
            if (HomeActivity.userMode == UserMode.PASSENGER
                    && jsonObject.getString("session_id").equalsIgnoreCase(Data.autoData.getSessionId())) {
                // Both timers stop before the accepted driver is handled, so no later timer run
                // acts on the assigning state.
                cancelDriverUpdateTimer();
                cancelRideDataTimer();
                handleAcceptedDriverInfo(jsonObject, ApiResponseFlags.RIDE_ACCEPTED.getOrdinal());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same values as resetRideTrackingPrefs.
     */
    public void clearRideTrackingState() {
        SharedPreferences.Editor editor = getSharedPreferences("myPref", 0).edit();
        editor.putString("total_distance", "-1");
        editor.putString("wait_time", "0");
        editor.putString("ride_time", "0");
        editor.putString("ride_start_time", "" + System.currentTimeMillis());
        editor.putString("last_latitude", "0");
        editor.putString("last_longitude", "0");
        editor.commit();
        MyApplication.getInstance().getRideTrackingManager().reset();
        MyApplication.getInstance().getRideTrackingManager().clear();
    }

    public MenuBar getMenuBar() {
        return menuBar;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    /**
     * Closes the ride cancellation screen through its static closer, if one is set. It runs on the
     * UI thread.
     */
    public void closeRideCancellation() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (RideCancellationActivity.activityCloser != null) {
                            RideCancellationActivity.activityCloser.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSelectedRideTypeId() {
        return bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getVehicleType();
    }

    /**
     * Only one no-drivers dialog is shown at a time: an open one is dismissed first.
     */
    void showNoDriversDialog(Activity activity, boolean noDriverSeen, final String text) {
        try {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }

            exitDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            exitDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            exitDialog.setContentView(R.layout.dialog_custom_one_button);

            RelativeLayout relative = (RelativeLayout) exitDialog.findViewById(R.id.rv);
            new ASSL(activity, relative, 1134, 720, true);

            exitDialog.getWindow().getAttributes().dimAmount = 0.6f;
            exitDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(true);

            TextView textHead = (TextView) exitDialog.findViewById(R.id.textHead);
            textHead.setTypeface(Fonts.getRegularFont(activity), Typeface.BOLD);
            textHead.setVisibility(View.GONE);

            TextView textMessage = (TextView) exitDialog.findViewById(R.id.textMessage);
            textMessage.setTypeface(Fonts.getRegularFont(activity));
            textMessage.setMovementMethod(LinkMovementMethod.getInstance());
            textMessage.setMaxHeight((int) (800 * ASSL.getYScale()));

            // The message is "no drivers nearby" when none were seen. Otherwise it is "all drivers
            // busy" for empty text, or the given text.
            if (noDriverSeen) {
                textMessage.setText(R.string.sorry_no_drivers_available_nearby);
            } else {
                if ("".equalsIgnoreCase(text)) {
                    textMessage.setText(R.string.sorry_all_drivers_busy);
                } else {
                    textMessage.setText(text);
                }
            }

            Button btnOk = (Button) exitDialog.findViewById(R.id.btnOk);
            btnOk.setTypeface(Fonts.getRegularFont(activity), Typeface.BOLD);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    exitDialog = null;
                }
            });

            // Tapping the dim background dismisses the dialog. The empty listener on rl1 below
            // takes clicks on the card itself, so they do not dismiss it.
            relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    exitDialog = null;
                }
            });

            (exitDialog.findViewById(R.id.rl1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The selected coupon is cleared whenever this dialog is shown.
            bottomPanel2.getRequestRideOptionsFragment().setSelectedCoupon(null);
            exitDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPanelDismissed() {
        // hasSelectedPlace is set unless the screen is in P_INITIAL or P_SEARCH with place search
        // active.
        if ((PassengerScreenMode.P_INITIAL != passengerScreenMode
                && PassengerScreenMode.P_SEARCH != passengerScreenMode)
                || !isPlaceSearchActive) {
            hasSelectedPlace = true;
        }
    }

    /**
     * Created on first use and reused after that.
     */
    public PaymentOptionDialog getPaymentOptionDialog() {
        if (paymentOptionDialog == null) {
            paymentOptionDialog = new PaymentOptionDialog(this, getPaymentOptionSelector(),
                    new PaymentOptionDialog.Callback() {
                        @Override
                        public void onPaymentModeUpdated() {
                            // After the payment mode changes, the card's last digits are
                            // confirmed. Pressing OK adds a tip of distanceOffset for the ended
                            // ride's engagement.
                            String info = getString(R.string.confirm_payment_via_card_ending_format,
                                    MyApplication.getInstance().getWalletCore().getCardLastDigits(HomeActivity.this, Data.autoData.getPaymentOption()));
                            DialogPopup.alertPopupWithListener(HomeActivity.this, info,
                                    v -> getDriverTipInteractor().addTip(distanceOffset, Data.autoData.getEndRideData().getEngagementId()));
                        }

                        @Override
                        public void onDialogDismissed() {
                        }
                    });
        }
        return paymentOptionDialog;
    }
}
