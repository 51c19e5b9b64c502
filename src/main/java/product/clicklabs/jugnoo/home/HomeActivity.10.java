package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.hippo.ChatByUniqueIdAttributes;
import com.hippo.HippoConfig;
import com.sabkuchfresh.analytics.GAUtils;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PendingCall;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.emergency.EmergencyActivity;
import product.clicklabs.jugnoo.emergency.EmergencyDialog;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.PriorityTipDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.PaymentResponse;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.support.SupportMailActivity;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import production.ping.customer.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
		BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
		SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
		CoroutineScope  {

	public DrawerLayout drawerLayout;
	TouchableMapFragment mapFragment;
	public MapStateListener mapStateListener;
	public GoogleMap googleMap;
    boolean isMapReady = false;

	public static Location lastKnownLocation;

	public static PassengerScreenMode passengerScreenMode;
	
	TextView pickupTextView, capacityView, addressTextSecond, distanceText, destinationText, convenienceChargeText;
	ImageView pickupIcon;
	RelativeLayout pickupLayout;


	public TextView fareText2;
	Button actionButton, dropButton;

	RelativeLayout searchLayout, destinationLayout;

	EditText searchEditText;
	private RelativeLayout mapOverlayLayout;
	TextView bidCountText;
	private TextView bidTimerText;
	LinearLayout bidsLayout;
	private RecyclerView bidsRecyclerView;

	private Dialog emergencyDialog;
	
	Marker pickupMarker2;
	Dialog dialog;
	private TextView statusTextView;
	private View contentView;
	private FrameLayout mapContainer2;
	private TextView assigningSearchText;
	public boolean isFabVisible;
	public boolean isBidMode;
	
	RideTypesAdapter rideTypesAdapter;
	Button bookButton2;
	public SlidingBottomPanelV4 bottomPanel2;
	private RelativeLayout bottomBannerLayout;
	private Button unlockRideButton;
	TextView advanceBookingsText;
	
	RelativeLayout assignedLayout;

	public static boolean isTracking;

	private TextWatcher searchTextWatcher;

	FABViewTest fabView;
	ImageView markerImage;
	private ImageView markerIcon;

	boolean isCameraMovingFromUser;
	boolean hasSelectedPlace;
	boolean isAddressPending = false;

	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
	private String dropAddress;
	private Button customerLocationButton;
	public boolean isPlaceSearchActive;
	private DeepLinkAction deepLinkAction;
	private boolean deepLinkHandled;
	private Animation slideAnimation;
	private int activeVehicleCount;
	private boolean isLocked;

	public void skipRatingByCustomer(final Activity activity, String engagementId) {
		try {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", Data.userData.accessToken);
			params.put("engagement_id", engagementId);


			new HomeUtil().putDefaultParams(params);

			RestClient.getApiService().skipRatingByCustomer(params, new Callback<SettleUserDebt>() {
				@Override
				public void success(SettleUserDebt settleUserDebt, Response response) {
					Log.i("Home Screen", "skipRatingByCustomer response = " + response);
				}

				@Override
				public void failure(RetrofitError error) {
					Log.e("Home Screen", "skipRatingByCustomer error="+error.toString());
				}
			});


			// The same params, access token included, are stored as a pending call whatever the
			// outcome of the request above.
			MyApplication.getInstance().getDatabase().insertPendingAPICall(activity, PendingCall.SKIP_RATING_BY_CUSTOMER.getPath(), params);
			// Kept in its own try so that a failure clearing the reasons still lets tracking and
			// the feedback step run.
			try {
				Data.autoData.getFeedbackReasons().clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isTracking = true;
			onRideFeedbackSubmitted(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void resetScreenDelayed(){
		try {
			Utils.hideSoftKeyboard(HomeActivity.this, pickupTextView);
			Utils.hideSoftKeyboard(HomeActivity.this, addressTextSecond);
			Utils.hideSoftKeyboard(HomeActivity.this, distanceText);
			// The mode reset runs on the UI thread 300 ms after the keyboard hide calls, not at
			// once.
			searchLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					passengerScreenMode = PassengerScreenMode.P_INITIAL;
					updatePassengerScreen(passengerScreenMode);
				}
			}, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Each payment source is sent as its own product with fixed ids 0, 1 and 2. Revenue is
	 * finalFare, taken separately from the three prices.
	 */
	public void sendPurchaseAnalytics() {

		List<Product> products = new ArrayList<>();
		Product product1 = new Product()
				.setCategory("Auto")
				.setId("0")
				.setName("Paytm")
				.setPrice(Data.autoData.getEndRideData().paidUsingPaytm);
		Product product2 = new Product()
				.setCategory("Auto")
				.setId("1")
				.setName("JC")
				.setPrice(Data.autoData.getEndRideData().paidUsingWallet);
		Product product3 = new Product()
				.setCategory("Auto")
				.setId("2")
				.setName("Cash")
				.setPrice(Data.autoData.getEndRideData().paidInCash);

		products.add(product1);
		products.add(product2);
		products.add(product3);
		GAUtils.trackPurchase(products,
				new ProductAction(ProductAction.ACTION_PURCHASE)
						.setTransactionId(Data.autoData.getEndRideData().engagementId)
						.setTransactionAffiliation("Auto")
						.setTransactionRevenue(Data.autoData.getEndRideData().finalFare)
		);
		}



		/**
		 * Asks for confirmation only when the device location cannot back up the chosen pickup.
		 * Otherwise it calls retryDriverSearch directly with no dialog.
		 */
		void showConfirmRideDialog(final Activity activity) {

				try {
						final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
						dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
						dialog.setContentView(R.layout.dialog_custom_two_buttons);

						new ASSL(activity, (RelativeLayout) dialog.findViewById(R.id.rv), 1134, 720, true);

						dialog.getWindow().getAttributes().dimAmount = 0.6f;
						dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);


						TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
						textHead.setTypeface(Fonts.regular(activity), Typeface.BOLD);
						final TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
						textMessage.setTypeface(Fonts.regular(activity));

						textHead.setVisibility(View.VISIBLE);
						textHead.setText(R.string.confirm_ride_request);

						Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
						btnOk.setTypeface(Fonts.regular(activity), Typeface.BOLD);
						Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
						btnCancel.setTypeface(Fonts.regular(activity));

						btnOk.setText(getString(R.string.ok));
						btnCancel.setText(getString(R.string.cancel));

						btnOk.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
										// The dialog stays open when retryDriverSearch returns
										// false, so the user can press OK again.
										if(retryDriverSearch()){
												dialog.dismiss();
										}
								}
						});

						btnCancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
										dialog.dismiss();
										// Only this button clears bid mode. Closing by tapping the
										// dim background leaves isBidMode as it was.
										HomeActivity.this.isBidMode = false;
								}
						});


						// Consumes taps on the dialog body so they do not reach the outer view's
						// dismiss handler.
						dialog.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
						});


						// setCanceledOnTouchOutside is off, so this handler is what closes the
						// dialog on a tap outside the body.
						dialog.findViewById(R.id.rv).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
										dialog.dismiss();
								}
						});

						// these fixed coordinates mean the real pickup location is not known yet
						if (((Utils.compareDouble(Data.autoData.getPickupLatLng().latitude, 30.75d) == 0)
										&& (Utils.compareDouble(Data.autoData.getPickupLatLng().longitude, 76.78d) == 0))
										|| ((Utils.compareDouble(Data.autoData.getPickupLatLng().latitude, 22.971723d) == 0)
										&& (Utils.compareDouble(Data.autoData.getPickupLatLng().longitude, 78.754263d) == 0))) {
								// Returns without showing the dialog. Because the fix is cleared,
								// a later call with a real pickup goes through the branch below.
								lastKnownLocation = null;
								Utils.showToast(activity, getResources().getString(R.string.waiting_for_location));
								return;
						} else if (lastKnownLocation == null) {
								// With no device fix, one is built from the pickup point with 100
								// m accuracy and the current time, and the user is asked to
								// confirm. It stays in lastKnownLocation for later calls.
								lastKnownLocation = new Location("gps");
								lastKnownLocation.setLatitude(Data.autoData.getPickupLatLng().latitude);
								lastKnownLocation.setLongitude(Data.autoData.getPickupLatLng().longitude);
								lastKnownLocation.setAccuracy(100);
								lastKnownLocation.setTime(System.currentTimeMillis());

								textMessage.setText(getString(R.string.we_could_not_detect_your_location));

								dialog.show();
						} else {
								boolean cached = false;
								try {
										if (lastKnownLocation != null) {
												// getExtras can return null. The resulting exception
												// is caught and the fix is treated as not cached.
												cached = lastKnownLocation.getExtras().getBoolean("cached");
										}
								} catch (Exception e2) {

										cached = false;
								}

								if (cached) {

										textMessage.setText(getString(R.string.location_accuracy_is_low));

										dialog.show();
								} else if (MapUtils.distance(Data.autoData.getPickupLatLng(),
												new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude())) > 50) {

										textMessage.setText(getString(R.string.the_pickup_location_you_have_set_is_different));

										dialog.show();

								} else {

										retryDriverSearch();
								}
						}
				} catch (Exception e) {
						e.printStackTrace();
				}
		}

		public void handleRideRequest(boolean confirmRequest) {
				if (confirmRequest) {
						final Region region = bottomPanel2.getOptionsFragment().getSelectedRegion();
						// Non-pool rides go through the priority tip dialog first, and a
						// confirmation there leads to resetRequestState. Pool rides skip the
						// dialog.
						if (!isPoolRideInitial()) {
								double price = region.getPriorityTip();
								int priceLy = region.getPriorityTipCategory();
								new PriorityTipDialog(this, price, priceLy, new PriorityTipDialog.Callback() {
										@Override
										public void onCancelled() {
												Log.d("Request of Ride", "Aborted");
												isBidMode = false;
												passengerScreenMode = PassengerScreenMode.P_INITIAL;
												updatePassengerScreen(passengerScreenMode);
										}

										@Override
										public void onConfirmed(boolean isPriority) {
												resetRequestState(region);
										}
								}).showDialog();
						} else {
								resetRequestState(region);
						}
				} else {
						// Without confirmation, the pending message is cleared before assigning
						// and polling start.
						Data.autoData.setPendingRequestMessage("");
						startRideAssigning();
						startPollingTimer();
				}
		}

		@Override
		public void onPlaceClick(SearchResult searchResult) {
				Log.v("RentalStationClick", " onPlaceClick");
				if (PassengerScreenMode.P_INITIAL == passengerScreenMode
								|| PassengerScreenMode.P_SEARCH == passengerScreenMode) {

						// Clicks are ignored while a place search is still active.
						if(isPlaceSearchActive){
								return;
						}

						// Marks the coming camera change as not user-driven.
						isCameraMovingFromUser = false;

						if (!isPoolRideInitial()) {

								// Pickup writes the same address into three views, while drop
								// writes two and keeps dropAddress. Pool rides leave all of these
								// untouched.
								if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
										pickupTextView.setText(searchResult.getAddress());
										addressTextSecond.setText(searchResult.getAddress());
										distanceText.setText(searchResult.getAddress());

								} else if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
										destinationText.setText(searchResult.getAddress());
										capacityView.setText(searchResult.getAddress());
										dropAddress = searchResult.getAddress();
								}
								isAddressPending = true;
						}

						if(isNonPoolRideReady()){

								// Drops the old pickup marker before a new fare estimate is
								// fetched.
								if (pickupMarker2 != null) {
										pickupMarker2.remove();
								}
								fetchFareEstimate();
						}

				} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
						// In these later modes only the drop address and its label change. Pickup
						// is not affected.
						assigningSearchText.setText(searchResult.getAddress());
						dropAddress = searchResult.getAddress();
				} else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
								|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
								|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
						bidCountText.setText(searchResult.getAddress());
						dropAddress = searchResult.getAddress();

				}

		}

	public void showServiceNotAvailable() {
		try {
			// The message is stored on autoData before the unavailable screen is shown. Only a
			// missing string resource is caught.
			Data.autoData.setServiceMessage(getResources().getString(R.string.service_not_available));
			onServiceUnavailable(Data.autoData.getServiceMessage());
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	public void initiateRideEndPayment(String engagementId, int paymentMode) {

		HashMap<String, String> params = new HashMap<>();

		params.put("engagement_id", engagementId);
		params.put("preferred_payment_mode", String.valueOf(paymentMode));

		ApiCommon<PaymentResponse> apiCommon = new ApiCommon<>(this);
		apiCommon.showLoader(true);
		apiCommon.execute(params, ApiName.INITIATE_RIDE_END_PAYMENT, new APICommonCallback<PaymentResponse>() {
								@Override
								public boolean onError(PaymentResponse responseConv, String message, int flag) {
										return false;
								}

								@Override
								public void onSuccess(PaymentResponse responseConv, String message, int flag) {
										try {
												// If this popup throws, a connection-lost message is
												// shown instead.
												DialogPopup.alertPopup(HomeActivity.this,
																"", message);
										} catch (Exception e) {
												e.printStackTrace();
												DialogPopup.alertPopup(HomeActivity.this, "", getString(R.string.connection_lost_please_try_again));
										}
								}

								@Override
								public boolean onException(Exception exception) {
										return false;
								}

								@Override
								public boolean onFailure(RetrofitError error) {
										return false;
								}

								@Override
								public boolean onNotConnected() {
										return false;
								}

								@Override
								public void onFinish() {
								}
						});
	}

	public void showEmergencyDialog(final Activity activity) {

		// Nothing is shown when the contact list is null, but an empty list still opens the
		// dialog. The show mode comes from the "sp_emergency_mode_enabled" pref, defaulting to 0.
		if (Data.userData.getEmergencyContactsList() != null) {
			emergencyDialog = new EmergencyDialog(activity, Data.autoData.getEngagementId(), new EmergencyDialog.CallBack() {
				@Override
				public void onEnableEmergencyModeClick(View v) {
					Intent intent = new Intent(HomeActivity.this, EmergencyActivity.class);
					intent.putExtra("emergency_activity_mode", EmergencyActivity.EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal());
					intent.putExtra("engagement_id", Data.autoData.getEngagementId());
					intent.putExtra("driver_id", Data.autoData.getAssignedDriverInfo().driverId);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					GAUtils.event("Rides ", "Help Popup ", "Enable Emergency Mode Clicked ");
				}

				@Override
				public void onChatClick(View v) {
				}

				@Override
				public void onInAppSupportClick(View v) {
					// Support falls back in this order: Hippo chat, then email support, then
					// SupportActivity.
					if(Data.isHippoEnabled()){
						openHippoChat(true);
					} else if(Data.isMenuTagEnabled(MenuInfoTags.EMAIL_SUPPORT)){
						Intent intent = new Intent(activity, SupportMailActivity.class);
						activity.startActivity(intent);
					} else {
						Intent intent = new Intent(HomeActivity.this, SupportActivity.class);
						// Here the engagement id is passed as an int, but EmergencyActivity
						// receives it as a string.
						intent.putExtra("engagement_id", Integer.parseInt(Data.autoData.getEngagementId()));
						startActivity(intent);
						overridePendingTransition(R.anim.right_in, R.anim.right_out);
					}

					GAUtils.event("Rides ", "Help Popup ", "In App Support Clicked ");
				}

				@Override
				public void onCallClick(String phoneNumber) {
					callPhoneNumber(phoneNumber);
				}

				@Override
				public void onSendRideStatusClick(View v) {
					Intent intent = new Intent(HomeActivity.this, EmergencyActivity.class);
					intent.putExtra("emergency_activity_mode", EmergencyActivity.EmergencyActivityMode.SEND_RIDE_STATUS.getOrdinal());
					intent.putExtra("engagement_id", Data.autoData.getEngagementId());
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					GAUtils.event("Rides ", "Help Popup ", "Send Ride Status Clicked ");
				}

				@Override
				public void onDismiss() {
				}
			}).show(Prefs.with(this).getInt("sp_emergency_mode_enabled", 0));
		}
	}


	public void refreshHomeData(final boolean showLoader) {
		// The status request runs off the UI thread, and every view change is posted back through
		// runOnUiThread. When Data.userData is null nothing happens at all, not even the loader.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (Data.userData != null) {
						HomeActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if(showLoader) {
										DialogPopup.showLoadingDialog(HomeActivity.this, HomeActivity.this.getString(R.string.loading));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						// Captured before the blocking status call so that, back on the UI thread,
						// a switch into P_IN_RIDE made while the call ran can be spotted, and
						// onRideStarted fires only on that transition.
						final PassengerScreenMode currentMode = passengerScreenMode;
						final String response = new JSONParser().getUserStatus(HomeActivity.this,
										Data.userData.accessToken, 2, getFindADriverRequest(), getCurrentLatLng());

						HomeActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {

									// Dismissed whether or not showLoader asked for the dialog.
									DialogPopup.dismissLoadingDialog();

									// If the user picked a place while the call ran, the fetched
									// state is not applied, so the selection is not overwritten.
									if (!hasSelectedPlace) {
										if(PassengerScreenMode.P_IN_RIDE != currentMode
												&& PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
											Data.autoData.onRideStarted();
										}


										// A "reject_api" response leaves the screen as it is. The
										// loader has already been dismissed above.
										if (response.equalsIgnoreCase("reject_api")) return;
										isLocked = true;
										refreshScreenMode();
										isLocked = false;

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}).start();
	}

	public void openHippoChat(boolean isSOS){
		try {
			if (!TextUtils.isEmpty(Data.autoData.getChatChannelId())) {
				// Any SOS tag left from an earlier call is removed first, so a non-SOS chat does
				// not carry it over.
				Data.autoData.getChatTags().remove("SOS");
				if(isSOS) {
					Data.autoData.getChatTags().add("SOS");
				}
				ChatByUniqueIdAttributes.Builder builder = new ChatByUniqueIdAttributes.Builder();
				builder.p(Data.autoData.getChatChannelId());
				builder.q(String.valueOf(Data.getUserDetails().getUserId()));
				builder.k(Data.autoData.getChatChannelName());
				builder.o(Data.autoData.getChatTags());
				ChatByUniqueIdAttributes attributes = builder.j();
				HippoConfig.R().q0(attributes);
			} else {
				// Without a chat channel, the general support chat opens instead.
				HippoConfig.R().o0(this, Data.getSupportChatParams());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while opening chat is reported as a generic toast.
			Utils.showToast(HomeActivity.this, getString(R.string.something_went_wrong));
		}
	}

	@Override
	public void onStationClick(SearchResult searchResult) {
		Log.v("RentalStationClick", " OnStationClick");
		dialog.dismiss();
		// Forced to DROP before onPlaceClick so the station is filled in as the drop point.
		placeSearchMode = PlaceSearchListFragment.PlaceSearchMode.DROP;
		onPlaceClick(searchResult);
		hideSearchLayout();
		onPlaceSearchResult(searchResult, placeSearchMode);
		// Rental selection follows only when the FAB is showing.
		if(isFabVisible){
			onRentalStationSelected();
		}
	}
}
