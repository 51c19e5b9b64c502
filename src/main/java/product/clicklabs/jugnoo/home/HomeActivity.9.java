package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sabkuchfresh.retrofit.model.PlaceOrderResponse;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideEndGoodFeedbackViewType;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.promotion.ReferralActions;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import production.ping.customer.R;

/**
 * The main passenger screen. It switches the map, the bottom panel and the search overlays
 * according to passengerScreenMode.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback,
		View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
		SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, CoroutineScope {

	/**
	 * Shared static state: location, user mode and screen mode are read and written across this
	 * activity and its callbacks.
	 */
	public static Location myLocation;
	public static UserMode userMode;
	public static PassengerScreenMode passengerScreenMode;
	Button confirmFinalDropLocationButton;
	private FrameLayout extraContainer;
	Button actionButton;
	ImageView centerPinImage;
	TextView centerPinText;
	private Dialog progressDialog;
	private boolean dialogShown;
	private ImageView dropPinImage;
	private PaytmRechargeDialog paytmRechargeDialog;
	RelativeLayout bottomLayout;
	private TextView promoInfoText;
	private TextView couponAppliedText;
	public boolean confirmationMode;
	TextView titleText;
	public boolean scheduleRideOpen;
	TextView subtitleText;
	Button requestRideButton;
	private RelativeLayout overlayLayout;
	Button cancelButton;
	private RelativeLayout promoInfoLayout;
	RecyclerView rideTypesRecyclerView;
	RideTypesAdapter rideTypesAdapter;
	private View bottomShadow;
	public SlidingBottomPanelV4 slidingBottomPanel;
	EditText feedbackEditText;
	RelativeLayout searchLayout;
	RelativeLayout assigningFinalDropLocationLayout;
	ImageView searchIcon;
	LinearLayout pickupInfoLayout;
	private TextView etaText;
	TextView pickupText;
	RelativeLayout pickupLayout;
	public RelativeLayout assigningLayout;
	private PokestopHelper pokestopHelper;
	ImageView markerImage;
	ImageView pokestopInitialImage;
	ImageView pokestopConfirmImage;
	ImageView pokestopRideImage;
	private LinearLayout bidsLayout;
	private TextView bidsTitle;
	RelativeLayout driverInfoLayout;
	private TextView driverNameText;
	LinearLayout ratingLayout;
	RelativeLayout cardPanel;
	public RelativeLayout assigningDropLocationLayout;
	public DrawerLayout drawerLayout;
	Marker pickupMarker2;
	private TextView assigningSearchText;
	TopBar topBar;
	TimerTask searchTimerTask;
	FABViewTest fabView;
	private TextView fareText;
	public GoogleMap googleMap;
	TouchableMapFragment mapFragment;
	RelativeLayout requestLayout;
	LinearLayout finalLayout;
	private TextView distanceText;
	public MapStateListener mapStateListener;
	private TextView durationText;
	RelativeLayout mapLayout;
	TextView finalDropLocationText;
	TimerTask requestTimerTask;
	ImageView backImage;
	EditText searchEditText;
	private Button okButton;
	long lastMapEventTime;
	ProgressWheel progressWheel;
	private Button retryButton;
	boolean mapTouched = false;
	boolean cameraMoving = false;
	boolean requestInProgress = false;
	private String pendingMessage;
	private ArrayList<Marker> driverMarkers2;
	private ArrayList<MarkerOptions> driverMarkerOptions;
	String pickupAddress;
	boolean autoZoomEnabled;
	boolean bidEnabled;
	private Runnable backPressResetTask;
	private ApiFetchWalletBalance walletBalanceApi;

    private void showRideEndImage() {
        if (Data.userData != null) {
            // The view type is compared with each option's ordinal. An unmatched value shows no
            // overlay, but the steps below still run.
            if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_1.getOrdinal()) {
                showImageOverlay(R.drawable.ride_end_image_1);
            } else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_2.getOrdinal()) {
                showImageOverlay(R.drawable.ride_end_image_2);
            } else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_3.getOrdinal()) {
                showImageOverlay(R.drawable.ride_end_image_3);
            } else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_4.getOrdinal()) {
                showImageOverlay(R.drawable.ride_end_image_4);
            } else if  (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_GIF.getOrdinal()) {
                showThumbsUp();
            }

            triggerEmergencyIfEnabled(Data.autoData.getEngagementId());
            updateTitle();
            topBar.imageView6.setVisibility(View.GONE);
        }
    }

	/**
	 * Never returns null. A missing key reads as "", which Gson parses to null; malformed JSON is
	 * caught. Both cases give an empty list.
	 */
	private ArrayList<SearchResult> getSavedSearchResults(String key) {
		ArrayList<SearchResult> savedSearchResults = null;
		try {
			String s = Prefs.with(this).getString(key, "");
			Type type = new TypeToken<ArrayList<SearchResult>>() {
			}.e();
			savedSearchResults = new Gson().fromJson(s, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (savedSearchResults == null) {
			savedSearchResults = new ArrayList<>();
		}
		return savedSearchResults;
	}


	/**
	 * The marker reference is nulled, so a second call only hides the card.
	 */
	private void removeMarkerInfo() {
		cardPanel.setVisibility(View.GONE);
		if (pickupMarker2 != null) {
			pickupMarker2.remove();
			pickupMarker2 = null;
		}
	}

	private void toggleAssigningSearch(int visibility) {
		if (visibility == View.VISIBLE) {
			fabView.setFabVisibility(View.GONE);
			assigningDropLocationLayout.setVisibility(View.VISIBLE);
			Fragment existingUserLocationSearchListFragment = findPlaceSearchFragment(PassengerScreenMode.P_ASSIGNING);
			// A new search list is added only when none exists or the old one is being removed.
			// This avoids stacking a second list over a live one.
			if (existingUserLocationSearchListFragment == null || existingUserLocationSearchListFragment.isRemoving()) {
				Bundle bundle = new Bundle();

				if (assigningSearchText.getText().length() > 0) {
					bundle.putString("search_field_text", assigningSearchText.getText().toString());
				} else {
					bundle.putString("search_field_text", "");
				}
				bundle.putString("search_field_hint", getString(R.string.assigning_state_edit_text_hint));
				bundle.putInt("search_mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.a();
				// The tag is the class name plus the screen mode, so this search differs from the
				// P_REQUEST_FINAL one in toggleFinalDropSearch.
				fragmentTransaction.c(assigningDropLocationLayout.getId(), PlaceSearchListFragment.newInstance(bundle),
						PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_ASSIGNING);

				fragmentTransaction.i();

			}

		} else {
			assigningDropLocationLayout.setVisibility(View.GONE);
			PlaceSearchListFragment existingPlaceSearchListFragment = findPlaceSearchFragment(PassengerScreenMode.P_ASSIGNING);
			if (existingPlaceSearchListFragment != null) {

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.a();
				fragmentTransaction.p(existingPlaceSearchListFragment);
				fragmentTransaction.h();
				getSupportFragmentManager().m(null, 1);
			}
			updateFabVisibility();
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) assigningLayout.getLayoutParams();
		// The top margin is ASSL.getScale() * 96 while the search is open or the map is not ready,
		// else 0. For example, a scale of 1.5 gives 144.
		layoutParams.topMargin = visibility == View.VISIBLE || !isMapReady() ? (int) (ASSL.getScale() * 96f) : 0;
		assigningLayout.setLayoutParams(layoutParams);

        updateTopBarLayout();
	}

    private void updateDriverTip() {
        Double driverTip;
        String currency;
        try {
            // The tip is read only in-ride or at ride end. Any other mode, or a lookup that
            // throws, returns without touching the tip UI.
            if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE) {
                driverTip = Data.autoData.getAssignedDriverInfo().getTipAmount();
                currency = Data.autoData.getAssignedDriverInfo().getCurrency();
            } else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
                driverTip = Data.autoData.getEndRideData().getTipAmount();
                currency = Data.autoData.getEndRideData().getCurrency();
            }
            else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        AutoData autoData = Data.autoData;
        // The tip is updated only when there is an engagement and tips are enabled.
        if (autoData != null && autoData.getEngagementId() != null && Data.autoData.isTipEnabled())
            getDriverTipInteractor().updateTip(driverTip, currency);
    }

    private void fetchWalletBalance(Activity activity, boolean forceRefresh) {
        try {
            if (walletBalanceApi == null) {
                // The API object is built once and reused on later calls. Its callbacks reach this
                // activity through HomeActivity.this.
                walletBalanceApi = new ApiFetchWalletBalance(this, new ApiFetchWalletBalance.Callback() {
                    @Override
                    public void onFailure() {
                        try {
                            HomeActivity.this.updateWalletViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // A payment option of 1 clears the default (null); any other value becomes
                        // the default.
                        MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(
                                Data.autoData.getPaymentOption() == 1 ? null : Integer.valueOf(Data.autoData.getPaymentOption()));
                        HomeActivity.this.updateWalletViews();
                    }

                    @Override
                    public void onRetry(View view) {}

                    @Override
                    public void onNoRetry(View view) {}

                    @Override
                    public void onFinish() {}
                });
            }
            // Without a stored check time this defaults to ten minutes ago, so the first call
            // always fetches. For example, with no stored value, elapsed is about 600000 ms, which
            // is at least 300000 ms.
            long lastCheckTime = Prefs.with(activity).getLong("checkBalanceLastTime", System.currentTimeMillis() - 600000L);
            long elapsed = System.currentTimeMillis() - lastCheckTime;
            // Refresh at most every five minutes unless forced
            if (forceRefresh || elapsed >= 300000L) {
                if (Data.autoData.getPickupLatLng() != null) {
                    walletBalanceApi.fetchWalletBalance(false, Data.autoData.getPickupLatLng());
                } else {
                    walletBalanceApi.fetchWalletBalance(false, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void toggleFinalDropSearch(int visibility, String searchText) {
		if (visibility == View.VISIBLE) {
			fabView.setFabVisibility(View.GONE);
			assigningFinalDropLocationLayout.setVisibility(View.VISIBLE);
			Fragment existingFragment = findPlaceSearchFragment(PassengerScreenMode.P_REQUEST_FINAL);
			if (existingFragment == null || existingFragment.isRemoving()) {
				Bundle bundle = new Bundle();
				if (finalDropLocationText.getText().length() > 0) {
					bundle.putString("search_field_text", finalDropLocationText.getText().toString());
				} else {
					// The caller's searchText is used only when no final drop text is shown yet.
					bundle.putString("search_field_text", searchText);
				}
				bundle.putString("search_field_hint", getString(R.string.assigning_state_edit_text_hint));
				bundle.putInt("search_mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.a();
				fragmentTransaction.c(assigningFinalDropLocationLayout.getId(), PlaceSearchListFragment.newInstance(bundle),
						PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_REQUEST_FINAL);
				fragmentTransaction.i();
			}
			// The confirm button stays hidden while the search list is open and comes back when
			// the list closes.
			confirmFinalDropLocationButton.setVisibility(View.GONE);
		} else {
			assigningFinalDropLocationLayout.setVisibility(View.GONE);
			PlaceSearchListFragment existingFragment = findPlaceSearchFragment(PassengerScreenMode.P_REQUEST_FINAL);
			if (existingFragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.a();
				fragmentTransaction.p(existingFragment);
				fragmentTransaction.h();
				getSupportFragmentManager().m(null, 1);
			}
			updateFabVisibility();
			confirmFinalDropLocationButton.setVisibility(View.VISIBLE);
		}
	}

	private void updatePokestopView(PassengerScreenMode mode) {
		try {
			if (Utils.isAppInstalled(this, "com.nianticlabs.pokemongo") && overlayLayout.getVisibility() == View.GONE
					&& Prefs.with(this).getInt("show_pokemon_data", 0) == 1) {
				ImageView view = null;
				// Ride modes always use the ride image. P_INITIAL uses the confirm or initial
				// image depending on confirmationMode. Any other mode leaves view null, so nothing
				// changes.
				if (mode != PassengerScreenMode.P_REQUEST_FINAL && mode != PassengerScreenMode.P_DRIVER_ARRIVED
						&& mode != PassengerScreenMode.P_IN_RIDE) {
					if (mode == PassengerScreenMode.P_INITIAL) {
						if (confirmationMode) {
							view = pokestopConfirmImage;
						} else {
							view = pokestopInitialImage;
						}
					}
				} else {
					view = pokestopRideImage;
				}
				if (view != null) {
					// The image is dimmed to 0.3 unless the user has turned the feature on.
					if (Prefs.with(this).getInt("sp_pokestop_enabled_by_user", 0) == 1) {
						view.setAlpha(1.0F);
					} else {
						view.setAlpha(0.3F);
					}
					pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
				}
			} else {
				pokestopInitialImage.setVisibility(View.GONE);
				pokestopConfirmImage.setVisibility(View.GONE);
				pokestopRideImage.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updatePromoInfoBar(boolean animate) {
		try {
			float padding = 0.0F;
			// Offer text picks the primary text if it is non-empty, then the secondary text, then
			// an empty string.
			String offerText = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts() != null
					&& !slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getPrimaryText().equalsIgnoreCase("")
					? slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getPrimaryText()
					: slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts() != null
					&& !TextUtils.isEmpty(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getSecondaryText())
					? slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getSecondaryText() : "";
			PromoCoupon coupon = getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedCoupon();
			int couponApplied;
			// Only a coupon with a positive id counts as applied; its title replaces the offer
			// text.
			if (coupon != null && coupon.getId() > 0) {
				offerText = coupon.getTitle();
				couponAppliedText.setVisibility(View.VISIBLE);
				couponApplied = 1;
			} else {
				couponAppliedText.setVisibility(View.GONE);
				couponApplied = 0;
			}
			String trimmedText = offerText.trim();
			// Pool banner: pool ride, panel collapsed, a non-empty primary text and no coupon. It
			// uses its own background and a padding of 72.
			if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal()
					&& getSlidingBottomPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED
					&& slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts() != null
					&& !slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getPrimaryText().equalsIgnoreCase("")
					&& couponApplied == 0) {
				bottomShadow.setVisibility(View.GONE);
				toggleOffersView(false, animate);
				promoInfoText.setText(trimmedText);
				promoInfoLayout.setBackgroundResource(R.drawable.background_pool_info);
				promoInfoText.setTextColor(getResources().getColor(R.color.text_color));
				padding = 72.0F;
			} else if (getSlidingBottomPanel().getSlidingUpPanelLayout().getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED
					|| TextUtils.isEmpty(trimmedText)) {
				bottomShadow.setVisibility(View.VISIBLE);
				toggleOffersView(false, animate);
			} else {
				bottomShadow.setVisibility(View.GONE);
				// The offers view opens only when there is exactly one promo coupon.
				toggleOffersView(Data.autoData.getPromoCoupons().size() == 1, animate);
				promoInfoText.setText(trimmedText);
				promoInfoLayout.setBackgroundColor(getResources().getColor(R.color.text_color));
				promoInfoText.setTextColor(getResources().getColor(R.color.white));
				// The "view all offers" suffix is added only when no coupon is applied.
				if (couponApplied == 0) {
					StyleSpan span = new StyleSpan(1);
					SpannableStringBuilder builder = new SpannableStringBuilder(" " + getString(R.string.view_all_offers));
					builder.setSpan(span, 0, builder.length(), 33);
					promoInfoText.append(builder);
				}
				padding = 72.0F;
			}
			// Map padding changes only on the initial screen, outside schedule and confirmation
			// mode, and when isMapReady() is false.
			if (PassengerScreenMode.P_INITIAL == passengerScreenMode && !scheduleRideOpen && !confirmationMode && !isMapReady()) {
				setMapPadding(padding, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void afterRideFeedbackSubmitted(int rating) {
		try {
			triggerEmergencyIfEnabled(Data.autoData.getEngagementId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This block has its own try, so a failure in the emergency trigger above does not skip
		// the state reset below.
		try {
			ReferralActions.showReferralDialog(this);
			userMode = UserMode.PASSENGER;
			refreshMenu();
			if (rating >= 4 && Data.userData.getRateAppFlag() == 1) {
				showRateAppDialog(Data.userData.getRateAppDialogContent());
			}
			requestInProgress = false;
			pendingMessage = "";
			slidingBottomPanel.getRequestRideOptionsFragment().setSelectedCoupon(null);
			Data.autoData.setDropLatLng(null);
			Data.autoData.setDropAddress(null);
			// Logged before it is cleared, so the log shows the last pickup point.
			Log.e("pickuplogging", "afterRideFeedbackSubmitted" + Data.autoData.getPickupLatLng());
			Data.autoData.setPickupLatLng(null);
			Data.autoData.setPickupAddress("");
			Data.autoData.setPickupAddressId(0);
			Data.setRideRequestFlag(false);
			if (!feedbackEditText.getText().toString().isEmpty()) {
				feedbackEditText.setText("");
			}
			confirmationMode = false;
			scheduleRideOpen = false;
			MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(null);
			updateWalletViews();
			resetPickupDropUi();
			// This runs after 500 ms. Location, listener and map are checked again at run time,
			// because any of them may be missing by then.
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					HomeActivity activity = HomeActivity.this;
					activity.cameraMoving = false;
					if (HomeActivity.myLocation != null) {
						MapStateListener listener = activity.mapStateListener;
						if (listener != null && activity.googleMap != null) {
							listener.reset();
							HomeActivity.this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(HomeActivity.myLocation.getLatitude(),
									HomeActivity.myLocation.getLongitude()), 16.0F), HomeActivity.this.getMapAnimateDuration(), null);
							// The free-roam preference defaults to 1 (allowed). The screen returns
							// to P_INITIAL with a fresh geocode only when free roam is off or auto
							// zoom is on. Otherwise only the camera moves.
							if (Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 0
									|| HomeActivity.this.autoZoomEnabled) {
								LatLng latLng = new LatLng(HomeActivity.myLocation.getLatitude(), HomeActivity.myLocation.getLongitude());
								Log.e("pickuplogging", "afterRideFeedbackSubmitted delayed runnable" + latLng);
								Log.e("findADriverAndGeocode", "afterRideFeedback");
								HomeActivity.this.findADriverAndGeocode(latLng, true, true, true);
								PassengerScreenMode mode = HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
								HomeActivity.this.updatePassengerScreen(mode);
							}
						}
					}
				}
			}, 500L);
			Utils.hideSoftKeyboard(this, searchEditText);
			// The purchase log has its own try. Currency.getInstance throws on a null or unknown
			// code, and that must not undo the reset done above.
			try {
				AppEventsLogger.newLogger(this)
						.logPurchase(BigDecimal.valueOf(Data.autoData.getEndRideData().toPay),
								Currency.getInstance(Data.autoData.getEndRideData().getCurrency()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startRideForCustomer(int flag, String message, PlaceOrderResponse.ReferralPopupContent referralPopupContent) {
		try {
			// Only a passenger who is waiting for the driver (request final or driver arrived)
			// reacts. In any other mode this call does nothing.
			if (userMode == UserMode.PASSENGER
					&& (passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)) {
				Log.d("in ", "herestartRideForCustomer");
				// Request state is cleared before either branch is posted, so it is already clear
				// when the UI update runs.
				clearRideRequestState();
				if (flag == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Log.i("in in herestartRideForCustomer  run class", "=");
								// If there is no assigned driver, the screen is not switched to
								// in-ride; the ride state is reloaded from scratch instead.
								if (Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null) {
									Data.autoData.setReferralPopupContent(referralPopupContent);
									HomeActivity.this.onRideStarted();
									PassengerScreenMode mode = HomeActivity.passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
									HomeActivity.this.updatePassengerScreen(mode);
								} else {
									HomeActivity.this.refreshRideState(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Log.i("in in herestartRideForCustomer  run class", "=");
								// The screen mode is checked again here because it may have
								// changed between posting this runnable and running it. If the
								// mode has moved on, the failure message is not shown.
								if (PassengerScreenMode.P_REQUEST_FINAL == HomeActivity.passengerScreenMode
										|| PassengerScreenMode.P_DRIVER_ARRIVED == HomeActivity.passengerScreenMode) {
									HomeActivity.this.requestInProgress = false;
									PassengerScreenMode mode = HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
									HomeActivity.this.updatePassengerScreen(mode);
									DialogPopup.alertPopup(HomeActivity.this, "", message);
									HomeActivity.this.resetRequestState();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearDriverMarkers() {
		try {
			// The options and the map markers are cleared together, so both lists end up empty.
			driverMarkerOptions.clear();
			for (Marker marker : driverMarkers2) {
				marker.remove();
			}
			driverMarkers2.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onJugnooCashAdded(double jugnooBalance, String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The balance is stored only when user data exists, but the dialog is shown
					// either way.
					if (Data.userData != null) {
						Data.userData.setJugnooBalance(jugnooBalance);
						HomeActivity.this.updateWalletViews();
					}
					DialogPopup.alertPopupTwoButtonsWithListeners(HomeActivity.this,
							HomeActivity.this.getString(R.string.jugnoo_cash_added,
									HomeActivity.this.getString(com.razorpay.R.string.app_name)), message,
							HomeActivity.this.getString(R.string.check_balance),
							HomeActivity.this.getString(R.string.call_support),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									HomeActivity.this.startActivity(new Intent(HomeActivity.this, PaymentActivity.class));
									HomeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									HomeActivity activity = HomeActivity.this;
									Utils.openCallIntent(activity, Config.getSupportNumber(activity));
								}
							}, true, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void connectLocationFetcher() {
		getLocationFetcher().connect(this, 10000L);
	}

    public boolean isSurgeIconEnabled() {
        // The surge icon is shown by default when the preference is absent.
        return Prefs.with(this).getInt("customer_show_surge_icon", 1) == 1;
    }

	public void onRideStarted() {
		startInRideUpdates();
	}

}
