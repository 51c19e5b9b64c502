package product.clicklabs.jugnoo.home;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignAvailRequest;
import product.clicklabs.jugnoo.apis.ApiCampaignRequestCancel;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.apis.GoogleAPICoroutine;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.permission.PermissionCommon;
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.t20.T20Dialog;
import product.clicklabs.jugnoo.t20.T20Ops;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import production.ping.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback,
		View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
		RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
		RentalStationAdapter.RentalStationAdapterOnClickHandler,
		CoroutineScope {

	/**
	 * Static, so one value is shared by every instance of this activity.
	 */
	public static UserMode userMode;
	public static PassengerScreenMode passengerScreenMode;
	TextView pickupTextView;
	public RelativeLayout rideInfoLayout;
	TextView distanceText;
	private RelativeLayout etaLayout;
	ProgressWheel progressWheel;
	private boolean hasIntentLocation;
	public ASSL screenScaler;
	Button bookButton2;
	private BidsPlacedAdapter bidsAdapter;
	LinearLayout bottomInfoLayout2;
	private RelativeLayout dropContainer;
	RelativeLayout pickupLayout;
	RelativeLayout campaignDetailsLayout;
	RelativeLayout tipLayout;
	RelativeLayout searchLayout;
	private Animation slideAnimation;
	TextView addressText;
	private TextView editTipText;
	RelativeLayout cancelLayout;
	private SelectorBitmapLoader bitmapLoader;
	public boolean confirmationMode;
	private TextView statusTextView;
	TextView cityNameText;
	private int activeVehicleCount;
	public boolean isBidMode;
	private ApiCampaignAvailRequest campaignAvailRequest;
	Button actionButton;
	private RelativeLayout shareEntryLayout;
	RideTypesAdapter rideTypesAdapter;
	public SlidingBottomPanelV4 bottomPanel2;
	RelativeLayout assignedLayout;
	RelativeLayout bottomSheetLayout;
	public boolean isLoading;
	private ApiCampaignRequestCancel campaignCancelRequest;
	TextView capacityView;
	private PokestopHelper pokestopHelper;
	private ImageView favoriteIcon;
	private ApiFetchUserAddress fetchUserAddressApi;
	private ProgressWheel loadingWheel;
	PopupMenu optionsMenu;
	RelativeLayout campaignLayout;
	Dialog confirmDialog;
	ImageView markerIcon;
	TextView centrePinEtaText;
	private RelativeLayout hoverLayout;
	private RelativeLayout initialSearchBarNewLayout;
	Marker driverMarker;
	public DrawerLayout drawerLayout;
	private TextView addressLabelText;
	MenuBar menuBar;
	Marker rideMarker;
	TimerTask timerTask;
	RelativeLayout mapContainer;
	Timer timer;
	public GoogleMap googleMap;
	TouchableMapFragment mapFragment;
	LinearLayout bottomPanelLayout;
	RelativeLayout attributionLayout;
	private TextView advanceBookingsText;
	ImageView avatarImage2;
	ImageView helpImage;
	private Button cancelButton2;
	RelativeLayout mapOverlayLayout;
	Button confirmButton3;
	public RelativeLayout mainLayout;
	private Button lockRideButton;
	/**
	 * One decimal place at most, with trailing zeros dropped. For example, 3.46 gives "3.5" and
	 * 2.0 gives "2".
	 */
	DecimalFormat distanceFormat2 = new DecimalFormat("#.#");
	boolean isCameraMoving = false;
	private T20Ops t20Ops;
	private ArrayList<SearchResult> lastDestinations;
	private String dropAddress;
	String hoverInfoTitle;
	boolean bidEnabled;
	private ApiFindADriver findDriverApi;
	private Runnable pendingRunnable3;
	long lastUpdateTime2;
	private boolean deepLinkHandled;
	private ApiFetchWalletBalance walletBalanceApi;
	private boolean isCampaignCancelled;
	private HomeUtil homeUtil;
	private int driverSearchRetryCount;
	private boolean delayedRunnablePending;
	private Runnable clearRunnable;

	/**
	 * Fills the address view for a map point in this order: a saved address near the point, then
	 * the cached pickup address, then a reverse geocode. Any screen mode not handled below always
	 * falls through to the geocode.
	 */
	private void updateAddressView(final LatLng latLng, final TextView view, final ProgressWheel progressWheel,
								   final PlaceSearchListFragment.PlaceSearchMode placeSearchMode) {
		try {
			boolean isGeocodeCallNeeded = true;
			SearchResult nearbySearchResult = HomeUtil.getNearbySavedAddress(HomeActivity.this, latLng, true);

			if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
				if (nearbySearchResult != null) {
					view.setText(nearbySearchResult.getName());

					if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
						distanceText.setText(nearbySearchResult.getName());

						Data.autoData.setPickupSearchResult(nearbySearchResult);
					}


					if (view == pickupTextView) {
						favoriteIcon.setImageResource(R.drawable.ic_heart_filled);
						favoriteIcon.setTag("liked");
					}

					isGeocodeCallNeeded = false;

				} else {
					String nearbyAddress = Data.autoData.getPickupAddress(latLng);
					if(android.text.TextUtils.isEmpty(nearbyAddress)){

						if (view == pickupTextView) {
							favoriteIcon.setImageResource(R.drawable.ic_heart);
							favoriteIcon.setTag("");
						}

						// Clears the cached pickup address for this point before a possible
						// geocode, so stale text is not reused if the lookup fails.
						Data.autoData.setPickupAddress("", latLng);

						// The flag defaults to 1, so geocoding is on unless the pref is explicitly
						// 0. With 0, the field is left blank with the "enter pickup" hint and no
						// request is made.
						if (Prefs.with(this).getInt("customer_hit_geocode_free_roam", 1) != 0) {
							isGeocodeCallNeeded = true;
						} else {
							view.setHint(R.string.enter_pickup);
							view.setText("");
							isGeocodeCallNeeded = false;
							if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
								distanceText.setHint(R.string.enter_pickup);
								distanceText.setText("");
							}
						}
					} else {
						isGeocodeCallNeeded = false;
						view.setText(nearbyAddress);
						if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
							distanceText.setText(nearbyAddress);
						}
					}

				}
			} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode ||
					PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode ||
					PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode ||
					PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
				// In ride modes, a nearby saved place fills the drop only when there is no drop
				// point or its address is empty; an existing drop is never overwritten.
				if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP &&
						nearbySearchResult != null && (Data.autoData.getDropLatLng() == null
						|| TextUtils.isEmpty(Data.autoData.getDropAddress()))){
					Data.autoData.setDropLatLng(nearbySearchResult.getLatLng());
					Data.autoData.setDropSecondaryText(nearbySearchResult.getSecondaryText());
					Data.autoData.setDropAddress(nearbySearchResult.getAddress());
				}

				if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP &&
						nearbySearchResult != null &&
						TextUtils.isEmpty(Data.autoData.getPickupAddress(nearbySearchResult.getLatLng()))){
					Data.autoData.setPickupSearchResult(nearbySearchResult);
				}


				if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP && Data.autoData.getDropLatLng() != null
						&& !TextUtils.isEmpty(Data.autoData.getDropAddress())) {
					isGeocodeCallNeeded = false;

					if(nearbySearchResult!=null) {
						dropAddress = nearbySearchResult.getDisplayText();
					}

					if(dropAddress.length()==0) {
						view.setText(Data.autoData.getDropAddress());
					}else {
						view.setText(dropAddress);
					}

				}
				else {
                    if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP
                            && !TextUtils.isEmpty(Data.autoData.getPickupAddress(latLng))) {
                        isGeocodeCallNeeded = false;
                        if (nearbySearchResult != null){
                        	view.setText(nearbySearchResult.getDisplayText());
						}
                        else{
                        	view.setText(Data.autoData.getPickupAddress(latLng));
						}
                    }

				}
			}

			// Reached when no saved or cached text applies. The text is cleared and the "getting
			// address" hint shown until the async reply arrives.
			if (isGeocodeCallNeeded) {


				// A wheel passed in takes the place of the blocking loading dialog.
				if (progressWheel != null) {
					progressWheel.setVisibility(View.VISIBLE);
				} else {
					DialogPopup.showLoadingDialog(HomeActivity.this, getString(R.string.loading));
				}
				view.setText("");
				view.setHint(R.string.getting_address);
				GoogleAPICoroutine.INSTANCE.reverseGeocode(latLng
						, response -> {
					try {
						// noinspection ConstantConditions
						String address = MapUtils.parseGeocodeResponse(response).getAddress();
						view.setText(address);
						if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
							view.setHint(getResources().getString(R.string.enter_pickup));

							distanceText.setHint(getResources().getString(R.string.enter_pickup));
							distanceText.setText(address);

							Data.autoData.setPickupAddress(address, latLng);

						} else if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
							view.setHint(getResources().getString(R.string.enter_destination));

							Data.autoData.setDropAddress(address);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This runs outside the inner try, so the wheel and dialog are cleared whether
					// or not parsing succeeded.
					if (progressWheel != null) {
						progressWheel.setVisibility(View.GONE);
					}
					DialogPopup.dismissLoadingDialog();
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void openShareActivity(boolean fromDeepLink) {
        Intent intent = new Intent(HomeActivity.this, ShareActivity.class);
        intent.putExtra("share_activity_from_deep_link", fromDeepLink);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        // The share entry is hidden once the share screen has been opened.
        shareEntryLayout.setVisibility(View.GONE);
    }

    private void saveDriverBearing() {
        try {
            if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode ||
                    PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) && driverMarker != null) {
                // Only the marker shown for the current mode is saved. In other modes, the stored
                // bearing is left unchanged.
                Prefs.with(this).saveFloat("driver_bearing", driverMarker.getRotation());
            } else if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode && rideMarker != null) {
                Prefs.with(this).saveFloat("driver_bearing", rideMarker.getRotation());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCampaignDialog() {
		try {
			if ((Data.autoData.getCampaigns() != null) && Data.autoData.getCampaigns().getMapCampaign() != null) {
				// Reset before each avail so that a cancel from an earlier attempt does not
				// suppress this campaign's image.
				isCampaignCancelled = false;
				getCampaignAvailRequest().availCampaign(googleMap.getCameraPosition().target,
						Data.autoData.getCampaigns().getMapCampaign().getCampaignId());
			} else {
				Utils.showToast(this, getString(R.string.no_campaign_currently));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built once on first use and reused for the life of the activity. disableAutoSelect retries
	 * the whole avail through showCampaignDialog.
	 */
	private ApiCampaignAvailRequest getCampaignAvailRequest() {
		if (campaignAvailRequest == null) {
			campaignAvailRequest = new ApiCampaignAvailRequest(this, new ApiCampaignAvailRequest.Callback() {

				@Override
				public void onFailure() {
					showMainLayout();
				}

				@Override
				public void onNoRetry(View v) {
					showMainLayout();
				}

				@Override
				public void disableAutoSelect(View v) {
					showCampaignDialog();
				}

				@Override
				public void onCampaignAvailed() {
					try {
						bottomInfoLayout2.setVisibility(View.GONE);
						campaignDetailsLayout.setVisibility(View.VISIBLE);
						if (Data.autoData.getCampaigns().getMapCampaign() != null)
							addressText.setText(Data.autoData.getCampaigns().getMapCampaign().getText());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onShowCampaignImage(final int index, final String text, String imageUrl, int width, int height) {
					try {
						// A cancel that succeeded sets isCampaignCancelled, so an image that
						// arrives later is not shown. An empty URL also falls back to the main
						// layout.
						if (!isCampaignCancelled && !"".equalsIgnoreCase(imageUrl)) {
							// Example: xScale 1.2 and yScale 1.5 give 1.2, so the scale is 1.08
							// and a 500x300 image is resized to 540x324.
							final float screenWidth = Math.min(ASSL.xScale(), ASSL.yScale());
							// the campaign image takes 90% of the smaller screen scale
							final float scale = screenWidth * 0.9f;
							Picasso.with(HomeActivity.this)
									.load(imageUrl)
									.resize((int) (width * scale), (int) (scale * height))
									.centerCrop().into(getCampaignBitmapTarget(index, text));
						} else {
							showMainLayout();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showMainLayout();
					}
				}

			});
		}
		return campaignAvailRequest;
	}

	private void saveLastDestination(final SearchResult result) {
		try {
			// Rebuilt from prefs on each call, so the in-memory list always starts from what was
			// last stored.
			lastDestinations.clear();
			lastDestinations.addAll(HomeActivity.this.getSavedSearchResults("last_destination"));
			boolean isDuplicate = false;
			if (lastDestinations.size() != 0) {
				for (int i = 0; i < lastDestinations.size(); i++) {
					// Entries are duplicates when both name and address match, ignoring case.
					// Names of saved addresses are never added to recents.
					if (result.getName().equalsIgnoreCase(lastDestinations.get(i).getName())  &&
							result.getAddress().equalsIgnoreCase(lastDestinations.get(i).getAddress()))  {
						isDuplicate = true;
						break;
					}
				}
				if (!isDuplicate && !HomeActivity.this.isSavedAddressName(result.getName()))
					lastDestinations.add(0, new SearchResult(result.getName(), result.getAddress(), result.getPlaceId(),
							result.getLatLng().latitude, result.getLatLng().longitude));
				// only the three most recent destinations are kept
				if (lastDestinations.size() > 3) {
					// The newest entry sits at index 0, so index 3 is the oldest. Only one entry
					// is added per call, so a single removal holds the cap as long as the stored
					// list held at most three.
					lastDestinations.remove(3);
				}
				Log.d("size of last Destination", "---> " + lastDestinations.size());
			} else {
				if (!HomeActivity.this.isSavedAddressName(result.getName()))
					lastDestinations.add(0, new SearchResult(result.getName(), result.getAddress(), result.getPlaceId(),
							result.getLatLng().latitude, result.getLatLng().longitude));
			}


			String lastDestinations1 = new Gson().toJson(lastDestinations);
			Prefs.with(this).saveString("last_destination", lastDestinations1);

			String enteredDestinationResult = new Gson().toJson(result, SearchResult.class);
			Prefs.with(this).saveString("entered_destination", enteredDestinationResult);

			// Runs after both prefs are written, so the restore reads the values just saved.
			HomeActivity.this.restoreSavedDestination();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void startLocationUpdateService() {
		Intent intent = new Intent(this, LocationUpdateService.class);
		// one_shot false asks for continuous updates, not a single fix.
		intent.putExtra("one_shot", false);
		startService(intent);
	}

	private ApiCampaignRequestCancel getCampaignRequestCancel() {
		if (campaignCancelRequest == null) {
			campaignCancelRequest = new ApiCampaignRequestCancel(this, new ApiCampaignRequestCancel.Callback() {

				@Override
				public void onFailure() {
					showMainLayout();
				}

				@Override
				public void onNoRetry(View v) {
					showMainLayout();
				}

				@Override
				public void disableAutoSelect(View v) {
					applyCampaign();
				}

				@Override
				public void onSuccess() {
					// Marks the campaign as cancelled so that a pending image callback from the
					// avail request shows nothing.
					isCampaignCancelled = true;
					showMainLayout();
				}

			});
		}
		return campaignCancelRequest;
	}

    private boolean isNonPoolRideReady() {
        return PassengerScreenMode.P_INITIAL == passengerScreenMode && bidEnabled
                && bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() != RideTypeValue.POOL.getOrdinal()
                && Data.autoData.getDropLatLng() != null;
    }

	private ApiFetchUserAddress getFetchUserAddress() {
		if (fetchUserAddressApi == null) {
			fetchUserAddressApi = new ApiFetchUserAddress(this, new ApiFetchUserAddress.Callback() {
				@Override
				public void onSuccess() {
					try {
						homeUtil.showSavedPlacesOnMap(HomeActivity.this, screenScaler, googleMap, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure() {
				}

				@Override
				public void onNoRetry(View view) {
				}

				@Override
				public void disableAutoSelect(View view) {
				}

				@Override
				public void onFinish() {
				}
			});
		}
		return fetchUserAddressApi;
	}

    private boolean isPassengerReadyForRide() {
        // && binds tighter than ||, so this is true either for P_INITIAL with confirmationMode, or
        // when bidEnabled, the ride type is not pool, a drop point is set and a fare estimate
        // exists. The second branch does not check the screen mode.
        return PassengerScreenMode.P_INITIAL == passengerScreenMode && confirmationMode || bidEnabled
                && bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() != RideTypeValue.POOL.getOrdinal()
                && Data.autoData.getDropLatLng() != null && Data.autoData.getFareEstimate() != null;
    }

	private void postClearRunnable() {
		// Removing first means repeated calls leave one pending run, 200 ms after the last call.
		getHandler().removeCallbacks(clearRunnable);
		delayedRunnablePending = true;
		getHandler().postDelayed(clearRunnable, 200L);
	}

	private void showT20Dialog(PassengerScreenMode mode) {
		t20Ops.openDialog(this, Data.autoData.getEngagementId(), mode, new T20Dialog.T20DialogCallback() {
			@Override
			public void onConfirm() {
			}

			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Built lazily once. The region handed to the constructor is the one selected at the first
	 * call, and the same instance is reused afterwards.
	 */
	private ApiFindADriver getFindADriverRequest() {
		if (findDriverApi == null) {
			findDriverApi = new ApiFindADriver(this, bottomPanel2.getRequestRideOptionsFragment().getRegionSelected(),
					new ApiFindADriver.Callback() {
				@Override
				public void onFailure() {
					try {
						// The "-" ETA and the toast appear only when no drivers are cached. A
						// failure with drivers already known leaves the screen as it is.
						if (Data.autoData.getDriverInfos().size() == 0) {
							centrePinEtaText.setText("-");
							showCenteredToast(getResources().getString(R.string.couldnt_find_drivers_nearby));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFareUpdated(boolean updateEstimate) {
					Utils.showToast(HomeActivity.this, getResources().getString(R.string.fares_updated));
					// If the estimate is unchanged, the avatar shakes. It is refreshed only on the
					// pool or ready-to-ride confirmation states.
					if (!updateEstimate) {
						Animation animation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.rotate_shake);
						avatarImage2.startAnimation(animation);
					}
					if (updateEstimate && (isPoolRideInitial() || isPassengerReadyForRide())) {
						refreshFareEstimate();
					}
				}

				@Override
				public void onCompleteFindADriver() {
					refreshHomeScreen(true, false);
                    setupBookingContainer();
                    try {
						checkWalletBalance(HomeActivity.this, true);
                        ScheduleRideFragment fragment = findScheduleRideFragment();
                        if (fragment != null) {
							ServiceType serviceType = Data.autoData.getServiceTypeSelected();
                            // If the service is unavailable, the schedule screen is closed with an
                            // alert and isLoading is cleared.
                            if (Data.autoData != null && !Data.autoData.isServiceAvailable()) {
                                DialogPopup.alertPopup(HomeActivity.this, "",
										getString(R.string.this_service_not_available, Data.autoData.getServiceName()));
                                isLoading = false;
                                HomeActivity.this.handleBackPress();
                            } else {
                                fragment.updateUi();
								if (Data.autoData != null && serviceType != null) {
									// Here isLoading holds whether scheduling is available for the
									// selected service type. Together with a schedule message, it
									// shows the message and leaves the schedule screen.
									isLoading = serviceType.getScheduleAvailable() == 1;
								}
								if (isLoading && !TextUtils.isEmpty(Data.autoData.getScheduleMessage())) {
                                    DialogPopup.alertPopup(HomeActivity.this, "", Data.autoData.getScheduleMessage());
                                    HomeActivity.this.handleBackPress();
                                }
                            }
                        }
						if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
							pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target,
									Data.userData.getCurrentCity());
						}
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

				@Override
				public void onPreExecute() {
					isBidMode = false;
					hoverInfoTitle = "";
					hoverLayout.setVisibility(View.GONE);
                    updateTitle();
					progressWheel.setVisibility(View.VISIBLE);
					progressWheel.spin();
					// Disabled until onFinish re-enables it, so no second search starts while one
					// is in flight.
					avatarImage2.setEnabled(false);
					clearDriverMarkers();
					try {
						if (userMode == UserMode.PASSENGER) {
							isCameraMoving = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void continueRideRequest(boolean handleBackPress, boolean retrySearch) {
					// A retry takes priority over the back-press and map-update paths.
					if (retrySearch) {
						retryDriverSearch();
					} else {
						if (handleBackPress) {
							if (getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType()
									== RideTypeValue.BIKE_RENTAL.getOrdinal()) {
								onBikeRentalSelected();
							} else {
								checkSavedPickupAddress();
							}
						} else {
							updateMapForServiceType();
						}
					}
				}

				@Override
				public void onUpdatePanel() {
					if (Data.userData != null) {
						bottomPanel2.update();
					}
				}

				@Override
				public void onMenuInfoUpdated(ArrayList<MenuInfo> menuInfos) {
					if (Data.userData != null && menuInfos != null && menuInfos.size() > 0) {
						MenuInfo jugnooStarMenuInfo = null;
						int jugnooStarIndex = Data.userData.getMenuInfoList().indexOf(new MenuInfo(MenuInfoTags.JUGNOO_STAR.getTag()));
						if (jugnooStarIndex > -1) {
							jugnooStarMenuInfo = Data.userData.getMenuInfoList().get(jugnooStarIndex);
						}
						Data.userData.setMenuInfoList(menuInfos);
						// the star entry is put back at its old place if the new list lacks it
						if ((Data.userData.getMenuInfoList().indexOf(new MenuInfo(MenuInfoTags.JUGNOO_STAR.getTag())) < 0)
								&& jugnooStarMenuInfo != null && Data.userData.getMenuInfoList().size() >= jugnooStarIndex) {
							// Example: the star entry sat at index 2 and the new list of 5 lacks
							// it, so it goes back in at index 2. The size check keeps the index
							// valid for add(), which accepts index == size. If the old list had no
							// star entry, the index is -1, the entry stays null and nothing is
							// added.
							Data.userData.getMenuInfoList().add(jugnooStarIndex, jugnooStarMenuInfo);
						}
						menuBar.refresh();
					}
				}

				@Override
				public void onFinish() {
					// The deep-link flag is cleared after every search, successful or not.
					deepLinkHandled = false;
					progressWheel.stopSpinning();
					progressWheel.setVisibility(View.GONE);
					avatarImage2.setEnabled(true);
					bottomPanel2.update();
				}
			});
		}
		return findDriverApi;
	}

    private boolean isPoolRideInitial() {
        return PassengerScreenMode.P_INITIAL == passengerScreenMode && confirmationMode
                && bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal();
    }

	private void updateTipView() {
		// The tip row is shown only when tipping is enabled and the assigned driver has a tip
		// amount. A null amount hides it.
		if (Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null && Data.autoData.isTipEnabled()
				&& Data.autoData.getAssignedDriverInfo().getTipAmount() != null) {
			tipLayout.setVisibility(View.VISIBLE);
			editTipText.setText(getString(R.string.label_tip_added,
					Utils.formatCurrencyAmount(Data.autoData.getAssignedDriverInfo().getCurrency(),
							Data.autoData.getAssignedDriverInfo().getTipAmount())));
		} else {
			tipLayout.setVisibility(View.GONE);
		}
	}

	private void updateLocationService(PassengerScreenMode mode) {

		// The engagement id is stored before deciding whether the service runs, so it is saved in
		// every mode.
		Prefs.with(this).saveString("current_engagement_id", Data.autoData.getEngagementId());

		if ((PassengerScreenMode.P_REQUEST_FINAL == mode || PassengerScreenMode.P_DRIVER_ARRIVED == mode ||
				PassengerScreenMode.P_IN_RIDE == mode) &&
				Prefs.with(this).getLong("customer_location_update_interval", 60000L) > 0) {
			if (!Utils.isServiceRunning(this, LocationUpdateService.class.getName())) {
				// Starts only when fine location is already granted. Without it the service stays
				// off.
				if (PermissionCommon.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, this)) {
					permissionGranted(1024);
				}
			} else {
				// Once the service is already running, it is sent a state update instead of being
				// started again.
				Intent startIntent = new Intent(this, LocationUpdateService.class);
				startIntent.putExtra("ACTION_UPDATE_STATE", 1);
				startService(startIntent);
			}
		} else {
			stopService(new Intent(this, LocationUpdateService.class));
		}
	}

	private boolean isInitialScreenWithRequest() {
		return PassengerScreenMode.P_INITIAL == passengerScreenMode && isBidMode;
	}

}
