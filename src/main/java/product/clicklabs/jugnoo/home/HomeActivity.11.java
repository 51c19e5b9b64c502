package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sabkuchfresh.feed.models.FeedCommonResponse;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;
import com.sabkuchfresh.home.CallbackPaymentOptionSelector;
import com.squareup.picasso.CircleTransform;
import com.squareup.picasso.Picasso;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCancelRequest;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.RidePath;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.LatLngInterpolator;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import production.ping.customer.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
		BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
		RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, CoroutineScope {

	/**
	 * Static and read from the Timer threads, so mode changes are seen by every running poller.
	 */
	public static PassengerScreenMode passengerScreenMode;

	Button confirmButton;
	ImageView driverImage;
	ImageView pinImage;
	TextView driverNameText;
	private LinearLayout requestLayout;
	TextView carNumberText;
	TextView rideStatusText;
	TextView driverRatingText;
	private ImageView locationButton;
	RelativeLayout driverRatingLayout;
	private PaytmRechargeDialog paytmRechargeDialog;
	private TextView pickupText;
	private LinearLayout dropLayout;
	TextView titleText;
	private TextView dropText;
	public boolean confirmationMode;
	TextView etaText;
	private TextView fareText;
	TextView fareInfoText;
	Button scheduleButton;
	public int rideTypeIndex;
	RideTypesAdapter rideTypesAdapter;
	public SlidingBottomPanelV4 bottomPanel2;
	RelativeLayout endRideLayout;
	public boolean isDriverAssigned;
	TextView endRideText;
	private ImageView dropPinImage;
	TextView vehicleMakeText;
	ImageView vehicleImage;
	RelativeLayout driverInfoLayout;
	private TextView cancelText;
	private TextView promoInfoText;
	LinearLayout actionsLayout;
	public RelativeLayout assigningDropLocationLayout;
	Marker driverMarker;
	public DrawerLayout drawerLayout;
	Timer driverLocationTimer;
	TopBar topBar;
	Marker rideMarker;
	TimerTask refreshTask;
	FABViewTest fabViewTest;
	private Button requestButton;
	RelativeLayout rootLayout;
	Timer refreshTimer;
	public GoogleMap googleMap;
	LinearLayout fareFactorLayout;
	TimerTask mapAnimateTask;
	TouchableMapFragment mapFragment;
	LinearLayout bidsLayout;
	RelativeLayout promoLayout;
	private LatLng lastPickupLatLng;
	TextView promoText;
	RelativeLayout mapLayout;
	TextView fareFactorText;
	private TextView fareEstimateText;
	Timer pollTimer;
	TimerTask balanceTask;
	RelativeLayout initialLayout;
	ImageView myLocationImage;
	long lastMapEventTime;
	boolean mapReady = false;
	DecimalFormat twoDigitFormat = new DecimalFormat("#.##");
	DecimalFormat distanceFormat2 = new DecimalFormat("#.#");
	ArrayList<PolylineOptions> routePolylines = new ArrayList<>();
	boolean isCameraMoving = false;

	public Region selectedRegion;
	boolean bidEnabled;
	private Runnable clearRunnable;
	private boolean driverSearchActive;

	long lastUpdateTime2, lastUpdateTime, initialDelay, timeoutMs;

	private boolean deepLinkHandled;
	private CallbackPaymentOptionSelector paymentOptionSelector;

	@Override
	public void onBidSelected(BidInfo bidInfo) {
        selectBid(String.valueOf(bidInfo.getEngagementId()));
	}

	public void startDriverLocationUpdates() {
		// Any earlier driver location timer is cancelled first, so only one poller runs at a time.
		cancelDriverLocationTimer();
		try {
			driverLocationTimer = new Timer();
			refreshTask = new TimerTask() {
				@Override
				public void run() {
					try {
						// The task runs on the Timer thread, and the request below is synchronous,
						// so this polling must never move to the UI thread. Polling happens only
						// while a driver is on the way or has arrived.
						if (MyApplication.getInstance().isOnline()
								&& (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)) {
							if (Data.userData != null && Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getPickupLatLng() != null) {
								long start = System.currentTimeMillis();

								HashMap<String, String> jsonParams = new HashMap<String, String>();
								jsonParams.put("access_token", Data.userData.accessToken);
								jsonParams.put("driver_id", Data.autoData.getAssignedDriverInfo().driverId);
								jsonParams.put("pickup_latitude", "" + Data.autoData.getPickupLatLng().latitude);
								jsonParams.put("pickup_longitude", "" + Data.autoData.getPickupLatLng().longitude);
								new HomeUtil().putDefaultParams(jsonParams);

								Response response1 = RestClient.getApiService().getDriverCurrentLocation(jsonParams);
								String response = new String(((TypedByteArray) response1.getBody()).getBytes());
								try {
									JSONObject jObj = new JSONObject(response);

									// On an error response, only the invalid access token flag
									// logs the user out. A missing flag defaults to
									// ACTION_COMPLETE, and the next tick simply retries.
									if (!jObj.isNull("error")) {
										final String errorMessage = jObj.getString("error");

										int flag = jObj.optInt("flag", ApiResponseFlags.ACTION_COMPLETE.getOrdinal());
										if (flag == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
											logout(HomeActivity.this);
										}
									} else {
										final int flag = jObj.getInt("flag");

										if (ApiResponseFlags.DRIVER_LOCATION.getOrdinal() == flag) {
											final LatLng driverLocation = new LatLng(jObj.getDouble("latitude"), jObj.getDouble("longitude"));
											// Used when the response has no eta field.
											String eta = "5";
											if (jObj.has("eta")) {
												eta = jObj.getString("eta");
											}
											if ((Data.autoData != null) && (Data.autoData.getAssignedDriverInfo() != null)) {
												double distanceDriverLocation = MapUtils.distance(Data.autoData.getAssignedDriverInfo().location, driverLocation);
												// Marker, ETA and the stored location change only
												// when the new fix is more than 5 (in
												// MapUtils.distance units) from the last one, so
												// small jitter does not restart the marker
												// animation.
												if (distanceDriverLocation > 5) {
													Data.autoData.getAssignedDriverInfo().location = driverLocation;
													Data.autoData.getAssignedDriverInfo().setEta(eta);
													// A non-numeric engagement id throws here. The outer
													// catch then skips the marker update for this tick.
													MyApplication.getInstance().getDatabase().updateDriverLocation(Integer.parseInt(Data.autoData.getEngagementId()), driverLocation);
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															try {
																// The mode is checked again on the UI thread because
																// it may have changed while the request was in
																// flight.
																if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode)
																		|| (PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)) {
																	if (driverMarker != null) {
																		MarkerAnimation.animateMarker(Data.autoData.getEngagementId(), driverMarker,
																				driverLocation, new LatLngInterpolator.LinearFixed(), new MarkerAnimation.CallbackAnim() {
																					@Override
																					public void onAnimComplete() {

																					}

																					@Override
																					public void onAnimNotDone() {

																					}

																					@Override
																					public void onPathFound(List<LatLng> markerPoints) {

																					}

																					@Override
																					public void onTranslate(LatLng ll, double bearing) {
																						if(ll!=null) {
																							// The camera turns by 0.7 of the marker bearing,
																							// truncated to int; a bearing of 100 gives 70.
																							fitCameraToRoute(ll, null, (int) (bearing * 0.7));
																						}
																					}
																				}, false, null, 0, 0, 0.0F, false);

																		updateRideStatus(passengerScreenMode);
																	}
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													});
												}
											}


										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			// The first fetch runs after 5000 ms, then every
			// customer_fetch_driver_location_interval ms (default 30000).
			driverLocationTimer.scheduleAtFixedRate(refreshTask, 5000, Prefs.with(this).getInt("customer_fetch_driver_location_interval", 30000));
			Log.i("timerDriverLocationUpdater", "started");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public boolean isMapReady() {
		return bidEnabled;
	}



	public void requestPayment() {
		if (confirmationMode) {
			if(Data.autoData.isDirectRequest()){
				HashMap<String, String> params = new HashMap<>();
				// Distance and time are copied from the find-driver request only when it has
				// params.
				if(getFindADriverRequest().getParams()!=null){
					params.put("ride_distance",getFindADriverRequest().getParams().get("ride_distance"));
					params.put("ride_time", getFindADriverRequest().getParams().get("ride_time"));
				}
				PromoCoupon promoCoupon = bottomPanel2.getRequestRideOptionsFragment().getSelectedCoupon();
				if(promoCoupon!=null && promoCoupon.getPromoId()>0){
					deepLinkHandled = true;
					// The key depends on the coupon type: CouponInfo goes as coupon_to_apply, any
					// other PromoCoupon as promo_to_apply. An id of 0 or less is treated as no
					// coupon.
					params.put(promoCoupon instanceof CouponInfo ? "coupon_to_apply" : "promo_to_apply", String.valueOf(promoCoupon.getPromoId()));
				}
				DialogPopup.showLoadingDialog(this, getString(R.string.loading));
				requestRideEstimate(false, false, false, params);
			}else {
				fetchFareEstimate();
			}
		}
	}
    public void selectBid(String engagementId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("engagement_id", engagementId);
        ApiCommon<FeedCommonResponse> apiCommon = new ApiCommon<>(this);
        apiCommon.setShowLoader(true);
        apiCommon.execute(params, ApiName.SELECT_BID, new APICommonCallback<FeedCommonResponse>() {
            @Override
            public boolean onError(FeedCommonResponse o, String message, int flag) {
                return false;
            }

            @Override
            public void onSuccess(FeedCommonResponse commonResponse, String message, int flag) {
                try {
                    // Any flag other than ACTION_COMPLETE shows the server message.
                    if (flag != ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        DialogPopup.alertPopup(HomeActivity.this, "", message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogPopup.alertPopup(HomeActivity.this, "", getString(R.string.connection_lost_please_try_again));
                }
            }
        });
    }

	public void startRidePathUpdates() {
		cancelMapAnimateTimer();
		try {
			refreshTimer = new Timer();
			mapAnimateTask = new TimerTask() {
				@Override
				public void run() {
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						// Sends the largest ride path id already stored. The segments received are
						// inserted below, so each later request carries a newer id.
						params.put("last_sent_max_id", "" + MyApplication.getInstance().getDatabase().getLastRidePathId());
						params.put("engagement_id", Data.autoData.getEngagementId());
						params.put("access_token", Data.userData.accessToken);
						new HomeUtil().putDefaultParams(params);
						Response response1 = RestClient.getApiService().getOngoingRidePath(params);
						String result = new String(((TypedByteArray) response1.getBody()).getBytes());

						Log.e("Home Screen", "getOngoingRidePath result=" + result);
						try {
							final JSONObject jsonObject = new JSONObject(result);
							final int flag = jsonObject.getInt("flag");

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										if (ApiResponseFlags.RIDE_PATH_INFO_SUCCESS.getOrdinal() == flag) {
											ArrayList<RidePath> arrayRidePath = new ArrayList<>();
											JSONArray jArray = jsonObject.getJSONArray("locations");
											ArrayList<LatLng> noPathList = new ArrayList<LatLng>();

											LatLng lastLatLng = null;
											for (int i = 0; i < jArray.length(); i++) {
												JSONObject jObj = jArray.getJSONObject(i);
												RidePath ridePath = new RidePath(jObj.getInt("id"),
														jObj.getDouble("source_latitude"), jObj.getDouble("source_longitude"),
														jObj.getDouble("destination_latitude"), jObj.getDouble("destination_longitude"));
												arrayRidePath.add(ridePath);
												// After the loop this holds the end point of the
												// last segment in the response. If the array is
												// empty it stays null, and the route is redrawn from
												// the driver's existing location instead.
												lastLatLng = new LatLng(ridePath.endLat,
														ridePath.endLng);
											}

											if (lastLatLng != null) {
												Data.autoData.getAssignedDriverInfo().location = lastLatLng;
												drawRoutePath(lastLatLng, true, noPathList);
											} else {
												// With an empty response, nothing is redrawn while a
												// driver search is active.
												if(!driverSearchActive) {
													drawRoutePath(Data.autoData.getAssignedDriverInfo().location, true, noPathList);
												}
											}
											routePolylines = null;
											drawPolylines();


											try {
												// The insert runs after drawing, so a database
												// failure here does not stop the route from being
												// shown.
												MyApplication.getInstance().getDatabase().insertRidePaths(arrayRidePath);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			resetRoute();

			// The ride marker is made once per timer start. Its position comes from
			// lastPickupLatLng when set, otherwise from the driver's stored location.
			if (rideMarker == null) {
				if(lastPickupLatLng != null){
					Data.autoData.getAssignedDriverInfo().location = lastPickupLatLng;
				}
				rideMarker = createDriverMarker(Data.autoData.getAssignedDriverInfo());
				rideMarker.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createMarkerBitmap(this, R.drawable.ic_marker_transparent)));
				if (rideMarker.getRotation() == 0) {
					// A nonzero saved driver_bearing wins over the driver info value for the
					// initial rotation.
					if (Utils.compareFloat(Prefs.with(this).getFloat("driver_bearing", 0.0F), 0.0F) != 0) {
						rideMarker.setRotation(Prefs.with(this).getFloat("driver_bearing", 0.0F));
					} else {
						rideMarker.setRotation((float) Data.autoData.getAssignedDriverInfo().getDistance());
					}
				}
			}

			// Pending marker animations are cleared before the new path timer starts.
			MarkerAnimation.clearAnimationTasks();
			// The first path fetch runs after 100 ms, then every
			// customer_fetch_inride_path_interval ms (default 30000).
			refreshTimer.scheduleAtFixedRate(mapAnimateTask, 100, Prefs.with(this).
					getInt("customer_fetch_inride_path_interval", 30000));
			Log.i("timerMapAnimateAndUpdateRideData", "started");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void retryRideRequest(HashMap<String, String> params) {
		try {
			// The retry is dropped unless the screen is initial or search, the map exists,
			// confirmation is off, the camera is still and the pickup is known.
			if (Data.userData != null && (PassengerScreenMode.P_INITIAL == passengerScreenMode
					|| PassengerScreenMode.P_SEARCH == passengerScreenMode)
					&& googleMap != null && !confirmationMode  && !isCameraMoving && Data.autoData.getPickupLatLng() != null) {
				requestRideEstimate(false, false, false, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addDropLocation(final Activity activity, final LatLng latLng, final ProgressWheel progressWheel, final boolean animate, final String address) {
		if (MyApplication.getInstance().isOnline()) {
			progressWheel.setVisibility(View.VISIBLE);
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("access_token", Data.userData.accessToken);
			params.put("session_id", Data.autoData.getSessionId());
			params.put("op_drop_latitude", "" + latLng.latitude);
			params.put("op_drop_longitude", "" + latLng.longitude);


			// The address "Unnamed", in any case, is sent as an empty string.
			if(!address.equalsIgnoreCase("Unnamed")) {
				params.put("drop_location_address", address);
			}
			else{
				params.put("drop_location_address", "");
			}

			// engagement_id is added only during a ride.
			if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
				params.put("engagement_id", Data.autoData.getEngagementId());
			}

			Log.i("params", "=" + params);
			new HomeUtil().putDefaultParams(params);
			RestClient.getApiService().addDropLocation(params, new Callback<SettleUserDebt>() {
				@Override
				public void success(SettleUserDebt settleUserDebt, Response response) {
					String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
					Log.i("Home Screen", "addDropLocation response = " + responseStr);
					try {
						JSONObject jObj = new JSONObject(responseStr);
						String message = JSONParser.getServerMessage(jObj);

						if (!SplashNewActivity.checkIfTrivialAPIErrors(activity, jObj)) {
							int flag = jObj.getInt("flag");
							if (ApiResponseFlags.ACTION_FAILED.getOrdinal() == flag) {
								DialogPopup.alertPopup(activity, "", message);
							} else if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {

								// On success the drop is saved and stored first, and the UI then
								// updates for the current mode. In other modes only the data
								// changes.
								saveSearchLocation(1);
								Data.autoData.setDropLatLng(latLng);
								Data.autoData.setDropAddress(address);

								if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
									hideRideStatus(false);
									refreshPickupDropUi();
								} else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
										|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
										|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
									hideRideStatus(true);
									updateDropUi();
									LatLng pickup = Data.autoData.getPickupLatLng();
									// In a ride the route starts at the driver's location; before
									// the ride it starts at the pickup.
									LatLng updateFrom = (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) ? Data.autoData.getAssignedDriverInfo().location : pickup;
									drawRoutePath(updateFrom, animate, null);

								}

							} else {
								DialogPopup.alertPopup(activity, "", message);
							}
						}
					} catch (Exception exception) {
						exception.printStackTrace();
						DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));

					}

					// Reached after a parse failure or a trivial API error as well, so the wheel
					// is always hidden once a response arrives.
					progressWheel.setVisibility(View.GONE);
				}

				@Override
				public void failure(RetrofitError error) {
					Log.e("Home Screen", "addDropLocation error=" + error.toString());
					progressWheel.setVisibility(View.GONE);
					DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));

				}
			});
		} else {
			DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_desc));
			progressWheel.setVisibility(View.GONE);
		}

	}


	public void cancelRideRequest() {
		ApiCancelRequest.Companion.cancelRequest(this,
				new ApiCancelRequest.Callback() {
					@Override
					public void onSuccess() {
						cancelRideDataTimer();
						// The screen is cleared 5 seconds after a successful cancel.
						getHandler().postDelayed(clearRunnable, 5000);
					}

					@Override
					public boolean onError() {
						return false;
					}

					@Override
					public void onFailure() {
						// On a failed cancel, home data is reloaded from the server.
						refreshHomeData(true);
					}
				});
	}


	public Marker createDriverMarker(DriverInfo driverInfo) {

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("driver position");
		markerOptions.snippet("");
		markerOptions.position(driverInfo.location);
		// The centre anchor makes rotation pivot on the icon centre. A zIndex of 2 draws this
		// marker above markers left at the default of 0.
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.zIndex(2.0f);

		return driverInfo.addMarker(driverInfo.getOperatorName(), HomeActivity.this, googleMap, markerOptions);
	}


	public void updateRideInfo(PassengerScreenMode mode) {
		try {
            driverNameText.setText(Data.autoData.getAssignedDriverInfo().driverName);
			if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().plateNumber)) {
                carNumberText.setText(Data.autoData.getAssignedDriverInfo().plateNumber);
			} else {
                carNumberText.setText("");
			}


			if (Data.autoData.getAssignedDriverInfo().getVehicleColor() != null && !"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().getVehicleColor())) {
				try {
					vehicleImage.setVisibility(View.VISIBLE);
					// The image side is 110 times the smaller ASSL scale; a scale of 0.5 gives a
					// 55 px square.
					float scale = Math.min(ASSL.getScaleX(), ASSL.getScaleY());
					Picasso.with(this).load(Data.autoData.getAssignedDriverInfo().getVehicleColor())
							.placeholder(R.drawable.ic_driver_placeholder).transform(new CircleTransform())
							.resize((int) (scale * 110f), (int) (scale * 110f)).centerCrop()
							.into(vehicleImage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				vehicleImage.setVisibility(View.GONE);
			}

			if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().getVehicleMake())) {
				vehicleMakeText.setText(Data.autoData.getAssignedDriverInfo().getVehicleMake());
			} else {
				vehicleMakeText.setVisibility(View.GONE);
			}


			// The promo row is hidden only when the code equals the no-promo text, ignoring case.
			if (!getString(R.string.no_promo_code_applied).equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().promoCode)) {
				promoLayout.setVisibility(View.VISIBLE);
				promoText.setText(Data.autoData.getAssignedDriverInfo().promoCode);
			} else {
				promoLayout.setVisibility(View.GONE);
				promoText.setText("");
			}

			// Shown for any factor other than exactly 1. With "#.##", 1.5 shows as "1.5x" and
			// 1.256 as "1.26x".
			if ((Data.autoData.getFareFactor() > 1) || (Data.autoData.getFareFactor() < 1)) {
				fareFactorLayout.setVisibility(View.VISIBLE);
				fareFactorText.setText(twoDigitFormat.format(Data.autoData.getFareFactor())
						+ "x");
			} else {
				fareFactorLayout.setVisibility(View.GONE);
				fareFactorText.setText("");
			}

			if ((PassengerScreenMode.P_REQUEST_FINAL == mode) || (PassengerScreenMode.P_DRIVER_ARRIVED == mode)) {
				updateRideStatus(mode);
			} else {
                rideStatusText.setText(R.string.ride_in_progress);
			}


			try {
				// A non-numeric rank or a value of 0 or less hides the rating. "#.#" shows 4.36 as
				// "4.4".
				double rating = Double.parseDouble(Data.autoData.getAssignedDriverInfo().rank);
				if (rating > 0) {
                    driverRatingLayout.setVisibility(View.VISIBLE);
                    driverRatingText.setText(distanceFormat2.format(rating));
				} else {
                    driverRatingLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
                driverRatingLayout.setVisibility(View.GONE);
			}

			// The value in phone is loaded below as the driver image URL. A graph.facebook link
			// over http is rewritten to https first.
			Data.autoData.getAssignedDriverInfo().phone = Data.autoData.getAssignedDriverInfo().phone
					.replace("http://graph.facebook", "https://graph.facebook");
			try {
				if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().phone)) {
					float scale = Math.min(ASSL.getScaleX(), ASSL.getScaleY());
					Picasso.with(this).load(Data.autoData.getAssignedDriverInfo().phone)
							.placeholder(R.drawable.ic_driver_placeholder).transform(new CircleTransform())
							.resize((int) (scale * 110f), (int) (scale * 110f)).centerCrop()
							.into(driverImage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	public void startPollingTimer(){
		cancelRideDataTimer();
		// The skip flags are reset before search locations 0 and 1 are saved.
		Prefs.with(this).save("skip_save_pickup_location", false);
		Prefs.with(this).save("skip_save_drop_location", false);
		try{
			saveSearchLocation(0);
			saveSearchLocation(1);
			// In bid mode the window is the server's bid timeout; otherwise it is 180000 ms (3
			// minutes). lastUpdateTime is the end of that window, counted from now.
			lastMapEventTime = (Data.autoData.getBidMode() == 1) ? Data
					.autoData.getBidTimeout() : 180000L;

			lastUpdateTime2 = System.currentTimeMillis();
			lastUpdateTime = lastUpdateTime2 + lastMapEventTime;
			initialDelay = -10;
			if(Data.autoData.getBidMode() == 1){
				timeoutMs = 5000L;
			}else{
				timeoutMs = 20000L;
			}


			pollTimer = new Timer();
			balanceTask = new TimerTask() {
				@Override
				public void run() {
					try {runOnUiThread(new Runnable() {

						@Override
						public void run() {
								// The timer stops only when both the tick counter and the clock
								// have run out. The counter starts at -10, so with timeoutMs 5000
								// it needs initialDelay >= 1250, which is 1260 ticks; with 20000
								// it needs 5000.
								if ((initialDelay *4 >=  timeoutMs)
										&& System.currentTimeMillis() >= lastUpdateTime) {
									pollTimer.cancel();
								return;
								}

							initialDelay++;
								try {
									long curTime = System.currentTimeMillis();
									// The offline, finishing and missing-ride-data checks only run
									// while the counter has reached its limit or the window is
									// still open.
									if (initialDelay *4 >=  timeoutMs
											|| curTime < lastUpdateTime) {
										// stop polling once the app is offline, closing or has no ride data
										if (!(MyApplication.getInstance().isOnline() && !isFinishing() &&
												Data.userData != null  && Data.autoData.getAssignedDriverInfo() != null)) {
											if (pollTimer != null) {
												pollTimer.cancel();
											}
										}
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
			};

			// The first run is immediate, and the tick period equals timeoutMs (5000 ms in bid
			// mode, 20000 ms otherwise).
			pollTimer.scheduleAtFixedRate(balanceTask, 0, timeoutMs);



		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
