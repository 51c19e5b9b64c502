package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.sabkuchfresh.home.CallbackPaymentOptionSelector;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import io.branch.referral.Branch;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.AddPlaceActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.LatLngCoordinates;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.RidePath;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.CouponType;
import product.clicklabs.jugnoo.room.apis.DBCoroutine;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.room.model.SearchLocation;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.FacebookLoginHelper;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;
import production.ping.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback,
        View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
        RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler, CoroutineScope {

    /**
     * These are static, so they are shared across all instances. The screen mode decides camera
     * timing and schedule ride visibility.
     */
    public static Location lastKnownLocation;
    public static PassengerScreenMode passengerScreenMode;

    public boolean isPlaceSearchActive;
    public boolean scheduleRideEnabled;
    public boolean showScheduleRideTutorial;

    public DrawerLayout drawerLayout;
    public MapStateListener mapStateListener;
    public GoogleMap googleMap;

    private Runnable pendingRunnable;
    Runnable pendingRunnable2;
    private Runnable pendingRunnable3;

    Marker pickupMarker;
    Polyline routePolyline;
    PolylineOptions polylineOptions;

    ArrayList<PolylineOptions> routePolylines = new ArrayList<>();
    private LatLng lastRidePathLatLng;

    ImageView markerIcon;

    public SlidingBottomPanelV4 bottomPanel2;

    RelativeLayout searchLayout;
    RelativeLayout pickupLayout;
    LinearLayout bidsLayout;
    TopBar topBar;

    ImageView paymentOptionIcon;

    boolean isCameraMovingFromUser;
    boolean forceGeocode;
    boolean autoZoomEnabled;
    boolean isDestinationEnabled;

    StringBuilder sharingTextBuilder;

    RelativeLayout pickupContainer;
    RelativeLayout dropContainer;

    RideTypesAdapter rideTypesAdapter;

    TextView destinationText;
    TextView dropLocationText;
    ScrollView scrollView;
    TimerTask refreshTask;

    private ApiFindADriver findDriverApi;
    private PartnerWithJugnooDialog partnerDialog;
    Dialog confirmDialog;

    private int destinationRequiredCount;
    private int retryCount;

    private CallbackPaymentOptionSelector paymentOptionSelector;

    private RateAppDialog rateAppDialog;

    private BidsPlacedAdapter bidsAdapter;
    /**
     * A negative countdown means the bid timer is not running yet.
     */
    private int bidTimerInterval, bidTimerCountdown;
    private Runnable bidTimerRunnable;
    private boolean bannerShowing;
    private CardView bidTimerCard;
    private TextView bidTimerText, findingDriverText, sharingRideText;
    private TextView tipOptionText1, tipOptionText2, tipOptionText3;
    private PrefixedEditText customTipEdit;
    private double selectedTipAmount;

    private PaymentOptionDialog paymentOptionDialog;

    TextView paymentOptionText;
    private int activeVehicleCount;

    private SearchLocationDB searchLocationDb;
    private ProgressWheel progressWheel;
    private Button btnCancelRide;

    private SelectorBitmapLoader bitmapLoader;

    private TextWatcher customTipWatcher;

    private Runnable blackoutRemoveTask;

    public static void logout(final Activity activity) {

        try {
            // Preferences are cleared with commit, so they are written before the session data and
            // image cache are cleared.
            SharedPreferences pref = activity.getSharedPreferences("myPref", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.commit();
            Data.clearDataOnLogout(activity);
            PicassoTools.clearCache(Picasso.with(activity));
            // The dialog is built on the UI thread, so logout may be called from a background
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FacebookLoginHelper.logout();

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getResources().getString(R.string.your_login_session_expired))
                            .setTitle(activity.getResources().getString(R.string.alert));
                    // The dialog cannot be dismissed without OK, which always leads to the splash
                    // screen and closes this activity.
                    builder.setCancelable(false);
                    builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                                Intent intent = new Intent(activity, SplashNewActivity.class);
                                // "no_anim" is passed as the string "yes".
                                intent.putExtra("no_anim", "yes");
                                activity.startActivity(intent);
                                activity.finish();
                                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            } catch (Exception e) {
                                Log.w("excption logout", e.toString());
                            }

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            Branch.X(activity).q0();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void resetTipSelection(boolean clear) {

        tipOptionText1.setTextColor(ContextCompat.getColor(this, R.color.text_color));
        tipOptionText2.setTextColor(ContextCompat.getColor(this, R.color.text_color));
        tipOptionText3.setTextColor(ContextCompat.getColor(this, R.color.text_color));

        tipOptionText1.setBackgroundResource(R.drawable.circle_white_grey_selector);
        tipOptionText2.setBackgroundResource(R.drawable.circle_white_grey_selector);
        tipOptionText3.setBackgroundResource(R.drawable.circle_white_grey_selector);

        // At most one preset is highlighted, and the first match wins. A custom amount that equals
        // no preset tag leaves all three neutral.
        if (selectedTipAmount == (Double) tipOptionText1.getTag()) {
            tipOptionText1.setBackgroundResource(R.drawable.circle_theme);
            tipOptionText1.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else if  (selectedTipAmount == (Double) tipOptionText2.getTag()) {
            tipOptionText2.setBackgroundResource(R.drawable.circle_theme);
            tipOptionText2.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else if (selectedTipAmount == (Double) tipOptionText3.getTag()) {
            tipOptionText3.setBackgroundResource(R.drawable.circle_theme);
            tipOptionText3.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        if (clear) {
            customTipEdit.clearFocus();
            // The watcher is detached while the field is emptied, so clearing it is not handled as
            // the user typing a new tip. It is reattached right after.
            customTipEdit.removeTextChangedListener(customTipWatcher);
            customTipEdit.setText("");
            customTipEdit.addTextChangedListener(customTipWatcher);

            Utils.hideSoftKeyboard(this, customTipEdit);
        }
    }

    private PlaceSearchListFragment findPlaceSearchFragment(PassengerScreenMode passengerScreenMode) {
        // The tag joins the fragment class name with the screen mode, giving one search fragment
        // per mode. The result is null when none was added for that mode.
        String fragmentTag = PlaceSearchListFragment.class.getSimpleName() + passengerScreenMode;
        PlaceSearchListFragment placeSearchListFragment = (PlaceSearchListFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);

        return placeSearchListFragment;
    }

    private void showCenteredToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
        // If the toast has no standard message view, the default gravity is kept.
        if (message != null) {
            message.setGravity(Gravity.CENTER);
        }
        toast.show();
    }

    private int getCameraAnimationDuration() {
        if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                || PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
            // Request, driver arrived and in-ride modes use a 1000 ms animation. Every other mode
            // uses 400 ms.
            return 1000;
        } else {
            return 400;
        }
    }

    private void moveCameraToCurrentLocation() {
        if (isPoolRideInitial() || isPassengerReadyForRide()) {
            animateCameraToBounds();
        } else {
            // Once a driver with a position is assigned outside P_INITIAL, the camera fits the
            // route from that driver instead of the user's location.
            if (passengerScreenMode != PassengerScreenMode.P_INITIAL &&
                    Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null
                    && Data.autoData.getAssignedDriverInfo().latLng != null) {
                fitCameraToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);
            } else {
                if (lastKnownLocation != null) {
                    try {
                        // These flags are set before the camera starts moving, so they are already
                        // in place when the move callbacks run.
                        forceGeocode = true;
                        updateInitialImageHeight();
                        mapStateListener.touchMapExplicitly();
                        isCameraMovingFromUser = true;
                        LatLng latLng = getCurrentLatLng2();
                        // Zoom 16 centres on the current position, using the duration chosen for
                        // the current screen mode.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 16);
                        googleMap.animateCamera(cameraUpdate, getCameraAnimationDuration(), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(this, getString(R.string.waiting_for_location));
                    // Without a location fix, pendingRunnable2 is retried after one second.
                    getHandler().postDelayed(pendingRunnable2, 1000L);
                }
            }
        }
    }

    private void slideViewIntoPlace(final ViewGroup parent, final View view, final boolean bringToTop, final boolean chainAnim) {
        // The lift is 20 scaled units, for example 30 pixels when yScale is 1.5. Because fillAfter
        // is false, the view snaps back when the animation ends unless its margin is changed.
        TranslateAnimation animSlideUp = new TranslateAnimation(0, 0, 0, (int) (-20f * ASSL.yScale() * 1.0f));
        animSlideUp.setDuration(200);
        animSlideUp.setFillAfter(false);
        view.clearAnimation();
        animSlideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (bringToTop) {
                    // This brings the parent's first child to the front, which is not necessarily
                    // the animated view.
                    parent.bringChildToFront(parent.getChildAt(0));
                }
                view.clearAnimation();
                // The final position is written into the layout params, since the animation itself
                // leaves no lasting offset.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = (int) (0 * ASSL.yScale());
                view.setLayoutParams(params);

                // With chaining on, the same view then slides down and settles at a 20 unit top
                // margin.
                if (chainAnim) {
                    slideViewDown(view, bringToTop);
                }
            }
        });
        view.startAnimation(animSlideUp);
    }

    private void slideViewDown(final View v, final boolean isSelected) {
        TranslateAnimation animSlideDown = new TranslateAnimation(0, 0, 0, (int) (20f * ASSL.yScale() * 1.0f));
        animSlideDown.setDuration(200);
        animSlideDown.setFillAfter(false);
        v.clearAnimation();
        animSlideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isSelected) v.setBackgroundResource(R.drawable.background_white_rounded_bordered);
                else v.setBackgroundResource(R.drawable.bg_menu_item_selector_color_rb);
                v.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // The resting margin is 20 scaled units. The background shows whether this item is
                // the selected one.
                params.topMargin = (int) (20f * ASSL.yScale());
                v.setLayoutParams(params);
            }
        });
        v.startAnimation(animSlideDown);
    }

    private void slideViewUp(final View v, final boolean isSelected) {
        TranslateAnimation animSlideDown = new TranslateAnimation(0, 0, 0, (int) (-20f * ASSL.yScale() * 1.0f));
        animSlideDown.setDuration(200);
        animSlideDown.setFillAfter(false);

        v.clearAnimation();
        animSlideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isSelected) v.setBackgroundResource(R.drawable.background_white_rounded_bordered);
                else v.setBackgroundResource(R.drawable.bg_menu_item_selector_color_rb);
                v.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // The resting margin here is 80 scaled units, for example 120 pixels when yScale
                // is 1.5.
                params.topMargin = (int) (80f * ASSL.yScale());
                v.setLayoutParams(params);
            }
        });
        v.startAnimation(animSlideDown);
    }

    private void updatePaymentOptionView() {
        try {
            paymentOptionIcon.setImageResource(MyApplication.getInstance().getPaymentHelper()
                    .getPaymentIcon(Data.autoData.getAssignedDriverInfo().getPreferredPaymentMode()));
            paymentOptionText.setTextColor(MyApplication.getInstance().getPaymentHelper()
                    .getPaymentTextColor(Data.autoData.getAssignedDriverInfo().getPreferredPaymentMode()));
            // A corporate ride overrides the icon and text chosen from the payment mode.
            if (Data.autoData.getAssignedDriverInfo().getIsCorporateRide() == 1) {
                paymentOptionText.setText(getString(R.string.corporate));
                paymentOptionIcon.setImageResource(R.drawable.ic_corporate);
            } else {
                if (PaymentOption.CASH.getOrdinal() == Data.autoData.getAssignedDriverInfo().getPreferredPaymentMode()) {
                    paymentOptionText.setText(getString(R.string.cash));
                } else {
                    paymentOptionText.setText(MyApplication.getInstance().getPaymentHelper()
                            .getPaymentName(Data.autoData.getAssignedDriverInfo().getPreferredPaymentMode()));
                }
            }
            // Cash is hidden only when "show_in_ride_payment_option" is set to something other
            // than 1. A missing value counts as 1, so the option stays visible.
            if(PaymentOption.CASH.getOrdinal() == Data.autoData.getAssignedDriverInfo().getPreferredPaymentMode()
                    && Prefs.with(this).getInt("show_in_ride_payment_option", 1) != 1) {
                paymentOptionIcon.setVisibility(View.GONE);
                paymentOptionText.setVisibility(View.GONE );
                findViewById(R.id.ivDivBeforePaymentOps).setVisibility(View.GONE);
            } else {
                paymentOptionIcon.setVisibility(View.VISIBLE);
                paymentOptionText.setVisibility(View.VISIBLE);
                findViewById(R.id.ivDivBeforePaymentOps).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    final void updateBidsAndTimer() {
        bidsAdapter.setList(Data.autoData.getReverseBids());
        findingDriverText.setText(bidsAdapter.getItemCount() == 0 ?
                R.string.finding_a_driver : R.string.tap_a_bid);
        bidsLayout.setVisibility(View.GONE);

        long interval = Prefs.with(this).getLong("reverse_bid_time_interval", 0L);

        // An interval of zero or less, including when the preference is missing, stops the timer
        // and hides all of its views.
        if (interval <= 0) {
            getHandler().removeCallbacks(bidTimerRunnable);
            findViewById(R.id.vBidTimer).setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
            bidTimerText.setVisibility(View.GONE);

        } else {
            findViewById(R.id.vBidTimer).setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.VISIBLE);
            bidTimerText.setVisibility(View.VISIBLE);

            // A negative countdown means the timer is not running yet
            if (bidTimerCountdown < 0) {
                bidTimerInterval = bidTimerCountdown = (int) interval;
                // Any pending tick is removed before posting, so only one timer chain runs at a
                // time.
                getHandler().removeCallbacks(bidTimerRunnable);
                getHandler().post(bidTimerRunnable);
            } else {
                // A countdown is already running, so only the interval is refreshed. Restarting
                // here would reset the timer on every bid update.
                bidTimerInterval = (int) interval;
            }

        }
    }

    private void saveSearchLocation(int type) {
        // Type 0 means pickup and any other value means drop. Nothing is stored when the point
        // already matches a saved place.
        if (HomeUtil.findSavedPlace(this, type == 0 ?
                Data.autoData.getPickupLatLng() : Data.autoData.getDropLatLng(), true) == null) {
            SearchLocation searchLocation;
            if (type == 0) {
                // A pickup with an empty address is not stored.
                if (TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()))) {
                    return;
                } else {
                    searchLocation = new SearchLocation(Data.autoData.getPickupLatLng().latitude,
                            Data.autoData.getPickupLatLng().longitude,
                            "", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()), "0",
                            System.currentTimeMillis(), type);
                }
            } else {
                searchLocation = new SearchLocation(Data.autoData.getDropLatLng().latitude,
                        Data.autoData.getDropLatLng().longitude,
                        "", Data.autoData.getDropAddress(), "" + Data.autoData.getDropAddressId(),
                        System.currentTimeMillis(), type);
            }

            // The read-back after the insert only logs the stored list.
            DBCoroutine.Companion.insertSearchLocation(searchLocationDb, searchLocation);
            DBCoroutine.Companion.getSearchLocations(searchLocationDb, new DBCoroutine.SearchLocationCallback() {
                @Override
                public void onResult(List<SearchLocation> list) {
                    Log.e("search Location:- ", list.toString());
                }
            });
        }
    }

    private void redrawInRidePath() {
        if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
            if (polylineOptions != null) {
                // The previous line is removed before the new one is added, so one in-ride route
                // line is drawn at a time. Nothing is drawn outside P_IN_RIDE.
                if (routePolyline != null) {
                    routePolyline.remove();
                }
                routePolyline = googleMap.addPolyline(polylineOptions);
            }
            drawPolylines();
        }
    }

    private void setSharingRideText(String message, ArrayList<String> names) {
        // An empty message falls back to the default prefix. For example, three names give the
        // first name followed by " and 2 others.", and two names give " and 1 other.".
        String prefix = message.equalsIgnoreCase("")
                ? getResources().getString(R.string.sharing_your_ride_with) : message;
        sharingTextBuilder = new StringBuilder();
        sharingTextBuilder.append(prefix);
        if (names != null) {
            if (names.size() > 0) {
                sharingTextBuilder.append(names.get(0));
            }
            if (names.size() > 1) {
                if (names.size() == 2) {
                    sharingTextBuilder.append(" and " + (names.size() - 1) + " other.");
                } else {
                    sharingTextBuilder.append(" and " + (names.size() - 1) + " others.");
                }
            }
        }
        // The text is set on the UI thread, so this method may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharingRideText.setText(sharingTextBuilder);
            }
        });
    }

    private void validateSelectedCoupon() {
        PromoCoupon promoCoupon = getSlidingBottomPanel().getRideOptions().getSelectedCoupon();
        // A drop based coupon only holds while the drop is within its radius of one of its drop points
        if (promoCoupon != null && promoCoupon.getCouponType() == CouponType.DROP_BASED.getType()
                && promoCoupon.getDropRadius() > 0.0) {
            boolean dropInRange = false;
            for (LatLngCoordinates coordinates : promoCoupon.getDropLocations()) {
                if (MapUtils.distance(coordinates.getLatLng(), Data.autoData.getDropLatLng()) <= promoCoupon.getDropRadius()) {
                    dropInRange = true;
                    break;
                }
            }
            if (!dropInRange) {
                promoCoupon = null;
            }
        }
        // The coupon, whether kept or cleared above, must still appear by id in the current promo
        // list. Otherwise the default coupon for the selected ride type replaces it.
        boolean couponAvailable = false;
        if (promoCoupon != null) {
            for (PromoCoupon coupon : Data.autoData.getPromoCoupons()) {
                if (coupon.getId() == promoCoupon.getId()) {
                    couponAvailable = true;
                }
            }
        }
        if (!couponAvailable) {
            getSlidingBottomPanel().getRideOptions().setSelectedCoupon(
                    Data.userData.getDefaultCoupon(getRideTypeCode(), getSelectedRideTypeId(), this));
        }
    }

    private ArrayList<PolylineOptions> getRidePathPolylines() {
        if (routePolylines == null) {
            routePolylines = new ArrayList<>();
        }
        // The list is built only while it is empty, so later calls return the cached options. Each
        // ride path becomes one red two-point segment, and lastRidePathLatLng ends as the last
        // path's destination.
        if (routePolylines.size() == 0) {
            try {
                for (RidePath ridePath : MyApplication.getInstance().getDatabase().getRidePaths()) {
                    PolylineOptions options = new PolylineOptions();
                    options.width(ASSL.xScale() * 7.0f);
                    options.color(Color.RED);
                    options.geodesic(false);
                    options.add(new LatLng(ridePath.sourceLatitude, ridePath.sourceLongitude),
                            new LatLng(ridePath.destinationLatitude, ridePath.destinationLongitude));
                    routePolylines.add(options);
                    lastRidePathLatLng = ridePath.getDestinationLatLng();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return routePolylines;
    }

    private void openAddPlace(SearchResult searchResult) {
        Intent intent = new Intent(this, AddPlaceActivity.class);
        intent.putExtra("address", new Gson().toJson(searchResult, SearchResult.class));
        intent.putExtra("direct_confirm", true);
        // The "request_code" extra is always 400, while the activity result arrives under the
        // search result's own request code.
        intent.putExtra("request_code", 400);
        startActivityForResult(intent, searchResult.getRequestCode());
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    private void showDestinationRequired() {
        Log.i("action", "assiging driver");
        // An expanded panel is collapsed first, so the red destination prompt can be seen.
        if (bottomPanel2.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        destinationText.setText(getResources().getString(R.string.destination_required));
        destinationText.setTextColor(getResources().getColor(R.color.red));
        dropLocationText.setText(getResources().getString(R.string.destination_required));
        dropLocationText.setTextColor(getResources().getColor(R.color.red));
        ViewGroup parent = ((ViewGroup) dropContainer.getParent());
        // The containers are only re-animated when pickup sits at index 1 of the shared parent and
        // no drop is set yet.
        if (parent.indexOfChild(pickupContainer) == 1) {
            if (Data.autoData.getDropLatLng() == null) {
                animateSlideDown(parent, dropContainer, true, true);
                slideViewIntoPlace(parent, pickupContainer, false, true);
            }
        }
        if (Data.autoData.getDropLatLng() == null) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            destinationText.startAnimation(shake);
            dropLocationText.startAnimation(shake);
            // The count only grows when the prompt is shown while no drop is set.
            destinationRequiredCount++;
        }
    }

    /**
     * The dialog is created lazily and reused afterwards.
     */
    private RateAppDialog getRateAppDialog() {
        if (rateAppDialog == null) {
            rateAppDialog = new RateAppDialog(this);
        }
        return rateAppDialog;
    }

    private void updateScheduleRideVisibility() {
        // Schedule ride is shown only in P_INITIAL, when enabled, and while place search is not
        // active.
        if (PassengerScreenMode.P_INITIAL == passengerScreenMode && scheduleRideEnabled && !isPlaceSearchActive) {
            topBar.scheduleRideView.setVisibility(View.VISIBLE);
        } else {
            topBar.scheduleRideView.setVisibility(View.GONE);
        }
    }

    private void showRentalsLockDialog(Activity activity) {
        try {
            confirmDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            WindowManager.LayoutParams wmlp = confirmDialog.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.Animations_LoadingDialogFade;
            confirmDialog.setContentView(R.layout.dialog_rentals_lock);
            RelativeLayout relative = (RelativeLayout) confirmDialog.findViewById(R.id.relative);
            confirmDialog.getWindow().getAttributes().dimAmount = 0.6f;
            confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            confirmDialog.setCancelable(true);
            confirmDialog.setCanceledOnTouchOutside(true);

            // The close icon, the OK button and a tap on the root layout all dismiss the dialog,
            // as does touching outside it.
            Button button = (Button) confirmDialog.findViewById(R.id.bOk);
            ((ImageView) confirmDialog.findViewById(R.id.ivClose))
                    .setOnClickListener((v) -> {
                        confirmDialog.dismiss();
                    });
            button.setOnClickListener((v) -> {
                confirmDialog.dismiss();
            });
            relative.setOnClickListener((v)->{
                confirmDialog.dismiss();
            });

            confirmDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void updateTutorialVisibility(PassengerScreenMode screenMode) {
        if (PassengerScreenMode.P_INITIAL == screenMode && scheduleRideEnabled && !isPlaceSearchActive) {
            topBar.scheduleRideView.setVisibility(View.VISIBLE);

            // The tutorial is shown once. The flag and the saved preference are cleared before
            // display, and pendingRunnable runs after five seconds.
            if (showScheduleRideTutorial) {
                showScheduleRideTutorial = false;

                Prefs.with(this).save("show_tut_schedule_ride", false);
                topBar.scheduleRideTutorialView.setVisibility(View.VISIBLE);
                getHandler().postDelayed(pendingRunnable, 5000);
            } else {
                topBar.scheduleRideTutorialView.setVisibility(View.GONE);
            }
        } else {
            topBar.scheduleRideTutorialView.setVisibility(View.GONE);
            topBar.scheduleRideView.setVisibility(View.GONE);
        }
    }

}
