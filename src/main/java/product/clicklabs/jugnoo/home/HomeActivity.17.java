package product.clicklabs.jugnoo.home;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.CallbackManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.hippo.HippoNotificationConfig;
import com.sabkuchfresh.analytics.GAUtils;
import com.sabkuchfresh.utils.RatingBarMenuFeedback;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.Locale;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.AddPlaceActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.LocationFetcher;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.RideCancellationActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.FeedbackReasonsAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.adapters.SpecialPickupItemsAdapter;
import product.clicklabs.jugnoo.home.dialogs.CancellationChargesDialog;
import product.clicklabs.jugnoo.home.dialogs.EnterBidDialog;
import product.clicklabs.jugnoo.home.dialogs.NotesDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.dialogs.TutorialInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.VehicleFareEstimateDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.damagereport.DamageReportActivity;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.room.DBObject;
import product.clicklabs.jugnoo.room.apis.DBCoroutine;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.support.SupportMailActivity;
import product.clicklabs.jugnoo.tutorials.NewUserFlow;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.KeyboardLayoutListener;
import product.clicklabs.jugnoo.utils.LinearLayoutManagerForResizableRecyclerView;
import product.clicklabs.jugnoo.utils.LocaleHelper;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.NonScrollGridView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.ThiwaniPaymentGateway;
import product.clicklabs.jugnoo.widgets.MySpinner;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;
import production.ping.customer.R;

import retrofit.Callback;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
		BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
		RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
		RentalStationAdapter.RentalStationAdapterOnClickHandler, CoroutineScope {

	public static Location lastKnownLocation;
	public static PassengerScreenMode passengerScreenMode;
	public static AppInterruptHandler appInterruptHandler;
	public static boolean homeStateFlag;
	TextView pickupTextView;
	Button customerInRideMyLocationButton;
	Button skipFeedbackButton;
	public RelativeLayout scheduleRideContainer;
	private Button unlockRideButton;
	TextView destinationText;
	LinearLayout driverInfoLayout;
	TextView rsScrollText;
	private FrameLayout mapContainer2;
	Button damageButton;
	TextView distanceText;
	ImageView driverImage;
	TextView changeLocalityText;
	PromoCoupon appliedCoupon;
	private RelativeLayout rentalInRideLayout;
	ImageView pickupIcon;
	TextView inRideDriverNameText;
	private TextView sendInvitesText;
	private LinearLayout rentalEndRideLayout;
	ProgressWheel loadingWheel;
	TextView inRideDriverCarNumberText;
	private TextView sendInvitesText2;
	private TextView endRideLabelText;
	Button bookButton;
	TextView inRideStateText;
	private TextView thumbsDownText;
	public ASSL screenScaler;
	private RecyclerView bidsRecyclerView;
	private View contentView;
	Button dropButton;
	TextView driverRatingText;
	private TextView dateText;
	public TextView fareText2;
	private Button customerLocationButton;
	Button changeLocalityMyLocationButton;
	TextView termsAndConditionsText;
	private TextView cancellationText;
	private ImageView markerImage;
	Dialog activeDialog;
	Button bookButton2;
	RelativeLayout driverRatingLayout;
	private TextView paymentModeValueConfirmText;
	private BidsPlacedAdapter bidsAdapter;
	LinearLayout bottomPanelLayout;
	RelativeLayout offerConfirmLayout;
	private TextView etaLabelText;
	private RelativeLayout thumbsUpLayout;
	RelativeLayout bottomSheetLayout;
	RelativeLayout campaignDetailsLayout;
	RelativeLayout addedTipLayout;
	private TextView fareEstimateConfirmText;
	private LinearLayout ratingFeedbackLayout;
	RelativeLayout campaignLayout;
	TextView addressText;
	RelativeLayout bannerPanel;
	private TextView offersText;
	private TextView tipAmountText;
	RelativeLayout initialSearchBarNewLayout;
	TextView dropAddressText;
	Button btnPrimary;
	private TextView couponAppliedText;
	private TextView editTipText;
	TextView capacityView;
	TextView totalFareValueText;
	Button addMoneyWalletButton;
	private TextView endRideText;
	private TextView removeTipText;
	TextView addressTextSecond;
	TextView convenienceChargeText;
	Button callDriverButton;
	private RelativeLayout callPanel;
	CallbackManager facebookCallbackManager;
	ImageView avatarImage;
	Button actionButton;
	Button tipDriverButton;
	private RelativeLayout poolInfoBar;
	public int screenOffset;
	LinearLayout confirmOptionLayout;
	RecyclerView rideTypesRecycler;
	Button addTipEndRideButton;
	private RelativeLayout rideEndWithImageLayout;
	LinearLayout bidValueLayout;
	RideTypesAdapter rideTypesAdapter;
	ImageView moreOptionsImage;
	private View viewPoolInfoBarAnim;
	public SlidingBottomPanelV4 bottomPanel2;
	EditText searchEditText;
	RelativeLayout attributionLayout;
	RelativeLayout searchLayout;
	private View findDriverAnimView;
	public boolean isLoading;
	private SearchLocationDB searchLocationDb;
	ImageView backIcon;
	RelativeLayout emptyPanel;
	private AnimationDrawable findDriverAnimation;
	public boolean isDriverAssigned;
	private CardView tutorialBannerCard;
	ImageView confirmDropEditImage;
	LinearLayout bottomPanelLayout2;
	private ImageView arrowImage;
	private TextView tutorialBannerText;
	TextView etaValueText;
	TextView paymentOptionText;
	private ImageView thumbsUpImage;
	private RecyclerView vehicleTabsRecycler;
	private ImageView tutorialCrossImage;
	RelativeLayout locationErrorLayout;
	TextView cityNameText;
	private ImageView endRideTypeImage;
	private long lastThumbsUpTime;
	RelativeLayout locationErrorSearchBar;
	ImageView paymentOptionIcon;
	private ImageView signalImage;
	public RelativeLayout assigningLayout;
	ImageView bellImage;
	private ImageView carImage;
	private ImageView favoriteIcon;
	TextView findingDriverText;
	ImageView menuImage;
	private Button confirmRequestButton;
	ImageView pokemonInitialImage;
	private ImageView confirmIcon;
	TextView bidTimerText;
	ImageView notesImage;
	private Button secondaryButton;
	ImageView pokemonConfirmImage;
	private LinearLayout feedbackMainLayout;
	private Fragment currentFragment;
	private ProgressWheel progressWheel;
	PopupMenu optionsMenu;
	private Button inviteFriendsButton;
	ImageView pokemonEngagedImage;
	private LinearLayout addTipLayout;
	TextView cityText;
	TextView vehicleText;
	private LinearLayout payOnlineLayout;
	private TextView tipFirstText;
	TextView bidValueText;
	ImageView vehicleImage;
	private TextView discountText2;
	private TextView tipSecondText;
	Button confirmButton2;
	RelativeLayout pickupLayout;
	private TextView payOnlineInText;
	private TextView tipThirdText;
	TextView fareLabelText;
	RelativeLayout searchContainerLayout;
	private TextView showFareEstimateText;
	private View slidingExtraView;
	private TextView skipTipText;
	TextView raiseFarePlusText;
	RelativeLayout pickupLayout2;
	private View bottomPadView;
	private PrefixedEditText phoneEdit;
	LinearLayout bidsLayout;
	RelativeLayout centreLocationLayout;
	private View assigningView;
	private Button payTipButton;
	Dialog popupDialog;
	public RelativeLayout assigningDropLocationLayout;
	ImageView pinMarginImage;
	private SpecialPickupItemsAdapter specialPickupAdapter;
	private double distanceOffset;
	private RelativeLayout bottomBannerLayout;
	TextView centrePinEtaText;
	private RelativeLayout specialPickupLayout;
	private TextWatcher searchTextWatcher;
	private RelativeLayout assignedLayout;
	RelativeLayout endRideReviewLayout;
	private TextView specialPickupTitleText;
	public DrawerLayout drawerLayout;
	private TextView statusTextView;
	ScrollView scrollView;
	private TextView specialPickupDescText;
	private ConstraintLayout rentalLayout;
	MenuBar menuBar;
	private TextView assigningSearchText;
	LinearLayout historyContainer;
	private Button confirmRequestButton2;
	private ImageView rideTypeImage;
	TopBar topBar;
	private TextView fareText3;
	LinearLayout rideSummaryLayout;
	private Button specialPickupLocationButton;
	private TextView rideTypeText;
	TimerTask timerTask;
	FABViewTest fabView;
	TextView rideSummaryTotalFareValueText;
	private TextView rideTypeRateInfoText;
	RelativeLayout contentLayout;
	TextView rideSummaryCashPaidValueText;
	private MySpinner simpleSpinner;
	private Button confirmRideTypeButton;
	RelativeLayout mapOverlayLayout;
	LinearLayout viewInvoiceLayout;
	private boolean specialPickupSelected;
	private TextView hourlyPackageText;
	public GoogleMap googleMap;
	LinearLayout surgeContainer;
	TextView inRidePromoNameText;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchLocationDb = DBObject.INSTANCE.getSearchLocationDb();
		DBCoroutine.INSTANCE.setDatabase(searchLocationDb);

		// The saved language is applied to the resources before the layout inflates, so every
		// string on screen uses it.
		String languageCode = LocaleHelper.getLanguage(this);
		Locale locale = new Locale(languageCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		GAUtils.trackScreenView("Rides Home ");
		Data.currentActivityName = HomeActivity.class.getName();
		try {
			// Every view lookup below needs this layout. If inflation fails, the user sees an
			// alert that closes the screen, and onCreate returns before any lookup runs.
			setContentView(R.layout.activity_home);
		} catch (Exception e) {
			e.printStackTrace();
			DialogPopup.alertPopupWithListener(this, "", getResources().getString(R.string.insert_sd_card), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			return;
		}

		Data.currentPrimary = Data.savedPrimary;
		Data.currentSecondary = Data.savedSecondary;
		// Bidding mode depends on whether a region is selected at this point. It decides which
		// search bar is shown at the end of onCreate and changes how the drop bar and confirm
		// button act.
		bidEnabled = Data.autoData != null && Data.autoData.isRegionSelected();

		facebookCallbackManager = CallbackManager.Factory.create();

		// Static reference, so it points at the most recently created instance.
		appInterruptHandler = this;
		// Stored preferences are read into fields under the names the code gives them. The
		// schedule-ride flag is copied to the current service type as 1 or 0.
		isTripActive = Prefs.with(this).getInt("showAllDrivers", 0);
		distanceFormat = Prefs.with(this).getInt("showDriverInfo", 0);
		isLoading = Prefs.with(this).getBoolean("schedule_ride_enabled", false);
		if (Data.autoData != null && Data.autoData.getServiceType() != null) {
			Data.autoData.getServiceType().setScheduleRideEnabled(isLoading ? 1 : 0);
		}
		isDriverAssigned = Prefs.with(this).getBoolean("show_tut_schedule_ride", true);
		// These flags start from a known state before any map or request callback can read them.
		isAnimating = false;
		assigningMode = false;
		exitPending = false;
		isCameraMoving = false;
		isCameraMoved = false;
		hasShownInitial = false;
		requestInProgress = false;
		followDriver = false;


		mapContainer2 = (FrameLayout) findViewById(R.id.coordinatorLayout);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		screenScaler = new ASSL(this, mapContainer2, 1134, 720, false);
		menuBar = new MenuBar(this, drawerLayout);
		bottomPanel2 = new SlidingBottomPanelV4(this, drawerLayout);
		topBar = new TopBar(this, drawerLayout);

		mapOverlayLayout = (RelativeLayout) findViewById(R.id.mapLayout);

		((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMapAsync(this);
		mapFragment = (TouchableMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		isMapReady = false;

		density = getResources().getDisplayMetrics().density;


		contentLayout = (RelativeLayout) findViewById(R.id.passengerMainLayout);

		mainLayout = (RelativeLayout) findViewById(R.id.initialLayout);

		callPanel = (RelativeLayout) findViewById(R.id.changeLocalityLayout);
		LinearLayout linearLayoutChangeLocalityInner = (LinearLayout) findViewById(R.id.linearlayoutChangeLocalityInner);

		changeLocalityText = (TextView) findViewById(R.id.textViewChangeLocality);
		changeLocalityText.setTypeface(Fonts.lightFont(this));

		changeLocalityMyLocationButton = (Button) findViewById(R.id.buttonChangeLocalityMyLocation);

		bookButton = (Button) findViewById(R.id.initialMyLocationBtn);
		bookButton2 = (Button) findViewById(R.id.confirmMyLocationBtn);

		dropButton = (Button) findViewById(R.id.changeLocalityBtn);
		dropButton.setTypeface(Fonts.mediumFont(this));

		bookButton.setVisibility(View.VISIBLE);
		callPanel.setVisibility(View.GONE);


		avatarImage2 = (ImageView) findViewById(R.id.imageViewRideNow);
		helpImage = (ImageView) findViewById(R.id.imageViewInAppCampaign);
		helpImage.setVisibility(View.GONE);
		bottomPanelLayout = (LinearLayout) findViewById(R.id.linearLayoutRequestMain);
		bottomPanelLayout.setVisibility(View.VISIBLE);
		campaignDetailsLayout = (RelativeLayout) findViewById(R.id.relativeLayoutInAppCampaignRequest);
		campaignDetailsLayout.setVisibility(View.GONE);
		addressText = (TextView) findViewById(R.id.textViewInAppCampaignRequest);
		addressText.setTypeface(Fonts.lightFont(this));
		actionButton = (Button) findViewById(R.id.buttonCancelInAppCampaignRequest);
		actionButton.setTypeface(Fonts.mediumFont(this));

		rideTypesRecycler = (RecyclerView) findViewById(R.id.rvRideTypes);
		rideTypesRecycler.setLayoutManager(new LinearLayoutManagerForResizableRecyclerView(HomeActivity.this,
				LinearLayoutManager.HORIZONTAL, false));


		pickupLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSearchContainer);
		pickupContainer = (RelativeLayout) findViewById(R.id.relativeLayoutInitialSearchBar);
		dropContainer = (RelativeLayout) findViewById(R.id.relativeLayoutDestSearchBar);
		pickupTextView = (TextView) findViewById(R.id.textViewInitialSearch);
		distanceText = (TextView) findViewById(R.id.tvPickupRentalOutstation);
		pickupTextView.setTypeface(Fonts.mediumFont(this));
		destinationText = (TextView) findViewById(R.id.textViewDestSearch);
		distanceText = (TextView) findViewById(R.id.tvPickupRentalOutstation);
		destinationText.setTypeface(Fonts.mediumFont(this));
		distanceText.setTypeface(Fonts.mediumFont(this));
		favoriteIcon = (ImageView) findViewById(R.id.ivLikePickup);
		confirmIcon = (ImageView) findViewById(R.id.ivLikeDrop);
		favoriteIcon.setVisibility(getPickupFavVisibility());
		confirmIcon.setVisibility(View.GONE);

		loadingWheel = (ProgressWheel) findViewById(R.id.progressBarInitialSearch);
		loadingWheel.setVisibility(View.GONE);

		pickupIcon = (ImageView) findViewById(R.id.imageViewDropCross);
		pickupIcon.setVisibility(View.GONE);

		emptyPanel = (RelativeLayout) findViewById(R.id.relativeLayoutGreat);
		bellImage = (ImageView) findViewById(R.id.imageViewThumbsUpGif);
		confirmDropEditImage = (ImageView) findViewById(R.id.imageViewConfirmDropLocationEdit);

		rideEndWithImageLayout = (RelativeLayout) findViewById(R.id.relativeLayoutRideEndWithImage);
		endRideText = (TextView) findViewById(R.id.textViewRideEndWithImage);
		endRideText.setTypeface(Fonts.regularFont(this));

		secondaryButton = (Button) findViewById(R.id.buttonEndRideSkip);
		secondaryButton.setTypeface(Fonts.boldFont(this), Typeface.BOLD);

		inviteFriendsButton = (Button) findViewById(R.id.buttonEndRideInviteFriends);
		inviteFriendsButton.setTypeface(Fonts.boldFont(this), Typeface.BOLD);

		carImage = (ImageView) findViewById(R.id.imageViewRideEndWithImage);

		attributionLayout = (RelativeLayout) findViewById(R.id.relativeLayoutGoogleAttr);
		backIcon = (ImageView) findViewById(R.id.imageViewGoogleAttrCross);
		etaValueText = (TextView) findViewById(R.id.textViewGoogleAttrText);
		etaValueText.setTypeface(Fonts.regularFont(this));
		attributionLayout.setVisibility(View.GONE);

		pickupLayout2 = (RelativeLayout) findViewById(R.id.relativeLayoutPoolSharing);
		fareText3 = (TextView) findViewById(R.id.textViewFellowRider);
		fareText3.setTypeface(Fonts.regularFont(this));

		bottomBannerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutConfirmBottom);
		assignedLayout = (RelativeLayout) findViewById(R.id.relativeLayoutConfirmRequest);
		assignedLayout.setVisibility(View.GONE);
		bottomPanelLayout2 = (LinearLayout) findViewById(R.id.relativeLayoutTotalFare);
		cityNameText = (TextView) findViewById(R.id.textViewRupee);
		cityNameText.setTypeface(Fonts.regularFont(this));
		confirmRequestButton = (Button) findViewById(R.id.buttonConfirmRequest);
		confirmRequestButton.setTypeface(Fonts.boldFont(this), Typeface.BOLD);

		bottomInfoLayout2 = (LinearLayout) findViewById(R.id.linearLayoutPaymentModeConfirm);
		signalImage = (ImageView) findViewById(R.id.imageViewPaymentModeConfirm);
		paymentModeValueConfirmText = (TextView) findViewById(R.id.textViewPaymentModeValueConfirm);
		paymentModeValueConfirmText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);

		etaLabelText = (TextView) findViewById(R.id.textViewOffersConfirm);
		etaLabelText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);
		fareEstimateConfirmText = (TextView) findViewById(R.id.textVieGetFareEstimateConfirm);
		fareEstimateConfirmText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);
		menuImage = (ImageView) findViewById(R.id.imageViewOfferConfirm);
		notesImage = (ImageView) findViewById(R.id.imageViewNotes);


		menuImage.setVisibility(View.GONE);
		notesImage.setVisibility(View.GONE);
		offerConfirmLayout = (RelativeLayout) findViewById(R.id.linearLayoutOfferConfirm);
		bannerPanel = (RelativeLayout) findViewById(R.id.rlNotes);
		poolInfoBar = (RelativeLayout) findViewById(R.id.relativeLayoutPoolInfoBar);
		viewPoolInfoBarAnim = findViewById(R.id.viewPoolInfoBarAnim);
		viewPoolInfoBarAnim.setVisibility(View.VISIBLE);
		offersText = (TextView) findViewById(R.id.textViewPoolInfo1);
		couponAppliedText = (TextView) findViewById(R.id.tv_coupon_applied);
		offersText.setTypeface(Fonts.regularFont(this));
		couponAppliedText.setTypeface(Fonts.regularFont(this), Typeface.BOLD);

		// checking for offers
		if (Data.isMenuEnabled(MenuInfoTags.OFFERS)) {
			offerConfirmLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.ivOfferConfirmDiv).setVisibility(View.VISIBLE);
		} else {
			offerConfirmLayout.setVisibility(View.GONE);
			findViewById(R.id.ivOfferConfirmDiv).setVisibility(View.GONE);
		}

		locationErrorLayout = (RelativeLayout) findViewById(R.id.relativeLayoutLocationError);
		locationErrorSearchBar = (RelativeLayout) findViewById(R.id.relativeLayoutLocationErrorSearchBar);
		((TextView) findViewById(R.id.textViewLocationErrorSearch)).setTypeface(Fonts.regularFont(this));

		locationErrorLayout.setVisibility(View.GONE);
		((TextView) findViewById(R.id.textViewThanks)).setTypeface(Fonts.boldFont(this), Typeface.BOLD);

		assigningLayout = (RelativeLayout) findViewById(R.id.assigningLayout);

		RelativeLayout rlAssigningNormal = (RelativeLayout) findViewById(R.id.rlAssigningNormal);
		RelativeLayout rlAssigningBidding = (RelativeLayout) findViewById(R.id.rlAssigningBidding);
		RelativeLayout rlBidTimer = (RelativeLayout) findViewById(R.id.rlBidTimer);

		findingDriverText = (TextView) findViewById(R.id.textViewFindingDriver);
		findingDriverText.setTypeface(Fonts.regularFont(this), Typeface.BOLD);
		progressWheel = findViewById(R.id.pwBidTimer);
		bidTimerText = findViewById(R.id.tvBidTimer);
		bidTimerText.setTypeface(Fonts.regularFont(this));

		cityText = (TextView) findViewById(R.id.tvInitialCancelRide);
		cityText.setTypeface(Fonts.mediumFont(this));

		confirmButton2 = (Button) findViewById(R.id.bRaiseOfferFare);
		confirmButton2.setTypeface(Fonts.regularFont(this));
		confirmButton2.setVisibility(View.GONE);
		bidsLayout = (LinearLayout) findViewById(R.id.llRaiseBidButton);
		fareLabelText = (TextView) findViewById(R.id.tvRaiseFareMinus);
		fareLabelText.setTypeface(Fonts.regularFont(this));
		raiseFarePlusText = (TextView) findViewById(R.id.tvRaiseFarePlus);
		raiseFarePlusText.setTypeface(Fonts.regularFont(this));
		bidValueText = (TextView) findViewById(R.id.tvRaiseBidValue);
		bidValueText.setTypeface(Fonts.regularFont(this));

		findDriverAnimView = findViewById(R.id.findDriverJugnooAnimation);
		if (findDriverAnimView instanceof ImageView) {
			findDriverAnimation = (AnimationDrawable) findDriverAnimView.getBackground();
		}

		bidsRecyclerView = (RecyclerView) findViewById(R.id.rvBidsIncoming);

		fareText2 = (TextView) findViewById(R.id.tvTermsAndConditionsReverseBid);
		fareText2.setTypeface(Fonts.regularFont(this));

		bidsRecyclerView.setHasFixedSize(false);

		bidsRecyclerView.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
		bidsAdapter = new BidsPlacedAdapter(HomeActivity.this, bidsRecyclerView, this);
		bidsRecyclerView.setAdapter(bidsAdapter);

		bidsRecyclerView.setVisibility(View.GONE);
		fareText2.setVisibility(View.GONE);



		markerImage = (ImageView) findViewById(R.id.ivCancelRequest);
		markerImage.setVisibility(View.GONE);

		LinearLayout llFindingADriver = (LinearLayout) findViewById(R.id.llFindingADriver);

		assigningDropLocationLayout = (RelativeLayout) findViewById(R.id.relativeLayoutAssigningDropLocationParent);

		statusTextView = (TextView) findViewById(R.id.tvPickupAssigning);
		statusTextView.setTypeface(Fonts.regularFont(this));
		statusTextView.setText("");

		assigningSearchText = (TextView) findViewById(R.id.tvDropAssigning);
		assigningSearchText.setTypeface(Fonts.regularFont(this));
		assigningSearchText.setText("");

		requestFinalLayout = (RelativeLayout) findViewById(R.id.requestFinalLayout);

		relativeLayoutInRideInfo = (RelativeLayout) findViewById(R.id.relativeLayoutInRideInfo);


		inRidePromoNameText = (TextView) findViewById(R.id.textViewInRidePromoName);
		inRidePromoNameText.setTypeface(Fonts.mediumFont(this));

		surgeContainer = (LinearLayout) findViewById(R.id.linearLayoutSurgeContainer);
		fareFactorText = (TextView) findViewById(R.id.textViewInRideFareFactor);
		fareFactorText.setTypeface(Fonts.regularFont(this));

		finalDropLocationParent = (RelativeLayout) findViewById(R.id.relativeLayoutFinalDropLocationClick);
		finalDropLocationText = (TextView) findViewById(R.id.textViewFinalDropLocationClick);
		finalDropLocationText.setTypeface(Fonts.regularFont(this));
		finalDropLocationText.setText("");
		finalDropLocationEditImage = (ImageView) findViewById(R.id.imageViewFinalDropLocationEdit);
		finalDropLocationEditImage.setVisibility(View.GONE);

		finalDropProgressWheel = (ProgressWheel) findViewById(R.id.progressBarFinalDropLocation);
		finalDropProgressWheel.setVisibility(View.GONE);

		customerInRideMyLocationButton = (Button) findViewById(R.id.customerInRideMyLocationBtn);

		driverInfoLayout = (LinearLayout) findViewById(R.id.linearLayoutInRideDriverInfo);

		driverImage = (ImageView) findViewById(R.id.imageViewInRideDriver);
		inRideDriverNameText = (TextView) findViewById(R.id.textViewInRideDriverName);
		inRideDriverNameText.setTypeface(Fonts.mediumFont(this));
		inRideDriverCarNumberText = (TextView) findViewById(R.id.textViewInRideDriverCarNumber);
		inRideDriverCarNumberText.setTypeface(Fonts.mediumFont(this), Typeface.BOLD);
		inRideStateText = (TextView) findViewById(R.id.textViewInRideState);
		inRideStateText.setTypeface(Fonts.regularFont(this));

		driverRatingText = (TextView) findViewById(R.id.textViewDriverRating);
		termsAndConditionsText = (TextView) findViewById(R.id.tvTermsAndConditions);
		driverRatingText.setTypeface(Fonts.regularFont(this));
		termsAndConditionsText.setTypeface(Fonts.regularFont(this), Typeface.BOLD);

		driverRatingLayout = (RelativeLayout) findViewById(R.id.relativeLayoutDriverRating);


		cancellationText = (TextView) findViewById(R.id.textViewCancellation);
		cancellationText.setTypeface(Fonts.mediumFont(this));


		dropAddressText = (TextView) findViewById(R.id.textViewTotalFare);

		dropAddressText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);


		totalFareValueText = (TextView) findViewById(R.id.textViewTotalFareValue);
		totalFareValueText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);


		convenienceChargeText = (TextView) findViewById(R.id.textViewIncludes);
		convenienceChargeText.setTypeface(Fonts.regularFont(this));

		btnPrimary = (Button) findViewById(R.id.buttonCancelRide);
		btnPrimary.setTypeface(Fonts.mediumFont(this));

		moreOptionsImage = (ImageView) findViewById(R.id.ivMoreOptions);

		addedTipLayout = (RelativeLayout) findViewById(R.id.layout_added_tip);
		tipAmountText = findViewById(R.id.tvTipAmount);
		tipAmountText.setTypeface(Fonts.mediumFont(this));

		editTipText = findViewById(R.id.tvEditTip);
		editTipText.setTypeface(Fonts.mediumFont(this));

		removeTipText = findViewById(R.id.tvRemoveTip);
		removeTipText.setTypeface(Fonts.mediumFont(this));

		View.OnClickListener tipActionListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				if (id == R.id.tvEditTip) {
					updateDriverTip();
				} else if (id == R.id.tvRemoveTip) {
					getDriverTipInteractor().removeTip();
				}

			}
		};


		editTipText.setOnClickListener(tipActionListener);
		removeTipText.setOnClickListener(tipActionListener);

		addMoneyWalletButton = (Button) findViewById(R.id.buttonAddMoneyToWallet);
		addMoneyWalletButton.setTypeface(Fonts.mediumFont(this));

		callDriverButton = (Button) findViewById(R.id.buttonCallDriver);
		callDriverButton.setTypeface(Fonts.mediumFont(this));

		tipDriverButton = (Button) findViewById(R.id.buttonTipDriver);
		addTipEndRideButton = (Button) findViewById(R.id.buttonAddTipEndRide);
		tipDriverButton.setTypeface(Fonts.mediumFont(this));
		addTipEndRideButton.setTypeface(Fonts.mediumFont(this));
		searchLayout = (RelativeLayout) findViewById(R.id.relativeLayoutFinalDropLocationParent);
		rideInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutContainer);
		scheduleRideContainer = (RelativeLayout) findViewById(R.id.scheduleRideContainer);

		paymentOptionText = (TextView) findViewById(R.id.textViewIRPaymentOptionValue);
		paymentOptionText.setTypeface(Fonts.regularFont(this));
		paymentOptionIcon = (ImageView) findViewById(R.id.imageViewIRPaymentOption);

		cancelRideLayout = (LinearLayout) findViewById(R.id.linearLayoutSendInvites);
		sendInvitesText = (TextView) findViewById(R.id.textViewSendInvites);
		sendInvitesText.setTypeface(Fonts.mediumFont(this), Typeface.BOLD);

		sendInvitesText2 = (TextView) findViewById(R.id.textViewSendInvites2);
		sendInvitesText2.setTypeface(Fonts.mediumFont(this));


		searchContainerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSearch);

		centreLocationLayout = (RelativeLayout) findViewById(R.id.centreLocationRl);
		RelativeLayout pinEtaRotateLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPinEtaRotate);
		ImageView centreLocationPinView = (ImageView) findViewById(R.id.centreLocationPin);
		pinMarginImage = (ImageView) findViewById(R.id.imageViewCenterPinMargin);
		centrePinEtaText = (TextView) findViewById(R.id.textViewCentrePinETA);
		centrePinEtaText.setTypeface(Fonts.regularFont(this));
		TextView centrePinEtaMinSubText = (TextView) findViewById(R.id.textViewCentrePinETAMin);
		centrePinEtaMinSubText.setTypeface(Fonts.regularFont(this));

		endRideReviewLayout = (RelativeLayout) findViewById(R.id.endRideReviewRl);
		scrollView = (ScrollView) findViewById(R.id.scrollViewRideSummary);

		historyContainer = (LinearLayout) findViewById(R.id.linearLayoutRideSummaryContainer);
		rideSummaryLayout = (LinearLayout) findViewById(R.id.linearLayoutRideSummary);

		rideSummaryTotalFareValueText = (TextView) findViewById(R.id.textViewRSTotalFareValue);
		rideSummaryTotalFareValueText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);
		TextView textViewRSTotalFare = (TextView) findViewById(R.id.textViewRSTotalFare);
		textViewRSTotalFare.setTypeface(Fonts.regularFont(this));

		rideSummaryCashPaidValueText = (TextView) findViewById(R.id.textViewRSCashPaidValue);
		rideSummaryCashPaidValueText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);
		TextView textViewRSCashPaid = (TextView) findViewById(R.id.textViewRSCashPaid);
		textViewRSCashPaid.setTypeface(Fonts.regularFont(this));


		viewInvoiceLayout = (LinearLayout) findViewById(R.id.linearLayoutRSViewInvoice);
		TextView textViewRSInvoice = (TextView) findViewById(R.id.textViewRSInvoice);
		textViewRSInvoice.setTypeface(Fonts.boldFont(this), Typeface.BOLD);
		TextView textViewRSRateYourRide = (TextView) findViewById(R.id.textViewRSRateYourRide);
		textViewRSRateYourRide.setTypeface(Fonts.boldFont(this), Typeface.BOLD);

		endRideTypeImage = (ImageView) findViewById(R.id.ivEndRideType);

		arrowImage = (ImageView) findViewById(R.id.imageViewThumbsDown);
		thumbsUpImage = (ImageView) findViewById(R.id.imageViewThumbsUp);
		thumbsDownText = (TextView) findViewById(R.id.textViewThumbsDown);
		thumbsDownText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);
		dateText = (TextView) findViewById(R.id.textViewThumbsUp);
		dateText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);

		payOnlineLayout = (LinearLayout) findViewById(R.id.llPayOnline);
		discountText2 = (TextView) findViewById(R.id.tvPayOnline);
		discountText2.setTypeface(discountText2.getTypeface(), Typeface.BOLD);
		payOnlineInText = (TextView) findViewById(R.id.tvPayOnlineIn);

		feedbackMainLayout = (LinearLayout) findViewById(R.id.llFeedbackMain);
		addTipLayout = (LinearLayout) findViewById(R.id.llAddTip);
		((TextView) findViewById(R.id.tvTipDriver)).setTypeface(((TextView) findViewById(R.id.tvTipDriver)).getTypeface(), Typeface.BOLD);
		tipFirstText = (TextView) findViewById(R.id.tvTipFirst);
		tipSecondText = (TextView) findViewById(R.id.tvTipSecond);
		tipThirdText = (TextView) findViewById(R.id.tvTipThird);
		skipTipText = (TextView) findViewById(R.id.tvSkipTip);
		phoneEdit = (PrefixedEditText) findViewById(R.id.etTipOtherValue);
		payTipButton = (Button) findViewById(R.id.bPayTip);
		phoneEdit.clearFocus();
		vehicleText = (TextView) findViewById(R.id.textViewVehicleName);
		vehicleText.setTypeface(Fonts.mediumFont(this));
		vehicleImage = (ImageView) findViewById(R.id.imageViewVehicle);

		tipFirstText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag on each preset tip view must hold a Double, because the cast fails on
				// any other type. The chosen amount is kept in distanceOffset until Pay is tapped.
				distanceOffset = (double) v.getTag();
				resetTipSelection(true);
			}
		});

		tipSecondText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				distanceOffset = (double) v.getTag();
				resetTipSelection(true);
			}
		});

		tipThirdText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				distanceOffset = (double) v.getTag();
				resetTipSelection(true);
			}
		});

		skipTipText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping sets the tip to 0.0 and redraws the current screen mode.
				Data.autoData.getEndRideDataValue().setDriverTipAmount(0.0);
				updateScreenForMode(passengerScreenMode);
			}
		});

		payTipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Data.autoData != null && Data.autoData.getEndRideDataValue() != null) {
					// A tip is paid only when the amount is above zero. Card payment modes first
					// ask which method to use. Otherwise the tip is paid directly, with -1 passed
					// as the second argument.
					if (distanceOffset > 0) {
						if (Data.autoData.getEndRideDataValue().getPaymentMode() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
							getPaymentOptionDialog().show(Data.autoData.getEndRideDataValue().getPaymentMode(), getString(R.string.pay_for_tip_using));
						}
						else {
							getDriverTipInteractor().payTip(distanceOffset, -1);
						}
					} else {
						Utils.showToast(HomeActivity.this, getString(R.string.please_select_some_amount));
					}
				}
			}
		});

		searchTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Text that does not parse, including an empty field, is ignored, and the last
					// valid amount stays selected.
					distanceOffset = Double.parseDouble(s.toString());
					resetTipSelection(false);
				} catch (Exception e) {
				}
			}
		};

		phoneEdit.addTextChangedListener(searchTextWatcher);

		chatDriverLayout = (RelativeLayout) findViewById(R.id.rlChatDriver);
		chatDriverText = (TextView) findViewById(R.id.bChatDriver);
		chatDriverText.setOnClickListener(this);
		chatCountText = (TextView) findViewById(R.id.tvChatCount);
		chatCountText.setTypeface(Fonts.regularFont(this));

		ratingBar = (RatingBarMenuFeedback) findViewById(R.id.ratingBarRSFeedback);
		ratingBar.setScore(0, false);

		whatImproveText = (TextView) findViewById(R.id.textViewRSWhatImprove);
		whatImproveText.setTypeface(Fonts.lightFont(this));
		messageText = (TextView) findViewById(R.id.textViewRSOtherError);
		messageText.setTypeface(Fonts.lightFont(this));


		feedbackReasonsGrid = (NonScrollGridView) findViewById(R.id.gridViewRSFeedbackReasons);

		specialPickupLayout = (RelativeLayout) findViewById(R.id.rlSpecialPickup);
		specialPickupLocationButton = (Button) findViewById(R.id.specialPickupLocationBtn);
		simpleSpinner = (MySpinner) findViewById(R.id.simpleSpinner);
		specialPickupTitleText = (TextView) findViewById(R.id.tvSpecialPicupTitle);
		specialPickupTitleText.setTypeface(Fonts.regularFont(this));
		specialPickupDescText = (TextView) findViewById(R.id.tvSpecialPicupDesc);
		specialPickupDescText.setTypeface(Fonts.mediumFont(this));
		RelativeLayout rlSelectedPickup = (RelativeLayout) findViewById(R.id.rlSelectedPickup);
		TextView tvSelectedPickup = (TextView) findViewById(R.id.tvSelectedPickup);
		ImageView ivSpecialPickupArrow = (ImageView) findViewById(R.id.ivSpecialPickupArrow);
		confirmRequestButton2 = (Button) findViewById(R.id.bSpecialPicupConfirmRequest);
		confirmRequestButton2.setTypeface(Fonts.boldFont(this), Typeface.BOLD);

		specialPickupAdapter = new SpecialPickupItemsAdapter(HomeActivity.this, specialPickupItems);


		try {
			// The drop-down width and offset are set only above JELLY_BEAN. Failures are logged
			// and the spinner keeps its defaults.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				simpleSpinner.setDropDownWidth((int) (550 * ASSL.xScale()));
				simpleSpinner.setDropDownVerticalOffset((int) (1f * ASSL.xScale()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		try {
			simpleSpinner.setAdapter(specialPickupAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty listener makes the view clickable, so touches stop here and do not reach the
		// views behind it. The other empty listeners in this method do the same.
		specialPickupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});


		simpleSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the hover info list directly, so the spinner adapter must list
				// items in that same order. The coordinates arrive as strings and parseDouble
				// throws if they are not numeric.
				LatLng latLng = new LatLng(Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(position).getLatitude()),
						Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(position).getLongitude()));
				// The chosen point overwrites the pickup coordinates and the request's selected
				// point. The camera then zooms to level 16 on it.
				Data.autoData.getPickupSearchResult().setLatitude(latLng.latitude);
				Data.autoData.getPickupSearchResult().setLongitude(latLng.longitude);
				Log.e("pickuplogging", "special pickup spin itemsel" + Data.autoData.getSearchLatLng());
				getFindADriverRequest().setSelectedLatLng(latLng);
				specialPickupSelected = true;
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16), getCameraAnimationDuration(), null);
				updateCustomerMarker();
				// The point's text and a trailing comma prefix the nearby place name. The result
				// goes to all three pickup labels so they stay in step.
				hoverInfoTitle = Data.autoData.getNearbyPickupRegions().getHoverInfo().get(position).getText() + ", ";
				String selectedAddress = hoverInfoTitle + Data.autoData.getSearchNameNear(Data.autoData.getSearchLatLng());
				pickupTextView.setText(selectedAddress);
				addressTextSecond.setText(selectedAddress);
				distanceText.setText(selectedAddress);
				GAUtils.trackEvent("Rides ", "Home ", "Special Pickup Choosed ");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		confirmRequestButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming inside the special pickup panel repeats the main ride-now tap.
				avatarImage2.performClick();
			}
		});


		try {
			feedbackAdapter = new FeedbackReasonsAdapter(HomeActivity.this, Data.autoData.getFeedbackReasons(), new FeedbackReasonsAdapter.FeedbackReasonsListEventHandler() {
				@Override
				public void onReasonChecked(boolean checked, String reason) {
					// Unchecking a reason clears the "star required" message if it is showing.
					// Typing a comment clears it the same way.
					if (!checked && messageText.getText().toString().equalsIgnoreCase(getString(R.string.star_required))) {
						messageText.setText("");
					}
				}

			});
			feedbackReasonsGrid.setAdapter(feedbackAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		feedbackEditText = (EditText) findViewById(R.id.editTextRSFeedback);
		feedbackEditText.setTypeface(Fonts.lightFont(this));

		submitFeedbackButton = (Button) findViewById(R.id.buttonRSSubmitFeedback);
		submitFeedbackButton.setTypeface(Fonts.mediumFont(this));

		skipFeedbackButton = (Button) findViewById(R.id.buttonRSSkipFeedback);
		skipFeedbackButton.setTypeface(Fonts.mediumFont(this));

		rsScrollText = (TextView) findViewById(R.id.textViewRSScroll);
		whatImproveText.setVisibility(View.GONE);
		feedbackReasonsGrid.setVisibility(View.GONE);

		// The comment box starts at 200 units scaled by ASSL.yScale(). The score listener below
		// changes this height.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) feedbackEditText.getLayoutParams();
		params.height = (int) (200 * ASSL.yScale());
		feedbackEditText.setLayoutParams(params);
		messageText.setText("");


		showFareEstimateText = (TextView) findViewById(R.id.tvShowFareEstimate);
		showFareEstimateText.setTypeface(Fonts.mediumFont(this));
		showFareEstimateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (getSlidingBottomPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
						getSlidingBottomPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

						// Open Second Screen for fare Estimate
						if (Data.autoData != null && Data.autoData.getFilteredRegions().size() == 1) {
							getSlidingBottomPanel().getViewPager().setCurrentItem(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		try {
			if (Data.autoData != null) {
				sendInvitesText.setText(Data.autoData.getTripType());
				sendInvitesText2.setText(Data.autoData.getTripSummary());

				if (Data.autoData.getFareEstimateFlag().equalsIgnoreCase("1")) {
					fareEstimateConfirmText.setVisibility(View.VISIBLE);
					findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.VISIBLE);
				} else {
					fareEstimateConfirmText.setVisibility(View.GONE);
					findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		vehicleTabsRecycler = (RecyclerView) findViewById(R.id.recyclerViewVehiclesConfirmRide);
		vehicleTabsRecycler.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));

		vehicleTabsRecycler.setItemAnimator(new DefaultItemAnimator());

		vehicleTabsRecycler.setHasFixedSize(false);

		pokemonInitialImage = findViewById(R.id.imageViewPokemonOnOffInitial);
		pokemonInitialImage.setVisibility(View.GONE);
		pokemonConfirmImage = findViewById(R.id.imageViewPokemonOnOffConfirm);
		pokemonConfirmImage.setVisibility(View.GONE);
		pokemonEngagedImage = findViewById(R.id.imageViewPokemonOnOffEngaged);
		pokemonEngagedImage.setVisibility(View.GONE);

		bottomPadView = findViewById(R.id.fabViewIntial);
		assigningView = findViewById(R.id.fabViewFinal);

		RelativeLayout relativeLayoutSlidingBottomParent = (RelativeLayout) findViewById(R.id.relativeLayoutSlidingBottomParent);

		slidingExtraView = findViewById(R.id.viewSlidingExtra);

		rentalLayout = findViewById(R.id.constraintLayoutRideTypeConfirm);
		rideTypeImage = (ImageView) findViewById(R.id.ivRideTypeImage);
		rideTypeImage.setVisibility(View.GONE);
		rideTypeText = (TextView) findViewById(R.id.tvRideTypeInfo);
		rideTypeText.setTypeface(Fonts.mediumFont(this));

		rideTypeRateInfoText = (TextView) findViewById(R.id.tvRideTypeRateInfo);
		rideTypeRateInfoText.setTypeface(Fonts.regularFont(this), Typeface.BOLD);
		hourlyPackageText = (TextView) findViewById(R.id.tvHourlyPackage);
		hourlyPackageText.setTypeface(Fonts.regularFont(this));
		multipleStopsText = (TextView) findViewById(R.id.tvMultipleStops);
		multipleStopsText.setTypeface(Fonts.regularFont(this));
		safeText = (TextView) findViewById(R.id.tvSafe);
		safeText.setTypeface(Fonts.regularFont(this));
		advanceBookingsText = (TextView) findViewById(R.id.tvAdvanceBookings);
		advanceBookingsText.setTypeface(Fonts.regularFont(this));
		roundTripsText = (TextView) findViewById(R.id.tvRoundTrips);
		roundTripsText.setTypeface(Fonts.regularFont(this));
		oneWayTripText = (TextView) findViewById(R.id.tvOneWayTrip);
		oneWayTripText.setTypeface(Fonts.regularFont(this));

		confirmRideTypeButton = (Button) findViewById(R.id.buttonConfirmRideType);
		confirmRideTypeButton.setTypeface(Fonts.regularFont(this));
		confirmRideTypeButton.setOnClickListener(view -> topBar.selectServiceType(Data.autoData.getServiceType(), false));

		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View view, float v) {
				// The status bar uses the theme colour while the drawer moves and white once it is
				// fully open. Closing the drawer hides the keyboard from all three pickup labels.
				HomeActivity.super.setStatusBarColor(R.color.theme_color);
			}

			@Override
			public void onDrawerOpened(View view) {
				HomeActivity.super.setStatusBarColor(R.color.white);
			}

			@Override
			public void onDrawerClosed(View view) {
				Utils.hideSoftKeyboard(HomeActivity.this, pickupTextView);
				Utils.hideSoftKeyboard(HomeActivity.this, addressTextSecond);
				Utils.hideSoftKeyboard(HomeActivity.this, distanceText);
			}

			@Override
			public void onDrawerStateChanged(int i) {
			}
		});


		poolInfoBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// The offer bar acts on the selected region's deep-link index. The Jeanie
					// index opens the floating menu. The value -1, the coupons index or a chosen
					// coupon open offers, as a panel for a single region or a dialog for normal
					// rides. Any other index is routed as a deep link for normal rides.
					if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOfferDeepIndex().intValue() == AppLinkIndex.OPEN_JEANIE.getOrdinal() && fabView != null) {
						fabView.floatingActionMenu.open(true);
					} else if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOfferDeepIndex().intValue() == -1 || bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOfferDeepIndex().intValue() == AppLinkIndex.OPEN_COUPONS_DIALOG.getOrdinal() || getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedCoupon().getId() > 0) {

						if (Data.autoData.getFilteredRegions().size() == 1) {
							bottomPanel2.showOffersPanel(findViewById(R.id.linearLayoutOffers));
						} else if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideTypeValue().intValue() == RideTypeValue.NORMAL.getOrdinal()) {
							bottomPanel2.getRequestRideOptionsFragment().getPromoCouponsDialog().show(Data.userData.getCouponsFor(ProductType.AUTO, HomeActivity.this, false));
						}
						GAUtils.trackEvent("Rides ", "Home ", "Offers Bar Clicked ");
					} else if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideTypeValue().intValue() == RideTypeValue.NORMAL.getOrdinal()) {
						Data.deepLinkIndex = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOfferDeepIndex();
						DeepLinkAction.routeDeepLink(HomeActivity.this, getCurrentLatLng());
						GAUtils.trackEvent("Rides ", "Home ", "Offers Bar Clicked ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		fareEstimateConfirmText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openFareEstimate();
			}
		});


		offerConfirmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// With no coupon chosen (id 0 or less), the applied coupon is preselected
					// before the list opens.
					if (bottomPanel2.getRequestRideOptionsFragment().getSelectedCoupon().getId() <= 0) {
						bottomPanel2.getRequestRideOptionsFragment().setSelectedCoupon(appliedCoupon);
					}
					bottomPanel2.getRequestRideOptionsFragment().getPromoCouponsDialog().show(Data.userData.getCouponsFor(ProductType.AUTO, HomeActivity.this, false));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Notes are kept in pickupAddress. The notes icon shows only while that text is non-empty.
		bannerPanel.setOnClickListener(v -> {
			try {
				new NotesDialog(HomeActivity.this, pickupAddress, notes -> {
					pickupAddress = notes;

					if (notes != null && !notes.isEmpty()) {
						notesImage.setVisibility(View.VISIBLE);
					} else {
						notesImage.setVisibility(View.GONE);
					}
				}).show(ProductType.AUTO);


			} catch (Exception e) {
				e.printStackTrace();
			}
		});


		bannerPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					new NotesDialog(HomeActivity.this, pickupAddress, new NotesDialog.NotesCallback() {
						@Override
						public void onNotesUpdated(String notes) {
							pickupAddress = notes;

							if (notes != null && !notes.isEmpty()) {
								notesImage.setVisibility(View.VISIBLE);
							} else {
								notesImage.setVisibility(View.GONE);
							}
						}
					}).show(ProductType.AUTO);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		bottomInfoLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bottomPanel2.getRequestRideOptionsFragment().getPaymentDialog().show(-1, null);
			}
		});


		buttonEndRide = (Button) findViewById(R.id.buttonEndRide);
		lockRideButton = (Button) findViewById(R.id.buttonLockRide);
		unlockRideButton = (Button) findViewById(R.id.buttonUnlockRide);
		buttonEndRide.setOnClickListener(this);
		unlockRideButton.setOnClickListener(this);
		lockRideButton.setOnClickListener(this);

		rentalInRideLayout = (RelativeLayout) findViewById(R.id.layout_rental_in_ride);
		rentalEndRideLayout = (LinearLayout) findViewById(R.id.layout_rental_end_ride);

		endRideLabelText = (TextView) findViewById(R.id.textViewEndRide);
		customerLocationButton = (Button) findViewById(R.id.customerLocation);
		contentView = findViewById(R.id.jugnoo_animation);

		damageButton = (Button) findViewById(R.id.damage_button);

		damageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, DamageReportActivity.class);
				startActivity(intent);
			}
		});

		followDriver = false;
		avatarImage2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// When the server enables this check, a ride cannot start without a pickup
					// point that has a resolved name. The confirm button below applies the same
					// rule.
					if (Prefs.with(HomeActivity.this).getInt("customer_pickup_address_empty_check_enabled", 0) == 1
							&& (Data.autoData.getSearchLatLng() == null || TextUtils.isEmpty(Data.autoData.getSearchNameNear(Data.autoData.getSearchLatLng())))) {
						Utils.showToast(HomeActivity.this, getString(R.string.please_confirm_you_have_selected_pickup_address));
						return;
					}

					topBar.helpButton.setVisibility(View.GONE);
					// Runs only once the map is ready, and not during the short lock set below. A
					// special pickup point opens its picker; any other pickup refreshes the map
					// for the service type.
					if (googleMap != null && !followDriver) {
						if (getFindADriverRequest().isSpecialPickup(Data.autoData.getSearchLatLng())) {
							openSpecialPickup(true, false, false, null);
						} else {
							updateMapForServiceType();
						}
						getFabView().t();
						followDriver = true;
						// guards against repeated taps for a short while
						getMainHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								followDriver = false;
							}
						}, 300);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


		confirmRequestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Utils.hideKeyboard(HomeActivity.this);
					if (Prefs.with(HomeActivity.this).getInt("customer_pickup_address_empty_check_enabled", 0) == 1
							&& (Data.autoData.getSearchLatLng() == null || TextUtils.isEmpty(Data.autoData.getSearchNameNear(Data.autoData.getSearchLatLng())))) {
						Utils.showToast(HomeActivity.this, getString(R.string.please_confirm_you_have_selected_pickup_address));
						return;
					}
					Region region = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected();
					// Java binds && before ||, so this reads (mandatory == 1 and a drop is set) or
					// mandatory == 0. Any other mandatory value, or a mandatory region with no
					// drop, ends in the "destination required" toast at the bottom.
					if (region.getDestinationMandatory().intValue() == 1 && Data.autoData.getCurrentLatLng() != null
							|| region.getDestinationMandatory().intValue() == 0) {
						// When the region-fare check is enabled and the region needs a fare
						// (reverse bid or fare mandatory) but has none above zero, this tap only
						// refreshes the estimate. The user must tap again to request.
						if (Prefs.with(HomeActivity.this).getInt("customer_region_fare_check_enabled", 0) == 1
								&& (region.getReverseBid() == 1 || region.getFareMandatory() == 1)
								&& (region.getRegionFare() == null || region.getRegionFare().getFareTotal() <= 0)) {
							if (Data.autoData.getCurrentLatLng() == null) {
								Utils.showToast(HomeActivity.this, getString(R.string.destination_required));
							} else {
								fetchFareEstimate();
								Utils.showToast(HomeActivity.this, getString(R.string.fares_updated));
							}
						} else {
							// Bid path. When bidding is on, the region is reverse-bid and a bid
							// was typed, the bid must fall between a floor and a ceiling before
							// any request goes out. With an empty bid, the branch further down
							// shows an error toast instead.
							if (bidEnabled && region.getReverseBid() == 1 && !searchEditText.getText().toString().isEmpty()) {
								double minBidFare, maxBidFare;
								// The floor and ceiling default to the stored region limits (20
								// and 5000 if nothing is stored). A region fare, when present,
								// replaces both. For a fare of 123: floor = ceil(123 * 0.8) =
								// ceil(98.4) = 99, and ceiling = ceil(123 * 10) = 1230.
								minBidFare = Prefs.with(HomeActivity.this).getFloat("min_region_fare", 20);
								maxBidFare = Prefs.with(HomeActivity.this).getFloat("max_region_fare", 5000);
								if (region.getRegionFare() != null) {
									minBidFare = Math.ceil(region.getRegionFare().getFare() * 0.8);
									maxBidFare = Math.ceil(region.getRegionFare().getFare() * 10);
								}
								String minFare = Utils.formatCurrencyAmount(Data.autoData.getRideType(), minBidFare);

								String bidLowerErrMsg = getString(R.string.bid_lower_value_err, minFare);

								String bidGreaterErrMsg = getString(R.string.bid_greater_amount_err);

								// parseDouble throws on text that is not a number. The outer catch
								// then swallows the tap, so nothing happens.
								if (Double.parseDouble(searchEditText.getText().toString()) < minBidFare) {
									// A bid below the floor offers to raise it. The dialog writes
									// the new amount into the bid field and taps confirm again, so
									// every check above runs once more on the new value.
									EnterBidDialog.INSTANCE.showRaiseDialog(HomeActivity.this, bidLowerErrMsg, getString(R.string.raise_to_format, minFare),
											minBidFare, false, bidAmount -> {
												searchEditText.setText(bidAmount);
												confirmRequestButton.performClick();
											});
								} else if (Double.parseDouble(searchEditText.getText().toString()) > maxBidFare) {
									// A bid above the ceiling asks for confirmation and shows the
									// floor as the suggested fare. Accepting re-enters this
									// handler the same way as the raise dialog.
									EnterBidDialog.INSTANCE.showConfirmDialog(HomeActivity.this, null, bidGreaterErrMsg,
											getString(R.string.suggested_fare) + ": " + minFare,
											Utils.getCurrencySymbol(Data.autoData.getRideType()), getString(R.string.confirm), true,
											bidAmount -> {
												searchEditText.setText(bidAmount);
												confirmRequestButton.performClick();
											});
								} else {
									// Three targets, in order of precedence: special pickup
									// points, then bike rental, then a normal ride. The same order
									// repeats for the non-bid path below.
									if (getFindADriverRequest().isSpecialPickup(Data.autoData.getSearchLatLng())) {
										openSpecialPickup(true, true, false, getFindADriverRequest().getSelectedPickup());
									} else if (getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRideTypeValue().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
										requestBikeRental();
									} else {
										requestRide();
									}
								}
							} else if (bidEnabled && region.getReverseBid() == 1 && searchEditText.getText().toString().isEmpty()) {
								Utils.showToast(HomeActivity.this, getString(R.string.error_bid_value));
							} else {
								if (getFindADriverRequest().isSpecialPickup(Data.autoData.getSearchLatLng())) {
									openSpecialPickup(true, true, false, getFindADriverRequest().getSelectedPickup());
								} else if (getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRideTypeValue().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
									requestBikeRental();
								} else {
									requestRide();
								}
							}
						}
					} else {
						Utils.showToast(HomeActivity.this, getString(R.string.destination_required));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


		rideEndWithImageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { }
		});

		secondaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rideEndWithImageLayout.setVisibility(View.GONE);
				resetRideSelection(5);
			}
		});

		inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openShareActivity(false);
				resetRideSelection(5);
			}
		});

		termsAndConditionsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VehicleFareEstimateDialog vehicleFareEstimateDialog = new VehicleFareEstimateDialog();
				vehicleFareEstimateDialog.show(HomeActivity.this, bottomPanel2.getRequestRideOptionsFragment().getRegionSelected());
			}
		});

		helpImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCampaignDialog();
				bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
		});

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyCampaign();
			}
		});

		campaignDetailsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});


		/*
		 * Pickup fav icon listener
		 */
		favoriteIcon.setTag("");
		favoriteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A non-empty tag marks a place that is already saved, so the tap is ignored. The
				// tag starts as "" so that toString() has something to read.
				if (!TextUtils.isEmpty(favoriteIcon.getTag().toString()))
					return;
				SearchResult searchResult = Data.autoData.getPickupSearchResult();
				// The pickup must have a resolved address before it can be saved. Until then the
				// user is asked to wait.
				if (TextUtils.isEmpty(searchResult.getAddress())) {
					Utils.showToast(HomeActivity.this, getString(R.string.please_wait));
				} else {

					Intent addPlaceIntent = new Intent(HomeActivity.this, AddPlaceActivity.class);
					addPlaceIntent.putExtra("request_code", searchResult.getPlaceRequestCode());
					addPlaceIntent.putExtra("address", new Gson().toJson(searchResult, SearchResult.class));
					addPlaceIntent.putExtra("direct_confirm", true);
					startActivityForResult(addPlaceIntent, searchResult.getPlaceRequestCode());
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					// Set to 1 here and 2 for the drop icon, so the two AddPlace launches leave
					// different values.
					driverSearchRetryCount = 1;
				}
			}
		});

		/*
		 * Destination fav icon listener
		 */
		confirmIcon.setTag("");
		confirmIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (!TextUtils.isEmpty(confirmIcon.getTag().toString()))
					return;

				String msgText = Data.autoData.getMessageText();
				// The label is left empty when the shown drop text is just the address itself, so
				// the address is not stored twice.
				String label = msgText.equalsIgnoreCase(destinationText.getText().toString()) ? "" : destinationText.getText().toString();
				SearchResult searchResult = new SearchResult(label, msgText, "", Data.autoData.getCurrentLatLng().latitude, Data.autoData.getCurrentLatLng().longitude);
				if (TextUtils.isEmpty(searchResult.getAddress())) {
					Utils.showToast(HomeActivity.this, getString(R.string.please_wait));
				} else {

					Intent addPlaceIntent = new Intent(HomeActivity.this, AddPlaceActivity.class);
					addPlaceIntent.putExtra("request_code", searchResult.getPlaceRequestCode());
					addPlaceIntent.putExtra("address", new Gson().toJson(searchResult, SearchResult.class));
					addPlaceIntent.putExtra("direct_confirm", true);
					startActivityForResult(addPlaceIntent, searchResult.getPlaceRequestCode());
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					driverSearchRetryCount = 2;
				}
			}
		});

		pickupContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ViewGroup vG = (ViewGroup) pickupContainer.getParent();
					// When the drop bar is at child index 1 and no drop is set, the first tap on
					// pickup swaps which bar is active instead of opening search. The drop hint
					// wording depends on whether the region needs a destination.
					if (vG.indexOfChild(dropContainer) == 1 && Data.autoData.getCurrentLatLng() == null) {
						animatePickupBar(vG, pickupContainer, true, true);
						animateDropBar(vG, dropContainer, false, true);
						if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideTypeValue().intValue() == RideTypeValue.POOL.getOrdinal() || bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory().intValue() == 1) {
							destinationText.setText(getResources().getString(R.string.destination_required));
							capacityView.setText(getResources().getString(R.string.destination_required));
						} else {
							destinationText.setText(getResources().getString(R.string.enter_destination));
							capacityView.setText(getResources().getString(R.string.enter_destination));
						}
						destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
						capacityView.setTextColor(getResources().getColor(R.color.text_color_light));
					} else {
						startPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});




		dropContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ViewGroup vG = (ViewGroup) dropContainer.getParent();
					// The drop bar swaps back the same way, except while bidding. Bike rental
					// regions pick from rental stations instead of free place search.
					if (vG.indexOfChild(pickupContainer) == 1 && Data.autoData.getCurrentLatLng() == null && !bidEnabled) {
						animateDropBar(vG, dropContainer, true, true);
						animatePickupBar(vG, pickupContainer, false, true);
					}
					else if (getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRideTypeValue().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
						showRentalStationsDialog();
						isFabVisible = false;
					}
					else {
						startPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.DROP);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		distanceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP);
			}
		});

		pickupIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// getCurrentLatLng() is treated as the drop point on this screen. Clearing it,
					// together with the message text, the ETA and the saved entered destination,
					// resets the drop, and the pickup bar becomes active again.
					Data.autoData.setCurrentLatLng(null);
					Data.autoData.setMessageText("");
					Data.autoData.setEtaMinutes(0);
					assigningMode = false;

					if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideTypeValue().intValue() == RideTypeValue.POOL.getOrdinal() || bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory().intValue() == 1) {
						destinationText.setText(R.string.destination_required);
						capacityView.setText(R.string.destination_required);
					} else {
						destinationText.setText(R.string.enter_destination);
						capacityView.setText(R.string.enter_destination);
					}

					pickupIcon.setVisibility(View.GONE);
					confirmIcon.setVisibility(View.GONE);

					ViewGroup viewGroup = (ViewGroup) pickupContainer.getParent();
					viewGroup.bringChildToFront(pickupContainer);

					setDropBarState(dropContainer, false);
					setPickupBarState(pickupContainer, true);

					Prefs.with(HomeActivity.this).saveString("entered_destination", "");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attributionLayout.setVisibility(View.GONE);
			}
		});


		dropButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP);
			}
		});

		locationErrorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					hideLocationError();
					refreshForLatLng(Data.autoData.getLastLatLng());
					retryRideRequest(null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		locationErrorSearchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP);
				hideLocationError();
			}
		});

		cancellationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		confirmButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raise-offer button cancels the pending request, and only when exactly one
				// seat is booked.
				if (Data.autoData.getSeatCount() == 1)
					cancelRideRequest();
			}
		});

		fareLabelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lowering the offer moves the final fare down by one step from fetchFareEstimate2
				// and never below the floor. With a floor of 80, a step of 10 and a fare of 100:
				// 90 and 80 are accepted, and 70 is refused with a toast. Unlike the confirm flow,
				// the floor here comes from the region fare only when the region is reverse-bid.
				double minBidFare = Prefs.with(HomeActivity.this).getFloat("min_region_fare", 20);
				double offerValue;
				int regionType = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getReverseBid();
				if (regionType == 1 && bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRegionFare() != null) {
					minBidFare = Math.ceil(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRegionFare().getFare() * 0.8);
				}


				offerValue = fetchFareEstimate2();
				if ((Data.autoData.getFinalFare() - offerValue) >= minBidFare) {
					Data.autoData.setFinalFare(Data.autoData.getFinalFare() - offerValue);
					bidValueText.setText(Utils.formatCurrencyAmount(Data.autoData.getRideType(), Data.autoData.getFinalFare()));

					// The raise-offer button is enabled only while the offer differs from the
					// estimate, so the unchanged estimate cannot be resent.
					if (Data.autoData.getEstimatedFare() == Data.autoData.getFinalFare()) {
						confirmButton2.setEnabled(false);
					} else {
						confirmButton2.setEnabled(true);
					}
				} else {
					Utils.showToast(HomeActivity.this, getString(R.string.offer_cannot_be_less_than_min_value));
				}
			}
		});


		raiseFarePlusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Raising the offer mirrors the minus button. The final fare goes up by one step
				// and never above ceil(region fare * 10), or the stored maximum (default 5000)
				// when there is no reverse-bid region fare.
				double maxBidFare = Prefs.with(HomeActivity.this).getFloat("max_region_fare", 5000);
				double offerValue;
				int regionType = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getReverseBid();
				if (regionType == 1 && bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRegionFare() != null) {
					maxBidFare = Math.ceil(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRegionFare().getFare() * 10);
				}

				offerValue = fetchFareEstimate2();
				if ((Data.autoData.getFinalFare() + offerValue) <= maxBidFare) {
					Data.autoData.setFinalFare(Data.autoData.getFinalFare() + offerValue);
					bidValueText.setText(Utils.formatCurrencyAmount(Data.autoData.getRideType(), Data.autoData.getFinalFare()));

					if (Data.autoData.getEstimatedFare() == Data.autoData.getFinalFare()) {
						confirmButton2.setEnabled(false);
					} else {
						confirmButton2.setEnabled(true);
					}
				} else {
					Utils.showToast(HomeActivity.this, getString(R.string.offer_cannot_be_more_than_max_value));
				}
			}
		});

		cityText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Cancels only when a session id exists. An empty id means no request is
					// pending.
					if (!"".equalsIgnoreCase(Data.autoData.getSessionId())) {
						cancelRequest(HomeActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		markerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityText.performClick();
			}
		});


		assigningSearchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRideSearch(false);
			}
		});


		searchContainerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		cancelRideLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Data.deepLinkIndex = Data.autoData.getReferralDeepLinkIndex();
					DeepLinkAction.routeDeepLink(HomeActivity.this, getCurrentLatLng());
					GAUtils.trackEvent("Rides ", "Ride In Progress ", "ReferralClicked ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


		btnPrimary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Cancelling after the driver's cancellation time, which is given in UTC and
					// converted to local time, first shows the charges dialog. With no time set,
					// or before it, the user goes straight to the cancellation screen.
					if (!Data.autoData.getDriver().getCancellationTime().equalsIgnoreCase("") && System.currentTimeMillis() > DateOperations.getMilliseconds(DateOperations.utcToLocal(Data.autoData.getDriver().getCancellationTime()))) {
						new CancellationChargesDialog(HomeActivity.this, new CancellationChargesDialog.Callback() {
							@Override
							public void onCancelConfirmed() {
								startActivity(new Intent(HomeActivity.this, RideCancellationActivity.class));
								overridePendingTransition(R.anim.right_in, R.anim.right_out);

							}

							@Override
							public void onCancelDismissed() {

							}

							@Override
							public void onCancelIgnored() {

							}
						}).show(Data.autoData.getCancellationCharges(), Data.autoData.getCancellationChargesText());
					} else {
						startActivity(new Intent(HomeActivity.this, RideCancellationActivity.class));
						overridePendingTransition(R.anim.right_in, R.anim.right_out);
					}
				} catch (Exception e) {
					// Any failure here still opens the cancellation screen, so the user can always
					// reach it.
					e.printStackTrace();
					startActivity(new Intent(HomeActivity.this, RideCancellationActivity.class));
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
				}
			}
		});

		optionsMenu = new PopupMenu(this, moreOptionsImage);

		optionsMenu.getMenuInflater().inflate(R.menu.menu_in_ride, optionsMenu.getMenu());


		optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.cancel) {
					btnPrimary.performClick();
				}
				return true;
			}
		});

		moreOptionsImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsMenu.show();
			}
		});

		addMoneyWalletButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MyApplication.getInstance().getWalletCore().openAddMoney(HomeActivity.this, Data.autoData.getDriver().getWalletPaymentOption());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		callDriverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.callDriver(HomeActivity.this);
			}
		});

		tipDriverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDriverTip();
			}
		});

		addTipEndRideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDriverTip();
			}
		});

		finalDropLocationParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Editing the drop during a ride is allowed only for non-pooled rides when the
					// reverse-bid preference is not set to 1.
					if (Data.autoData.getDriver().getIsPooled() != 1 && Prefs.with(HomeActivity.this).getInt("reverse_bid", 0) != 1) {
						startRideSearch(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		driverInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		endRideReviewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		feedbackEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && messageText.getText().toString().equalsIgnoreCase(getString(R.string.star_required))) {
					messageText.setText("");
				}
			}
		});

		ratingBar.setOnScoreChanged(new RatingBarMenuFeedback.IRatingBarCallbacks() {
			@Override
			public void onScoreChanged(float score) {
				try {
					if (Data.autoData.getFeedbackReasons().size() > 0) {
						// Reasons appear only when the server sent some and the score is from 1 to
						// 3. The comment box then shrinks from 200 to 150 scaled units to make
						// room for them.
						if (score > 0 && score <= 3) {
							whatImproveText.setVisibility(View.VISIBLE);
							feedbackReasonsGrid.setVisibility(View.VISIBLE);

							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) feedbackEditText.getLayoutParams();
							params.height = (int) (150 * ASSL.yScale());
							feedbackEditText.setLayoutParams(params);
						} else {
							resetFeedbackSelection();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


		callPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		KeyboardLayoutListener keyboardLayoutListener = new KeyboardLayoutListener(rideSummaryLayout, rsScrollText,
				new KeyboardLayoutListener.KeyBoardStateHandler() {
					@Override
					public void onKeyboardOpened() {
						// While the keyboard is open the hint is hidden and the summary scrolls so
						// the submit button stays visible.
						feedbackEditText.setHint("");
						scrollView.smoothScrollTo(0, submitFeedbackButton.getBottom());
					}

					@Override
					public void onKeyboardClosed() {
						feedbackEditText.setHint(getString(R.string.leave_a_comment));
					}
				}
		);
		rideSummaryLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
		keyboardLayoutListener.setResizeTextView(false);

		submitFeedbackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String feedbackStr = feedbackEditText.getText().toString().trim();

					// The star score is rounded and made non-negative. For example, 2.6 becomes 3
					// and 0.4 becomes 0. A score of 0 submits nothing and only shows a prompt.
					errorCount = Math.abs(Math.round(ratingBar.getScore()));
					Log.debug("rating screen =", "= feedbackStr = " + feedbackStr + " , rating = " + errorCount);
					// Selected reasons are read first and the grid is cleared right after, so a
					// later submit does not resend them.
					String feedbackReasons = feedbackAdapter.getSelectedReasons();
					feedbackAdapter.resetSelection();

					if (errorCount == 0) {
						DialogPopup.alertPopup(HomeActivity.this, "", getString(R.string.we_take_your_feedback_seriously));
					} else {
						// Comments over 300 characters are refused in place. The rating is
						// submitted only when the text fits.
						if (feedbackStr.length() > 300) {
							feedbackEditText.requestFocus();
							feedbackEditText.setError(getString(R.string.review_must_be_in));
						} else {
							submitRating(HomeActivity.this, Data.autoData.getEngagementId(), Data.autoData.getDriverId(), errorCount, feedbackStr, feedbackReasons);
							showRideEndImage();
							sendPurchaseAnalytics();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		skipFeedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					skipRatingByCustomer(HomeActivity.this, Data.autoData.getEngagementId());
					sendPurchaseAnalytics();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		viewInvoiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (Data.autoData.getEndRideDataValue() != null) {
						showRideEndFragment(0, RideEndFragmentMode.INVOICE);
						GAUtils.trackEvent("Rides ", "Feedback ", "View Invoice Clicked ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		thumbsUpImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					errorCount = 5;
					// A thumbs-up is sent only while online. Offline taps do nothing and do not
					// record a time.
					if (MyApplication.getInstance().isOnline()) {
						lastThumbsUpTime = System.currentTimeMillis();
						errorCount = 5;

						submitRating(HomeActivity.this, Data.autoData.getEngagementId(), Data.autoData.getDriverId(), errorCount, "", "");
						showRideEndImage();
						GAUtils.trackEvent("Rides ", "Ride Finished ", "Thumbs Up Clicked ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		arrowImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					errorCount = 1;
					submitRating(HomeActivity.this, Data.autoData.getEngagementId(), Data.autoData.getDriverId(), errorCount, "", "");

					// After a thumbs-down, support is reached through chat if it is enabled,
					// otherwise email if that menu is on, otherwise the support screen flagged as
					// coming from a bad rating.
					if (Data.isSupportChatEnabled()) {
						openHippoChat(false);
					} else {
						if (Data.isMenuEnabled(MenuInfoTags.EMAIL_SUPPORT)) {
							startActivity(new Intent(HomeActivity.this, SupportMailActivity.class));
						} else {
							Intent fromBadIntent = new Intent(HomeActivity.this, SupportActivity.class);
							fromBadIntent.putExtra("FromBad", 1);
							// parseInt throws if the engagement id is not an integer. The
							// surrounding catch then drops the support launch, after the rating
							// has already been sent.
							fromBadIntent.putExtra("engagement_id", Integer.parseInt(Data.autoData.getEngagementId()));
							fromBadIntent.putExtra("product_type", ProductType.AUTO.getOrdinal());
							startActivity(fromBadIntent);
							overridePendingTransition(R.anim.right_in, R.anim.right_out);
							GAUtils.trackEvent("Rides ", "Ride Finished ", "Thumbs Down Clicked ");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		payOnlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (Data.autoData.getEndRideDataValue() != null) {
						// Payment routes are checked in this order: forced M-Pesa, forced Selcom,
						// then the Thiwani payment mode. Each needs a positive amount due and the
						// pay-online flag set to 1. Anything else opens the in-app online payment
						// screen.
						if (Prefs.with(HomeActivity.this).getInt("force_mpesa_payment", 0) == 1
								&& Data.autoData.getEndRideDataValue().toPay > 0
								&& Data.autoData.getEndRideDataValue().getShowPayOnline() == 1) {
							initiateRideEndPayment(Data.autoData.getEndRideDataValue().engagementId, PaymentOption.MPESA.getOrdinal());
						} else if (Prefs.with(HomeActivity.this).getInt("force_selcompay_payment", 0) == 1
								&& Data.autoData.getEndRideDataValue().toPay > 0
								&& Data.autoData.getEndRideDataValue().getShowPayOnline() == 1) {
							initiateRideEndPayment(Data.autoData.getEndRideDataValue().engagementId, PaymentOption.SELCOM_PAY.getOrdinal());
						} else if (Data.autoData.getEndRideDataValue().getPaymentMode() == PaymentOption.THIWANI.getOrdinal()
							&& Data.autoData.getEndRideDataValue().toPay > 0
							&& Data.autoData.getEndRideDataValue().getShowPayOnline() == 1) {
							Intent intent = new Intent(HomeActivity.this, ThiwaniPaymentGateway.class);
								intent.putExtra(ThiwaniPaymentGateway.class.getSimpleName() + "engagementId", Data.autoData.getEndRideDataValue().engagementId);
								intent.putExtra(ThiwaniPaymentGateway.class.getSimpleName() + "product", ThiwaniPaymentGateway.ProductType.AUTOS);
								// 1001 is the request code that the result handler must match for
								// this gateway.
								startActivityForResult(intent, 1001);
						} else {
							showRideEndFragment(0, RideEndFragmentMode.ONLINE_PAYMENT);
						}
						GAUtils.trackEvent("Rides ", "Ride End ", "Online Payment ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		View.OnClickListener pokemonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (Prefs.with(HomeActivity.this).getInt("show_pokemon_data", 0) == 1) {

						if (Prefs.with(HomeActivity.this).getInt("sp_pokestop_enabled_by_user", 0) == 1) {
							// Flips the user's Pokestop setting between 0 and 1. This works only
							// when the server enables the data.
							Prefs.with(HomeActivity.this).saveInt("sp_pokestop_enabled_by_user", 0);
						} else {
							Prefs.with(HomeActivity.this).saveInt("sp_pokestop_enabled_by_user", 1);
						}
						updatePokestopVisibility(passengerScreenMode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		pokemonInitialImage.setOnClickListener(pokemonClickListener);
		pokemonConfirmImage.setOnClickListener(pokemonClickListener);
		pokemonEngagedImage.setOnClickListener(pokemonClickListener);

		try {
			// Registration errors are ignored, and the screen works without the cart broadcast.
			LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver,
					new IntentFilter("fatafat-cart-broadcast"));
		} catch (Exception ignored) {}

		thumbsUpLayout = (RelativeLayout) findViewById(R.id.rlThumbsType);
		ratingFeedbackLayout = (LinearLayout) findViewById(R.id.llRatingFeedbackType);

		tutorialBannerCard = findViewById(R.id.cvTutorialBanner);
		tutorialBannerText = findViewById(R.id.tvTutorialBanner);
		tutorialCrossImage = findViewById(R.id.ivCrossTutorialBanner);

		tutorialCrossImage.setOnClickListener((v) -> {
			tutorialBannerCard.setVisibility(View.GONE);
			Prefs.with(HomeActivity.this).saveBoolean("tutorial_skipped", true);
		});
		tutorialBannerText.setOnClickListener((v) -> {
					// The tutorial uses the last known location when there is one, otherwise the
					// saved coordinates.
					LatLng latLng = new LatLng(LocationFetcher.getSavedLatitude(this), LocationFetcher.getSavedLongitude(this));
					LatLng pickupLatLng = latLng;
					if (lastKnownLocation != null) {
						pickupLatLng = new LatLng(lastKnownLocation.getLatitude(),
								lastKnownLocation.getLongitude());
					}
					TutorialInfoDialog.INSTANCE.showAddToll(this, pickupLatLng);
				}
		);


		// A preference of 1 selects the star rating with comments. Any other value shows thumbs up
		// and down.
		if (Prefs.with(HomeActivity.this).getInt("ride_feedback_rating_bar", 0) == 1) {
			thumbsUpLayout.setVisibility(View.GONE);
			ratingFeedbackLayout.setVisibility(View.VISIBLE);
		} else {
			thumbsUpLayout.setVisibility(View.VISIBLE);
			ratingFeedbackLayout.setVisibility(View.GONE);
		}

		// Delayed posts run after onCreate returns: the menu update at 500 ms, the new-user flow
		// on the next loop, the tutorial at 4000 ms and the floating button refresh at 500 ms.
		// Errors in each are logged.
		getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					menuBar.updateMenuItems();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 500);

		slidingExtraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { }
		});

		getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (Data.userData.getTutorialData() != null && Data.userData.getTutorialData().getNewUserFlow().intValue() == 1) {
						startActivity(new Intent(HomeActivity.this, NewUserFlow.class));
						overridePendingTransition(R.anim.right_in, R.anim.right_out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0);

		getMainHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (Data.userData.getTutorialData() != null && (Data.userData.getTutorialData().getShowTutorialFirst() == 1 || Data.userData.getTutorialData().getShowTutorialSecond() == 1)) {
						getTransactionUtils().openTutorial(HomeActivity.this, rideInfoLayout, 2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 4000);

		getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					fabView.refreshFabView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);

		try {
			// The pending notification is cleared after it is handed over, so it is handled once.
			if (Data.getPendingNotificationData() != null) {
				HippoNotificationConfig.f(this, Data.getPendingNotificationData());
				Data.setPendingNotificationData(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		bottomSheetLayout = findViewById(R.id.relativeLayoutSearchContainerNew);
		campaignLayout = findViewById(R.id.relativeLayoutDestSearchBarNew);
		initialSearchBarNewLayout = findViewById(R.id.relativeLayoutInitialSearchBarNew);
		confirmOptionLayout = findViewById(R.id.linearLayoutConfirmOption2);
		bidValueLayout = findViewById(R.id.linearLayoutBidValue);
		// searchEditText, capacityView and addressTextSecond are looked up only here, yet
		// listeners above read them. Those listeners must not fire before this point in onCreate.
		searchEditText = findViewById(R.id.editTextBidValue);
		searchEditText.setTypeface(Fonts.mediumFont(this));
		capacityView = (TextView) findViewById(R.id.textViewDestSearchNew);
		capacityView.setTypeface(Fonts.mediumFont(this));

		// The bidding-mode bars forward their taps to the standard pickup bar, drop bar and drop
		// cross, so both layouts share one logic.
		initialSearchBarNewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickupContainer.performClick();
			}
		});

		campaignLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dropContainer.performClick();
			}
		});

		avatarImage = (ImageView) findViewById(R.id.imageViewDropCrossNew);
		avatarImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickupIcon.performClick();
			}
		});

		addressTextSecond = (TextView) findViewById(R.id.textViewInitialSearchNew);
		addressTextSecond.setTypeface(Fonts.mediumFont(this));

		// Bidding mode shows the new search bar on a white background. Otherwise the classic bar
		// is shown on the menu selector colour.
		if (bidEnabled) {
			bottomSheetLayout.setVisibility(View.VISIBLE);
			pickupLayout.setVisibility(View.GONE);
			confirmOptionLayout.setBackground(getResources().getDrawable(R.color.white));
		} else {
			bottomSheetLayout.setVisibility(View.GONE);
			pickupLayout.setVisibility(View.VISIBLE);
			confirmOptionLayout.setBackground(getResources().getDrawable(R.color.menu_item_selector_color_F7));
		}
	}
}
