package product.clicklabs.jugnoo.home;
import android.app.Dialog;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sabkuchfresh.home.TransactionUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignAvailRequest;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RateAppDialogContent;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.home.models.VehicleIconSet;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapLatLngBoundsCreator;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.widgets.MySpinner;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler,
		OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
		RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
		CoroutineScope {

	public static Location lastKnownLocation;
	public static UserMode userMode;
	public static PassengerScreenMode passengerScreenMode;
	public static int emergencyModeState = -1;


	public MapStateListener mapStateListener;
	boolean mapInitialised = false;

	private boolean followDriver;
	private boolean isBikeInitial;
	public boolean isDriverFound = false;
	public boolean isDriverAssigned;
	public boolean isLoading;

	PromoCoupon appliedCoupon;
	public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos;

	StringBuilder logBuilder;

	public DrawerLayout drawerLayout;
	RideTypesAdapter rideTypesAdapter;
	RelativeLayout mapOverlayLayout, searchLayout;
	LinearLayout bidsLayout, bottomInfoLayout2, detailsLayout;

	public SlidingBottomPanelV4 bottomPanel2;
	RelativeLayout centerPinLayout, mainLayout, bottomPanelLayout2, dropContainer,
			offerBannerPanel, couponPanel, pickupLayout, cardPanel;

	ImageView avatarImage, avatarImage2, pickupIcon, markerIcon,
			finalDropLocationEditImage, driverImage;
	ImageView helpImage;
	TextView etaValueText, capacityView, addressText, centrePinEtaText, cancelText3,
			discountText, discountText2, bottomText;
	Button confirmButton3, bookButton2;
	public RelativeLayout rideInfoLayout;
	TextView amountText;
	private TextView convenienceChargeText;
	private TextView statusTextView, assigningSearchText;
	private TextView homeLabel2, addressLabelText;
	private TextView raiseFarePlusText, bidValueText, bidCountText;
	private Button btnCancelRide;
	Dialog activeDialog;

	private ApiCampaignAvailRequest campaignAvailRequest;

	private ArrayList<Marker> driverMarkers;

	Marker pickupMarker, pickupMarker2;
    private MySpinner simpleSpinner;

	private Integer driverCount;

	TouchableMapFragment mapFragment;
	public GoogleMap googleMap;
	TopBar topBar;
	MenuBar menuBar;
	FABViewTest fabView;

	ScrollView scrollView;
	boolean isCameraMoved = false;

	private RelativeLayout hoverLayout;
	public boolean isPlaceSearchActive;
	public boolean confirmationMode;
	private boolean isPickupRequested;
	private boolean driverSearchActive;
	private int destinationRequiredCount;

	private LinearLayout bannerContainer;
	private View driverInfoView, dividerView;
	private TransactionUtils transactionUtils;
	public boolean isBidMode;
	View.OnClickListener clickListener;
	private RateAppDialog rateAppDialog;
	private PartnerWithJugnooDialog partnerWithJugnooDialog;

	private int activeVehicleCount;
	private PaytmRechargeDialog paytmRechargeDialog;

	boolean bidEnabled;
	boolean pendingRefresh;
	boolean locationChanged;
	Timer refreshTimer;


	/**
	 * Posts a camera move that frames the pickup center, the first matching driver of the selected
	 * region and the drop point, keeping the center in the middle of the frame.
	 */
	public void fitMapToBounds(final LatLng center) {
		try {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			Region region = bottomPanel2.getRideOptions().getRegionSelected();
			DriverInfo driverInfo = null;

			// Only the first driver matching both vehicle type and region id counts; later matches
			// are ignored.
			for (DriverInfo info : Data.autoData.getDriverInfos()) {
				if (info.getVehicleType() == region.getVehicleType() && info.getRegionIds().contains(region.getRegionId())) {
					driverInfo = info;
					break;
				}
			}

			LatLng driverToConsider = null;
			// Drivers are framed only in initial or assigning mode; in other modes the bounds hold
			// just the center and the drop.
			if (PassengerScreenMode.P_INITIAL == passengerScreenMode || PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
				if (driverInfo != null) {
					driverToConsider = driverInfo.latLng;
				}
			}

			boolean isDriverFar = false;
			// Fallback used only if building the bounds below throws. It zooms to the center at
			// level 16, and only with no active engagement, no pending request and no pool initial
			// screen.
			Runnable adjustmentRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						if ("".equalsIgnoreCase(Data.autoData.getActiveEngagementId()) && !isInitialScreenWithRequest() && !isPoolRideInitial()) {
							googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(center.latitude, center.longitude), 16), getCameraAnimationDuration(), null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			if (driverToConsider != null && !isInitialScreenWithRequest()) {
				// a driver farther than 15 km is left out of the bounds
				if (MapUtils.distance(center, driverToConsider) <= 15000) {
					// The driver is mirrored through the center on both axes so the bounds stay
					// symmetric. Example: center (30.00, 76.00) and driver (30.01, 76.02) add
					// (30.00, 76.02), (30.01, 76.00), (30.00, 75.98) and (29.99, 76.00).
					builder.include(new LatLng(center.latitude, driverToConsider.longitude));
					builder.include(new LatLng(driverToConsider.latitude, center.longitude));
					builder.include(new LatLng(center.latitude, 2 * center.longitude - driverToConsider.longitude));
					builder.include(new LatLng(2 * center.latitude - driverToConsider.latitude, center.longitude));
				} else {
					// A far driver is not added; the camera then zooms straight to the center
					// instead of fitting bounds.
					isDriverFar = true;
				}
			}

			builder.include(center);

			// The drop point joins the frame whenever one is set and the map is ready or
			// confirmation is showing.
			if ((isMapReady() || confirmationMode) && Data.autoData != null && Data.autoData.getDropLatLng() != null) {
				builder.include(Data.autoData.getDropLatLng());
			}

			try {
				// Margin passed to MapLatLngBoundsCreator; bike rental uses 10 instead of 100.
				double buffer = 100;
				LatLngBounds bounds;
				if (region.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
					buffer = 10;
				}
				bounds = MapLatLngBoundsCreator.createBounds(builder, buffer);
				// The 100 px base padding scales with the smaller of the two screen scale factors.
				float padding = Math.min(ASSL.scaleX(), ASSL.scaleY());
				// isDriverFar is reassigned above and so cannot be captured by the runnable; this
				// local copy can.
				boolean zoomToCenter = isDriverFar;
				adjustmentRunnable = new Runnable() {
					@Override
					public void run() {
						try {
							if (zoomToCenter) {
								googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(center.latitude, center.longitude), 16), getCameraAnimationDuration(), null);
							} else {
								googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) (100 * padding)), getCameraAnimationDuration(), null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs 500 ms later on the main handler. A second call posts another move and does not
			// cancel this one.
			getMainHandler().postDelayed(adjustmentRunnable, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the 10 characters after "no=". Example: "phone no=9876543210" gives "9876543210".
	 * When "no=" is absent or at index 0, the input comes back unchanged.
	 */
	public String extractNumber(String data) {
		if (data.indexOf("no=") > 0 && data.indexOf("no=") + 10 < data.length()) {
			return data.substring(data.indexOf("no=") + 3, data.indexOf("no=") + 13);
		} else {
			return data;
		}
	}

	public int getRideTypeCode() {
		return bottomPanel2.getRideOptions().getRegionSelected().getRideTypeCode();
	}


	/**
	 * Replaces the pickup marker with a "Start" marker showing the selected region's ETA.
	 */
	public void drawStartMarker() {
		try {
			// The empty catch covers the first call, when pickupMarker is still null.
			pickupMarker.remove();
		} catch (Exception e) {
		}

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("Start");
		markerOptions.position(Data.autoData.getPickupLatLng());
		markerOptions.zIndex(2);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getStartMarkerBitmap(this,
				bottomPanel2.getRideOptions().getRegionSelected().getEta(),
				getResources().getDimensionPixelSize(production.ping.customer.R.dimen.text_size_24))));

		// Without a map the old marker is removed but pickupMarker still refers to it.
		if (googleMap != null) {
			pickupMarker = googleMap.addMarker(markerOptions);
		}
	}

	public View getRootView() {
		return driverInfoView;
	}


	@Override
	public void refreshEstimate() {

		// Posted to the UI thread, so this may be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Re-estimates only when no request is pending on the initial screen and place
					// search is closed.
					if (!isInitialScreenWithRequest()
							&& !isPlaceSearchActive) {
						retryRideRequest(getFindADriverRequest().getParams());

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onSearchDismissed() {
	}

	@Override
	public void onSearchCancelled() {
		isPlaceSearchActive = false;
		updateScheduleRideVisibility();
		updateTopBarLayout();
		// Lets the start-side drawer be swiped open again.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
	}

	@Override
	public void onLocationUnavailable() {

	}

	@Override
	public void onServiceTypeSelected(ServiceType type) {
		// Changing service type always drops any selected package.
		Data.autoData.setSelectedPackage(null);
		// isLoading here mirrors whether the new type allows scheduling, which
		// updateScheduleRideVisibility reads next.
		isLoading = (type.getScheduleAvailable() == 1);
		updateScheduleRideVisibility();
		Log.d("onServiceTypeSelected", "" + getSlidingBottomPanel().getRideOptions().getRegionSelected().getRideType());

		if (getSlidingBottomPanel().getRideOptions().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			searchLayout.setVisibility(View.GONE);
		}

		// Leaving confirmation resets to the initial screen before the new type is stored, so that
		// refresh still sees the previous type.
		if (confirmationMode) {
			confirmationMode = false;
			isPickupRequested = true;
			if (Data.autoData.getDropLatLng() != null) {
				pickupIcon.setVisibility(View.VISIBLE);
				avatarImage.setVisibility(View.VISIBLE);
				updateLikeButton();
			}

			passengerScreenMode = PassengerScreenMode.P_INITIAL;
			updatePassengerScreen(passengerScreenMode);
			if (Data.autoData != null) {
				googleMap.animateCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()), 400, null);
			}
		}

		Data.autoData.setServiceTypeSelected(type);

		// Rental and outstation types clear any applied coupon.
		if (Data.autoData != null && Data.autoData.getServiceTypeSelected() != null
				&& (Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())
						|| Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType()))) {
			bottomPanel2.getRideOptions().setSelectedCoupon(null);
			appliedCoupon = null;
			updateRidePanel(false);
		}
		updateRentalPanel();
		// The cached pickup address is cleared on every type change.
		pickupAddress = "";
		bottomPanel2.getRideOptions().refreshOptions();
		// Ride info views are shown only for types that support rental.
		showRideInfoViews(type.getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType()));
		showNearbyDrivers(Data.autoData.getPickupLatLng(), bottomPanel2.getRideOptions().getRegionSelected());
	}

	public View getInfoView() {
		return dividerView;
	}


	String pickupAddress;

	String assignedDriverId;
	long lastUpdateTime;
	TimerTask refreshTask;

	/**
	 * Stores the accepted ride's session, engagement, driver and vehicle details in Data.autoData,
	 * then switches the passenger screen to match isRequest. The screen update is posted to the UI
	 * thread, so this may run on another thread.
	 */
	public void handleAcceptedDriverInfo(JSONObject jObject, int isRequest) {
		try {
			// Stops the ride data timer before the ride state is replaced.
			cancelRideDataTimer();
			ArrayList<String> admissibleTags = new ArrayList<>();

			// Required keys throw when absent. The outer catch then keeps whichever ids were
			// already stored, sets no driver info and leaves the screen unchanged.
			String sessionId = jObject.getString("session_id");
			Data.autoData.setSessionId(sessionId);
			String engagementId = jObject.getString("engagement_id");
			Data.autoData.setEngagementId(engagementId);
			String driverId = jObject.getString("driver_id");
			Data.autoData.setDriverId(driverId);

			String userName = jObject.getString("user_name");
			String driverPhoneNo = jObject.getString("phone_no");
			String userImage = jObject.getString("user_image");

			String carImage = jObject.getString("driver_car_image");
			String vehicleImage = jObject.optString("vehicle_image");
			double latitude = jObject.getDouble("current_location_latitude");
			double longitude = jObject.getDouble("current_location_longitude");
			int chatEnabled = jObject.optInt("chat_enabled", 0);

			double pickupLatitude, pickupLongitude;

			// Pickup comes from the server, else the last known location, else the map camera
			// target.
			if (jObject.has("pickup_latitude")) {
				pickupLatitude = jObject.getDouble("pickup_latitude");
				pickupLongitude = jObject.getDouble("pickup_longitude");
			} else {
				if (lastKnownLocation != null) {
					pickupLatitude = lastKnownLocation.getLatitude();
					pickupLongitude = lastKnownLocation.getLongitude();
				} else {
					pickupLatitude = googleMap.getCameraPosition().target.latitude;
					pickupLongitude = googleMap.getCameraPosition().target.longitude;
				}
			}


			String carNumber = "";
			if (jObject.has("driver_car_no")) {
				carNumber = jObject.getString("driver_car_no");
			}
			String vehicleName = "";
			// Color, brand and model are each added only if present. Example: color "Red", brand
			// "X" and model "Y" give "Red X Y".
			if (jObject.has("vehicle_color")) {
				vehicleName += jObject.optString("vehicle_color") + " ";
			}

			if (jObject.has("vehicle_brand")) {
				vehicleName += jObject.optString("vehicle_brand") + " ";
			}
			if (jObject.has("vehicle_model")) {
				vehicleName += jObject.optString("vehicle_model");
			}


			int freeRide = 0;
			if (jObject.has("free_ride")) {
				freeRide = jObject.getInt("free_ride");
			}
			// ETA defaults to "5" when the server sends none.
			String eta = "5";
			if (jObject.has("eta")) {
				eta = jObject.getString("eta");
			}

			String driverRating = jObject.getString("rating");

			String driverCarDetail = JSONParser.getDriverCarDetail(this, jObject);

			LatLng pickupLatLng = new LatLng(pickupLatitude, pickupLongitude);

			Log.e("pickuplogging", "fetchAcceptedDriverInfoAndChangeState" + pickupLatLng);
			String pickupAddress = jObject.optString("pickup_location_address", Data.autoData.getPickupAddress(pickupLatLng));
			Data.autoData.setPickupSearchResult(new SearchResult(pickupAddress, pickupAddress, "", pickupLatitude, pickupLongitude));

			JSONParser.parseDropLocation(jObject);

			double fareFactor = 1;
			if (jObject.has("fare_factor")) {
				fareFactor = jObject.getDouble("fare_factor");
			}
			Data.autoData.setFareFactor(fareFactor);

			double fixedFare = 0;
			int cancellationCharge = 0;
			String cancelRideThresholdTime = "";
			double bearingCurrent = 0;
			try {
				// With no fare_details the next line throws, so threshold time, cancellation
				// charge and bearing also keep their defaults.
				JSONObject fareDetailsJson = jObject.optJSONObject("fare_details");
				fixedFare = fareDetailsJson.optDouble("fare_fixed", 0);
				cancelRideThresholdTime = jObject.optString("cancel_ride_threshold_time", "");
				cancellationCharge = jObject.optInt("cancellation_charge", 0);
				bearingCurrent = jObject.optDouble("bearing", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			int preferredPaymentMode = jObject.optInt("preferred_payment_mode", PaymentOption.CASH.getOrdinal());
			int isPooled = jObject.optInt("is_pooled", 0);
			Schedule schedule = JSONParser.parseSchedule(jObject);

			int vehicle_type = jObject.optInt("vehicle_type", 1);
			int operatorId = jObject.optInt("operator_id", 0);
			String iconSet = jObject.optString("icon_set", VehicleIconSet.ORANGE_AUTO.getName());
			String currency = jObject.optString("currency");
			// optDouble yields NaN when tip_amount is absent.
			Double tipAmount = jObject.optDouble("tip_amount");
			String markerName = jObject.optString("marker_icon");
			Prefs.with(this).saveString("emergency_no", jObject.optString("emergency_no", getString(production.ping.customer.R.string.police_number)));

			int isCorporate = jObject.optInt("is_corporate_ride", 0);
			String cardId = jObject.optString("card_id", "0");
			int rideType = jObject.optInt("ride_type", RideTypeValue.NORMAL.getOrdinal());
			int gpsLockStatus = jObject.optInt("gps_lock_status", GpsLockStatus.UNLOCK.getOrdinal());

			if(jObject.has("reverse_bid")) {
				Prefs.with(this).saveInt("reverse_bid", jObject.getInt("reverse_bid"));
			}

			DriverInfo driverInfo = new DriverInfo(this, Data.autoData.getAssignedDriverId(), latitude, longitude, userName, userImage,
					carImage, driverPhoneNo, driverRating, carNumber, freeRide, driverCarDetail, eta,
					fixedFare, preferredPaymentMode, schedule, vehicle_type, iconSet, cancelRideThresholdTime,
					cancellationCharge, isPooled, "", admissibleTags, bearingCurrent, chatEnabled, operatorId, currency, markerName,
					tipAmount, isCorporate, cardId, rideType, gpsLockStatus, vehicleImage, vehicleName);
			Data.autoData.setAssignedDriverInfo(driverInfo);

			JSONParser.FuguChannelData data = new JSONParser.FuguChannelData();
			JSONParser.parseFuguChannelDetails(jObject, data);
			Data.autoData.setFuguChannelId(data.getFuguChannelId());
			Data.autoData.setFuguChannelName(data.getFuguChannelName());
			Data.autoData.setFuguTags(data.getFuguTags());

			// The driver id must be numeric; otherwise parseInt throws and the screen is not
			// updated.
			MyApplication.getInstance().getLocationUpdater().updateDriverLocation(Integer.parseInt(Data.autoData.getDriverId()), new LatLng(latitude, longitude));

			// Any other flag leaves passengerScreenMode unchanged.
			if (ApiResponseFlags.RIDE_ACCEPTED.getOrdinal() == isRequest) {
				passengerScreenMode = PassengerScreenMode.P_REQUEST_FINAL;
			} else if (ApiResponseFlags.RIDE_STARTED.getOrdinal() == isRequest) {
				// refreshRideState runs before the mode changes to in-ride.
				refreshRideState();
				passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
			} else if (ApiResponseFlags.RIDE_ARRIVED.getOrdinal() == isRequest) {
				passengerScreenMode = PassengerScreenMode.P_DRIVER_ARRIVED;
			}
			// Bike rental always shows the in-ride screen, whatever the flag.
			if (rideType == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
				passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updatePassengerScreen(passengerScreenMode);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showRateAppDialog(RateAppDialogContent rateAppDialogContent) {
		if (rateAppDialogContent != null) {
			try {
				getRateAppDialog().show(rateAppDialogContent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showNearbyDrivers(LatLng center, Region region) {
		try {

			// Drivers are drawn only for a passenger with no active engagement, in initial, search
			// or assigning mode.
			if ("".equalsIgnoreCase(Data.autoData.getActiveEngagementId()) && userMode == UserMode.PASSENGER &&
					(PassengerScreenMode.P_INITIAL == passengerScreenMode
							|| PassengerScreenMode.P_SEARCH == passengerScreenMode
							|| PassengerScreenMode.P_ASSIGNING == passengerScreenMode)) {
				if (googleMap == null) {
					return;
				}
				updateDropMarker();

				// Markers are rebuilt from scratch on every call.
				clearMarkers();

				int nearbyDrivers = 0;
				for (int i = 0; i < Data.autoData.getDriverInfos().size(); i++) {
					DriverInfo driverInfo = Data.autoData.getDriverInfos().get(i);
					if (driverInfo.getVehicleType() == region.getVehicleType() && driverInfo.getRegionIds().contains(region.getRegionId())) {
						// A driver is shown if it takes both payment methods, has method 0, or the
						// pickup payment is cash.
						if (driverInfo.getPaymentMethod() == DriverInfo.PaymentMethod.BOTH.getOrdinal()
								|| driverInfo.getPaymentMethod() == 0
								|| Data.autoData.getPickupPaymentOption() == PaymentOption.CASH.getOrdinal()
						) {

							driverInfo.setVehicleIconSet(region.getVehicleIconSet().getName());

							driverMarkers.add(createDriverMarker(Data.autoData.getDriverInfos().get(i), region.getImages().getMarkerIcon()));
							nearbyDrivers++;
						}
					}
				}
				// The camera is fitted only on the first call; later calls redraw the markers
				// without moving it.
				if (!isCameraMoved) {
					fitMapToBounds(center);
					isCameraMoved = true;
				}
				// With no matching driver the centre pin shows "-" instead of the region ETA.
				if (nearbyDrivers == 0) {
					centrePinEtaText.setText("-");
				} else {
					centrePinEtaText.setText(region.getEta());

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void refreshPassengerScreen() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPushDialog();
			}
		});
	}

	/**
	 * Anchored at its center so the bearing rotation turns the icon in place.
	 */
	public Marker createDriverMarker(DriverInfo driverInfo, String markerIcon) {
		MarkerOptions markerOptions = new MarkerOptions();

		markerOptions.title("driver shown to customer");
		// The snippet carries the driver's user id.
		markerOptions.snippet("" + driverInfo.userId);
		markerOptions.position(driverInfo.latLng);
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.zIndex(2.0f);
		float rotation = (float) driverInfo.getBearing();
		markerOptions.rotation(rotation);

		return driverInfo.addMarker(markerIcon, this, googleMap, markerOptions);
	}


	public void updateCustomerMarker() {
		try {
			// Operators group as (initial mode and not confirming and free roam off) or
			// bidEnabled, so bidEnabled alone shows the marker. Free roam defaults to 1, allowed.
			if ((passengerScreenMode == PassengerScreenMode.P_INITIAL)
					&& !confirmationMode && Prefs.with(this)
					.getInt("customer_pickup_free_roam_allowed", 1) == 0
					|| bidEnabled) {
				final LatLng latLng = Data.autoData.getPickupLatLng();
				BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(
						product.clicklabs.jugnoo.utils.CustomMapMarkerCreator.getCustomerMarkerBitmap(HomeActivity.this
								, bottomPanel2.getRideOptions().getRegionSelected().getEta(),
								getResources().getDimensionPixelSize(production.ping.customer.R.dimen.marker_eta_text_size)));

				// An existing marker is moved and given a new icon rather than added again; a new
				// one is added only while isMapReady() is false.
				if (pickupMarker2 != null) {
					pickupMarker2.setPosition(latLng);
					pickupMarker2.setIcon(icon);
				} else if (!isMapReady()) {

					MarkerOptions markerOp = new MarkerOptions();
					markerOp.title("customer_current_location")
							.snippet("")
							.position(latLng)
							.icon(icon)
							.zIndex(1.0f);
					pickupMarker2 = googleMap.addMarker(markerOp);
				}
			}
		} catch (Exception ignore) {
		}
	}

	@Override
	public void onPageScrolled(int position) {
	}

	@Override
	public void onPanelChanged(int position) {
	}



	/**
	 * Chooses the panel and map state for the selected ride type.
	 */
	public void updateMapForServiceType() {
		hoverLayout.setVisibility(View.GONE);

		/** Pool Ride Screen **/
		if (getSlidingBottomPanel().getRideOptions().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal()) {
			// Pool needs a drop point before anything else.
			if (Data.autoData.getDropLatLng() != null) {
				destinationRequiredCount = 0;
				// Bid mode is set only when hover info loads and no request is pending; pickup
				// regions are then marked and the spinner set to the default region.
				if (loadHoverInfo() && !isInitialScreenWithRequest()) {
					isBidMode = true;
					passengerScreenMode = PassengerScreenMode.P_INITIAL;
					updatePassengerScreen(passengerScreenMode);
					addSpecialPickupMarkers(hoverInfos);

					// Pool moves the camera at once; the non-bid branch below animates instead.
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Data.autoData.getPickupLatLng(), 16));
					simpleSpinner.setSelection(selectPickupRegion(simpleSpinner, Data.autoData.getNearbyPickupRegions().getDefaultLocation().getText()));
				} else {
					isBidMode = false;
					clearDriverMarkers();
					hoverLayout.setVisibility(View.GONE);
					updateTitle();
					if (!bidEnabled) {
						showDefaultPanel();
					} else {
						checkSavedPickupAddress();
					}
				}
			} else {
				showDestinationRequired();
			}
		} else if (getSlidingBottomPanel().getRideOptions().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			showRentalPanel();
		} else if (Data.autoData.getDropLatLng() == null && getSlidingBottomPanel().getRideOptions().getRegionSelected().getDestinationMandatory() == 1) {
			showDestinationRequired();
		} else if (!bidEnabled) {
			if (loadHoverInfo() && !isInitialScreenWithRequest()) {
				isBidMode = true;
				passengerScreenMode = PassengerScreenMode.P_INITIAL;
				updatePassengerScreen(passengerScreenMode);
				addSpecialPickupMarkers(hoverInfos);

				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Data.autoData.getPickupLatLng(), 16));
				simpleSpinner.setSelection(selectPickupRegion(simpleSpinner, Data.autoData.getNearbyPickupRegions().getDefaultLocation().getText()));
			} else if (Data.autoData.getDropLatLng() != null && (bottomPanel2.getRideOptions().getRegionSelected().getShowFareEstimate() == 1
					|| bottomPanel2.getRideOptions().getRegionSelected().getFareMandatory() == 1)) {
				isBidMode = false;
				clearDriverMarkers();
				hoverLayout.setVisibility(View.GONE);
				updateTitle();
				showDefaultPanel();
			} else {
				clearDriverMarkers();
				checkSavedPickupAddress();
				bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
		}
	}

  @Override
  public CoroutineContext getCoroutineContext() {
    return null;
  }

  @Override
  public void onAppInterrupt() {

  }
}
