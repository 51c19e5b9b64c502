package product.clicklabs.jugnoo.home;
import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.hippo.HippoNotificationConfig;
import com.sabkuchfresh.feed.models.FeedCommonResponse;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.RideSummaryFragment;
import product.clicklabs.jugnoo.fragments.StarSubscriptionCheckoutFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.InAppCampaignDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;
import production.ping.customer.R;

/**
 * Activity behind the passenger home screen shown here: map, booking panels, tip options, rental
 * panels, push and campaign dialogs. Much of its state is read from the static Data.autoData and
 * Data.userData.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
        BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
        SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
        CoroutineScope {

    public static AppInterruptHandler appInterruptHandler;
    public static int emergencyModeState = -1;
    public DrawerLayout drawerLayout;

    public SlidingBottomPanelV4 slidingBottomPanel;
    public GoogleMap googleMap;
    public RelativeLayout rideInfoLayout;
    MenuBar menuBar;
    FABViewTest fabView;
    TouchableMapFragment mapFragment;
    RelativeLayout cancelLayout;
    private TextView cancelText3;
    private LinearLayout bottomInfoLayout;
    Timer timer, refreshTimer, driverLocationTimer;
    TimerTask mapAnimateTask;
    Dialog alertDialog;
    PushDialog pushDialog;
    Button removeButton, addTipEndRideButton, confirmButton;
    private Button retryButton;
    private ImageView favoriteIcon, confirmIcon;
    private RelativeLayout bookingContainer;
    RelativeLayout rideRequestLayout;
    RelativeLayout contentLayout;
    TextView bidTimerText, pickupTextView, distanceText, addressTextSecond, etaValueText;
    EditText searchEditText;
    private TextView headerView, hintText, passengerText, rentalPriceView, fareText3, etaTextView, discountText2;
    ImageView driverImage, markerIcon;
    ImageView pickupIcon, avatarImage2;
    LinearLayout bidsLayout, addressLayout;
    RelativeLayout pickupLayout, attributionLayout;
    RelativeLayout bottomSheetLayout;
    LinearLayout bottomPanelLayout;
    private ProgressWheel progressWheel;
    private Dialog progressDialog;
    Dialog dialog;
    RelativeLayout mapOverlayLayout;
    RideTypesAdapter rideTypesAdapter;
    private Runnable pendingRunnable;
    public Region selectedRegion;
    private TextWatcher searchTextWatcher;
    private LinearLayout bannerContainer;
    private RelativeLayout bottomBannerLayout;
    private LinearLayout addTipLayout;
    boolean isMapReady = false;
    boolean bidEnabled;
    String pickupAddress;
    private ImageView rateImage;
    public int currentRideState;
    private ArrayList<Marker> driverMarkers;
    private SelectorBitmapLoader bitmapLoader;
    private int activeVehicleCount;
    private Target campaignTarget;
    private String campaignMessage;
    private int campaignActionType;
    private boolean isCampaignCancelled;
    private HippoNotificationConfig hippoConfig;
    private boolean hasIntentLocation;
    private PrefixedEditText phoneEdit;
    private double distanceOffset;
    private float bottomPadding;
    private PaytmRechargeDialog paytmRechargeDialog;
    private DriverTipInteractor driverTipInteractor;
    private ConstraintLayout rentalLayout;
    private DeepLinkAction deepLinkAction;
    private TextView mTitleTV;

    private void updateScreenForMode(PassengerScreenMode passengerScreenMode) {
        // During a shared ride with tip status 0, the remove button and tip view are shown. The
        // driver null check comes before any driver field is read.
        if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE && Data.autoData != null && Data.autoData.getDriver() != null
                && Data.autoData.isSharedRide() && Data.autoData.getDriver().getTipStatus() == 0) {
            removeButton.setVisibility(View.VISIBLE);
            updateTipView();
        } else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END && Data.autoData != null
                && Data.autoData.isSharedRide() && Data.autoData.getEndRideDataValue() != null
                && Data.autoData.getEndRideDataValue().getTipStatus() == 0
                && Data.autoData.getEndRideDataValue().getTipAmount() <= 0
                && Data.autoData.getEndRideDataValue().getTipEnabled() == 1) {
            addTipEndRideButton.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);

            // Cash rides show the banner instead of the tip layout. Any other payment option shows
            // the tip layout.
            if (Data.autoData.getEndRideDataValue().getPaymentOption() == PaymentOption.CASH.getOrdinal() ) {
                bannerContainer.setVisibility(View.VISIBLE);
                addTipLayout.setVisibility(View.GONE);
            } else {
                addTipLayout.setVisibility(View.VISIBLE);
            }

            // Resets the three tip buttons to the unselected style every time this branch runs.
            distanceOffset = 0;
            etaTextView.setBackgroundResource(R.drawable.circle_white_grey_selector);
            cancelText3.setBackgroundResource(R.drawable.circle_white_grey_selector);
            hintText.setBackgroundResource(R.drawable.circle_white_grey_selector);

            etaTextView.setTextColor(ContextCompat.getColor(this, R.color.text_color));
            cancelText3.setTextColor(ContextCompat.getColor(this, R.color.text_color));
            hintText.setTextColor(ContextCompat.getColor(this, R.color.text_color));

            // Defaults apply when the pref is missing or has no comma, so a single value such as
            // "25" is ignored. "5,15" gives 5, 15, 30. A parse failure stops at that entry:
            // "15,abc,40" gives 15, 20, 30.
            double value1 = 10, value2 = 20, value3 = 30;
            try {
                String customerTipValues = Prefs.with(HomeActivity.this).getString("customer_tip_values", "10,20,30");
                if (customerTipValues.contains(",")) {
                    String[] customerTipValueArr = customerTipValues.split(",");
                    if (customerTipValueArr.length > 0) {
                        value1 = Double.parseDouble(customerTipValueArr[0]);
                    }
                    if (customerTipValueArr.length > 1) {
                        value2 = Double.parseDouble(customerTipValueArr[1]);
                    }
                    if (customerTipValueArr.length > 2) {
                        value3 = Double.parseDouble(customerTipValueArr[2]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            etaTextView.setText(Utils.formatCurrencyValue(Data.autoData.getEndRideDataValue().getCurrency(), value1));
            // The raw amount goes in the tag next to the formatted currency text, so the number
            // can be read back without parsing the display string.
            etaTextView.setTag(value1);

            cancelText3.setText(Utils.formatCurrencyValue(Data.autoData.getEndRideDataValue().getCurrency(), value2));
            cancelText3.setTag(value2);

            hintText.setText(Utils.formatCurrencyValue(Data.autoData.getEndRideDataValue().getCurrency(), value3));
            hintText.setTag(value3);
            phoneEdit.setPrefixTextColor(ContextCompat.getColor(this, R.color.theme_color));
            phoneEdit.setPrefix(Data.autoData.getEndRideDataValue().getCurrency());
        } else {
            driverTipInteractor = null;
            addTipEndRideButton.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
            addTipLayout.setVisibility(View.GONE);
        }
    }

    private void triggerEmergencyIfEnabled(String emergencyState) {
        // Emergency triggers only when the pref is exactly 1; the default 0 leaves it off.
        if (Prefs.with(this).getInt("sp_emergency_mode_enabled", 0) == 1) {
            triggerEmergency(emergencyState);
        }
    }

    private RideSummaryFragment getRideSummaryFragment() {
        // Looked up by class-name tag; null when the fragment is not added.
        return (RideSummaryFragment) getSupportFragmentManager().findFragmentByTag(RideSummaryFragment.class.getName());
    }

    private void closePushDialog(boolean isClear) {
        if (pushDialog != null) {
            pushDialog.dismiss(isClear);
            pushDialog = null;
        }
    }

    private void showPaytmRechargeDialog() {
        try {
            if (Data.userData.getPaytmRechargeInfo() != null) {
                // A dialog that is already showing gets its content refreshed, so a second dialog
                // is never stacked on top.
                if (paytmRechargeDialog == null || paytmRechargeDialog.getDialog() == null
                        || !paytmRechargeDialog.getDialog().isShowing()) {
                    paytmRechargeDialog = new PaytmRechargeDialog(HomeActivity.this,
                            Data.userData.getPaytmRechargeInfo().getTransferId(),
                            Data.userData.getPaytmRechargeInfo().getTransferAmount(),
                            Data.userData.getPaytmRechargeInfo().getTransferSenderName(),
                            Data.userData.getPaytmRechargeInfo().getTransferPhone(),
                            new PaytmRechargeDialog.Callback() {
                                @Override
                                public void onRecharge() {
                                    if (Data.userData != null) {
                                        Data.userData.setPaytmRechargeInfo(null);
                                        // Records the last balance check as ten minutes ago (10 *
                                        // 60 * 1000 = 600000 ms), then forces a wallet check.
                                        Prefs.with(HomeActivity.this).putLong("checkBalanceLastTime",
                                                System.currentTimeMillis() - (10 * 60 * 1000));
                                        checkWalletBalance(HomeActivity.this, true);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (Data.userData != null) {
                                        Data.userData.setPaytmRechargeInfo(null);
                                    }
                                }
                            });
                    paytmRechargeDialog.show();
                } else {
                    paytmRechargeDialog.updateContent(Data.userData.getPaytmRechargeInfo().getTransferId(),
                            Data.userData.getPaytmRechargeInfo().getTransferAmount(),
                            Data.userData.getPaytmRechargeInfo().getTransferSenderName(),
                            Data.userData.getPaytmRechargeInfo().getTransferPhone());
                }
            }
        } catch (Exception e) {
            // Covers a null Data.userData too; in that case nothing is shown.
            e.printStackTrace();
        }
    }

    private void dismissAlertDialog() {
        // Only dismisses; the field keeps its reference.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private SelectorBitmapLoader getSelectorBitmapLoader(int activeVehicleCount) {
        if (bitmapLoader == null) {
            bitmapLoader = new SelectorBitmapLoader(HomeActivity.this);
        }

        // The last requested vehicle type is stored under this name. The loader callback compares
        // it with the current region's type so it can drop images that finish after the selection
        // has changed.
        this.activeVehicleCount = activeVehicleCount;
        return bitmapLoader;
    }

    private void loadSelectorIcon() {
        try {
            // The default icon is set at once, so the avatar is never blank while the selector
            // images load.
            avatarImage2.setImageDrawable(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected()
                    .getDefaultIconDrawable(HomeActivity.this));

            getSelectorBitmapLoader(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getVehicleType())
                    .loadSelector(avatarImage2,
                    slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getImages().getNormalImage(),
                    slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getImages().getSelectedImage(),
                    new SelectorBitmapLoader.Callback() {
                        @Override
                        public void onLoaded(Drawable drawable) {
                            // the selected region may have changed while the images were loading
                            if (activeVehicleCount == slidingBottomPanel.getRequestRideOptionsFragment()
                                    .getRegionSelected().getVehicleType()) {
                                avatarImage2.setImageDrawable(drawable);
                            }
                        }
                    }, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissDialogsForMode(PassengerScreenMode passengerScreenMode) {
        try {
            // The alert dialog survives only the in-ride and initial modes. In any other mode it
            // is dismissed and the reference dropped.
            if ((PassengerScreenMode.P_IN_RIDE != passengerScreenMode && PassengerScreenMode.P_INITIAL != passengerScreenMode)) {
                dismissAlertDialog();
                alertDialog = null;
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showPushDialog() {
        // The old dialog is closed with isClear false before the new one is built, so at most one
        // push dialog is tracked.
        closePushDialog(false);
        PushDialog pushDialog = new PushDialog(HomeActivity.this, new PushDialog.Callback() {
            @Override
            public void onPushAction(int action, String pushMessage, int restaurantId) {
                // An empty message means the push is a deep link; the action index and restaurant
                // id are stored first. Any other message is opened as a URL.
                if ("".equalsIgnoreCase(pushMessage)) {
                    Data.deepLinkIndex = action;
                    Prefs.with(HomeActivity.this).putString("sp_restaurant_id_to_deep_link", "" + restaurantId);
                    DeepLinkAction.routeDeepLink(HomeActivity.this, getCurrentLatLng());
                } else {
                    Utils.openUrl(HomeActivity.this, pushMessage);
                }
            }
        });
        pushDialog.show();
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        // The local dialog shadows the field and is only assigned to it after it is shown.
        HomeActivity.this.pushDialog = pushDialog;
    }

    private void updateRentalPanel() {

        // Rental or outstation support swaps the normal booking panel for the rental layout and
        // locks the sliding panel.
        if (Data.autoData.getServiceType().getSupportedRideTypes() != null &&
                (Data.autoData.getServiceType().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())
                        || Data.autoData.getServiceType().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType()))) {
            rentalLayout.setVisibility(View.VISIBLE);
            bottomPanelLayout.setVisibility(View.GONE);
            pickupLayout.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(Data.autoData.getServiceType().getImage()))
                Picasso.with(this).load(Data.autoData.getServiceType().getImage()).into(rateImage);

            passengerText.setText(Utils.toSpanned(Utils.formatText(Data.autoData.getServiceType().getDescription())));

            slidingBottomPanel.getSlidingUpPanelLayout().setEnabled(false);

            // Clears the previous price, so no stale text remains when no region qualifies below.
            rentalPriceView.setText(null);

            ArrayList<Region> regions = Data.autoData.getFilteredRegions();

            // Rental takes priority when both types are supported. It needs a first region with
            // packages, while outstation only needs a fare structure. A first package with a null
            // fare shows 0.
            if (Data.autoData.getServiceType().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())) {
                if(Data.autoData != null && regions.size() > 0 && regions.get(0).getPackages() != null
                        && regions.get(0).getPackages().size() > 0) {
                    Region region = regions.get(0);
                    rentalPriceView.setText(R.string.package_starting_at);
                    rentalPriceView.append(" ");
                    rentalPriceView.append(createColoredText(Utils.formatCurrencyValue(region.getFareStructure().getCurrency(),
                            (region.getPackages() != null && !region.getPackages().isEmpty()
                                    && region.getPackages().get(0).getFare() != null) ? region
                                    .getPackages().get(0).getFare() : 0)));
                }
            } else if(Data.autoData.getServiceType().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType())) {
                if(Data.autoData != null && regions.size() > 0 && regions.get(0).getFareStructure() != null){
                    Region region = regions.get(0);

                    rentalPriceView.setText(R.string.package_starting_at);
                    rentalPriceView.append(" ");
                    rentalPriceView.append(createColoredText(Utils.formatCurrencyValue(region.getFareStructure().getCurrency(),
                            (region.getPackages() != null && !region.getPackages().isEmpty()
                                    && region.getPackages().get(0).getFare() != null) ? region.getPackages().get(0).getFare() : 0)));
                }

            }
            bottomBannerLayout.setVisibility(View.GONE);

        } else {
            // With bidding on, the bottom sheet replaces the pickup layout.
            if (bidEnabled) {
                bottomSheetLayout.setVisibility(View.VISIBLE);
                pickupLayout.setVisibility(View.GONE);
                addressLayout.setBackground(getResources().getDrawable(R.color.white));
            } else {
                bottomSheetLayout.setVisibility(View.GONE);
                pickupLayout.setVisibility(View.VISIBLE);
                addressLayout.setBackground(getResources().getDrawable(R.color.menu_item_selector_color_F7));
            }

            bottomBannerLayout.setVisibility(View.VISIBLE);
            rentalLayout.setVisibility(View.GONE);
            bottomPanelLayout.setVisibility(View.VISIBLE);
            slidingBottomPanel.getSlidingUpPanelLayout().setEnabled(true);

            // Ride types refresh 200 ms later, after the visibility changes above.
            this.rentalLayout.postDelayed(() -> updateRideTypes(false), 200);
        }

        // Posted so the measured heights are valid after layout. When the banner is gone, the
        // rental layout height becomes the map padding.
        bottomBannerLayout.post(new Runnable() {
            @Override
            public void run() {
                int padding = bottomBannerLayout.getMeasuredHeight();
                if(bottomBannerLayout.getVisibility() == View.GONE) {
                    padding = rentalLayout.getMeasuredHeight();
                }

                setMapPadding(padding, true);
            }
        });


    }

    private void refreshRideState2() {
        try {
            // Tracking errors, such as a missing driver, are swallowed.
            MyApplication.getInstance().getEventTracker().trackDriver(Data.autoData.getDriver().getDriverId());
        } catch (Exception ignored) {
        }
    }

    private void dismissSecondaryDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private StarSubscriptionCheckoutFragment getStarSubscriptionCheckoutFragment() {
        return (StarSubscriptionCheckoutFragment) getSupportFragmentManager().findFragmentByTag(StarSubscriptionCheckoutFragment.class.getName());
    }

    private void showRentalStationsDialog(){

        dialog = new Dialog(this);
        dialog.setTitle(R.string.drop_stations);
        dialog.setContentView(R.layout.layout_rental_destination);

        RecyclerView mRecyclerView = dialog.findViewById(R.id.recycler_view_rental_station);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));

        List<Region> regions = Data.autoData.getFilteredRegions();
        List<Region.Stations> stations = new ArrayList<>();

        // If several bike-rental regions exist, the last one's stations are used.
        for(int i = 0; i < regions.size(); i++){
            if(regions.get(i).getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()){
                stations = regions.get(i).getStations();
            }
        }
        // With no stations, only a toast appears and the dialog is never shown, although the field
        // still holds it.
        if(stations.size() <= 0){

            Utils.showToast(this, getString(R.string.no_nearby_drop_off_stations));

        }else {

            RentalStationAdapter rentalStationAdapter = new RentalStationAdapter(HomeActivity.this, stations);
            mRecyclerView.setAdapter(rentalStationAdapter);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);

            Window window1 = dialog.getWindow();
            window1.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();
        }
    }

    private void sendLockStatusUpdate(final GpsLockStatus lockStatus) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("lock_status", String.valueOf(lockStatus.getOrdinal()));
        params.put("engagement_id", Data.autoData.getPromoText());

        // The info layout shows while the request runs and is hidden on both success and failure.
        bottomInfoLayout.setVisibility(View.VISIBLE);

        Log.v("Home Screen", String.valueOf(params));

        ApiCommon<FeedCommonResponse> apiCommon = new ApiCommon<>(HomeActivity.this);
        apiCommon.showLoader(false);
        apiCommon.putDefaultParams(true);
        apiCommon.execute(params, ApiName.RENTALS_UPDATE_LOCK_STATUS,
                new APICommonCallback<FeedCommonResponse>() {
                    @Override
                    public boolean onFailure(FeedCommonResponse feedCommonResponse, String message, int flag) {
                        Log.i("HomeActivityRental", " Flag Update Lock Status Error " + String.valueOf(flag));
                        bottomInfoLayout.setVisibility(View.GONE);

                        return false;
                    }

                    @Override
                    public void onSuccess(FeedCommonResponse feedCommonResponse, String message, int flag) {
                        bottomInfoLayout.setVisibility(View.GONE);
                        Log.i("HomeActivityRental", " Flag Update Lock Status Success " + String.valueOf(flag));
                        updateGpsLockStatus(lockStatus);
                        // The lock status is fetched again 2 s after a successful update, but only
                        // if a driver is still assigned by then.
                        bookingContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Data.autoData.getDriver() != null) {
                                    fetchGpsLockStatus(Data.autoData.getDriver().getRideId());
                                }
                            }
                        }, 2000);
                    }
                });
    }

    private void showSaveLocationDialog(boolean savePickup) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Remove the fragment if it exists
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        // Any earlier dialog tagged "dialog" is removed in the same transaction, so only one stays
        // attached.
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // For pickup, the search location and a nearby search name are used. Otherwise the current
        // location and the message text are used.
        final LatLng latLng = savePickup ? Data.autoData.getSearchLatLng() : Data.autoData.getCurrentLatLng();
        final String name = savePickup ? Data.autoData.getSearchNameNear(latLng) : Data.autoData.getMessageText();

        DialogFragment dialogFragment = SaveLocationDialog.newInstance(latLng.latitude, latLng.longitude,
                name, savePickup, bottomPadding - 10f);
        dialogFragment.show(ft, "dialog");
    }

    private void enableMyLocation() {

        // Without a map, nothing happens. Without fine location permission, the my-location layer
        // stays off.
        if (googleMap == null) {

        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    private Target getCampaignBitmapTarget(int type , String message) {
        campaignMessage = message;
        campaignActionType = type;

        // The target is built once and reused. Message and type are written to fields on every
        // call, so the shared target always shows the latest campaign. Picasso holds targets only
        // weakly, so this field keeps the target alive until the load ends.
        if (campaignTarget == null) {
            campaignTarget = new Target() {

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // A failed image load still restores the main layout, but no campaign dialog
                    // appears.
                    showMainLayout();
                }

                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom arg1) {
                    try {
                        showMainLayout();
                        // A campaign cancelled before its image arrives is never shown.
                        if (!isCampaignCancelled) {

                            // Complete-action campaigns clear the invalid ride state before the
                            // dialog opens.
                            if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == campaignActionType) {
                                clearInvalidRideState();
                            }

                            new InAppCampaignDialog(HomeActivity.this, new InAppCampaignDialog.Callback() {
                                @Override
                                public void onClose() {

                                }
                            }).show(campaignMessage, bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        return campaignTarget;
    }

    private void refreshMapAndPanels() {
        try {
            // All three timers are cancelled in one try, so an exception in one skips the ones
            // after it.
            cancelDriverUpdateTimer();
            cancelDriverLocationTimer();
            cancelMapAnimateTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLikeIcon(LatLng latLng, boolean pickup) {
        // A saved place near the location shows the filled heart and the "liked" tag. Otherwise
        // the tag is an empty string.
        SearchResult savedLoc = HomeUtil.getNearbySavedPlace(this, latLng, false);

        ImageView favIcon = pickup ? favoriteIcon : confirmIcon;

        if (savedLoc != null) {
            favIcon.setImageResource(R.drawable.ic_heart_filled);
            favIcon.setTag("liked");
        } else {
            favIcon.setImageResource(R.drawable.ic_heart);
            favIcon.setTag("");
        }
    }

    private void applySearchResultAsPickup(SearchResult searchResult){
        try {

            // A result with a null or empty address is ignored entirely, even if it has a name.
            if (searchResult == null || TextUtils.isEmpty(searchResult.getAddress())) {
                return;
            }

            pickupTextView.setText(searchResult.getName());
            addressTextSecond.setText(searchResult.getName());
            distanceText.setText(searchResult.getName());
            // Zooms to level 16 over 400 ms.
            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(searchResult.getLatLng(), 16f), 400, null);
            isMapReady = true;

            updateLikeIcon(searchResult.getLatLng(), true);
            Data.autoData.setSearchResult(searchResult);
            Log.e("pickuplogging", "setSearchResultToPickupCase" + Data.autoData.getSearchLatLng());
            try {
                Log.d("searchResult.getThirdPartyAttributions()", "=" + searchResult.getThirdPartyAttributions());
                if (TextUtils.isEmpty(searchResult.getThirdPartyAttributions())) {
                    attributionLayout.setVisibility(View.GONE);
                } else {
                    attributionLayout.setVisibility(View.VISIBLE);
                    etaValueText.setText(Html.fromHtml(searchResult.getThirdPartyAttributions().toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateCustomerMarker();
            // Free roam defaults to allowed (1). When it is off, or bidding is on, the new pickup
            // is handled at once instead of waiting for map movement.
            int customerPickupFreeRoamAllowed = Prefs.with(HomeActivity.this)
                    .getInt("customer_pickup_free_roam_allowed", 1);
            if (customerPickupFreeRoamAllowed == 0 || bidEnabled) {
                Log.e("findADriverAndGeocode", "setSearchResultToPickupCase");
                handleLocationChanged(Data.autoData.getSearchLatLng(), true, true, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SpannableStringBuilder createColoredText(String text){
        final SpannableStringBuilder sb = new SpannableStringBuilder(text);
        final ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_color));
        sb.setSpan(fcs, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }
}
