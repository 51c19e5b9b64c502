package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sabkuchfresh.home.TransactionUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.AccountActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignAvailRequest;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.permission.PermissionCommon;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import production.ping.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, CoroutineScope {

	public static Location lastKnownLocation;
	public static PassengerScreenMode passengerScreenMode;
	public static boolean isTracking;
	TextView pickupTextView;
	public RelativeLayout mapContainer;
	TextView destinationText;
	Button confirmButton;
	TextView capacityView;
	ImageView pickupIcon;
	private Dialog dialog;
	private TextView headerText;
	Button bookButton;
	private RecyclerView optionsRecycler;
	TextView convenienceChargeText;
	private ImageView markerImage;
	RelativeLayout bottomPanelLayout2;
	RelativeLayout campaignLayout;
	private SelectorBitmapLoader selectorBitmapLoader;
	public boolean confirmationMode;
	TextView destinationTextSecond;
	private int selectedPosition;
	TextView titleText;
	private TextView bidText;
	public boolean isBidMode;
	TextView addressTextSecond;
	private ApiCampaignAvailRequest apiCampaignAvailRequest;
	TextView subtitleText;
	Button actionButton;
	public boolean isPlaceSearchActive;
	ImageView avatarImage;
	Button requestRideButton;
	RecyclerView rideTypesRecycler;
	private RelativeLayout etaLayout;
	LinearLayout bidValueLayout;
	RideTypesAdapter rideTypesAdapter;
	public SlidingBottomPanelV4 bottomPanel2;
	EditText inputEditText;
	RelativeLayout overlayLayout;
	public boolean isLoading;
	private CardView cardView;
	LinearLayout detailsLayout;
	private VehiclesTabAdapter vehiclesTabAdapter;
	private PokestopHelper pokestopHelper;
	private ImageView closeImage;
	private Button dismissButton;
	private ProgressWheel progressWheel;
	TextView infoText;
	private LinearLayout actionContainer;
	private PaymentOptionDialog paymentOptionDialog;
	ImageView iconImage;
	private TextView discountText2;
	RelativeLayout pickupLayout;
	public RelativeLayout assigningDropLocationLayout;
	ImageView arrowImage;
	private RelativeLayout rootLayout;
	public DrawerLayout drawerLayout;
	MenuBar menuBar;
	LinearLayout favoritesContainer;
	TopBar topBar;
	TimerTask refreshTask;
	FABViewTest fabViewTest;
	boolean hasSelectedPlace;
	TextView fareText4;
	private Button placeOrderButton;
	TimerTask driverUpdateTask;
	boolean pendingRefresh;
	private TextView waitTimeText;
	public GoogleMap googleMap;
	LinearLayout containerLayout;
	private TextView tvBidForRide;
	TouchableMapFragment mapFragment;
	LinearLayout bottomInfoLayout2;
	public MapStateListener mapStateListener;
	private LatLng destinationLatLng;
	private RateAppDialog rateAppDialog;
	RelativeLayout mainLayout;
	ImageView avatarImage2;
	EditText feedbackEditText;
	private TransactionUtils transactionUtils;
	RelativeLayout dropContainer;
	public RelativeLayout rideInfoLayout;
	private Button placeOrderNextButton;
	boolean isMapReady = false;
	ArrayList<PolylineOptions> routePolylines = new ArrayList<>();
	boolean exitPending = false;
	public boolean isAnimating = false;
	public boolean isMapDragging = false;
	public boolean assigningMode = false;
	private float accuracyThreshold;
	private Runnable autoZoomRefreshRunnable;
	String pickupAddress;
	boolean bidEnabled;
	Runnable pendingRunnable;
	boolean autoZoomEnabled;
	Runnable delayedRunnable;
	boolean isAutoZoomEnabled;
	private int selectedRideType;
	private ApiFareEstimate apiFareEstimate;
	private HomeUtil homeUtil;
	private Runnable locationRunnable;

	@Override
	protected void onResume() {
		super.onResume();
		try {
			initOnResume();


			// The selected service type decides isLoading. Without one, the first service type is
			// used. With no service types, isLoading keeps its previous value.
			if (Data.autoData != null
					&& null != Data.autoData.getServiceTypeSelected()) {
				isLoading = Data.autoData.getServiceTypeSelected().getIsLoading() == 1;
			} else {
				if (Data.autoData != null &&
						null != Data.autoData.getServiceTypes()
						&& Data.autoData.getServiceTypes().size() > 0 && null != Data.autoData.getServiceTypes().get(0)) {
					isLoading = ((ServiceType) Data.autoData.getServiceTypes().get(0)).getIsLoading() == 1;
				}
			}
			updateScheduleRideVisibility();
			enableMyLocation();
			Data.registerActivity(this);

			launchHomeSwitcher(this, getLaunchLocation());
			Utils.hideSoftKeyboard(this, feedbackEditText);
			// Everything inside runs only when the needed data is present, which is why
			// Data.autoData and Data.userData are used below without null checks.
			if (!redirectIfDataMissing(this)) {

				resetHomeState();

				try {
					// isAnimating is set true at the end of every resume, so this block runs only
					// on resumes after the first one.
					if (this.isAnimating) {
						saveDriverBearing();
						// The pickup is moved to the last known location only when every condition
						// holds: initial screen, not confirming, map and location available, fine
						// location granted, free roam allowed (default 1) and bidding off. A map
						// drag or a trip to another screen keeps the user's pickup.
						if (!isMapDragging && PassengerScreenMode.P_INITIAL == passengerScreenMode &&
								!confirmationMode && googleMap != null && lastKnownLocation != null &&
								!isInitialScreenWithRequest()
								&& PermissionCommon.hasPermission("android.permission.ACCESS_FINE_LOCATION", this)
								&& Prefs.with(this).getInt("customer_pickup_free_roam_allowed", 1) == 1 && !bidEnabled) {
							try {
								LatLng pickupLatLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
								Data.setLatLng(pickupLatLng);
								Data.autoData.setPickupLatLng(pickupLatLng);
								Log.e("getAddressAsync", "onResume");
								updateAddressView(pickupLatLng, getFareTextView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
							} catch (Exception ignored) {
							}
							// The book click runs even if the address update above threw, because
							// that exception is swallowed.
							bookButton.performClick();
							isMapReady = true;
						}
						// A full refresh is skipped whenever a ride, search, pool or request state
						// is active, or a one-shot auto zoom is pending; then only the UI for the
						// current mode is redrawn.
						if (!isTracking && !hasSelectedPlace && PassengerScreenMode.P_RIDE_END != passengerScreenMode
								&& PassengerScreenMode.P_SEARCH != passengerScreenMode &&
								!isPoolRideInitial() && !isPassengerReadyForRide() && !isInitialScreenWithRequest() && !isAutoZoomEnabled) {
							refreshHomeData(false);
						} else {
							updateUiForMode(passengerScreenMode);
						}
						getSearchLayout().postDelayed(delayedRunnable, 200);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// One-shot flag, consumed by the check above and cleared even if that check threw.
				isAutoZoomEnabled = false;

				try {
					checkWalletBalance(this, autoZoomEnabled);
					// Cleared only after checkWalletBalance returns; if it throws, the flag stays
					// set for the next resume.
					autoZoomEnabled = false;
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (Data.autoData.isFeedbackSubmitted()) {
						drawerLayout.d(GravityCompat.START);
						getSearchLayout().postDelayed(new Runnable() {
							@Override
							public void run() {
								DialogPopup.showMessage(HomeActivity.this, getString(R.string.thank_you_for_valuable_feedback));
							}
						}, 300);


					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared outside the try, so the thank-you message is queued at most once per
				// submitted feedback.
				Data.autoData.setFeedbackSubmitted(false);


				handleDeepLink();


				String uploadContactsError = Prefs.with(this).getString("upload_contacts_error", "");
				// The stored error is cleared before the popup is shown, so it appears only once
				// even if the user leaves and returns.
				if (!"".equalsIgnoreCase(uploadContactsError)) {
					Prefs.with(this).save("upload_contacts_error", "");
					DialogPopup.alertPopup(this, "", uploadContactsError);
				}

				updateTitle();



				try {
					// Any failure here, such as a null map, is ignored so the rest of onResume
					// still runs.
					pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
				} catch (Exception ignored) {

				}
				if(passengerScreenMode == PassengerScreenMode.P_INITIAL) {
					// A drop that is set, has a positive address id and is not yet a saved place
					// triggers these two clicks, in this order.
					if (Data.autoData != null && Data.autoData.getDropLatLng() != null &&
							HomeUtil.findSavedPlace(this, Data.autoData.getDropLatLng(), false) == null
							&& Data.autoData.getDropAddressId() > 0) {
						pickupIcon.performClick();
						avatarImage.performClick();
					}
					// isMapDragging here still holds the value set when another activity was
					// started; it is reset to false only after this block.
					if (isMapDragging) {
						SearchResult searchResult = HomeUtil.findSavedPlace(this, Data.autoData.getPickupLatLng(), false);
						if (searchResult != null) {
							pickupTextView.setText(searchResult.getName());
							addressTextSecond.setText(searchResult.getName());
							capacityView.setText(searchResult.getName());

						} else {
							String address = Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng());
							pickupTextView.setText(address);
							addressTextSecond.setText(address);
							capacityView.setText(address);
						}
					}
				}
			}


			// These resets come after the checks above, which read the previous values.
			this.isAnimating = true;
			isMapDragging = false;
			isTracking = false;
			hasSelectedPlace = false;


			updateViewsOnResume();




			// API levels below 19 only get an alert; the screen keeps working.
			if (Build.VERSION.SDK_INT < 19) {
				DialogPopup.showOldAndroidVersionAlert(this);
			}

			Utils.hideSoftKeyboard(this, feedbackEditText);


			// A static flag set elsewhere; it is consumed here so the menu user data is reloaded
			// once.
			if (AccountActivity.updateMenuBar) {
				this.menuBar.setUserData();
				AccountActivity.updateMenuBar = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The flag is cleared before relaunching the splash screen, so a later focus change cannot
		// start it again. The driver update timer is cancelled before finish so it does not keep
		// running.
		if (hasFocus && exitPending) {
			exitPending = false;
			cancelDriverUpdateTimer();
			Intent intent = new Intent(HomeActivity.this, SplashNewActivity.class);
			intent.putExtra("no_anim", "yes");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}


	public void resetRoute() {
		try {

			this.routePolylines = null;
			drawPolylines();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * The pickup marker has zIndex 2, so it is drawn above markers left at the default zIndex 0.
	 */
	public MarkerOptions createPickupMarker(LatLng lng, boolean isDrawnStartPoint) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("pickup location");
		markerOptions.snippet("");
		markerOptions.position(lng);
		markerOptions.zIndex(2);

		// A start-point marker uses the plain pickup icon for bike rentals, when saving was
		// skipped, when the save dialog should not show, or when the pickup is already a saved
		// place; otherwise it uses the save-pickup icon.
		if (isDrawnStartPoint) {
			if ((Data.autoData.getRideInfo() != null
					&& Data.autoData.getRideInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) ||
					Prefs.with(this).getBoolean("skip_save_pickup_location", false) ||
					!shouldShowSaveLocationDialog() ||
					HomeUtil.findSavedPlace(this, Data.autoData.getPickupLatLng(), false) != null) {
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createPickupMarkerBitmap(this)));
			} else {
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createSavePickupMarkerBitmap(this, true)));
			}
		} else {
			// ETA markers read ride info without a null check, so ride info must exist when
			// isDrawnStartPoint is false.
			if(Data.autoData.getDropLatLng() != null) {
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createEtaMarkerWithDropBitmap(this, Data.autoData.getRideInfo().getEta(),
						getResources().getDimensionPixelSize(R.dimen.text_size_24))));
			}
			else {
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createEtaMarkerBitmap(this, Data.autoData.getRideInfo().getEta(),
						getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size))));
			}
		}

		return markerOptions;
	}


	public void updateTopBarLayout() {
		RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		// The top bar turns transparent and the main layout moves to the very top only in bid
		// mode, with no drivers listed, while not confirming, bidding or searching, and only on
		// the initial or assigning screen with its lower layout gone.
		if (((passengerScreenMode == PassengerScreenMode.P_INITIAL && rideTypesRecycler.getVisibility() == View.GONE)
				|| (passengerScreenMode == PassengerScreenMode.P_ASSIGNING && assigningDropLocationLayout.getVisibility() == View.GONE))
				&& (Data.autoData.getDriverInfos() == null || Data.autoData.getDriverInfos().size() == 0)
				&& bidEnabled && !confirmationMode && !isBidMode && !isPlaceSearchActive) {
			topBar.topLayout.setBackground(ContextCompat.getDrawable(this, R.color.transparent));
			topBar.shadowLayout.setBackground(ContextCompat.getDrawable(this, R.color.transparent));
			topBar.title.setVisibility(View.GONE);
			mainLayoutParams.topMargin = 0;
		} else {
			topBar.topLayout.setBackground(ContextCompat.getDrawable(this, R.color.white));
			topBar.shadowLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_down));
			topBar.title.setVisibility(View.VISIBLE);
			// The margin scales 96 by the vertical factor; for example, a factor of 1.5 gives a
			// 144 px margin.
			mainLayoutParams.topMargin = (int) (96f * ASSL.getScaleY());
		}
		mainLayout.setLayoutParams(mainLayoutParams);

	}


	public int updateFareDisplay() {
		try {
			boolean shouldShowDiscount;
			int discountVisibility;

			double discountTotal = Data.autoData.getPaymentInfo().discount;

			String mainText = getResources().getBoolean(R.bool.is_round_off)
					? Utils.formatCurrencyRounded(Data.autoData.getPaymentInfo().getAmount(), Data.autoData.getPaymentInfo().discount, true)
					: Utils.formatCurrency(Data.autoData.getPaymentInfo().getAmount(), Data.autoData.getPaymentInfo().discount);

			fareText4.setText(mainText);

			shouldShowDiscount = false;
			// The discount row shows only when the discount is positive, one of the listed payment
			// options is chosen, and showDiscount is 1.
			if (discountTotal > 0) {
				if (Data.autoData.getPaymentInfo().getPaymentOption() == PaymentOption.CASH.getOrdinal()
						|| Data.autoData.getPaymentInfo().getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal()
						|| Data.autoData.getPaymentInfo().getPaymentOption() == PaymentOption.MPESA.getOrdinal()
						|| Data.autoData.getPaymentInfo().getPaymentOption() == PaymentOption.THIWANI.getOrdinal()
						|| Data.autoData.getPaymentInfo().getPaymentOption() == PaymentOption.SELCOM_PAY.getOrdinal()) {

					if (Data.autoData.getPaymentInfo().getShowDiscount() == 1) {
						// The discount is shown only for these payment options and only when enabled

						shouldShowDiscount = true;

					}
				}
			}

			// 0 and 8 are View.VISIBLE and View.GONE. Callers get the same value, and GONE if
			// anything above throws.
			discountVisibility = shouldShowDiscount ? 0 : 8;

			actionContainer.setVisibility(discountVisibility);
			discountText2.setVisibility(discountVisibility);
			if (Data.autoData.getPaymentInfo().getPaymentOption() == PaymentOption.THIWANI.getOrdinal()) {
				resetPaymentScreen();
			}

			return discountVisibility;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return View.GONE;
	}

	@Override
	public void permissionGranted(int requestType) {
		super.permissionGranted(requestType);
		// Request code 1011 re-centers the camera; 1024 starts the location service. Other codes
		// only reach the superclass.
		if (requestType == 1011) {
			moveCameraToCurrentLocation();
		} else if (requestType == 1024) {
			startLocationService();
		}
	}


	public void resetHomeState() {
		// All steps share one try, so a failure skips the steps after it.
		try {
			menuBar.refreshItems();
			refreshRideState2();
			updatePaymentOptionView();
			bidText.setText(Data.autoData.getBidText());
			this.bottomPanel2.refreshState();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onSaveLocationResult(boolean isPickup) {
		if (isPickup) {
			openAddPlaceActivity(new SearchResult("", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()), "", Data.autoData.getPickupLatLng().latitude, Data.autoData.getPickupLatLng().longitude));
		} else {
			openAddPlaceActivity(new SearchResult("", Data.autoData.getDropAddress(), "", Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude));
		}
	}

	public void showDialogWithAction(final Activity activity, final String action, final String message) {
		DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HomeActivity.this.handleDialogAction(activity, action);
			}
		});

	}


	/**
	 * Created on first use and then reused for the life of the activity.
	 */
	public TransactionUtils getTransactionUtils() {
		if (this.transactionUtils == null) {
			this.transactionUtils = new TransactionUtils();
		}
		return this.transactionUtils;
	}

	public void handleBackPress() {

		try {
			// The checks run in priority order and the first match wins, so a single press undoes
			// only one state.
			if (PassengerScreenMode.P_SEARCH == passengerScreenMode) {
				resetScreenDelayed();
			} else if (this.assigningMode && PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
				hideRideStatus(false);
			} else if (this.assigningMode && (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
					|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
					|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode)) {
				hideRideStatus(true);
			} else if (PassengerScreenMode.P_RIDE_END == passengerScreenMode && favoritesContainer.getVisibility() == View.VISIBLE) {
				showRideEndFragment(View.GONE, RideEndFragmentMode.INVOICE);
			} else if (PassengerScreenMode.P_RIDE_END == passengerScreenMode && etaLayout.getVisibility() == View.VISIBLE) {
				dismissButton.performClick();
			} else if (bottomPanel2.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
				bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
			else if (confirmationMode) {
				confirmationMode = false;
				if(Data.autoData.getDropLatLng() != null) {
					pickupIcon.setVisibility(View.VISIBLE);
					avatarImage.setVisibility(View.VISIBLE);
					updateLikeButton();
				}
				// The assignment updates the static mode before the screen is redrawn with it.
				updatePassengerScreen(HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL);
				if (Data.autoData != null) {
					googleMap.animateCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()), 400, null);
				}
			}
			else if (isBidMode) {
				isBidMode = false;
				updatePassengerScreen(HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL);
				bookButton.performClick();
			} else if (isPlaceSearchActive) {
				mapContainer.setVisibility(View.GONE);
				topBar.backImage.setVisibility(View.GONE);
				topBar.menuImage.setVisibility(View.VISIBLE);
				updateScheduleRideVisibility();
				topBar.title.setText(getResources().getString(R.string.rides));
				super.onBackPressed();
			}
			else {

				// Only when no other state applies: the default payment option is cleared, then
				// quitting is handled.
				MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(null);
				handleBackPressToQuit();
			}

		} catch (Exception e) {
			e.printStackTrace();
			ActivityCompat.m(this);
		}
	}


	/**
	 * Returns true only when the selected vehicle type, capacity or service type changed and more
	 * than one region exists.
	 */
	public boolean applyRideType(int ind, boolean refreshRides, boolean isExternalRideType) {
		// The old region values must be read before selectRegion(ind) replaces the selection, so
		// changes can be detected.
		int oldVehicleId = this.bottomPanel2.getRequestRideOptions().getRegionSelected().getVehicleType();
		int oldVehicleCapacity = this.bottomPanel2.getRequestRideOptions().getRegionSelected().getCapacity();
		int serviceType = this.bottomPanel2.getRequestRideOptions().getRegionSelected().getServiceTypeId();
		int oldRideType = this.bottomPanel2.getRequestRideOptions().getRegionSelected().getRideType();
		this.bottomPanel2.getRequestRideOptions().selectRegion(ind);
		int newVehicleId = this.bottomPanel2.getRequestRideOptions().getRegionSelected().getVehicleType();
		this.bottomPanel2.getRequestRideOptions().updateRegionViews();

		boolean paymentMethodAllowed = true;
		if (bidEnabled) {
			this.detailsLayout.setVisibility(View.GONE);
			bottomInfoLayout2.setVisibility(View.VISIBLE);
			this.convenienceChargeText.setVisibility(View.GONE);

			// In bid mode, a bidding region shows the bid value row, and the info row stays
			// visible only if the loop below finds a blocked mode.
			if(this.bottomPanel2.getRequestRideOptions().getRegionSelected().getBidMode() == 1) {
				bidValueLayout.setVisibility(View.VISIBLE);
				this.bottomPanelLayout2.setVisibility(View.GONE);

				// The row stays visible only if an enabled online payment mode is not allowed for this region
				if(MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas().size() > 0){
					for(PaymentModeConfigData paymentMode : MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()) {
						if(paymentMode.getPaymentOption() != PaymentOption.CASH.getOrdinal()
								&& paymentMode.getEnabled() == 1
								&& !this.bottomPanel2.getRequestRideOptions().getRegionSelected().getAllowedPaymentModes().contains(paymentMode.getPaymentOption())
								&& paymentMode.getPaymentOption() != 0) {
							paymentMethodAllowed = false;

						}
					}

				}

				if (paymentMethodAllowed) {
					bottomInfoLayout2.setVisibility(View.GONE);
				}
			}
			else {
				bidValueLayout.setVisibility(View.GONE);
				this.bottomPanelLayout2.setVisibility(View.VISIBLE);
				this.bottomInfoLayout2.setVisibility(View.VISIBLE);
				if(this.bottomPanel2.getRequestRideOptions().getRegionSelected().getFareStructure() != null){
					if(this.bottomPanel2.getRequestRideOptions().getRegionSelected().getShowConvenienceCharge() == 1){
						convenienceChargeText.setVisibility(View.VISIBLE);
					}
				}
			}

		} else {
			this.bidValueLayout.setVisibility(View.GONE);
			this.bottomInfoLayout2.setVisibility(View.VISIBLE);

			if (!Data.autoData.isDetailsLayoutHidden()) {
				detailsLayout.setVisibility(View.VISIBLE);
			}
			this.bottomPanelLayout2.setVisibility(View.VISIBLE);
		}

		if (bottomPanel2.getRequestRideOptions().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			//setting drop layout
			this.dropContainer.setVisibility(View.GONE);
			campaignLayout.setVisibility(View.GONE);

			View dashedLine = findViewById(R.id.iv2NewUIDropDashedLine);
			if (dashedLine != null)
				dashedLine.setVisibility(View.GONE);

			View dropMark = findViewById(R.id.iv3NewUIDropMark);
			if (dropMark != null)
				dropMark.setVisibility(View.GONE);


		} else {
			// Regions of a service type that supports rental or outstation hide the pickup layout.
			if (Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType()) ||
					Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType())) {
				pickupLayout.setVisibility(View.GONE);
			}
			if (bidEnabled) {
				campaignLayout.setVisibility(View.VISIBLE);
			} else {
				this.dropContainer.setVisibility(View.VISIBLE);
			}

			View dashedLine = findViewById(R.id.iv2NewUIDropDashedLine);
			if (dashedLine != null)
				dashedLine.setVisibility(View.VISIBLE);

			View dropMark = findViewById(R.id.iv3NewUIDropMark);
			if (dropMark != null)
				dropMark.setVisibility(View.VISIBLE);

		}



		if (passengerScreenMode == PassengerScreenMode.P_INITIAL && (confirmationMode || bidEnabled) && Data.autoData.getPickupLatLng() != null) {
			drawStartMarker();
		}

		// The cached pickup address is dropped when the service type changes.
		if (serviceType != this.bottomPanel2.getRequestRideOptions().getRegionSelected().getServiceTypeId()) {
			pickupAddress = "";
		}



		ArrayList<Region> listRegion = Data.autoData.getRegions();

		if(confirmationMode || bidEnabled) {
			if (vehiclesTabAdapter != null) {
				vehiclesTabAdapter.setList(listRegion);
			}
		}

		boolean isVehicleSelectedFlag = false;
		// With a single region, only the vehicle icon is updated. No route redraw or panel toggle
		// follows, and the method returns false.
		if (listRegion.size() == 1) {
			avatarImage2.setImageDrawable(bottomPanel2.getRequestRideOptions().getRegionSelected().getVehicleIconSet().getRequestSelector(this));
		} else {
			if (bottomPanel2.getRequestRideOptions().getRegionSelected().getCapacity() != oldVehicleCapacity
					|| !bottomPanel2.getRequestRideOptions().getRegionSelected().getVehicleType().equals(oldVehicleId)
					|| !bottomPanel2.getRequestRideOptions().getRegionSelected().getServiceTypeId().equals(serviceType)) {

				// Switching away from pool clears the "enter destination" placeholder text.
				if(oldRideType == RideTypeValue.POOL.getOrdinal() &&
						(destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination)) ||
								destinationTextSecond.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination)))) {
					destinationText.setText("");
					destinationText.setTextColor(getResources().getColor(R.color.text_color));
					destinationTextSecond.setText("");
					destinationTextSecond.setTextColor(getResources().getColor(R.color.text_color));
				}

				updateRouteForRide(isExternalRideType);
				isVehicleSelectedFlag = true;
			} else {
				// Tapping the already selected vehicle toggles the bottom panel, unless
				// confirming, bidding or selection came from outside.
				if (!this.confirmationMode && !isExternalRideType && !bidEnabled) {
					if (getSlidingBottomPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
						getSlidingBottomPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
					} else {
						getSlidingBottomPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
					}
				}
			}
		}


		updateRideTypes(true);
		updateCustomerMarker();
		updateRideViews();
		if (isVehicleSelectedFlag) {
			fitMapToBounds(Data.autoData.getPickupLatLng() != null ? Data.autoData.getPickupLatLng() : getCurrentLatLng());
		}
		PromoCoupon selectedPromoCoupon = this.bottomPanel2.getRequestRideOptions().getSelectedCoupon();

		// A default coupon is chosen only if this is not a refresh or the vehicle changed, and the
		// current coupon is missing, has id -1, or is not valid for the new ride type. If no
		// default matches, the coupon is cleared with -1.
		if ((!refreshRides || oldVehicleId != newVehicleId)
				&& (selectedPromoCoupon == null
				|| selectedPromoCoupon.getId() == -1
				|| !selectedPromoCoupon.isValidForRide(getRideTypeCode(), getSelectedRideTypeId()))) {
			PromoCoupon matchingPromoCoupon = Data.userData.getDefaultCoupon(getRideTypeCode(), getSelectedRideTypeId(), this);
			if (matchingPromoCoupon != null) {
				this.bottomPanel2.getRequestRideOptions().setSelectedCoupon(matchingPromoCoupon);
			} else {
				this.bottomPanel2.getRequestRideOptions().selectCoupon(-1, false);
			}
			refreshPromoCoupon();
		}

		updateRidePanel(false);
		this.bottomPanel2.getRequestRideOptions().updateBottomViews();

		if (bottomPanel2.getRequestRideOptions().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			confirmButton.setVisibility(View.GONE);

		} else {
			confirmButton.setVisibility(View.GONE);
		}

		return isVehicleSelectedFlag;
	}


	@Override
	public void startActivity(Intent intent) {
		// Marking the map as dragged before leaving makes the next onResume keep the chosen pickup
		// and only refresh its labels, instead of snapping the pickup to the current location.
		isMapDragging=true;
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// Same marking as in startActivity, because activities can also be started through this
		// overload.
		isMapDragging=true;
		super.startActivityForResult(intent, requestCode, options);
	}

}
