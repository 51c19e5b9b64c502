package product.clicklabs.jugnoo.home;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.CallbackManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hippo.HippoNotificationConfig;
import com.sabkuchfresh.home.CallbackPaymentOptionSelector;
import com.sabkuchfresh.home.TransactionUtils;
import com.sabkuchfresh.utils.RatingBarMenuFeedback;
import com.squareup.picasso.Target;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.FeedbackReasonsAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignAvailRequest;
import product.clicklabs.jugnoo.apis.ApiCampaignRequestCancel;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.adapters.SpecialPickupItemsAdapter;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogHelper;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.t20.T20Ops;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.NonScrollGridView;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.widgets.MySpinner;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;
import java.util.HashMap;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.rentals.models.GetLockStatusResponse;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import android.app.Activity;
import android.view.ViewGroup;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.sabkuchfresh.analytics.GAUtils;
import io.branch.referral.Branch;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.home.dialogs.SavedAddressPickupDialog;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.FacebookLoginHelper;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import production.ping.customer.R;
import android.Manifest;
import android.text.TextUtils;
import com.squareup.picasso.Picasso;
import product.clicklabs.jugnoo.apis.GoogleAPICoroutine;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.permission.PermissionCommon;
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.t20.T20Dialog;
import android.util.Pair;
import android.view.animation.TranslateAnimation;
import android.widget.Spinner;
import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.EngagementStatus;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.fragments.RideSummaryFragment;
import product.clicklabs.jugnoo.fragments.StarSubscriptionCheckoutFragment;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdate;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.PicassoTools;
import java.util.List;
import product.clicklabs.jugnoo.AddPlaceActivity;
import product.clicklabs.jugnoo.datastructure.LatLngCoordinates;
import product.clicklabs.jugnoo.datastructure.RidePath;
import product.clicklabs.jugnoo.retrofit.model.CouponType;
import product.clicklabs.jugnoo.room.apis.DBCoroutine;
import product.clicklabs.jugnoo.room.model.SearchLocation;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.sabkuchfresh.feed.models.FeedCommonResponse;
import product.clicklabs.jugnoo.home.dialogs.InAppCampaignDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.emergency.EmergencyDisableDialog;
import product.clicklabs.jugnoo.utils.FrameAnimDrawable;
import product.clicklabs.jugnoo.utils.MapLatLngBoundsCreator;
import product.clicklabs.jugnoo.wallet.ThiwaniPaymentGateway;
import android.text.style.StyleSpan;
import androidx.fragment.app.FragmentManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.reflect.TypeToken;
import com.sabkuchfresh.retrofit.model.PlaceOrderResponse;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Currency;
import product.clicklabs.jugnoo.home.models.RideEndGoodFeedbackViewType;
import product.clicklabs.jugnoo.promotion.ReferralActions;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import android.content.res.Resources;
import android.graphics.Typeface;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.hippo.ChatByUniqueIdAttributes;
import com.hippo.HippoConfig;
import product.clicklabs.jugnoo.datastructure.PendingCall;
import product.clicklabs.jugnoo.emergency.EmergencyActivity;
import product.clicklabs.jugnoo.emergency.EmergencyDialog;
import product.clicklabs.jugnoo.home.dialogs.PriorityTipDialog;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.PaymentResponse;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.support.SupportMailActivity;
import product.clicklabs.jugnoo.utils.Fonts;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import com.squareup.picasso.CircleTransform;
import org.json.JSONArray;
import org.json.JSONException;
import product.clicklabs.jugnoo.apis.ApiCancelRequest;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import product.clicklabs.jugnoo.utils.LatLngInterpolator;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import retrofit.mime.TypedByteArray;
import com.sabkuchfresh.dialogs.OrderCompleteReferralDialog;
import product.clicklabs.jugnoo.GCMIntentService;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogModeValue;
import product.clicklabs.jugnoo.utils.SoundMediaPlayer;
import android.animation.ValueAnimator;
import android.text.method.LinkMovementMethod;
import product.clicklabs.jugnoo.RideCancellationActivity;
import product.clicklabs.jugnoo.utils.GoogleRestApis;
import product.clicklabs.jugnoo.ChatActivity;
import product.clicklabs.jugnoo.FareEstimateActivity;
import product.clicklabs.jugnoo.apis.ApiEmergencyDisable;
import product.clicklabs.jugnoo.rentals.InstructionDialog;
import product.clicklabs.jugnoo.support.models.ShowPanelResponse;
import android.os.Handler;
import androidx.core.view.GravityCompat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Editable;
import android.view.MenuItem;
import android.widget.AdapterView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.google.android.gms.maps.SupportMapFragment;
import java.util.Locale;
import product.clicklabs.jugnoo.LocationFetcher;
import product.clicklabs.jugnoo.home.dialogs.CancellationChargesDialog;
import product.clicklabs.jugnoo.home.dialogs.EnterBidDialog;
import product.clicklabs.jugnoo.home.dialogs.NotesDialog;
import product.clicklabs.jugnoo.home.dialogs.TutorialInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.VehicleFareEstimateDialog;
import product.clicklabs.jugnoo.rentals.damagereport.DamageReportActivity;
import product.clicklabs.jugnoo.room.DBObject;
import product.clicklabs.jugnoo.tutorials.NewUserFlow;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.utils.KeyboardLayoutListener;
import product.clicklabs.jugnoo.utils.LinearLayoutManagerForResizableRecyclerView;
import product.clicklabs.jugnoo.utils.LocaleHelper;
import android.net.Uri;
import com.google.android.gms.maps.model.CameraPosition;
import com.sabkuchfresh.datastructure.FuguCustomActionModel;
import com.sabkuchfresh.home.FreshActivity;
import product.clicklabs.jugnoo.DeleteCacheIntentService;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.utils.CustomInfoWindow;
import product.clicklabs.jugnoo.AccountActivity;
import com.google.android.gms.maps.model.BitmapDescriptor;
import kotlin.coroutines.CoroutineContext;
import product.clicklabs.jugnoo.home.models.RateAppDialogContent;
import product.clicklabs.jugnoo.home.models.VehicleIconSet;
import product.clicklabs.jugnoo.t20.models.Schedule;

/**
 * Because this class implements the Kotlin CoroutineScope interface, it has to supply
 * getCoroutineContext(); that context decides where coroutines launched from this scope run and
 * when they are cancelled.
 *
 * Activity behind the passenger home screen shown here: map, booking panels, tip options, rental
 * panels, push and campaign dialogs. Much of its state is read from the static Data.autoData and
 * Data.userData.
 *
 * The main passenger screen. It switches the map, the bottom panel and the search overlays
 * according to passengerScreenMode.
 *
 * The passenger home screen. updatePassengerScreen switches the map markers, panels and top bar
 * according to the current PassengerScreenMode.
 *
 * Main passenger screen. It hosts the map, search, ride options, bidding and in-ride panels, and
 * reacts to ride events pushed through AppInterruptHandler.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
        BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
        SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
        CoroutineScope {
    /**
     * The static fields below belong to the class rather than to one instance. Every HomeActivity
     * instance shares them, and they keep their values after an instance is destroyed, for as long
     * as the class stays loaded. A new instance therefore can start by reading values that an
     * earlier instance wrote.
     */
    public static Location myLocation;
    public static AppInterruptHandler appInterruptHandler;
    public static boolean activityVisible;
    /**
     * This field starts at -1 instead of the int default of 0, so an assigned code of 0 can be
     * told apart from the starting value. It is static, so a value set by one instance is still
     * there for the next instance.
     */
    public static int pendingActionCode = -1;
    TextView pickupText;
    Button submitFeedbackButton;
    Button sendFeedbackButton;
    Dialog cancelDialog;
    public RelativeLayout rentalStationsLayout;
    private Button saveOtherButton;
    TextView dropText;
    LinearLayout couponsLayout;
    TextView rideEndDateText;
    PushDialog pushDialog;
    private FrameLayout fragmentContainer;
    Button skipSaveButton;
    TextView pickupLabelText;
    ImageView couponIcon;
    TextView rideDistanceText;
    PromoCoupon selectedPromoCoupon;
    private RelativeLayout saveLocationLayout;
    ImageView dropIconImage;
    TextView couponNameText;
    private TextView rideTimeText;
    private DriverTipInteractor driverTipInteractor;
    private LinearLayout saveLocationOptionsLayout;
    private Dialog progressDialog;
    ProgressWheel pickupProgressWheel;
    TextView couponDiscountText;
    private TextView rideWaitTimeText;
    private boolean bidsVisible;
    private TextView saveLocationAddressText;
    private boolean progressShowing;
    Button requestRideButton;
    TextView offerTitleText;
    private TextView pickupAddressSummaryText;
    public ASSL assl;
    private RecyclerView bidsRecycler;
    private View saveLocationDivider;
    Button confirmRideButton;
    TextView offerSubtitleText;
    private TextView dropAddressSummaryText;
    public TextView bidsTitleText;
    private Button deliveryButton;
    Button cancelRequestButton;
    TextView offerValidityText;
    private TextView discountText;
    private ImageView bidsCloseImage;
    Dialog exitDialog;
    Button retryButton;
    RelativeLayout destSearchBarNewLayout;
    private TextView paidByCashText;
    private BidsPlacedAdapter bidsPlacedAdapter;
    LinearLayout slidingPanelLayout;
    RelativeLayout campaignDetailsLayout;
    private TextView paidByWalletText;
    private RelativeLayout poolLayout;
    RelativeLayout noDriversLayout;
    private PaytmRechargeDialog paytmRechargeDialog;
    RelativeLayout requestFinalLayout;
    RelativeLayout campaignOverlayLayout;
    private TextView taxText;
    private LinearLayout poolInfoLayout;
    RelativeLayout retryLayout;
    private Animation blinkAnimation;
    TextView fareEstimateText;
    RelativeLayout scheduleLayout;
    private TextView convenienceChargeText;
    private TextView poolFareText;
    RelativeLayout offlineLayout;
    private SelectorBitmapLoader selectorBitmapLoader;
    TextView promoText;
    Button scheduleRideButton;
    private TextView tollChargeText;
    public boolean intentHandled;
    private TextView poolSeatsText;
    TextView noDriversText;
    private int selectedPaymentOption;
    TextView paymentModeText;
    Button applyCouponButton;
    private TextView netFareText;
    private TextView poolEtaText;
    TextView offlineText;
    private ApiCampaignAvailRequest campaignAvailRequest;
    TextView vehicleNameText;
    Button removeCouponButton;
    private RelativeLayout fareSummaryLayout;
    CallbackManager callbackManager;
    public boolean poolSelected;
    ImageView offlineImage;
    private Target markerTarget;
    Button changeDropButton;
    Button availCampaignButton;
    private RelativeLayout discountLayout;
    public int selectedSeats;
    LinearLayout safetyLayout;
    private String lastCampaignMessage;
    RecyclerView rideTypesRecycler;
    Button cancelCampaignButton;
    private RelativeLayout walletLayout;
    public int maxSeats;
    LinearLayout safetyOptionsLayout;
    private int campaignRetryCount;
    RideTypesAdapter rideTypesAdapter;
    ImageView campaignImage;
    private View fareDivider;
    public SlidingBottomPanelV4 slidingBottomPanel;
    EditText bidValueEdit;
    RelativeLayout emergencyLayout;
    private View findDriverAnimationView;
    public boolean regionChanged;
    private SearchLocationDB searchLocationDB;
    private ApiCampaignRequestCancel campaignRequestCancel;
    ImageView assigningAnimationImage;
    RelativeLayout shareLayout;
    private AnimationDrawable findDriverAnimation;
    public boolean regionsLoaded;
    private CardView searchCard;
    ImageView assigningCancelImage;
    LinearLayout driverDetailsLayout;
    private ImageView pickupMarkerImage;
    private LatLngBounds.Builder boundsBuilder;
    private TextView searchHintText;
    TextView assigningStatusText;
    TextView vehicleNumberText;
    private ImageView dropMarkerImage;
    private RecyclerView vehiclesTabRecycler;
    private ImageView searchClearImage;
    RelativeLayout assigningDropLayout;
    TextView vehicleModelText;
    private ImageView vehicleIconImage;
    /**
     * This is 0 until it is first assigned, like every long field here without an initializer. Any
     * comparison against it has to allow for that 0.
     */
    private long lastFareEstimateTime;
    private VehiclesTabAdapter vehiclesTabAdapter;
    RelativeLayout assigningPickupLayout;
    ImageView driverCallImage;
    private ImageView paymentIconImage;
    private Polyline pickupToDriverPolyline;
    private TrackingLogHelper trackingLogHelper;
    ImageView driverChatImage;
    private ImageView promoIconImage;
    private PokestopHelper pokestopHelper;
    private ImageView tipCloseImage;
    private ApiFetchUserAddress fetchUserAddressApi;
    TextView driverNameText;
    ImageView shareRideImage;
    private Button bidAcceptButton;
    ImageView favouriteImage;
    private ImageView tipInfoImage;
    TextView driverCarNumberText;
    ImageView emergencyImage;
    private Button bidRejectButton;
    ImageView homeIconImage;
    private Fragment currentFragment;
    private ProgressWheel dropProgressWheel;
    PopupMenu optionsPopupMenu;
    private Button raiseBidButton;
    ImageView workIconImage;
    private LinearLayout tipAmountsLayout;
    TextView driverRatingText;
    TextView chatBadgeText;
    private LinearLayout bidOptionsLayout;
    private TextView tipTitleText;
    private PaymentOptionDialog paymentOptionDialog;
    TextView driverEtaText;
    ImageView supportImage;
    private TextView bidValueText;
    private TextView tipSubtitleText;
    Button callDriverButton;
    private TextView tipAmountText;
    TextView rideStatusText;
    RelativeLayout pickupContainerLayout;
    private TextView bidStatusText;
    private View shadowView;
    private TextView tipCurrencyText;
    TextView fareFactorText;
    RelativeLayout dropContainerLayout;
    private boolean bidPlaced;
    private View bottomPadView;
    private PrefixedEditText customTipEditText;
    LinearLayout driverActionsLayout;
    RelativeLayout stopsLayout;
    private View topPadView;
    private Button addTipButton;
    Dialog alertDialog;
    public RelativeLayout endRideReviewLayout;
    ImageView swapLocationsImage;
    private SpecialPickupItemsAdapter specialPickupItemsAdapter;
    private double tipAmount;
    private RelativeLayout endRideSummaryLayout;
    TextView stopsCountText;
    private RelativeLayout specialPickupLayout;
    private TextWatcher tipTextWatcher;
    private RelativeLayout endRideFareLayout;
    RelativeLayout searchContainerNewLayout;
    private TextView specialPickupTitleText;
    public DrawerLayout drawerLayout;
    private TextView totalFareText;
    ScrollView bottomScrollView;
    Marker driverMarker;
    private TextView specialPickupSubtitleText;
    private ConstraintLayout editDropLayout;
    MenuBar menuBar;
    private TextView paidViaWalletText;
    LinearLayout fareDetailsLayout;
    Marker etaMarker;
    private Button confirmSpecialPickupButton;
    private ImageView editDropImage;
    TopBar topBar;
    private TextView toPayText;
    LinearLayout fareBreakupLayout;
    Marker stopMarker;
    private Button changeSpecialPickupButton;
    private TextView editDropTitleText;
    TimerTask driverLocationTask;
    FABViewTest fabView;
    boolean pickupSelected;
    TextView baseFareText;
    Polyline routePolyline;
    private TextView editDropAddressText;
    Timer rideStatusTimer;
    RelativeLayout rootLayout;
    boolean dropSelected;
    TextView perKmFareText;
    PolylineOptions routePolylineOptions;
    private MySpinner specialPickupSpinner;
    private Button confirmEditDropButton;
    TimerTask rideStatusTask;
    RelativeLayout mapLayout;
    boolean ratingGiven;
    LinearLayout bottomButtonsLayout;
    private boolean specialPickupSelected;
    private TextView rideInfoTitleText;
    Timer mapAnimateTimer;
    public GoogleMap googleMap;
    LinearLayout ratingLayout;
    LinearLayout tipOptionsLayout;
    private TextView rideInfoFareText;
    TimerTask mapAnimateTask;
    RelativeLayout feedbackLayout;
    LinearLayout customTipLayout;
    private TextView regionNameText;
    private TextView rideInfoDistanceText;
    public MapStateListener mapStateListener;
    RelativeLayout feedbackReasonsLayout;
    RatingBarMenuFeedback ratingBar;
    int errorCount;
    private TextView rideInfoTimeText;
    private LatLng lastDriverLatLng;
    TextView feedbackHeaderText;
    TextView rateDriverText;
    private TextView rentalStationText;
    private TextView rideInfoPaymentText;
    private RateAppDialog rateAppDialog;
    RelativeLayout initialLayout;
    TextView feedbackSubtitleText;
    TextView feedbackQuestionText;
    private TextView rideInfoPromoText;
    StringBuilder logBuilder;
    ImageView centreLocationPin;
    RelativeLayout skipFeedbackLayout;
    NonScrollGridView feedbackReasonsGrid;
    Timer requestTimer;
    ImageView myLocationButton;
    TextView thanksText;
    FeedbackReasonsAdapter feedbackReasonsAdapter;
    boolean locationPermissionAsked;
    TimerTask requestTimerTask;
    RelativeLayout pickupSearchLayout;
    ImageView driverImage;
    EditText feedbackEditText;
    private TransactionUtils transactionUtils;
    private Button saveHomeButton;
    long requestStartTime;
    RelativeLayout dropSearchLayout;
    ProgressWheel feedbackProgressWheel;
    Button skipFeedbackButton;
    Dialog requestDialog;
    private Button saveWorkButton;
    boolean mapTouched = false;
    /**
     * The pattern keeps at most two fraction digits and drops trailing zeros. For example, 2.456
     * becomes "2.46" and 3.0 becomes "3". DecimalFormat rounds half-even by default, and it is not
     * synchronized, so each instance should be used from one thread at a time.
     */
    DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");
    /**
     * This pattern keeps at most one fraction digit. For example, 4.27 becomes "4.3" and 5.0
     * becomes "5". The same half-even rounding and single-thread rule apply as for the two-digit
     * format.
     */
    DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
    /**
     * This list and the one below start out empty instead of null, so code can iterate over them
     * or add to them before any route has been drawn.
     */
    ArrayList<Polyline> polylines = new ArrayList<>();
    ArrayList<PolylineOptions> polylineOptionsList = new ArrayList<>();
    public boolean dropLocationSearched = false;
    boolean zoomedToDriver = false;
    boolean pickupLocationSet = false;
    boolean fareEstimateShown = false;
    boolean walletRefreshed = false;
    boolean exitRequested = false;
    public boolean placeSearchActive = false;
    private int mapPaddingTop = 0;
    private int mapPaddingBottom = 0;
    private int rideRequestRetryCount = 0;
    int driverNotFoundCount = 0;
    public boolean dropLocationSet = false;
    public boolean scheduleRideOpen = false;
    public final int permissionRequestCode = 1011;
    private final Job coroutineJob = JobKt.Job(null);
    private String lastPickupAddress;
    private T20Ops t20Ops;
    private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
    /**
     * This field has no initializer, so it stays null until it is assigned. Code that reads it, or
     * the marker lists declared further down, before assignment has to check for null first.
     */
    private ArrayList<SearchResult> searchResults;
    private int selectedVehicleType;
    public float mapZoomLevel;
    private boolean zoomAfterLocation;
    private String specialPickupId;
    public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos;
    String rideTypeName;
    private ArrayList<Marker> driverMarkers;
    private ArrayList<MarkerOptions> driverMarkerOptions;
    private float mapBearing;
    private HippoNotificationConfig hippoNotificationConfig;
    public Gson gson;
    /**
     * This is a public mutable field, so code outside this class can replace the current Region at
     * any time.
     */
    public Region region;
    private Runnable regionRefreshRunnable;
    String selectedTipOption;
    String editedDropAddress;
    String editedDropPlaceId;
    public boolean searchActive;
    private float searchCardElevation;
    View.OnClickListener searchClickListener;
    Runnable searchRunnable;
    boolean fragmentAdded;
    Runnable hideKeyboardRunnable;
    boolean keyboardOpen;
    private int keyboardHeight;
    private Runnable fareEstimateRunnable;
    private ApiFindADriver findADriverApi;
    private PartnerWithJugnooDialog partnerWithJugnooDialog;
    private PartnerWithJugnooDialog.Callback partnerDialogCallback;
    private int findDriverRetries;
    private ArrayList<Marker> regionMarkers;
    private Runnable driverLocationRunnable;
    private boolean mapAnimating;
    long requestTimeout;
    long requestPeriod;
    long lastRequestTime;
    long lastDriverUpdateTime;
    private DeepLinkAction deepLinkAction;
    private boolean deepLinkHandled;
    private ApiFareEstimate fareEstimateApi;
    // the latest estimate's outstation flag, read by the reused estimate callback
    private boolean isOutstation;
    private ApiFetchWalletBalance fetchWalletBalanceApi;
    private boolean campaignShown;
    private BroadcastReceiver broadcastReceiver;
    private int statusBarHeight;
    private int navigationBarHeight;
    private Runnable layoutRunnable;
    private HomeUtil homeUtil;
    private HomeUtil.SavedAddressState savedAddressState;
    private CallbackPaymentOptionSelector paymentOptionSelectorCallback;
    /**
     * The boxed Integer can hold null, which a plain int cannot. Unboxing a null here, for example
     * in arithmetic or when assigning it to an int, throws NullPointerException, so check for null
     * before reading it as a number.
     */
    private Integer pendingTipAmount;
    private int currentRideTypeIndex;
    private boolean rideTypeChanged;
    private Runnable rideTypeRunnable;

    /**
     * These fields are static, so they are shared across activity instances and outlive any one of
     * them.
     */
    public static Location lastKnownLocation;
    TextView textViewInfo;
    public RelativeLayout mapContainer;
    TextView textViewDetails;
    Button requestButton;
    TextView textViewStatus;
    private RelativeLayout bookingContainer;
    private LinearLayout bottomInfoLayout;
    private Dialog activeDialog;
    private boolean hasIntentLocation;
    Button cancelButton;
    private RecyclerView recyclerViewBids;
    private BidsPlacedAdapter bidsAdapter;
    private TextView textViewNote;
    public boolean confirmationMode;
    TextView textViewBidInfo;
    Button buttonSubmit;
    Button buttonAction;
    RecyclerView recyclerViewRideTypes;
    public SlidingBottomPanelV4 bottomPanel2;
    EditText editTextBidValue;
    RelativeLayout relativeLayoutOverlay;
    TextView textViewTitle;
    TextView textViewBidTimer;
    private ProgressWheel progressWheelBidTimer;
    Button buttonBack;
    RelativeLayout poolSharingLayout;
    LinearLayout linearLayoutBottom;
    ImageView imageViewIcon;
    private double amountToPay;
    private RelativeLayout relativeLayoutRequestInfo;
    private TextView textViewAddress;
    private TextView textViewSubAddress;
    TimerTask timerTask;
    RelativeLayout relativeLayoutContainer;
    private TextView textViewChatCount;
    RelativeLayout relativeLayoutPickup;
    ImageView imageViewCenter;
    RelativeLayout relativeLayoutDrop;
    public final int defaultSpan;
    private int searchResultIndex;
    public float panelOffset;
    private boolean locationUpdated;
    String hoverInfoTitle;
    private ArrayList<Marker> markers;
    private ArrayList<MarkerOptions> markerOptionsList;
    private float lastZoomLevel;
    public Region selectedRegion;
    private Runnable hideTopBarInfoRunnable;
    String lastDropAddress;
    String lastSearchText;
    boolean addressUpdating;
    public boolean isCampaignCancelled;
    private float lastBearing;
    View.OnClickListener clickListener;
    Runnable scheduleRefreshRunnable;
    boolean autoZoomEnabled;
    Runnable findDriverRunnable;
    boolean driversFetched;
    private int tapCount;
    private Runnable resetTapCountRunnable;
    private ApiFindADriver apiFindADriver;
    private int mapMoveCount;
    private Runnable bidValueRunnable;
    private boolean refreshPending;
    long lastRefreshTime;
    long lastApiCallTime;
    long previousTime;
    long refreshInterval;
    private ApiFetchWalletBalance walletBalanceApi;
    private boolean receiverRegistered;
    private BroadcastReceiver pushReceiver;
    private int bidTimeRemaining;
    private int bidTimerTotal;
    private Runnable bidTimerRunnable;
    private CallbackPaymentOptionSelector paymentOptionSelector;
    private int driverSearchRetryCount;
    private boolean bannerShowing;
    private Runnable pendingRunnable3;

    public HomeActivity() {
        defaultSpan = 4;
        pendingMessage = "";
        t20Ops = new T20Ops();
        placeSearchMode = PlaceSearchListFragment.PlaceSearchMode.PICKUP;
        searchResults = new ArrayList<>();
        searchResultIndex = 0;
        panelOffset = 0.0F;
        locationUpdated = false;
        dropAddress = "";
        hoverInfos = new ArrayList<>();
        hoverInfoTitle = "";
        markers = new ArrayList<>();
        markerOptionsList = new ArrayList<>();
        // A zoom of -1 cannot be a real map zoom level, so it marks that no zoom has been recorded
        // yet.
        lastZoomLevel = -1.0F;
        hippoNotificationConfig = new HippoNotificationConfig();
        gson = new Gson();
        selectedRegion = null;
        hideTopBarInfoRunnable = new Runnable() {
            @Override
            public void run() {
                topBar.infoView.setVisibility(View.GONE);
            }
        };
        lastPickupAddress = "";
        lastDropAddress = "";
        lastSearchText = "";
        addressUpdating = false;
        isCampaignCancelled = false;
        lastBearing = 0.0F;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveCameraToCurrentLocation();
            }
        };
        scheduleRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                scheduleRefresh();
            }
        };
        autoZoomEnabled = true;
        findDriverRunnable = new Runnable() {
            @Override
            public void run() {
                // A delayed post does nothing if the screen has left P_INITIAL by the time it
                // runs.
                if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                    retryRideRequest(getFindADriverRequest().getParams());
                }
            }
        };
        driversFetched = false;
        tapCount = 0;
        resetTapCountRunnable = new Runnable() {
            @Override
            public void run() {
                tapCount = 0;
            }
        };
        apiFindADriver = null;
        partnerDialog = null;
        partnerCallback = null;
        mapMoveCount = 0;
        regionMarkers = new ArrayList<>();
        // This resets the bid field to the initial bid value and moves the cursor to the end of
        // the text. It then resets the request with the region currently selected in the ride
        // options fragment.
        bidValueRunnable = new Runnable() {
            @Override
            public void run() {
                DialogPopup.dismissLoadingDialog();
                bidValueEdit.setText(Utils.getMoneyDecimalFormat().format(Data.autoData.getEstimatedFare()));
                bidValueEdit.setSelection(bidValueEdit.getText().length());
                resetRequestState(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected());
            }
        };
        refreshPending = false;
        lastRefreshTime = 0L;
        lastApiCallTime = 0L;
        previousTime = -10L;
        // The refresh interval is 20000 ms, which is 20 seconds.
        refreshInterval = 20000L;
        deepLinkAction = new DeepLinkAction();
        deepLinkHandled = false;
        fareEstimateApi = null;
        walletBalanceApi = null;
        receiverRegistered = false;
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // Work is moved to the UI thread because every branch touches views or starts
                // activities.
                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing "flag" extra reads as -1, which routes to the open_type
                            // branches. A missing "open_type" reads as 0.
                            int flag = intent.getIntExtra("flag", -1);
                            if (flag == -1) {
                                String message = intent.getStringExtra("message");
                                int openType = intent.getIntExtra("open_type", 0);
                                if (openType == 0) {
                                    Log.i("receiver", "Got message: " + message);
                                    if (drawerLayout.isDrawerOpen(8388611)) {
                                        drawerLayout.closeDrawer(8388611);
                                    }
                                    // The app switch happens only when the last opened client id
                                    // saved in Prefs equals the default client id. Otherwise the
                                    // drawer is closed and nothing else happens.
                                    if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
                                            .equals(Config.getAutosClientId())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("app_cart_switch_bundle", true);
                                        MyApplication.getInstance().getAppSwitcher()
                                                .switchApp(HomeActivity.this, Config.getFreshClientId(), null, getCurrentLatLng(), bundle);
                                    }
                                } else if (openType == 2) {
                                    if (drawerLayout.isDrawerOpen(8388611)) {
                                        drawerLayout.closeDrawer(8388611);
                                    }
                                    if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
                                            .equals(Config.getAutosClientId())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("app_cart_switch_bundle", true);
                                        MyApplication.getInstance().getAppSwitcher()
                                                .switchApp(HomeActivity.this, Config.getMealsClientId(), null, getCurrentLatLng(), bundle);
                                    }
                                } else if (openType == 3) {
                                    if (drawerLayout.isDrawerOpen(8388611)) {
                                        drawerLayout.closeDrawer(8388611);
                                    }
                                    if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
                                            .equals(Config.getAutosClientId())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("app_cart_switch_bundle", true);
                                        MyApplication.getInstance().getAppSwitcher()
                                                .switchApp(HomeActivity.this, Config.getMenusClientId(), null, getCurrentLatLng(), bundle);
                                    }
                                } else if (openType == 4) {
                                    if (drawerLayout.isDrawerOpen(8388611)) {
                                        drawerLayout.closeDrawer(8388611);
                                    }
                                    if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
                                            .equals(Config.getAutosClientId())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("app_cart_switch_bundle", true);
                                        MyApplication.getInstance().getAppSwitcher()
                                                .switchApp(HomeActivity.this, Config.getDeliveryClientId(), null, getCurrentLatLng(), bundle);
                                    }
                                }
                            } else if (PushFlags.INITIATE_PAYTM_RECHARGE.getOrdinal() == flag) {
                                String message = intent.getStringExtra("message");
                                Data.userData.setPaytmRechargeInfo(JSONParser.parsePaytmRechargeInfo(new JSONObject(message)));
                                showPaytmRechargeDialog();
                            } else if (PushFlags.CHAT_MESSAGE.getOrdinal() == flag) {
                                chatCountText.setVisibility(View.VISIBLE);
                                // The count falls back to 1 when no "chat_count" has been stored.
                                chatCountText.setText(String.valueOf(Prefs.with(HomeActivity.this)
                                        .getInt("chat_count", 1)));
                            } else if (122112 == flag) {
                                DeepLinkAction.routeDeepLink(HomeActivity.this, getCurrentLatLng());
                            } else if (PushFlags.BID_RECEIVED.getOrdinal() == flag) {
                                // Bids are applied only while in P_ASSIGNING. Bid pushes that
                                // arrive in any other mode are dropped.
                                if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                                    String message = intent.getStringExtra("message");
                                    JSONObject object = new JSONObject(message);
                                    Data.autoData.setBidInfos(JSONParser.parseBids(HomeActivity.this, "bids", object));
                                    updateBidsAndTimer();
                                }
                            } else if (PushFlags.MPESA_PAYMENT_SUCCESS.getOrdinal() == flag) {
                                // If "to_pay" is missing or not a number, parsing throws, the
                                // outer catch swallows it, and resetPaymentScreen is not reached.
                                showRideErrorAndReset(intent.getStringExtra("message"),
                                        Double.parseDouble(intent.getStringExtra("to_pay")));
                                resetPaymentScreen();
                            } else if (PushFlags.MPESA_PAYMENT_FAILURE.getOrdinal() == flag) {
                                // On failure, no amount is passed, unlike the success branch.
                                showRideErrorAndReset(intent.getStringExtra("message"), null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        bidTimeRemaining = -1;
        bidTimerTotal = -1;
        // This same runnable instance is posted and later removed by reference, so it must stay a
        // single field rather than be created per post.
        bidTimerRunnable = new Runnable() {
            @Override
            public void run() {
                bidTimeRemaining--;
                bidTimerText.setText(String.valueOf(bidTimeRemaining));
                // The cast to float avoids integer division, which would make the progress 0 until
                // the very end. With a total of 30, the first tick shows 29 and sets progress to
                // 29/30, about 0.97, because the counter is decremented before it is shown.
                progressWheel.setInstantProgress((float) bidTimeRemaining / bidTimerTotal);
                // The previous bounce is cleared on every tick, so a new animation never starts on
                // top of a running one.
                bidsRecyclerView.clearAnimation();
                // The runnable reposts itself every 1000 ms while time remains. With the bounce
                // rule below, the list bounces at 20, 16, 12, 8 and 4, and never at 0, because
                // this branch needs a positive count.
                if (bidTimeRemaining > 0) {
                    // bounce the bids list every 4 seconds during the last 20 seconds
                    if (bidsAdapter.getItemCount() > 0 && bidTimeRemaining <= 20
                            && bidTimeRemaining % 4 == 0) {
                        Animation animation = AnimationUtils.loadAnimation(HomeActivity.this,
                                production.ping.customer.R.anim.scale_bounce_slow);
                        bidsRecyclerView.startAnimation(animation);
                    }
                    getMainHandler().postDelayed(this, 1000L);
                } else {
                    // At zero, any copy still queued is removed, so the countdown stops and cannot
                    // go negative from a stray post.
                    getMainHandler().removeCallbacks(this);
                }
            }
        };
        homeUtil = new HomeUtil();
        savedAddressState = HomeUtil.SavedAddressState.BLANK;
        // The payment mode lives on Data.autoData. Only isPaymentModeChangeAllowed checks it for
        // null. The other methods assume it is set.
        paymentOptionSelector = new CallbackPaymentOptionSelector() {
            @Override
            public int getSelectedPaymentOption() {
                return Data.autoData.getPaymentOption();
            }

            @Override
            public void onPaymentOptionUpdated(PaymentOption paymentOption) {
                getSlidingBottomPanel().getRequestRideOptionsFragment().updatePaymentOptionView();
                // The schedule ride fragment is refreshed only when it is currently present.
                if (findScheduleRideFragment() != null) {
                    findScheduleRideFragment().refreshPaymentView();
                }
                // The payment option dialog is refreshed only at ride end.
                if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
                    getPaymentOptionDialog().refreshPaymentOptions();
                }
            }

            @Override
            public void refreshRequestData() {
                showNearbyDrivers(Data.autoData.getPickupLatLng(), getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected());
            }

            @Override
            public boolean isPaymentModeChangeAllowed() {
                AutoData autoData = Data.autoData;
                return autoData != null && autoData.canChangePaymentMode();
            }

            @Override
            public void setSelectedPaymentOption(int paymentMode) {
                Data.autoData.setPaymentOption(paymentMode);
            }

            @Override
            public void onPaymentOptionSelected(PaymentOption paymentOption) {
                // The mode is stored before the views are refreshed, so they read the newly chosen
                // option.
                Data.autoData.setPaymentOption(paymentOption.getOrdinal());
                getSlidingBottomPanel().getRequestRideOptionsFragment().updateOffersView();
                getSlidingBottomPanel().getRequestRideOptionsFragment().updatePaymentOptionView();
                if (findScheduleRideFragment() != null) {
                    findScheduleRideFragment().updatePaymentOption();
                    findScheduleRideFragment().refreshPaymentView();
                }
            }

            @Override
            public String getPaymentText() {
                // This always returns an empty text.
                return "";
            }
        };
        pickupDropLikeFlag = null;
        driverSearchRetryCount = 0;
        bannerShowing = false;
        // Rental lock status is fetched only during a ride in progress (REQUEST_FINAL,
        // DRIVER_ARRIVED or IN_RIDE) and only when rentals data exists.
        pendingRunnable3 = new Runnable() {
            @Override
            public void run() {
                if (isRideInProgress()) {
                    AutoData autoData = Data.autoData;
                    if (autoData != null && autoData.getRentalsData() != null) {
                        fetchRentalLockStatus(Data.autoData.getRentalsData().getLockStatus());
                    }
                }
            }
        };
    }

    /**
     * This is a case-insensitive match against the localized home and work labels, then against
     * each saved address's name or full address. The name must be non-null, and Data.userData must
     * be set.
     */
    private boolean isSavedAddressName(String name) {
        if (name.equalsIgnoreCase(getResources().getString(production.ping.customer.R.string.home))
                || name.equalsIgnoreCase(getResources().getString(production.ping.customer.R.string.work))) {
            return true;
        }
        for (SearchResult savedAddress : Data.userData.getSavedAddresses()) {
            if (name.equalsIgnoreCase(savedAddress.getName()) || name.equalsIgnoreCase(savedAddress.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This clears per-request state (referral, bids, promo, pending message) and then restarts
     * assigning and polling. Any exception, for example when Data.autoData is null, aborts the
     * remaining steps silently.
     */
    private void resetRequestState(Region requestRegion) {

        try {
            // reset request state
            Data.autoData.setReferralText("");
            Data.autoData.setBidInfos(null);
            bidsAdapter.setList(Data.autoData.getBidInfos());
            // -1 marks the bid timer as not yet started, matching the value set in the
            // constructor.
            bidTimerTotal = -1;
            // Removing the stored interval means the next bidding round cannot read the previous
            // round's value.
            Prefs.with(HomeActivity.this).remove("reverse_bid_time_interval");

            Data.autoData.setPromoText("");
            pendingMessage = "";

            // This fallback location has 50 m accuracy and the current Data coordinates, so later
            // steps always see a non-null lastKnownLocation.
            if (lastKnownLocation == null) {
                lastKnownLocation = new Location(LocationManager.GPS_PROVIDER);
                lastKnownLocation.setAccuracy(50);
                lastKnownLocation.setLatitude(Data.latitude);
                lastKnownLocation.setLongitude(Data.longitude);
            }

            startRideAssigning();

            startPollingTimer();

            requestRide();

            // Only the value 1 is cleared. Any other value is left as it is.
            if (Data.requestResetFlag == 1) {
                Data.requestResetFlag = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This is true only for P_REQUEST_FINAL, P_DRIVER_ARRIVED and P_IN_RIDE. Initial, assigning
     * and ride-end modes return false.
     */
    private boolean isRideInProgress() {
        return (passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL)
                || ((passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED)
                || (passengerScreenMode == PassengerScreenMode.P_IN_RIDE));
    }

    /**
     * A visibility of 0 (View.VISIBLE) shows the search list. Any other value hides it and removes
     * the fragment if one exists.
     */
    private void showSearchFragment(int visibility) {

        // The tag joins the class name with P_SEARCH, so findPlaceSearchFragment for that mode
        // finds this exact instance.
        String fragmentTag = PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_SEARCH;

        if (0 == visibility) {
            poolSharingLayout.setVisibility(View.VISIBLE);

            Fragment placeSearchListFragment = findPlaceSearchFragment(PassengerScreenMode.P_SEARCH);

            // A new fragment is added only when none exists or the existing one is being removed,
            // so repeated calls never stack duplicates.
            if (null == placeSearchListFragment || placeSearchListFragment.isRemoving()) {
                // initialize fragment
                Bundle bundle = new Bundle();
                bundle.putString("search_field_text", "");
                int mode;
                // Any mode other than DROP gets the pickup hint and is reported as PICKUP in
                // "search_mode_clicked". "search_mode" always carries the actual ordinal.
                if (placeSearchMode.getOrdinal() == PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()) {
                    bundle.putString("search_field_hint", getString(production.ping.customer.R.string.enter_destination));
                    mode = PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal();
                } else {
                    bundle.putString("search_field_hint", getString(production.ping.customer.R.string.enter_pickup));
                    mode = PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal();
                }
                bundle.putInt("search_mode", placeSearchMode.getOrdinal());
                bundle.putInt("search_mode_clicked", mode);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(poolSharingLayout.getId(), PlaceSearchListFragment.newInstance(bundle), fragmentTag);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            poolSharingLayout.setVisibility(View.GONE);

            PlaceSearchListFragment placeSearchListFragment = findPlaceSearchFragment(PassengerScreenMode.P_SEARCH);

            if (null != placeSearchListFragment) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(placeSearchListFragment);
                fragmentTransaction.commit();
            }
        }
    }

    private boolean handleLocationChanged(LatLng newLatLng, boolean requestPickupAddress, boolean shouldInitRide, boolean delayedAddressUpdate) {
        boolean dragged = false;

        // The stored point is updated only on the first call (when it is still null) or when the
        // new point is more than 50 away by MapUtils.distance. Small map jitter therefore leaves
        // it unchanged and does not count as dragged.
        if (Data.autoData.getPickupLatLng() == null || MapUtils.distance(Data.autoData.getPickupLatLng(), newLatLng) > 50) {
            dragged = true;
            Data.autoData.setPickupLatLng(newLatLng);
        }

        // only while no ride is being requested
        if (PassengerScreenMode.P_INITIAL == passengerScreenMode && !confirmationMode && !specialPickupSelected) {

            if (dragged && shouldInitRide && delayedAddressUpdate) {
                Log.e("getAddressAsync", "findADriverAndGeocode");
                updateAddressView(newLatLng, getFareTextView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
            }

            // A location passed in by intent forces exactly one retry even without a drag, because
            // the flag is cleared before retrying.
            if (((dragged || getFindADriverRequest().findADriverNeeded(newLatLng)) && requestPickupAddress) || hasIntentLocation) {
                // Location changed while ride not requested
                hasIntentLocation = false;
                retryRideRequest(null);
            }
        }

        // The drag result is returned whatever the screen mode, so callers can react even when no
        // request was retried.
        return dragged;
    }

    /**
     * This does nothing until the map exists. Each polyline is removed from the map, and then the
     * list is emptied so none is removed twice.
     */
    private void clearPolylines() {
        if (googleMap != null) {
            if (polylines == null) {
                polylines = new ArrayList<>();
            }
            if (polylines.size() > 0) {
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines.clear();
            }
        }
    }

    private void dismissDialogFragment() {
        // Clear any previous dialog
        DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            prev.dismiss();
        }
    }

    private boolean shouldShowSaveLocationDialog() {
        // The dialog is shown only when the preference is exactly 1. An unset preference reads as
        // 0.
        return Prefs.with(this).getInt("customer_show_save_location_dialog", 0) == 1;
    }

    /**
     * A loader is shown and default params are left out. The only param sent is the engagement id.
     */
    private void fetchGpsLockStatus(int lockStatus) {
        HashMap<String, String> params = new HashMap<>();
        params.put("engagement_id", Data.autoData.getEngagementId());
        ApiCommon<GetLockStatusResponse> apiGetLockStatus = new ApiCommon<>(this);
        apiGetLockStatus.showLoader(true);
        apiGetLockStatus.putDefaultParams(false);
        apiGetLockStatus.execute(params, ApiName.RENTALS_GET_LOCK_STATUS, new APICommonCallback<GetLockStatusResponse>() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public boolean onError(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                // This is handled here only for ACTION_FAILED when the requested status was not
                // LOCK. Every other error returns false.
                if (flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()) {
                    if (lockStatus != GpsLockStatus.LOCK.getOrdinal()) {
                        Data.autoData.getAssignedDriverInfo().setGpsLockStatus(GpsLockStatus.UNLOCK.getOrdinal());
                        updateRentalViewsForMode(passengerScreenMode);
                        // The lock dialog is posted 200 ms later, after the rental views have been
                        // refreshed for the new UNLOCK status.
                        rentalInRideLayout.postDelayed(() -> showRentalsLockDialog(HomeActivity.this), 200L);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onSuccess(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                rentalEndRideLayout.setVisibility(View.GONE);
                // A server value of -1 means no status was reported, so the status that was
                // requested is kept instead.
                if (getLockStatusResponse.getLockStatus() != -1) {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(getLockStatusResponse.getLockStatus());
                } else {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(lockStatus);
                }
                updateRentalViewsForMode(passengerScreenMode);
            }

        });
    }

    /**
     * Static, so the current screen mode is shared by all HomeActivity instances and can be read
     * from other classes.
     */
    public static PassengerScreenMode passengerScreenMode;
    TextView pickupTextView;
    PromoCoupon appliedCoupon;
    ProgressWheel endRideProgress;
    private boolean backButtonConfirmationNeeded;
    private TextView endRideText;
    public ASSL screenScaler;
    private View contentView;
    public TextView reverseBidTermsText;
    LinearLayout bottomPanelLayout;
    RelativeLayout selectEventLayout;
    TextView totalFareTitleText;
    TextView inAppCampaignRequestText;
    public boolean skipSavedPickupCheck;
    public int currentRideState;
    LinearLayout bidValueLayout;
    private CardView bidTimerCard;
    TextView fareText;
    TextView rupeeText;
    TextView etaText;
    TextView rideTypeText;
    private PrefixedEditText tipOtherValueEdit;
    boolean isCameraMovingFromUser;
    RelativeLayout offerBannerPanel;
    ImageView rideNowImage;
    public RelativeLayout rideTypeLayout;
    boolean isMapReady = false;
    public boolean isDriverFound = false;
    boolean isCameraMoving = false;
    /**
     * Passed as an int flag to the find-a-driver call together with showDriverInfo.
     */
    private int showAllDrivers = 0;
    private int showDriverInfo = 0;
    public boolean assigningMode = false;
    private ArrayList<Marker> driverMarkers2;
    private Runnable pendingRunnable;
    private float bottomPadding;
    private int backPressCount;
    private Runnable backPressResetTask;

    /**
     * Acts only in P_INITIAL. It syncs the bidding flag with the server data, then lays out the
     * bottom panels for bid or normal mode, and finally refreshes drivers, ride types and map
     * overlays while the find-driver layout is hidden.
     */
    private void refreshHomeScreen(boolean fetchFarePopup, boolean updateDestinationLayout) {
        ArrayList<Region> list;
        if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
            list = Data.autoData.getRegions();
            if (list != null && list.size() > 0) {
                if (Data.autoData.isBiddingEnabled()) {
                    // updatePassengerScreen is re-run only when the bidding flag actually flips.
                    // Repeated refreshes with the same flag skip the full screen rebuild.
                    if (!bidEnabled) {
                        bidEnabled = true;
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        updatePassengerScreen(passengerScreenMode);
                    }
                } else {
                    if (bidEnabled) {
                        bidEnabled = false;
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        updatePassengerScreen(passengerScreenMode);
                    }
                }

                if (bidEnabled) {
                    rupeeText.setText(Utils.capitalizeWords(Data.autoData.getCityName()));
                    detailsLayout.setVisibility(View.GONE);
                    paymentModeConfirmLayout.setVisibility(View.VISIBLE);
                    pickupLayout.setVisibility(View.GONE);
                    discountText.setVisibility(View.GONE);
                    confirmOptionLayout.setBackground(ContextCompat.getDrawable(this, R.color.white));
                    // Bid mode 1 on the selected region shows the bid value input in place of the
                    // normal bottom panel.
                    if (1 == bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getBidMode()) {
                        bidValueLayout.setVisibility(View.VISIBLE);
                        totalFareLayout.setVisibility(View.GONE);
                        boolean hideLeftSection = true;
                        // The left payment section stays visible only if at least one payment mode
                        // is enabled, is neither cash nor option 0, and is not restricted for the
                        // selected region. An empty config list leaves hideLeftSection true, so
                        // the section is hidden.
                        if (MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas().size() > 0) {
                            for (PaymentModeConfigData paymentModeConfigData : MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()) {
                                if (paymentModeConfigData.getPaymentOption() != PaymentOption.CASH.getOrdinal()
                                        && paymentModeConfigData.getEnabled() == 1
                                        && !bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRestrictedPaymentModes().contains(paymentModeConfigData.getPaymentOption())
                                        && paymentModeConfigData.getPaymentOption() != 0) {
                                    hideLeftSection = false;
                                }
                            }
                        }

                        if (hideLeftSection) {
                            paymentModeConfirmLayout.setVisibility(View.GONE);
                        }
                    } else {
                        bidValueLayout.setVisibility(View.GONE);
                        totalFareLayout.setVisibility(View.VISIBLE);
                        paymentModeConfirmLayout.setVisibility(View.VISIBLE);
                        if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getDiscountText() != null
                                && bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getShowDiscount() == 1) {
                            discountText.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    pickupLayout.setVisibility(View.VISIBLE);
                    confirmOptionLayout.setBackground(getResources().getDrawable(R.color.menu_item_selector_color_F7));
                    bidValueLayout.setVisibility(View.GONE);
                    paymentModeConfirmLayout.setVisibility(View.VISIBLE);
                    // Fare details stay hidden when the server marks them hidden. This branch
                    // never sets them to GONE itself.
                    if (!Data.autoData.isFareDetailsHidden()) {
                        detailsLayout.setVisibility(View.VISIBLE);
                    }
                    totalFareLayout.setVisibility(View.VISIBLE);
                }
            }

            // This block has its own catch, so a failure while applying the coupon or updating the
            // adapters does not stop the map and driver refresh below.
            try {
                // The coupon is applied only before a deep link has been handled, and only when a
                // coupon with a positive id is selected or a driver was already found.
                if (!deepLinkHandled && (bottomPanel2.getRequestRideOptionsFragment().getSelectedCoupon().getPromoId() > 0 || isDriverFound)) {
                    validateSelectedCoupon();
                }

                if (vehiclesTabAdapter != null)
                    vehiclesTabAdapter.setList(list);
                bottomPanel2.update();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (isCameraMovingFromUser) {
                    // The flag is cleared before fitting, so each user camera move leads to at
                    // most one fit to bounds.
                    isCameraMovingFromUser = false;
                    fitMapToBounds(getCurrentLatLng2());
                }
                if (findDriverLayout.getVisibility() == View.GONE) {
                    updateRideTypes(true);
                    updateRentalPanel();
                    showNearbyDrivers(Data.autoData.getPickupLatLng(), bottomPanel2.getRequestRideOptionsFragment().getRegionSelected());

                    homeUtil.showSavedPlacesOnMap(HomeActivity.this, screenScaler, googleMap);

                    isCameraMoving = false;
                    loadSelectorIcon();
                    closeMenu();
                    startLoadingAnimation();
                    Log.i("Home Screen", "findADriverFinishing");

                    // A new FABViewTest is created on every refresh that reaches this point,
                    // replacing the previous instance.
                    fabView = new FABViewTest(HomeActivity.this, bottomPadView);
                    updateFabVisibility();
                    updatePromoInfoBar(false);
                    loadHoverInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void startRideSearch(boolean sLog) {
        try {
            // assigningMode is set before either search view is shown. sLog chooses the
            // request-final view, which carries pendingMessage, over the assigning view.
            assigningMode = true;

            if (!sLog)
                toggleAssigningSearch(0);
            else
                toggleFinalDropSearch(0, pendingMessage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addSpecialPickupMarkers(ArrayList<NearbyPickupRegions.HoverInfo> hoverInfoList) {
        try {
            if (googleMap != null) {
                for (NearbyPickupRegions.HoverInfo hoverInfo : hoverInfoList) {
                    // If a coordinate does not parse, the catch ends the loop. Pins added before
                    // that point stay on the map and in both lists.
                    LatLng latLng = new LatLng(Double.parseDouble(hoverInfo.getLatitude()), Double.parseDouble(hoverInfo.getLongitude()));
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.title(hoverInfo.getText());
                    markerOptions.snippet("special_pickup");
                    markerOptions.position(latLng);
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.zIndex(0);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createBitmapFromDrawable(this,
                            R.drawable.ic_special_location_pin,
                            37f, 37f)));

                    // Markers and their options are appended together, so the same index refers to
                    // the same pin in driverMarkers2 and driverMarkerOptions. The "special_pickup"
                    // snippet tells these pins apart from driver markers.
                    Marker marker = googleMap.addMarker(markerOptions);
                    markers.add(marker);
                    markerOptionsList.add(markerOptions);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchRentalLockStatus(final int lastSetStatus) {
        HashMap<String, String> params = new HashMap<>();
        params.put("engagement_id", Data.autoData.getEngagementId());
        ApiCommon apiCommon = new ApiCommon<>(this);
        apiCommon.showLoader(true);
        apiCommon.putDefaultParams(false);
        apiCommon.execute(params, ApiName.RENTALS_GET_LOCK_STATUS, new APICommonCallback<GetLockStatusResponse>() {
            @Override
            public void onFinish() {
                super.onFinish();
                // keep polling the lock status while enabled
                if (bannerShowing) {
                    // Polling continues only while bannerShowing is true. Each finished call,
                    // whether it succeeded or failed, schedules pendingRunnable3 again after the
                    // interval saved in prefs, or 30000 ms if none is saved. Clearing
                    // bannerShowing stops the loop after the call already in flight.
                    getMainHandler().postDelayed(pendingRunnable3, Prefs.with(HomeActivity.this).getLong("customer_gps_lock_status_polling_interval", 30000L));
                }
            }

            @Override
            public boolean onError(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                // Returning true marks the error as handled here, so nothing is stored and the
                // views are not refreshed. onFinish still schedules the next poll.
                return true;
            }

            @Override
            public void onSuccess(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                // A status of -1 is never stored. In that case the driver's status falls back to
                // lastSetStatus, unless -1 is itself END_RIDE_LOCK's ordinal, in which case the
                // stored status is left as it was.
                if(getLockStatusResponse.getLockStatus() != -1){
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(getLockStatusResponse.getLockStatus());
                } else if(getLockStatusResponse.getLockStatus() != GpsLockStatus.END_RIDE_LOCK.getOrdinal()){
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(lastSetStatus);

                }
                updateRentalViewsForMode(HomeActivity.passengerScreenMode);
            }

        });
    }

    private void requestRideEstimate(boolean requestFare, boolean showPreLoader, boolean showProgress, HashMap<String, String> requestProps) {
        getFindADriverRequest().findADriverNetworkCall(Data.userData.accessToken, Data.autoData.getPickupLatLng(), Data.autoData.getDropLatLng(),
                    showAllDrivers, showDriverInfo, bottomPanel2.getRequestRideOptionsFragment().getRegionSelected(), requestFare,
                    showPreLoader, showProgress, requestProps);
    }

    /**
     * Only the pre-ride modes (P_REQUEST_FINAL and P_DRIVER_ARRIVED) and P_IN_RIDE change views
     * here. Other modes leave them unchanged. Bike rentals show the booking container in place of
     * the offer banner.
     */
    private void updateRentalViewsForMode(PassengerScreenMode mode) {
        if (mode == PassengerScreenMode.P_REQUEST_FINAL ||
                mode == PassengerScreenMode.P_DRIVER_ARRIVED) {
            if (Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                rentalInRideLayout.setVisibility(View.VISIBLE);
                relativeLayoutInRideInfo.setVisibility(View.GONE);
            } else {
                rentalInRideLayout.setVisibility(View.GONE);
                relativeLayoutInRideInfo.setVisibility(View.VISIBLE);
            }
            rentalEndRideLayout.setVisibility(View.GONE);
        } else if (mode == PassengerScreenMode.P_IN_RIDE) {

            if (Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                final int lockStatus = Data.autoData.getAssignedDriverInfo().getGpsLockStatus();
                relativeLayoutInRideInfo.setVisibility(View.GONE);

                // REQ_LOCK, REQ_UNLOCK and REQ_END_RIDE_LOCK are transitions still pending, so the
                // progress text is shown. Any other status is treated as settled and gets the lock
                // buttons.
                if (lockStatus == GpsLockStatus.REQ_LOCK.getOrdinal() ||
                        lockStatus == GpsLockStatus.REQ_UNLOCK.getOrdinal()
                        || lockStatus == GpsLockStatus.REQ_END_RIDE_LOCK.getOrdinal()) {
                    rentalEndRideLayout.setVisibility(View.VISIBLE);
                    rentalInRideLayout.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    if (lockStatus == GpsLockStatus.REQ_LOCK.getOrdinal()) {
                        endRideLabelText.setText(R.string.locking_ride);
                    } else if (lockStatus == GpsLockStatus.REQ_UNLOCK.getOrdinal()) {
                        endRideLabelText.setText(R.string.unlocking_ride);
                    } else if (lockStatus == GpsLockStatus.REQ_END_RIDE_LOCK.getOrdinal()) {
                        endRideLabelText.setText(R.string.ending_ride);
                    }
                } else {
                    rentalEndRideLayout.setVisibility(View.GONE);
                    rentalInRideLayout.setVisibility(View.VISIBLE);

                    updateLockButtons(lockStatus);
                }
            } else {
                rentalEndRideLayout.setVisibility(View.GONE);
                rentalInRideLayout.setVisibility(View.GONE);
                relativeLayoutInRideInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showMainLayout() {
        bottomPanelLayout.setVisibility(View.VISIBLE);
        campaignDetailsLayout.setVisibility(View.GONE);
    }

    private void handleBackPressToQuit() {
        tapCount++;
        // The old reset task is removed before a new one is posted, so only one reset is ever
        // pending. A second press within 2000 ms of the first reaches the count of 2 and quits the
        // app.
        getMainHandler().removeCallbacks(resetTapCountRunnable);
        getMainHandler().postDelayed(resetTapCountRunnable, 2000);

        if (tapCount == 2) {
            ActivityCompat.finishAffinity(this);
            Utils.exitApp();
        } else {
            Utils.showToast(this, getString(R.string.press_back_again_to_quit));
        }
    }

    private void checkSavedPickupAddress() {
        boolean crossed = true;
        try {
            if (googleMap != null) {
                if (MyApplication.getInstance().isOnline()) {
                    if (bottomPanel2.getRequestRideOptionsFragment().canRequestRide()) {
                        // crossed starts as true so the pref resets below still run if the payment
                        // check is skipped. If the check returns false, no pickup or confirm
                        // dialog is shown and the T20 dialog flags are not reset.
                        crossed = MyApplication.getInstance().getWalletCore().checkPaymentMode(this, Data.autoData.getPaymentOption());
                        MyApplication.getInstance().getWalletCore().trackPaymentModeSelected(Data.autoData.getPaymentOption(), "Home Screen");

                        if (crossed) {
                            appliedCoupon = bottomPanel2.getRequestRideOptionsFragment().getSelectedCoupon();
                            if (!skipSavedPickupCheck) {
                                if (Data.autoData.getPickupSnapEnabled() == 1) {
                                    // A saved address within the snap distance replaces the pickup
                                    // without asking. One farther away is offered in a dialog, and
                                    // no saved address leads straight to the confirm dialog.
                                    SearchResult result = HomeUtil.findSavedPlace(this, Data.autoData.getPickupLatLng(), true);
                                    if (result != null) {
                                        double distance = MapUtils.distance(Data.autoData.getPickupLatLng(), result.getLatLng());
                                        if (distance <= Data.autoData.getPickupSnapDistance()) {
                                            setPickupFromSearchResult(result);
                                        } else {
                                            SavedAddressPickupDialog savedAddressPickupDialog = new SavedAddressPickupDialog(this, result, new SavedAddressPickupDialog.Callback() {
                                                @Override
                                                public void onCancelClick() {
                                                    retryDriverSearch();
                                                    GAUtils.trackEvent("Rides ", "Pickup location different from current location Popup ", "Cancel Clicked ");
                                                }

                                                @Override
                                                public void onOkClick(SearchResult result) {
                                                    setPickupFromSearchResult(result);
                                                    GAUtils.trackEvent("Rides ", "Pickup location different from current location Popup ", "OK Clicked ");
                                                }
                                            });
                                            savedAddressPickupDialog.showDialog();
                                        }
                                    } else {
                                        showConfirmRideDialog(this);
                                    }
                                } else
                                    showConfirmRideDialog(this);
                            } else {
                                showConfirmRideDialog(this);
                            }

                            Prefs.with(this).save("sp_t20_dialog_before_start_crossed",  0);
                            Prefs.with(this).save("sp_t20_dialog_in_ride_crossed",  0);
                        }
                        // This reset runs whenever a ride can be requested, even if the payment
                        // check failed.
                        Prefs.with(this).save("upload_contact_no_thanks",  0);
                    }
                } else {
                    DialogPopup.alertPopupTwoButtonsWithListeners(HomeActivity.this, getString(R.string.connection_lost_title), getString(R.string.connection_lost_desc), new Utils.AlertCallBackWithButtonsInterface() {
                        @Override
                        public void positiveClick(View view) {
                            // Retrying goes through rideNowImage's click handler instead of
                            // calling this method directly.
                            rideNowImage.performClick();
                        }

                        @Override
                        public void negativeClick(View view) {

                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a search was retried or the screen was reset to P_INITIAL. Returns false
     * when offline, after showing a dialog whose positive button calls this method again.
     */
    private boolean retryDriverSearch() {
        if (MyApplication.getInstance().isOnline()) {
            int count = getEligibleDriverCount();            if (count == 0) {
                showCenteredToast(getResources().getString(R.string.no_driver_nearby_try_again));
                // skipSavedPickupCheck is cleared so the next request checks the saved pickup
                // address again.
                skipSavedPickupCheck = false;
                passengerScreenMode = PassengerScreenMode.P_INITIAL;
                updatePassengerScreen(passengerScreenMode);
                return true;
            } else {
                handleRideRequest(true);
                return true;
            }
        } else {
            DialogPopup.alertPopupTwoButtonsWithListeners(HomeActivity.this, getString(R.string.connection_lost_title), getString(R.string.connection_lost_desc), new Utils.AlertCallBackWithButtonsInterface() {
                @Override
                public void positiveClick(View view) {
                    retryDriverSearch();
                }

                @Override
                public void negativeClick(View view) {

                }
            });
        }
        return false;
    }

    private void setPickupFromSearchResult(SearchResult result) {
        try {
            Data.autoData.setSearchPlace(result.getAddress(), result.getLatLng());
            Log.e("pickuplogging", "snap pickup to nrearby" + Data.autoData.getPickupLatLng());
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()));
            updateCustomerMarker();
            // A fresh find-a-driver estimate is requested only when the new pickup needs one.
            // Otherwise the driver search is retried at once.
            if (getFindADriverRequest().findADriverNeeded(Data.autoData.getPickupLatLng()))
                requestRideEstimate(true, false, true, getFindADriverRequest().getParams());
            else {
                retryDriverSearch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetHomeLayoutMargins() {
        try {
            // Clears the drop location and restores the default pickup and drop header layout.
            Data.autoData.setDropLatLng(null);
            Data.autoData.setDropAddress("");
            Data.autoData.setDropAddressId(0);
            assigningMode = false;
            destinationText.setText("");
            destSearchNewText.setText("");
            dropCrossImage.setVisibility(View.GONE);
            dropCrossNewImage.setVisibility(View.GONE);
            confirmIcon.setVisibility(View.GONE);

            this.dropContainer.setBackgroundResource(R.drawable.bg_menu_item_selector_color_rb);
            this.dropContainer.clearAnimation();
            RelativeLayout.LayoutParams dropHeader = (RelativeLayout.LayoutParams) this.dropContainer.getLayoutParams();
            // Margins are in base units scaled by ASSL. With a scale of 1.5, the drop top margin
            // is 120 px and the pickup top margin is 30 px.
            dropHeader.topMargin = (int) (((float) 80) * ASSL.getMinRatio());
            this.dropContainer.setLayoutParams(dropHeader);

            this.pickupContainer.setBackgroundResource(R.drawable.background_white_rounded_bordered);
            this.pickupContainer.clearAnimation();
            RelativeLayout.LayoutParams pickupHeader = (RelativeLayout.LayoutParams) this.pickupContainer.getLayoutParams();
            pickupHeader.topMargin = (int) (((float) 20) * ASSL.getMinRatio());
            this.pickupContainer.setLayoutParams(pickupHeader);

            ((ViewGroup) this.pickupContainer.getParent()).bringChildToFront(this.pickupContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each mode leaves at most one of the driver-update or driver-location timers running.
     * P_IN_RIDE starts ride path updates and does not cancel the map animate timer.
     */
    private void updateUiForMode(PassengerScreenMode passengerScreenMode) {
        try {
            switch (passengerScreenMode) {

                case P_INITIAL:
                    startDriverUpdateTimer();
                    cancelDriverLocationTimer();
                    cancelMapAnimateTimer();
                    break;

                case P_ASSIGNING:
                    cancelDriverUpdateTimer();
                    cancelDriverLocationTimer();
                    cancelMapAnimateTimer();
                    break;

                case P_REQUEST_FINAL:
                case P_DRIVER_ARRIVED:
                    cancelDriverUpdateTimer();
                    startDriverLocationUpdates();
                    cancelMapAnimateTimer();
                    break;

                case P_IN_RIDE:
                    cancelDriverUpdateTimer();
                    cancelDriverLocationTimer();
                    startRidePathUpdates();
                    break;

                case P_RIDE_END:
                    cancelDriverUpdateTimer();
                    cancelDriverLocationTimer();
                    cancelMapAnimateTimer();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pending payment status is reset to 0 on every call. Its amount is overwritten only when
     * a non-null amount is passed. The home state is reset only after the dialog is dismissed, and
     * the fare display is updated first.
     */
    private void showRideErrorAndReset(String message, Double amount) {
        if (Data.autoData != null && Data.autoData.getPendingPayment() != null) {
            Data.autoData.getPendingPayment().setStatus(0);
            if (amount != null)
                Data.autoData.getPendingPayment().amount = amount;
        }
        DialogPopup.alertPopupWithListener(HomeActivity.this,
                "",
                message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateFareDisplay();
                        resetHomeState();
                    }
                });
    }

    /**
     * Static so that any activity can restart into the splash screen; the activity passed in is
     * the one finished.
     */
    public static void restartToSplash(Activity activity) {
        try {
            FacebookLoginHelper.logoutFacebook();
            // The splash activity is started before this one finishes. The transition override
            // comes after both so the fade animation applies to this switch.
            activity.startActivity(new Intent(activity, SplashNewActivity.class));
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            Branch.getInstance(activity).logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyCampaign() {
        try {
            // A current campaign is cancelled by its id. With no campaign, the main layout is
            // shown again instead.
            if (Data.autoData.getCampaigns() != null && Data.autoData.getCampaigns().getCurrentCampaign() != null)
                getCampaignRequestCancel().cancelCampaign(Data.autoData.getCampaigns().getCurrentCampaign().getCampaignId());
            else {
                Utils.showToast(this, getString(R.string.no_campaign_currently));
                showMainLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Static, so one value is shared by every instance of this activity.
	 */
	public static UserMode userMode;
	public RelativeLayout rideInfoLayout;
	private RelativeLayout etaLayout;
	ProgressWheel progressWheel;
	RelativeLayout tipLayout;
	private Animation slideAnimation;
	private TextView editTipText;
	RelativeLayout cancelLayout;
	private SelectorBitmapLoader bitmapLoader;
	private int activeVehicleCount;
	public boolean isBidMode;
	private RelativeLayout shareEntryLayout;
	RelativeLayout confirmRequestLayout;
	private ApiCampaignRequestCancel campaignCancelRequest;
	private ProgressWheel loadingWheel;
	PopupMenu optionsMenu;
	Dialog confirmDialog;
	TextView centrePinEtaText;
	private RelativeLayout hoverLayout;
	private RelativeLayout initialSearchBarNewLayout;
	Marker rideMarker;
	private TextView advanceBookingsText;
	ImageView inAppCampaignImage;
	private Button cancelButton2;
	public RelativeLayout mainLayout;
	private Button lockRideButton;
	/**
	 * One decimal place at most, with trailing zeros dropped. For example, 3.46 gives "3.5" and
	 * 2.0 gives "2".
	 */
	DecimalFormat distanceFormat2 = new DecimalFormat("#.#");
	private ArrayList<SearchResult> lastDestinations;
	private ApiFindADriver findDriverApi;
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
			SearchResult nearbySearchResult = HomeUtil.findSavedPlace(HomeActivity.this, latLng, true);

			if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
				if (nearbySearchResult != null) {
					view.setText(nearbySearchResult.getName());

					if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
						pickupRentalOutstationText.setText(nearbySearchResult.getName());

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
						Data.autoData.setSearchPlace("", latLng);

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
								pickupRentalOutstationText.setHint(R.string.enter_pickup);
								pickupRentalOutstationText.setText("");
							}
						}
					} else {
						isGeocodeCallNeeded = false;
						view.setText(nearbyAddress);
						if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
							pickupRentalOutstationText.setText(nearbyAddress);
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

							pickupRentalOutstationText.setHint(getResources().getString(R.string.enter_pickup));
							pickupRentalOutstationText.setText(address);

							Data.autoData.setSearchPlace(address, latLng);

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
                Prefs.with(this).save("driver_bearing", driverMarker.getRotation());
            } else if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode && rideMarker != null) {
                Prefs.with(this).save("driver_bearing", rideMarker.getRotation());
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
						paymentModeConfirmLayout.setVisibility(View.GONE);
						campaignDetailsLayout.setVisibility(View.VISIBLE);
						if (Data.autoData.getCampaigns().getMapCampaign() != null)
							inAppCampaignRequestText.setText(Data.autoData.getCampaigns().getMapCampaign().getText());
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
							final float screenWidth = Math.min(ASSL.getScaleX(), ASSL.getScaleY());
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
			searchResults.clear();
			searchResults.addAll(HomeActivity.this.getSavedSearchResults("last_destination"));
			boolean isDuplicate = false;
			if (searchResults.size() != 0) {
				for (int i = 0; i < searchResults.size(); i++) {
					// Entries are duplicates when both name and address match, ignoring case.
					// Names of saved addresses are never added to recents.
					if (result.getName().equalsIgnoreCase(searchResults.get(i).getName())  &&
							result.getAddress().equalsIgnoreCase(searchResults.get(i).getAddress()))  {
						isDuplicate = true;
						break;
					}
				}
				if (!isDuplicate && !HomeActivity.this.isSavedAddressName(result.getName()))
					searchResults.add(0, new SearchResult(result.getName(), result.getAddress(), result.getPlaceId(),
							result.getLatLng().latitude, result.getLatLng().longitude));
				// only the three most recent destinations are kept
				if (searchResults.size() > 3) {
					// The newest entry sits at index 0, so index 3 is the oldest. Only one entry
					// is added per call, so a single removal holds the cap as long as the stored
					// list held at most three.
					searchResults.remove(3);
				}
				Log.d("size of last Destination", "---> " + searchResults.size());
			} else {
				if (!HomeActivity.this.isSavedAddressName(result.getName()))
					searchResults.add(0, new SearchResult(result.getName(), result.getAddress(), result.getPlaceId(),
							result.getLatLng().latitude, result.getLatLng().longitude));
			}

			String lastDestinations1 = new Gson().toJson(searchResults);
			Prefs.with(this).save("last_destination", lastDestinations1);

			String enteredDestinationResult = new Gson().toJson(result, SearchResult.class);
			Prefs.with(this).save("entered_destination", enteredDestinationResult);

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
		getMainHandler().removeCallbacks(clearRunnable);
		delayedRunnablePending = true;
		getMainHandler().postDelayed(clearRunnable, 200L);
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
						rideNowImage.startAnimation(animation);
					}
					if (updateEstimate && (isPoolRideInitial() || isPassengerReadyForRide())) {
						fetchFareEstimate();
					}
				}

				@Override
				public void onCompleteFindADriver() {
					refreshHomeScreen(true, false);
                    updateRentalPanel();
                    try {
						fetchWalletBalance(HomeActivity.this, true);
                        ScheduleRideFragment fragment = findScheduleRideFragment();
                        if (fragment != null) {
							ServiceType serviceType = Data.autoData.getServiceType();
                            // If the service is unavailable, the schedule screen is closed with an
                            // alert and scheduleRideEnabled is cleared.
                            if (Data.autoData != null && !Data.autoData.isServiceAvailable()) {
                                DialogPopup.alertPopup(HomeActivity.this, "",
										getString(R.string.this_service_not_available, Data.autoData.getServiceName()));
                                scheduleRideEnabled = false;
                                HomeActivity.this.handleBackPress();
                            } else {
                                fragment.updateUi();
								if (Data.autoData != null && serviceType != null) {
									// Here scheduleRideEnabled holds whether scheduling is available for the
									// selected service type. Together with a schedule message, it
									// shows the message and leaves the schedule screen.
									scheduleRideEnabled = serviceType.getScheduleAvailable() == 1;
								}
								if (scheduleRideEnabled && !TextUtils.isEmpty(Data.autoData.getScheduleMessage())) {
                                    DialogPopup.alertPopup(HomeActivity.this, "", Data.autoData.getScheduleMessage());
                                    HomeActivity.this.handleBackPress();
                                }
                            }
                        }
						if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
							pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target,
									Data.autoData.getCityName());
						}
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

				@Override
				public void onPreExecute() {
					isBidMode = false;
					hoverInfoTitle = "";
					specialPickupLayout.setVisibility(View.GONE);
                    updateTitle();
					progressWheel.setVisibility(View.VISIBLE);
					progressWheel.spin();
					// Disabled until onFinish re-enables it, so no second search starts while one
					// is in flight.
					rideNowImage.setEnabled(false);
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
								requestBikeRental();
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
						menuBar.updateMenuItems();
					}
				}

				@Override
				public void onFinish() {
					// The deep-link flag is cleared after every search, successful or not.
					deepLinkHandled = false;
					progressWheel.stopSpinning();
					progressWheel.setVisibility(View.GONE);
					rideNowImage.setEnabled(true);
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
			addedTipLayout.setVisibility(View.VISIBLE);
			editTipText.setText(getString(R.string.label_tip_added,
					Utils.formatCurrencyAmount(Data.autoData.getAssignedDriverInfo().getCurrency(),
							Data.autoData.getAssignedDriverInfo().getTipAmount())));
		} else {
			addedTipLayout.setVisibility(View.GONE);
		}
	}

	private void updateLocationService(PassengerScreenMode mode) {

		// The engagement id is stored before deciding whether the service runs, so it is saved in
		// every mode.
		Prefs.with(this).save("current_engagement_id", Data.autoData.getEngagementId());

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

    TextView pickupRentalOutstationText, destinationText, destSearchNewText, pickupAddressText, addressTextSecond;
    Button initialMyLocationButton, cancelRideButton;
    ImageView markerIcon, centerPinImage, dropCrossImage, dropCrossNewImage, dropLocationIcon;
    RelativeLayout greatLayout, promoLayout, poolSharingBarLayout, findDriverLayout;
    RelativeLayout relativeLayoutInRideInfo;
    LinearLayout rideEndTakeCashLayout, addressLayout, favoritesContainer;
    RelativeLayout dropContainer, pickupContainer;
    ScrollView scrollView;

    ProgressWheel progressWheel2;
    ProgressWheel finalDropProgressWheel;
    public boolean bidEnabled;
    private TextView statusTextView, assigningSearchText, bidCountText;
    private String pendingMessage, dropAddress;
    private RecyclerView rvVehicleTabs;
    private FrameLayout mapContainer2;
    private CardView infoCardView;
    private LinearLayout llBookingOptions;

    /**
     * A missing key reads as "0.0", and an unparsable value falls back to 0, so callers always get
     * a number.
     */
    private double getCustomerBidIncrement() {
        double incrementStr = 0;
        try {
            String val = Prefs.with(HomeActivity.this).getString("customer_bid_increment", String.valueOf(0.0));
            incrementStr = Double.parseDouble(val);
        } catch (Exception e) {
        }
        return incrementStr;
    }

    private RelativeLayout changeLocalityLayout;

    /**
     * Drops the cached ride info only when its status is 0. A null anywhere in the getter chain is
     * caught and logged, leaving the state as it was.
     */
    private void clearInvalidRideState() {
        try {

            if (Data.autoData.getRideInfo().getDetails().getStatus().intValue() == 0) {
                Data.autoData.setRideInfo(null);
                startLoadingAnimation();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Visibility of the pickup/drop like option, read once from prefs
    private Integer pickupDropLikeFlag;

    /**
     * Loads the bounce animation once and returns the same instance on later calls.
     */
    private Animation getBounceAnimation() {
        if (slideAnimation == null) {
            slideAnimation = AnimationUtils.loadAnimation(this, production.ping.customer.R.anim.bounce_scale);
        }
        return slideAnimation;
    }

    private void updateInitialImageHeight() {
        try {
            if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                RelativeLayout.LayoutParams markerParams = (RelativeLayout.LayoutParams) pinMarginImage.getLayoutParams();
                // The cast truncates; for example, a scale of 1.5 with bottomPadding 100 gives 150
                // px.
                markerParams.height = (int) (ASSL.getMinRatio() * bottomPadding);
                pinMarginImage.setLayoutParams(markerParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean fromHotSpot;

    /**
     * assigningMode is reset before either search view is hidden, so it is cleared even if hiding
     * fails.
     */
    private void hideRideStatus(boolean call) {
        try {
            assigningMode = false;

            if (!call)
                toggleAssigningSearch(View.GONE);
            else
                toggleFinalDropSearch(View.GONE, pendingMessage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int partnerDialogViewCount;

    private void setDestinationFromResult(SearchResult searchResult) {
        Data.autoData.setDropLatLng(searchResult.getLatLng());
        Data.autoData.setDropAddress(searchResult.getAddress());
        Data.autoData.setDropPlaceId(searchResult.getPlaceId());

        // This checks the value just stored, so a result with no LatLng clears the stored drop but
        // leaves the views as they were.
        if (Data.autoData.getDropLatLng() != null) {
            // The slide only runs while the field is empty or shows a placeholder, so choosing a
            // second destination doesn't animate again.
            if (destinationText.getText().toString().isEmpty() || destinationText.getText().toString().equalsIgnoreCase(getResources().getString(production.ping.customer.R.string.enter_destination))
                    || destinationText.getText().toString().equalsIgnoreCase(getResources().getString(production.ping.customer.R.string.destination_required))) {
                animateSlideDown((ViewGroup) dropContainer.getParent(), dropContainer, true, false);
                slideViewIntoPlace((ViewGroup) dropContainer.getParent(), pickupContainer, false, false);
            }
            destinationText.setText(searchResult.getName());
            destinationText.setTextColor(getResources().getColor(production.ping.customer.R.color.text_color));

            destSearchNewText.setText(searchResult.getName());
            destSearchNewText.setTextColor(getResources().getColor(production.ping.customer.R.color.text_color));
            dropContainer.setBackgroundResource(production.ping.customer.R.drawable.background_white_rounded_bordered);
            dropCrossImage.setVisibility(View.VISIBLE);
            dropCrossNewImage.setVisibility(View.VISIBLE);
            updateLikeButton();
        }
    }

    private void cancelPendingRunnable() {
        bannerShowing = false;
        getMainHandler().removeCallbacks(pendingRunnable3);
    }

    /**
     * Starts the lock-status polling of a bike rental: pendingRunnable3 runs after the polling
     * interval and posts itself again while bannerShowing stays true.
     */
    private void scheduleDelayedRefresh() {
        bannerShowing = true;
        getMainHandler().removeCallbacks(pendingRunnable3);
        getMainHandler().postDelayed(pendingRunnable3, Prefs.with(HomeActivity.this).getLong("customer_gps_lock_status_polling_interval", 30000L));
    }

    private void updateDropButtonState() {
        try {
            if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal()
                    || bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getBidEnabled() == 1
                    || (Data.autoData != null && Data.autoData.getBidMode() == 1)) {
                assigningSearchText.setEnabled(false);
            } else {
                assigningSearchText.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The driver list is cleared before the feedback handler runs. A failure while clearing is
     * logged and the handler still runs.
     */
    final void resetRideSelection(int mode) {
        greatLayout.setVisibility(View.GONE);
        try {
            Data.autoData.getDriverInfos().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterRideFeedbackSubmitted(mode);
    }

    /**
     * Prefers the last device fix and falls back to Data.latitude and Data.longitude when there is
     * none.
     */
    private LatLng getCurrentLatLng2() {
        if (lastKnownLocation != null) {
            return new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
        } else {
            return new LatLng(Data.latitude, Data.longitude);
        }
    }

    private void refreshPickupDropUi() {
        try {

            updateAddressView(Data.autoData.getPickupLatLng(), statusTextView, null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);

            // The drop text, dashed line and drop mark are hidden for bike rentals and for service
            // types that support rentals.
            if (getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()
                    || Data.autoData.getServiceType().getSupportedServiceTypes().contains(ServiceTypeValue.RENTAL.getType())) {
                assigningSearchText.setVisibility(View.GONE);
                findViewById(production.ping.customer.R.id.iv2NewUIDropDashedLineAssigning).setVisibility(View.GONE);
                findViewById(production.ping.customer.R.id.iv3NewUIDropMarkAssigning).setVisibility(View.GONE);
            } else {
                assigningSearchText.setVisibility(View.VISIBLE);
                findViewById(production.ping.customer.R.id.iv2NewUIDropDashedLineAssigning).setVisibility(View.VISIBLE);
                findViewById(production.ping.customer.R.id.iv3NewUIDropMarkAssigning).setVisibility(View.VISIBLE);
            }

            updateDropMarker();
            updateDropButtonState();

            // The drop address is only resolved in P_ASSIGNING. A missing drop clears both the
            // text and dropAddress, and a set drop in other modes leaves the text unchanged.
            if (Data.autoData.getDropLatLng() != null && PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
                updateAddressView(Data.autoData.getDropLatLng(), assigningSearchText, null, PlaceSearchListFragment.PlaceSearchMode.DROP);
            } else if (Data.autoData.getDropLatLng() == null) {
                assigningSearchText.setText("");
                dropAddress = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches only when a client id is stored, and always clears the key afterwards, so one saved
     * id triggers at most one switch.
     */
    public  static void launchHomeSwitcher(Activity activity, LatLng hoverLatLng){
        String addData = Prefs.with(activity).getString("home_switcher_client_id", "");
        if (!TextUtils.isEmpty(addData)) {
            MyApplication.getInstance().getAppSwitcher().switchApp(activity, addData, null, hoverLatLng, null);
        }
        Prefs.with(activity).save("home_switcher_client_id", "");
    }

    /**
     * Built lazily; the engagement id is captured at creation and reused by later calls.
     */
    private DriverTipInteractor getDriverTipInteractor() {
        if (driverTipInteractor == null) {
            this.driverTipInteractor = new DriverTipInteractor(this,
                    new DriverTipInteractor.Callback() {
                        @Override
                        public void onTipSelected(Double tipValue, String tipValueString) {
                            // At ride end a chosen tip goes to payment; in any other mode the
                            // screen is just refreshed.
                            if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
                                HomeActivity.this.fetchRideSummary(HomeActivity.this,
                                        Data.autoData.getEngagementId());
                            } else {
                                updateScreenForMode(passengerScreenMode);
                            }
                        }

                        @Override
                        public void onTipCancelled() {

                        }
                    }, Data.autoData.getEngagementId());
        }
        return driverTipInteractor;
    }

    /**
     * With no drop, the text, icon and progress wheel are cleared. Otherwise the marker is redrawn
     * and the address is resolved with the wheel showing.
     */
    private void updateDropUi() {
        if (Data.autoData.getDropLatLng() == null) {
            finalDropLocationText.setText("");
            dropAddress = "";
            finalDropLocationEditImage.setVisibility(View.GONE);
            finalDropProgressWheel.setVisibility(View.GONE);
        } else {
            updateDropMarker();
            finalDropLocationEditImage.setVisibility(View.VISIBLE);
            Log.e("getAddressAsync", "setDropEngagedUI");
            updateAddressView(Data.autoData.getDropLatLng(), finalDropLocationText, finalDropProgressWheel, PlaceSearchListFragment.PlaceSearchMode.DROP);
        }
    }

    /**
     * Restarts to splash whenever the stored token and the in-memory user disagree: a token with
     * no user, a token that differs from the user's (ignoring case), or no token while a user is
     * loaded. An empty token with no user does nothing.
     */
    public static void validateUserSession(Activity activity) {
        Pair accessTokenPair = AccessTokenGenerator.getAccessTokenPair(activity);

        if (!"".equalsIgnoreCase((String) accessTokenPair.first)) {
            UserData userData = Data.userData;
            if (userData == null) {
                restartToSplash(activity);
            } else {

                if(!((String) accessTokenPair.first).equalsIgnoreCase(userData.accessToken)){
                    restartToSplash(activity);
                }
            }
        } else {
            if (Data.userData != null) {
                restartToSplash(activity);
            }
        }
    }

    // Redraws the drop marker; it offers to save the drop only once the ride is underway and the place is not saved yet
    private void updateDropMarker() {
        if (Data.autoData.getDropLatLng() != null) {
            if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode || PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                    || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode || PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
                if (dropMarker != null) {
                    dropMarker.remove();
                }
                boolean showSaveDialog = true;
                // The save offer needs one of the three post-request modes, so P_ASSIGNING never
                // offers it. It also needs the prefs check to pass and the drop to match no saved
                // place.
                if (!(PassengerScreenMode.P_IN_RIDE == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode || PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode) || !shouldShowSaveLocationDialog() || HomeUtil.findSavedPlace(this, Data.autoData.getDropLatLng(), false) != null) {
                    showSaveDialog = false;
                }
                // With no assigned driver, or for a bike rental, the old marker is still removed
                // but no new one is drawn.
                if (Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                    Log.i("ride type", Data.autoData.getAssignedDriverInfo().getRideType() + "");
                    // The "skip_save_drop_location" pref turns the save offer off even when every
                    // other condition allows it.
                    dropMarker = googleMap.addMarker(createEndMarkerOptions(Data.autoData.getDropLatLng(),
                            showSaveDialog && !Prefs.with(this).getBoolean("skip_save_drop_location", false)));
                }

            }
        }
    }

    /**
     * The free-ride row adds 90 raw pixels on top of the scaled dimensions. For example, a base of
     * 100 with an extra of 20, both views shown and the free-ride row shown gives 100 + 20 + 20 +
     * 90 = 230.
     */
    private void updateMapPadding() {
        try {
            float val = getResources().getDimension(production.ping.customer.R.dimen.map_padding_request_final);
            if (cancelRideButton.getVisibility() == View.VISIBLE) {
                val += getResources().getDimension(production.ping.customer.R.dimen.map_padding_request_final_extra);
            }
            if (relativeLayoutInRideInfo.getVisibility() == View.VISIBLE) {
                val += getResources().getDimension(production.ping.customer.R.dimen.map_padding_request_final_extra);
            }
            setMapPadding(poolSharingBarLayout.getVisibility() == View.VISIBLE ? val + 90f : val, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Restores a destination entered less than 30 minutes ago
    private void restoreSavedDestination() {
        if (!Prefs.with(this).getString("entered_destination", "").equalsIgnoreCase("")) {
            Gson gson = new Gson();
            SearchResult searchResult = gson.fromJson(Prefs.with(this).getString("entered_destination", ""), SearchResult.class);
            long now = System.currentTimeMillis();
            // Integer division truncates toward zero, so 29 min 59 s counts as 29 and is still
            // restored.
            int diffMinutes = (int) ((now - searchResult.getTime()) / (1000 * 60));
            Log.d("diff is ", "--> " + diffMinutes);
            // A zero latitude or a zero longitude counts as no location, and the saved entry is
            // then cleared.
            if (diffMinutes < 30 && (Utils.compareDouble(searchResult.getLatitude(), 0d) != 0
                    && Utils.compareDouble(searchResult.getLongitude(), 0d) != 0)) {
                setDestinationFromResult(searchResult);
            } else {
                Prefs.with(this).save("entered_destination", "");
            }
        }
    }

    /**
     * Acts only in P_INITIAL, and the button is always hidden while the search layout is visible.
     */
    private void updateConfirmButtonVisibility() {

        if (PassengerScreenMode.P_INITIAL != passengerScreenMode) {
            return;
        }

            if (searchLayout.getVisibility() == View.GONE) {
                try {
                    LatLng currentLatLng = getCurrentLatLng2();
                    if (!"".equalsIgnoreCase(Data.autoData.getSpecialPickupId()) && changeLocalityLayout.getVisibility() != View.GONE) {
                        initialMyLocationButton.setVisibility(View.VISIBLE);
                    } else if (MapUtils.distance(currentLatLng, googleMap.getCameraPosition().target) > 50) {
                        initialMyLocationButton.setVisibility(View.VISIBLE);
                    } else {
                        initialMyLocationButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    if ("".equalsIgnoreCase(Data.autoData.getSpecialPickupId()) || changeLocalityLayout.getVisibility() == View.GONE) {
                        initialMyLocationButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                initialMyLocationButton.setVisibility(View.GONE);
            }
    }

    // Counts nearby drivers matching the selected region and payment option
    private int getEligibleDriverCount(){
        int count = 0;
        // A bike rental always counts as one driver, so the count never blocks it.
        if(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()){
            count = 1;
        } else{
            ArrayList<DriverInfo> drivers = Data.autoData.getDriverInfos();
            for(DriverInfo driver : drivers){
                // A driver needs the selected operator and a region list containing the selected
                // region. A null region list excludes the driver.
                if(driver.getOperatorId() == bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOperatorId()
                        && (driver.getRegionIds() != null && driver.getRegionIds().contains(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRegionId()))){
                    // Payment method BOTH or 0 accepts any option; any other method still counts
                    // when the pickup is paid in cash.
                    if(driver.getPaymentMethod() == DriverInfo.PaymentMethod.BOTH.getOrdinal() || driver.getPaymentMethod() == 0 || Data.autoData.getPaymentOption() == PaymentOption.CASH.getOrdinal()){
                        count++;
                    }
                }
            }
        }

        return count;
    }

    public static boolean redirectIfDataMissing(Activity activity) {

        Log.i("checkIfUserDataNull", "Data.userData = " + Data.userData);
        String clientId = Prefs.with(activity).getString("last_opened_client_id", Config.getAutosClientId());

        // Redirects only when there is no user and no data for the last opened client. The default
        // client is autos. An id matching none of the configured clients never redirects.
        if (Data.userData == null &&
                ((clientId.equalsIgnoreCase(Config.getAutosClientId()) && Data.autoData == null)
                        || (clientId.equalsIgnoreCase(Config.getFreshClientId()) && Data.getSecondClientData() == null)
                        || (clientId.equalsIgnoreCase(Config.getMealsClientId()) && Data.getThirdClientData() == null)
                        || (clientId.equalsIgnoreCase(Config.getMenusClientId()) && Data.getFourthClientData() == null)
                        || (clientId.equalsIgnoreCase(Config.getDeliveryClientId()) && Data.getFifthClientData() == null)
                        || (clientId.equalsIgnoreCase(Config.getSixthClientId()) && Data.getSixthClientData() == null)
                        || (clientId.equalsIgnoreCase(Config.getSeventhClientId()) && Data.getSeventhClientData() == null)
                        || (clientId.equalsIgnoreCase(Config.getEighthClientId()) && Data.getEighthClientData() == null)
                        || (clientId.equalsIgnoreCase(Config.getNinthClientId()) && Data.getNinthClientData() == null))) {
            Intent splash = new Intent(activity, SplashNewActivity.class);
            activity.startActivity(splash);
            activity.finish();
            activity.overridePendingTransition(production.ping.customer.R.anim.fade_in, production.ping.customer.R.anim.fade_out);
            // Returns true after finishing the activity, so the caller can stop its own setup.
            return true;
        }
        return false;

    }

    /**
     * Assumes the spinner, hoverInfos and the hover info list in Data.autoData share one order and
     * length, because the same index reads all three. It returns the matched index, or 0 when
     * nothing matches, so a miss looks the same as a match at index 0. A non-numeric latitude or
     * longitude string throws out of this method.
     */
    private int selectPickupRegion(Spinner spinner, String item) {

        for (int i = 0; i < spinner.getCount(); i++) {
            if (hoverInfos.get(i).getText().equals(item)) {
                LatLng currentLatLng = new LatLng(Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getLatitude()),
                        Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getLongitude()));
                Data.autoData.getPickupSearchResult().setLatitude(currentLatLng.latitude);
                Data.autoData.getPickupSearchResult().setLongitude(currentLatLng.longitude);
                Log.e("pickuplogging", "getIndex" + Data.autoData.getPickupLatLng());
                updateCustomerMarker();
                specialPickupSelected = true;

                hoverInfoTitle = Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getText() + ", ";

                addressTextSecond.setText(hoverInfoTitle + Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
                pickupTextView.setText(hoverInfoTitle + Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
                return i;
            }
        }
        return 0;
    }

    /**
     * The offset is 110, or 150 with the primary button, plus 50 for free ride and 40 for promo.
     * At most this is 150 + 50 + 40 = 240.
     */
    private void updateFabOffset(PassengerScreenMode passengerScreenMode) {
        float topMargin;
        if (cancelRideButton.getVisibility() == View.VISIBLE) {
            topMargin = 150;
        } else {
            topMargin = 110;
        }
        if (poolSharingBarLayout.getVisibility() == View.VISIBLE) {
            topMargin += 50;
        }
        if (relativeLayoutInRideInfo.getVisibility() == View.VISIBLE) {
            topMargin += 40;
        }
        fabView.setBottomMargin(topMargin);
    }

    /**
     * The map is cleared first, because clear() would also wipe markers added before it.
     * Pokestops, saved addresses and places are then redrawn.
     */
    private void resetMapAndMarkers() {
        try {
            googleMap.clear();
            pokestopHelper.clearPokestops();
            pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.autoData.getCityName());
            homeUtil.addSavedAddressMarkers(this, screenScaler, googleMap, true);
            homeUtil.showSavedAddressMarkers(this, screenScaler, googleMap);
            if (rideMarker != null) {
                rideMarker.remove();
            }
            // clear() has already taken the ride marker off the map; nulling the field stops later
            // code from treating it as live.
            rideMarker = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // show == 0 adds the ride end fragment for the given mode, anything else removes it
    private void showRideEndFragment(int show, RideEndFragmentMode fragmentMode) {
        Fragment requiredFragment = null;
        String tag = "",
                toolBarTitle = "";

        if (show == 0) {
            FragmentTransaction fragmentTransaction;
            historyContainer.setVisibility(View.VISIBLE);
            if (RideEndFragmentMode.INVOICE == fragmentMode) {
                requiredFragment = getRideSummaryFragment();
                // currentFragment is replaced on every call in these modes, even when the add
                // below is skipped.
                currentFragment = RideSummaryFragment.newInstance(-1, null, false, EngagementStatus.ENDED.getOrdinal());

                tag = RideSummaryFragment.class.getName();
                toolBarTitle = getResources().getString(production.ping.customer.R.string.receipt);
            } else if (RideEndFragmentMode.ONLINE_PAYMENT == fragmentMode) {
                requiredFragment = getStarSubscriptionCheckoutFragment();
                // Integer.parseInt throws for a non-numeric star plan id, and nothing here catches
                // it.
                currentFragment = StarSubscriptionCheckoutFragment.newInstance(Integer.parseInt(Data.autoData.getEndRideDataValue().starPlanId),
                        Data.autoData.getEndRideDataValue().starPlanName, Data.autoData.getEndRideDataValue().starPlanAmount,
                        Data.autoData.getEndRideDataValue().getAmountToPay());

                tag = StarSubscriptionCheckoutFragment.class.getName();
                toolBarTitle = getResources().getString(production.ping.customer.R.string.pay_online);
            }
            // Adds the fresh fragment only when none is already found, or the found one is being
            // removed. This keeps repeated calls from stacking copies.
            if ((requiredFragment == null || requiredFragment.isRemoving()) && currentFragment != null) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(historyContainer.getId(), currentFragment, tag);
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commitAllowingStateLoss();

                topBar.setTopBarState(false, toolBarTitle);
            }
        } else {
            // The container is hidden and the top bar restored even when no fragment was ever
            // added.
            historyContainer.setVisibility(View.GONE);
            if (currentFragment != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(currentFragment);
                fragmentTransaction.commit();
                getSupportFragmentManager().popBackStack(null, 1);
            }
            topBar.setTopBarState(true, "");
        }
    }

    /**
     * Moves the view down 20 scaled pixels over 200 ms. fillAfter is false, so the view snaps back
     * and the 98-pixel scaled top margin set at the end holds the new place.
     */
    private void animateSlideDown(final ViewGroup parent, final View view, boolean bring, boolean estimate) {
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0, 0.0f, (int) (ASSL.getMinRatio() * 20f));
        animation.setDuration((long) 200);
        animation.setFillAfter(false);
        view.clearAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (bring) {
                    // Child 0 of the parent is brought to front, not the animated view itself.
                    parent.bringChildToFront(parent.getChildAt(0));
                }
                view.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = (int) (ASSL.getMinRatio() * 98f);
                view.setLayoutParams(params);
                // With estimate set, the slide-up starts only after this slide-down has finished.
                if (estimate) {
                    slideViewUp(view, bring);
                }
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Takes each marker off the map and then empties the list; driverMarkers must not be null.
     */
    private void clearMarkers() {
        for (Marker driverMarker : markers) {
            driverMarker.remove();
        }
        markers.clear();
    }

    /**
     * A stored value of 1 maps to View.VISIBLE; any other value, including a missing key, maps to
     * View.GONE.
     */
    private Integer getPickupDropLikeFlag() {
        if (pickupDropLikeFlag == null) {
            pickupDropLikeFlag = (Prefs.with(this).getInt("customer_pickup_drop_like_enabled", 0) == 1) ? View.VISIBLE : View.GONE;
        }
        return pickupDropLikeFlag;
    }

    /**
     * The confirm button state is set before the centre pin is shown again.
     */
    private void showInitialLayout() {
        findDriverLayout.setVisibility(View.GONE);
        updateConfirmButtonVisibility();
        centerPinImage.setVisibility(View.VISIBLE);
        updatePickupRoam(true);
    }

    // Hides the FAB when no service behind it is enabled for the user
    private void updateFabVisibility() {
        try {
            // 8 is View.GONE. Outside the listed modes the FAB visibility is left as it was, and
            // any exception is silently ignored.
            if (Data.userData.getFabEnabled() == 1) {
                if ((Data.userData.getFirstServiceEnabled() == 0
                        && Data.userData.getSecondServiceEnabled() == 0
                        && Data.userData.getThirdServiceEnabled() == 0
                        && Data.userData.getFourthServiceEnabled() == 0
                        && Data.userData.getFifthServiceEnabled() == 0
                        && Data.userData.getSixthServiceEnabled() == 0
                        && Data.userData.getSeventhServiceEnabled() == 0
                        && Data.userData.getEighthServiceEnabled() == 0
                        && Data.userData.getNinthServiceEnabled() == 0)) {
                    fabView.setFabVisibility(8);
                } else {

                    // Shown in P_INITIAL only outside confirmation, and in the arrived,
                    // request-final and in-ride modes only while the search layout is hidden.
                    if ((passengerScreenMode == PassengerScreenMode.P_INITIAL && !confirmationMode)
                            || ((passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED ||
                            passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
                            || passengerScreenMode == PassengerScreenMode.P_IN_RIDE) &&
                            searchLayout.getVisibility() == View.GONE)) {
                        fabView.setFabVisibility(View.VISIBLE);
                        fabView.setMenuOpened(false);
                    }
                }
            } else {
                fabView.setFabVisibility(8);
            }
        } catch (Exception e) {
        }
    }

    public boolean isPlaceSearchActive;
    public boolean scheduleRideEnabled;
    public boolean showScheduleRideTutorial;
    Runnable pendingRunnable2;
    PolylineOptions polylineOptions;

    ArrayList<PolylineOptions> routePolylines = new ArrayList<>();
    private LatLng lastRidePathLatLng;

    ImageView paymentOptionIcon;
    boolean forceGeocode;
    boolean isDestinationEnabled;

    StringBuilder sharingTextBuilder;
    TextView dropLocationText;
    TimerTask refreshTask;
    private PartnerWithJugnooDialog partnerDialog;

    private int destinationRequiredCount;
    private int retryCount;
    /**
     * A negative countdown means the bid timer is not running yet.
     */
    private int bidTimerInterval, bidTimerCountdown;
    private TextView bidTimerText, findingDriverText, sharingRideText;
    private TextView tipOptionText1, tipOptionText2, tipOptionText3;
    private PrefixedEditText customTipEdit;
    private double selectedTipAmount;

    TextView paymentOptionText;

    private SearchLocationDB searchLocationDb;
    private Button btnCancelRide;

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
                    FacebookLoginHelper.logoutFacebook();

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
            Branch.getAutoInstance(activity).logout();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void resetTipSelection(boolean clear) {

        tipFirstText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
        tipSecondText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
        tipThirdText.setTextColor(ContextCompat.getColor(this, R.color.text_color));

        tipFirstText.setBackgroundResource(R.drawable.circle_white_grey_selector);
        tipSecondText.setBackgroundResource(R.drawable.circle_white_grey_selector);
        tipThirdText.setBackgroundResource(R.drawable.circle_white_grey_selector);

        // At most one preset is highlighted, and the first match wins. A custom amount that equals
        // no preset tag leaves all three neutral.
        if (tipAmount == (Double) tipFirstText.getTag()) {
            tipFirstText.setBackgroundResource(R.drawable.circle_theme);
            tipFirstText.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else if  (tipAmount == (Double) tipSecondText.getTag()) {
            tipSecondText.setBackgroundResource(R.drawable.circle_theme);
            tipSecondText.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else if (tipAmount == (Double) tipThirdText.getTag()) {
            tipThirdText.setBackgroundResource(R.drawable.circle_theme);
            tipThirdText.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        if (clear) {
            tipOtherValueEdit.clearFocus();
            // The watcher is detached while the field is emptied, so clearing it is not handled as
            // the user typing a new tip. It is reattached right after.
            tipOtherValueEdit.removeTextChangedListener(searchTextWatcher);
            tipOtherValueEdit.setText("");
            tipOtherValueEdit.addTextChangedListener(searchTextWatcher);

            Utils.hideSoftKeyboard(this, tipOtherValueEdit);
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
        // A text toast has no view of its own for an app targeting SDK 30 or later
        TextView message = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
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
            animateCameraToRouteBounds();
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
                        mapStateListener.reset();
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
                    getMainHandler().postDelayed(pendingRunnable2, 1000L);
                }
            }
        }
    }

    private void slideViewIntoPlace(final ViewGroup parent, final View view, final boolean bringToTop, final boolean chainAnim) {
        // The lift is 20 scaled units, for example 30 pixels when yScale is 1.5. Because fillAfter
        // is false, the view snaps back when the animation ends unless its margin is changed.
        TranslateAnimation animSlideUp = new TranslateAnimation(0, 0, 0, (int) (-20f * ASSL.getScaleY() * 1.0f));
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
                params.topMargin = (int) (0 * ASSL.getScaleY());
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
        TranslateAnimation animSlideDown = new TranslateAnimation(0, 0, 0, (int) (20f * ASSL.getScaleY() * 1.0f));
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
                params.topMargin = (int) (20f * ASSL.getScaleY());
                v.setLayoutParams(params);
            }
        });
        v.startAnimation(animSlideDown);
    }

    private void slideViewUp(final View v, final boolean isSelected) {
        TranslateAnimation animSlideDown = new TranslateAnimation(0, 0, 0, (int) (-20f * ASSL.getScaleY() * 1.0f));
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
                params.topMargin = (int) (80f * ASSL.getScaleY());
                v.setLayoutParams(params);
            }
        });
        v.startAnimation(animSlideDown);
    }

    /**
     * The drop bar's resting state without the slide: the end state of slideViewUp.
     */
    private void setDropBarState(RelativeLayout bar, boolean isSelected) {
        if (isSelected) bar.setBackgroundResource(R.drawable.background_white_rounded_bordered);
        else bar.setBackgroundResource(R.drawable.bg_menu_item_selector_color_rb);
        bar.clearAnimation();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bar.getLayoutParams();
        params.topMargin = (int) (80f * ASSL.getScaleY());
        bar.setLayoutParams(params);
    }

    /**
     * The pickup bar's resting state without the slide: the end state of slideViewDown.
     */
    private void setPickupBarState(RelativeLayout bar, boolean isSelected) {
        if (isSelected) bar.setBackgroundResource(R.drawable.background_white_rounded_bordered);
        else bar.setBackgroundResource(R.drawable.bg_menu_item_selector_color_rb);
        bar.clearAnimation();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bar.getLayoutParams();
        params.topMargin = (int) (20f * ASSL.getScaleY());
        bar.setLayoutParams(params);
    }

    private void hideLocationError() {
        locationErrorLayout.setVisibility(View.GONE);
    }

    private void updatePaymentOptionView() {
        try {
            paymentOptionIcon.setImageResource(MyApplication.getInstance().getPaymentHelper()
                    .getPaymentOptionIcon(Data.autoData.getAssignedDriverInfo().getPreferredPaymentMode()));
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
        bidsAdapter.setList(Data.autoData.getBidInfos());
        findingDriverText.setText(bidsAdapter.getItemCount() == 0 ?
                R.string.finding_a_driver : R.string.tap_a_bid);
        // while drivers bid, the offer can be raised or lowered by the step and made again
        bidsLayout.setVisibility(bidEnabled ? View.VISIBLE : View.GONE);
        raiseOfferFareButton.setVisibility(bidsLayout.getVisibility());
        bidValueText.setText(Utils.formatCurrencyAmount(Data.autoData.getRideType(), Data.autoData.getFinalFare()));

        long interval = Prefs.with(this).getLong("reverse_bid_time_interval", 0L);

        // An interval of zero or less, including when the preference is missing, stops the timer
        // and hides all of its views.
        if (interval <= 0) {
            getMainHandler().removeCallbacks(bidTimerRunnable);
            findViewById(R.id.vBidTimer).setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
            bidTimerText.setVisibility(View.GONE);

        } else {
            findViewById(R.id.vBidTimer).setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.VISIBLE);
            bidTimerText.setVisibility(View.VISIBLE);

            // A negative countdown means the timer is not running yet
            if (bidTimeRemaining < 0) {
                bidTimerTotal = bidTimeRemaining = (int) interval;
                // Any pending tick is removed before posting, so only one timer chain runs at a
                // time.
                getMainHandler().removeCallbacks(bidTimerRunnable);
                getMainHandler().post(bidTimerRunnable);
            } else {
                // A countdown is already running, so only the interval is refreshed. Restarting
                // here would reset the timer on every bid update.
                bidTimerTotal = (int) interval;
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
            DBCoroutine.INSTANCE.insertSearchLocation(searchLocationDb, searchLocation);
            DBCoroutine.INSTANCE.getSearchLocations(searchLocationDb, new DBCoroutine.SearchLocationCallback() {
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
                fellowRiderText.setText(sharingTextBuilder);
            }
        });
    }

    private void validateSelectedCoupon() {
        PromoCoupon promoCoupon = getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedCoupon();
        // A drop based coupon only holds while the drop is within its radius of one of its drop points
        if (promoCoupon != null && promoCoupon.getPromoType() == CouponType.DROP_BASED.getType()
                && promoCoupon.getDropRadius() > 0.0) {
            boolean dropInRange = false;
            for (LatLngCoordinates coordinates : promoCoupon.getDropLocationCoordinates()) {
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
                if (coupon.getPromoId() == promoCoupon.getPromoId()) {
                    couponAvailable = true;
                }
            }
        }
        if (!couponAvailable) {
            getSlidingBottomPanel().getRequestRideOptionsFragment().setSelectedCoupon(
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
                    options.width(ASSL.getScaleX() * 7.0f);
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
        startActivityForResult(intent, searchResult.getPlaceRequestCode());
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    private void showDestinationRequired() {
        Log.i("action", "assiging driver");
        // An expanded panel is collapsed first, so the red destination prompt can be seen.
        if (bottomPanel2.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        destinationText.setText(getResources().getString(R.string.destination_required));
        destinationText.setTextColor(getResources().getColor(R.color.red));
        destSearchNewText.setText(getResources().getString(R.string.destination_required));
        destSearchNewText.setTextColor(getResources().getColor(R.color.red));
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
            destSearchNewText.startAnimation(shake);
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
                getMainHandler().postDelayed(pendingRunnable, 5000);
            } else {
                topBar.scheduleRideTutorialView.setVisibility(View.GONE);
            }
        } else {
            topBar.scheduleRideTutorialView.setVisibility(View.GONE);
            topBar.scheduleRideView.setVisibility(View.GONE);
        }
    }
    private TextView cancelText3;
    Timer timer, refreshTimer, driverLocationTimer;
    Button removeButton, addTipEndRideButton, confirmButton;
    private ImageView favoriteIcon, confirmIcon;
    RelativeLayout rideRequestLayout;
    RelativeLayout contentLayout;
    private TextView headerView, hintText, passengerText, rentalPriceView, fellowRiderText, etaTextView, payOnlineText;
    RelativeLayout pickupLayout, attributionLayout;
    Dialog dialog;
    private TextWatcher searchTextWatcher;
    private RelativeLayout bottomBannerLayout;
    private LinearLayout addTipLayout;
    String pickupAddress;
    private ImageView rateImage;
    private Target campaignTarget;
    private String campaignMessage;
    private int campaignActionType;
    private HippoNotificationConfig hippoConfig;
    private ConstraintLayout rideTypeConfirmLayout;
    private TextView mTitleTV;

    private void updateScreenForMode(PassengerScreenMode passengerScreenMode) {
        // During a shared ride with tip status 0, the remove button and tip view are shown. The
        // driver null check comes before any driver field is read.
        if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE && Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null
                && Data.autoData.isSharedRide() && Data.autoData.getAssignedDriverInfo().getTipStatus() == 0) {
            tipDriverButton.setVisibility(View.VISIBLE);
            updateTipView();
        } else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END && Data.autoData != null
                && Data.autoData.isSharedRide() && Data.autoData.getEndRideDataValue() != null
                && Data.autoData.getEndRideDataValue().getTipStatus() == 0
                && Data.autoData.getEndRideDataValue().getTipAmount() <= 0
                && Data.autoData.getEndRideDataValue().getTipEnabled() == 1) {
            addTipEndRideButton.setVisibility(View.GONE);
            rideEndTakeCashLayout.setVisibility(View.GONE);

            // Cash rides show the banner instead of the tip layout. Any other payment option shows
            // the tip layout.
            if (Data.autoData.getEndRideDataValue().getPaymentMode() == PaymentOption.CASH.getOrdinal() ) {
                rideEndTakeCashLayout.setVisibility(View.VISIBLE);
                addTipLayout.setVisibility(View.GONE);
            } else {
                addTipLayout.setVisibility(View.VISIBLE);
            }

            // Resets the three tip buttons to the unselected style every time this branch runs.
            tipAmount = 0;
            tipFirstText.setBackgroundResource(R.drawable.circle_white_grey_selector);
            tipSecondText.setBackgroundResource(R.drawable.circle_white_grey_selector);
            tipThirdText.setBackgroundResource(R.drawable.circle_white_grey_selector);

            tipFirstText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
            tipSecondText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
            tipThirdText.setTextColor(ContextCompat.getColor(this, R.color.text_color));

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

            tipFirstText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideDataValue().getCurrency(), value1));
            // The raw amount goes in the tag next to the formatted currency text, so the number
            // can be read back without parsing the display string.
            tipFirstText.setTag(value1);

            tipSecondText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideDataValue().getCurrency(), value2));
            tipSecondText.setTag(value2);

            tipThirdText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideDataValue().getCurrency(), value3));
            tipThirdText.setTag(value3);
            tipOtherValueEdit.setPrefixTextColor(ContextCompat.getColor(this, R.color.theme_color));
            tipOtherValueEdit.setPrefix(Data.autoData.getEndRideDataValue().getCurrency());
        } else {
            driverTipInteractor = null;
            addTipEndRideButton.setVisibility(View.GONE);
            addedTipLayout.setVisibility(View.GONE);
            tipDriverButton.setVisibility(View.GONE);
            rideEndTakeCashLayout.setVisibility(View.VISIBLE);
            addTipLayout.setVisibility(View.GONE);
        }
    }

    private void triggerEmergencyIfEnabled(String emergencyState) {
        // Emergency triggers only when the pref is exactly 1; the default 0 leaves it off.
        if (Prefs.with(this).getInt("sp_emergency_mode_enabled", 0) == 1) {
            checkEmergencyDisable(emergencyState);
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
                                        fetchWalletBalance(HomeActivity.this, true);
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
            rideNowImage.setImageDrawable(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected()
                    .getDefaultIconDrawable(HomeActivity.this));

            getSelectorBitmapLoader(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getVehicleType())
                    .loadSelector(rideNowImage,
                    bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getImages().getNormalImage(),
                    bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getImages().getSelectedImage(),
                    new SelectorBitmapLoader.Callback() {
                        @Override
                        public void onLoaded(Drawable drawable) {
                            // the selected region may have changed while the images were loading
                            if (activeVehicleCount == bottomPanel2.getRequestRideOptionsFragment()
                                    .getRegionSelected().getVehicleType()) {
                                rideNowImage.setImageDrawable(drawable);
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
                    Prefs.with(HomeActivity.this).save("sp_restaurant_id_to_deep_link", "" + restaurantId);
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
            rideTypeConfirmLayout.setVisibility(View.VISIBLE);
            bottomPanelLayout.setVisibility(View.GONE);
            pickupLayout.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(Data.autoData.getServiceType().getImage()))
                Picasso.with(this).load(Data.autoData.getServiceType().getImage()).into(rideTypeImage);

            rideTypeText.setText(Utils.toSpanned(Utils.formatText(Data.autoData.getServiceType().getDescription())));

            bottomPanel2.getSlidingUpPanelLayout().setEnabled(false);

            // Clears the previous price, so no stale text remains when no region qualifies below.
            rideTypeRateInfoText.setText(null);

            ArrayList<Region> regions = Data.autoData.getFilteredRegions();

            // Rental takes priority when both types are supported. It needs a first region with
            // packages, while outstation only needs a fare structure. A first package with a null
            // fare shows 0.
            if (Data.autoData.getServiceType().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())) {
                if(Data.autoData != null && regions.size() > 0 && regions.get(0).getPackages() != null
                        && regions.get(0).getPackages().size() > 0) {
                    Region region = regions.get(0);
                    rideTypeRateInfoText.setText(R.string.package_starting_at);
                    rideTypeRateInfoText.append(" ");
                    rideTypeRateInfoText.append(createColoredText(Utils.formatCurrencyAmount(region.getFareStructure().getCurrency(),
                            (region.getPackages() != null && !region.getPackages().isEmpty()
                                    && region.getPackages().get(0).getFare() != null) ? region
                                    .getPackages().get(0).getFare() : 0)));
                }
            } else if(Data.autoData.getServiceType().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType())) {
                if(Data.autoData != null && regions.size() > 0 && regions.get(0).getFareStructure() != null){
                    Region region = regions.get(0);

                    rideTypeRateInfoText.setText(R.string.package_starting_at);
                    rideTypeRateInfoText.append(" ");
                    rideTypeRateInfoText.append(createColoredText(Utils.formatCurrencyAmount(region.getFareStructure().getCurrency(),
                            (region.getPackages() != null && !region.getPackages().isEmpty()
                                    && region.getPackages().get(0).getFare() != null) ? region.getPackages().get(0).getFare() : 0)));
                }

            }
            bottomBannerLayout.setVisibility(View.GONE);

        } else {
            // With bidding on, the bottom sheet replaces the pickup layout.
            if (bidEnabled) {
                searchContainerNewLayout.setVisibility(View.VISIBLE);
                pickupLayout.setVisibility(View.GONE);
                confirmOptionLayout.setBackground(getResources().getDrawable(R.color.white));
            } else {
                searchContainerNewLayout.setVisibility(View.GONE);
                pickupLayout.setVisibility(View.VISIBLE);
                confirmOptionLayout.setBackground(getResources().getDrawable(R.color.menu_item_selector_color_F7));
            }

            bottomBannerLayout.setVisibility(View.VISIBLE);
            rideTypeConfirmLayout.setVisibility(View.GONE);
            bottomPanelLayout.setVisibility(View.VISIBLE);
            bottomPanel2.getSlidingUpPanelLayout().setEnabled(true);

            // Ride types refresh 200 ms later, after the visibility changes above.
            this.rideTypeConfirmLayout.postDelayed(() -> updateRideTypes(false), 200);
        }

        // Posted so the measured heights are valid after layout. When the banner is gone, the
        // rental layout height becomes the map padding.
        bottomBannerLayout.post(new Runnable() {
            @Override
            public void run() {
                int padding = bottomBannerLayout.getMeasuredHeight();
                if(bottomBannerLayout.getVisibility() == View.GONE) {
                    padding = rideTypeConfirmLayout.getMeasuredHeight();
                }

                setMapPadding(padding, true);
            }
        });

    }

    private void refreshRideState2() {
        try {
            // Tracking errors, such as a missing driver, are swallowed.
            MyApplication.getInstance().getAnalytics().trackDriver(Data.autoData.getAssignedDriverInfo().getDriverId());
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
        params.put("access_token", Data.userData.accessToken);
        params.put("lock_status", String.valueOf(lockStatus.getOrdinal()));
        params.put("engagement_id", Data.autoData.getEngagementId());

        // The info layout shows while the request runs and is hidden on both success and failure.
        rentalEndRideLayout.setVisibility(View.VISIBLE);

        Log.v("Home Screen", String.valueOf(params));

        ApiCommon<FeedCommonResponse> apiCommon = new ApiCommon<>(HomeActivity.this);
        apiCommon.showLoader(false);
        apiCommon.putDefaultParams(true);
        apiCommon.execute(params, ApiName.RENTALS_UPDATE_LOCK_STATUS,
                new APICommonCallback<FeedCommonResponse>() {
                    @Override
                    public boolean onError(FeedCommonResponse feedCommonResponse, String message, int flag) {
                        Log.i("HomeActivityRental", " Flag Update Lock Status Error " + String.valueOf(flag));
                        rentalEndRideLayout.setVisibility(View.GONE);

                        return false;
                    }

                    @Override
                    public void onSuccess(FeedCommonResponse feedCommonResponse, String message, int flag) {
                        rentalEndRideLayout.setVisibility(View.GONE);
                        Log.i("HomeActivityRental", " Flag Update Lock Status Success " + String.valueOf(flag));
                        updateGpsLockStatus(lockStatus);
                        // The lock status is fetched again 2 s after a successful update, but only
                        // if a driver is still assigned by then.
                        rentalInRideLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Data.autoData.getAssignedDriverInfo() != null) {
                                    fetchGpsLockStatus(lockStatus.getOrdinal());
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
        final LatLng latLng = savePickup ? Data.autoData.getSearchLatLng() : Data.autoData.getDropLatLng();
        final String name = savePickup ? Data.autoData.getPickupAddress(latLng) : Data.autoData.getDropAddress();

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
        SearchResult savedLoc = HomeUtil.findSavedPlace(this, latLng, false);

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
            pickupRentalOutstationText.setText(searchResult.getName());
            // Zooms to level 16 over 400 ms.
            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(searchResult.getLatLng(), 16f), 400, null);
            isMapReady = true;

            updateLikeIcon(searchResult.getLatLng(), true);
            Data.autoData.setPickupSearchResult(searchResult);
            Log.e("pickuplogging", "setSearchResultToPickupCase" + Data.autoData.getSearchLatLng());
            try {
                Log.d("searchResult.getThirdPartyAttributions()", "=" + searchResult.getThirdPartyAttributions());
                if (TextUtils.isEmpty(searchResult.getThirdPartyAttributions())) {
                    attributionLayout.setVisibility(View.GONE);
                } else {
                    attributionLayout.setVisibility(View.VISIBLE);
                    googleAttrText.setText(Html.fromHtml(searchResult.getThirdPartyAttributions().toString()));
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
    /**
     * Holds -1 until updateTitle first runs in a ride mode, and 1 while emergency mode is shown.
     */
    public static int emergencyModeState = -1;
    Button bottomButton;
    private LinearLayout bottomLayout;
    ImageView thumbsUpGifImage;
    private ImageView carImage;
    private TextView otpText;
    RelativeLayout cardPanel;
    private TextView timerText;
    Marker pickupMarker2;
    private TextView chatDriverText;
    private TextView nearbyPlacesText;
    private RelativeLayout callLayout;
    private RelativeLayout chatDriverLayout;
    TextView messageText;
    TextView whatImproveText;
    private TextView chatCountText;
    TextView feedbackReasonsTitle;
    boolean initialLocationPending;
    /**
     * Cleared once directions for the current drop location have been drawn.
     */
    boolean pendingRouteUpdate = false;
    /**
     * Pool estimate index from the last fare response. It is 0 when there is none or after a
     * failure.
     */
    int estimateIndex = 0;
    private float accuracyThreshold;
    String dropAddress2;
    private boolean driverSearchActive;
    long requestTime;

    private boolean loadHoverInfo() {
        // The list is cleared first, so stale hover entries never survive a call that finds no
        // data.
        hoverInfos.clear();
        if (Data.autoData.getNearbyPickupRegions() != null && Data.autoData.getNearbyPickupRegions().getHoverInfo() != null
                && Data.autoData.getNearbyPickupRegions().getHoverInfo().size() > 0) {
            hoverInfos.addAll(Data.autoData.getNearbyPickupRegions().getHoverInfo());
            return true;
        } else {
            // With no hover info, bid mode is switched off and the hover UI is reset. updateTitle
            // runs last so the title no longer reads "choose pickup".
            isBidMode = false;
            hoverInfoTitle = "";
            specialPickupLayout.setVisibility(View.GONE);
            updateTitle();
            return false;
        }
    }

    private void showThumbsUp() {
        greatLayout.setVisibility(View.VISIBLE);
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.great_place_holder);
        Glide.with(HomeActivity.this).load(R.drawable.android_thumbs_up).apply(requestOptions).into(thumbsUpGifImage);
        // The thumbs-up image is cleared after 3 seconds. The empty panel stays visible.
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                thumbsUpGifImage.setImageDrawable(null);
            }
        }, 3000);
    }

    private TrackingLogHelper getTrackingLogHelper() {
        // Created lazily on first use and then reused.
        if (trackingLogHelper == null)
            trackingLogHelper = new TrackingLogHelper(HomeActivity.this);
        return trackingLogHelper;
    }

    private void centerOnInitialLocation() {
        try {
            if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                if (Data.deepLinkPickup == 1) {
                    // The 500 ms delay lets the map and layout settle before the camera moves.
                    getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (googleMap != null)
                                fitMapToBounds(new LatLng(Data.deepLinkPickupLatitude, Data.deepLinkPickupLongitude));
                            // The pending flag is cleared even when the map is not ready yet, so
                            // the initial centring is not retried here.
                            initialLocationPending = false;
                        }
                    }, 500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The deep-link pickup flag is reset unconditionally, even after an exception, so the
        // pickup is centred at most once per deep link.
        Data.deepLinkPickup = -1;
    }

    private void hideRideTypeList() {
        whatImproveText.setVisibility(View.GONE);
        feedbackReasonsGrid.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) feedbackEditText.getLayoutParams();
        // The feedback box height is 200 scaled by the screen's vertical factor. For example, a
        // factor of 1.5 gives 300 px.
        params.height = (int) (ASSL.getScaleY() * 200f);
        feedbackEditText.setLayoutParams(params);
        messageText.setText("");
    }

    private void updateTitle() {
        try {
            updateTopBarLayout();
            // These modes show the emergency-aware title. P_RIDE_END counts only while both the
            // ETA overlay and the empty panel are hidden.
            if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode ||
                    PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode ||
                    PassengerScreenMode.P_IN_RIDE == passengerScreenMode ||
                    PassengerScreenMode.P_ASSIGNING == passengerScreenMode ||
                    (PassengerScreenMode.P_RIDE_END == passengerScreenMode && rideEndWithImageLayout.getVisibility() == View.GONE && greatLayout.getVisibility() == View.GONE)) {
                // This local deliberately shadows the static field. The static field still holds
                // the value seen on the previous call, so a change from 1 to 0 can be detected
                // below and the disable dialog shown exactly once.
                int emergencyModeState = Prefs.with(HomeActivity.this).getInt("sp_emergency_mode_enabled", 0);
                if (emergencyModeState == 1) {
                    topBar.title.setText(getResources().getString(R.string.emergency_mode_enabled));
                    topBar.title.setTextColor(getResources().getColor(R.color.red));
                    topBar.menuButton.setImageResource(R.drawable.menu_icon_selector_emergency);
                    HomeActivity.emergencyModeState = emergencyModeState;
                } else {
                    // emergency mode was on before and has now been turned off
                    if (HomeActivity.emergencyModeState == 1) {
                        new EmergencyDisableDialog(HomeActivity.this).show();
                    }
                    if (getStarSubscriptionCheckoutFragment() != null) {
                        topBar.title.setText(getResources().getString(R.string.pay_online));
                    } else {
                        topBar.title.setText(getResources().getString(R.string.rides));
                    }
                    HomeActivity.emergencyModeState = emergencyModeState;
                    topBar.menuButton.setImageResource(R.drawable.ic_menu_selector);
                    topBar.title.setTextColor(getResources().getColor(R.color.text_color));
                }
            } else {
                // Outside the ride modes the stored emergency flag is cleared, so it cannot carry
                // over into the next ride's title.
                Prefs.with(HomeActivity.this).save("sp_emergency_mode_enabled", 0);
                // Title priority when no ride is active: confirmation, then bid mode, then the
                // pay-online checkout, then place search, then the default rides title.
                if (confirmationMode) {
                    topBar.title.setText(getResources().getString(R.string.confirmation));
                } else if (isBidMode) {
                    topBar.title.setText(getResources().getString(R.string.choose_pickup));
                } else if (getStarSubscriptionCheckoutFragment() != null) {
                    topBar.title.setText(getResources().getString(R.string.pay_online));
                } else if (isPlaceSearchActive) {
                    // Rental is checked before outstation, so a service type that supports both
                    // shows the rentals title.
                    if (Data.autoData.getServiceType().getSupportedRideTypes() != null && Data.autoData.getServiceType().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())) {
                        topBar.title.setText(R.string.rentals);
                    } else if (Data.autoData.getServiceType() != null && Data.autoData.getServiceType().getSupportedRideTypes() != null && Data.autoData.getServiceType().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType())) {
                        topBar.title.setText(R.string.out_station);
                    } else {
                        topBar.title.setText(R.string.schedule_a_ride);
                    }
                } else {
                    topBar.title.setText(R.string.rides);
                }

                // Resetting the static state to 0 outside ride modes means that re-entering a ride
                // mode with emergency off does not show the disable dialog.
                HomeActivity.emergencyModeState = 0;
                topBar.menuButton.setImageResource(R.drawable.ic_menu_selector);
                topBar.title.setTextColor(getResources().getColor(R.color.text_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showImageOverlay(int id) {
        rideEndWithImageLayout.setVisibility(View.VISIBLE);
        carImage.setImageResource(id);
    }

    private void handleDeepLink() {
        if (Data.userData != null
                && Data.userData.isDeliveryEnabled()
                && !Prefs.with(HomeActivity.this).getString("sp_client_id_via_deep_link", "")
                .equalsIgnoreCase("")) {
            // For a delivery-enabled user with a stored client id, the deep-link target is
            // overridden before the link is opened.
            Data.deepLinkIndex = AppLinkIndex.DELIVERY_CUSTOMER_PAGE.getOrdinal();
        }
        DeepLinkAction.routeDeepLink(HomeActivity.this, getCurrentLatLng());
        // This must run after routeDeepLink because it consumes the deep-link pickup flag.
        centerOnInitialLocation();
    }

    private void closeMenu() {
        try {
            menuBar.closeDrawer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLoadingAnimation() {
        try {
            if (Data.autoData.getHomeAnimation() != null && Data.autoData.getHomeAnimation().getAnimation() != null) {
                inAppCampaignImage.clearAnimation();
                inAppCampaignImage.setVisibility(View.VISIBLE);
                // The frame animation starts after 1 second. Without animation data, the help
                // image is hidden instead.
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new FrameAnimDrawable(HomeActivity.this, (ArrayList) Data.autoData.getHomeAnimation().getAnimation().getFrames(), inAppCampaignImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            } else {
                inAppCampaignImage.clearAnimation();
                inAppCampaignImage.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fitCameraToRoute(final LatLng driverLocation, List<LatLng> points, int animationDuration) {

        try {
            if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                    || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                    || PassengerScreenMode.P_IN_RIDE == passengerScreenMode)
                    && Data.autoData.getPickupLatLng() != null
                    && driverLocation != null) {

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // The camera is fitted only when the driver is within 15000 (in the units returned
                // by MapUtils.distance) of the pickup. Otherwise it is left unchanged.
                if (MapUtils.distance(Data.autoData.getPickupLatLng(), driverLocation) <= 15000) {
                    builder.include(driverLocation);

                    // The drop point is included only during the ride, and the pickup only before
                    // the ride starts. This keeps the framed area to the relevant leg.
                    if (Data.autoData.getDropLatLng() != null && PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
                        builder.include(Data.autoData.getDropLatLng());
                    }
                    if (points != null) {
                        for (LatLng latLng : points) {
                            builder.include(latLng);
                        }
                    }
                    if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) {
                        builder.include(Data.autoData.getPickupLatLng());
                    }
                    // Bounds get a minimum diagonal of 100.0, so a single point or very close
                    // points do not zoom the camera in to the maximum.
                    final LatLngBounds bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder, 100.0d);
                    final float minDimension = Math.min(ASSL.getScaleX(), ASSL.getScaleY());

                    // A duration of 0 means "use the default camera animation duration".
                    animationDuration = animationDuration == 0 ? getCameraAnimationDuration() : animationDuration;
                    final int finalAnimationDuration = animationDuration;
                    getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The mode is checked again after the 200 ms delay because it may
                                // have changed in the meantime. Without this check, a stale route
                                // fit could be animated.
                                if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                                        || PassengerScreenMode.P_IN_RIDE == passengerScreenMode) && bounds != null) {
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                                            (int) (minDimension * 100f)), finalAnimationDuration, null);
                                    customerInRideMyLocationButton.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void fetchFareEstimate() {
        // The pool estimate index is reset before every request, so a value from an earlier route
        // is never reused.
        estimateIndex = 0;
        LatLng dropLatLng = Data.autoData.getDropLatLng();
        if (dropLatLng != null) {

            Region region = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected();
            int isPool =
                    region.getRideType() == RideTypeValue.POOL.getOrdinal() ? 1 : 0;
            // Pool rides, route-required regions and fixed-fare regions are all treated as
            // outstation for the directions call.
            isOutstation = region.getRideType() == RideTypeValue.POOL.getOrdinal() || region.getIsRouteRequired() == 1 || region.getIsFixedFare() == 1;
            PromoCoupon promoCoupon = null;
            // If the selected coupon cannot be read, the estimate proceeds with no coupon.
            try {
                promoCoupon = bottomPanel2.getRequestRideOptionsFragment().getSelectedCoupon();
            } catch (Exception e) {
            }
            // The estimate API and its callback are created once and reused for every later
            // estimate.
            if (fareEstimateApi == null) {
                fareEstimateApi = new ApiFareEstimate(this, new ApiFareEstimate.Callback() {

                    private void hideFareLoader() {
                        if (fabView != null) {
                            fabView.collapseFab();
                        }
                    }

                    private void showTollCharge(String currencyCode, double tollCharge) {
                        if (tollCharge > 0) {
                            convenienceChargeText.setVisibility(View.VISIBLE);
                            // Toll text is appended on a new line after any convenience-charge
                            // text. showTollCharge must therefore run after the convenience text
                            // is set.
                            if (convenienceChargeText.getText().length() > 0) {
                                convenienceChargeText.append("\n");
                            }
                            convenienceChargeText.append(getString(R.string.expected_toll_charge) + " " + Utils.formatCurrencyAmount(currencyCode, tollCharge));
                        }
                    }

                    @Override
                    public void onNoRetry() {
                        hideFareLoader();
                    }

                    @Override
                    public void onRetry() {
                        hideFareLoader();
                    }

                    @Override
                    public void onFareEstimateSuccess(String currencyCode, String range1, String range2, double convenienceCharge, double charge) {
                        hideFareLoader();
                        totalFareValueText.setText(Utils.formatCurrencyText(currencyCode, range1) + " - " + Utils.formatCurrencyText(currencyCode, range2));
                        if (Prefs.with(HomeActivity.this).getInt("customer_currency_code_with_fare_estimate", 0) == 1) {
                            totalFareValueText.append(" ");
                            totalFareValueText.append(getString(R.string.bracket_in_format, currencyCode));
                        }

                        if (convenienceCharge > 0) {
                            convenienceChargeText.setVisibility(View.VISIBLE);
                            convenienceChargeText.setText(getString(R.string.convenience_charge_format, Utils.formatCurrencyAmount(currencyCode, convenienceCharge)));
                        } else {
                            convenienceChargeText.setVisibility(View.GONE);
                            convenienceChargeText.setText("");
                        }

                        showTollCharge(currencyCode, charge);
                    }

                    @Override
                    public void onDirectionsSuccess(List<LatLng> listPoolRoutePoints, String currencyCode, String currencyRate, String range1, String range2, double distanceMeters, double durationSeconds, PromoCoupon promoCoupon) {
                        pendingRouteUpdate = false;
                        // A new bounds builder is used for each route, so points from a previous
                        // route do not widen the camera bounds.
                        boundsBuilder = new LatLngBounds.Builder();
                        PolylineOptions polylineOptions = new PolylineOptions();
                        polylineOptions.width(7 * ASSL.getScaleX()).color(
                                getResources().getColor(R.color.google_path_polyline_color)).geodesic(true);
                        for (int z = 0; z < listPoolRoutePoints.size(); z++) {
                            polylineOptions.add(listPoolRoutePoints.get(z));
                            boundsBuilder.include(listPoolRoutePoints.get(z));
                        }
                        // The previous route line is removed first, so only one route polyline is
                        // on the map at a time.
                        if (routePolyline != null) {
                            routePolyline.remove();
                        }
                        routePolyline = googleMap.addPolyline(polylineOptions);

                        drawStartMarker();
                        MarkerOptions dropMarkerOptions = new MarkerOptions();
                        dropMarkerOptions.title("End");
                        dropMarkerOptions.position(Data.autoData.getDropLatLng());
                        dropMarkerOptions.zIndex(2.0f);
                        dropMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createDropMarkerBitmap(HomeActivity.this)));
                        if (dropMarker != null) {
                            dropMarker.remove();
                        }
                        dropMarker = googleMap.addMarker(dropMarkerOptions);
                        animateCameraToRouteBounds();
                        hideFareLoader();
                        // A second estimate request is sent with the route's distance in km and
                        // time in minutes. For example, 5400 m and 900 s become "5.4" and "15.0".
                        if (Data.autoData.isRouteBasedFare() || !isOutstation) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("ride_distance", "" + distanceMeters / 1000.0);
                            params.put("ride_time", "" + durationSeconds / 60.0);
                            // An id of -1 means no coupon. A CouponInfo is sent as coupon_to_apply
                            // and any other PromoCoupon as promo_to_apply.
                            if (promoCoupon != null && promoCoupon.getPromoId() != -1) {
                                params.put((promoCoupon instanceof CouponInfo) ? "coupon_to_apply" : "promo_to_apply", String.valueOf(promoCoupon.getPromoId()));
                            }
                            requestRideEstimate(false, false, false, params);
                        }
                    }

                    @Override
                    public void onPoolSuccess(String currencyCode, double minFare, double maxFare, String info, double charge, String fareDetail, int estimateIndex, double capacity, String fareMessage, double tollCharge) {
                        Log.d("Pool Fare value is ", "--> " + minFare);
                        // Stores the index returned with the pool fare so later steps use the same
                        // estimate.
                        HomeActivity.this.estimateIndex = estimateIndex;
                        HomeActivity.this.totalFareValueText.setText(Utils.formatCurrencyAmount(currencyCode, minFare));
                        if (Prefs.with(HomeActivity.this).getInt("customer_currency_code_with_fare_estimate", 0) == 1) {
                            totalFareValueText.append(" ");
                            totalFareValueText.append(getString(R.string.bracket_in_format, currencyCode));
                        }

                        HomeActivity.this.convenienceChargeText.setVisibility(View.VISIBLE);
                        HomeActivity.this.convenienceChargeText.setText(fareMessage);

                        showTollCharge(currencyCode, tollCharge);

                        hideFareLoader();
                    }

                    @Override
                    public void onDirectionsFailure() {
                        // Both failure paths reset the estimate index and show "-" as the fare, so
                        // no stale price stays visible.
                        estimateIndex = 0;
                        HomeActivity.this.totalFareValueText.setText("-");
                        HomeActivity.this.convenienceChargeText.setVisibility(View.GONE);
                        HomeActivity.this.convenienceChargeText.setText("");
                        hideFareLoader();
                    }

                    @Override
                    public void onFareEstimateFailure() {
                        estimateIndex = 0;
                        HomeActivity.this.totalFareValueText.setText("-");
                        HomeActivity.this.convenienceChargeText.setVisibility(View.GONE);
                        HomeActivity.this.convenienceChargeText.setText("");
                        hideFareLoader();
                    }
                });
            }
            fareEstimateApi.getDirectionsAndComputeFare(Data.autoData.getPickupLatLng(), Data.autoData.getDropLatLng(), isPool,
                    Data.autoData.isRouteBasedFare() ? false : isOutstation, region, promoCoupon, null);

        } else {
            destinationText.setText(getResources().getString(R.string.destination_required));
            destinationText.setTextColor(getResources().getColor(R.color.red));
            destSearchNewText.setText(getResources().getString(R.string.destination_required));
            destSearchNewText.setTextColor(getResources().getColor(R.color.red));
            ViewGroup root = (ViewGroup) dropContainer.getParent();

            // When pickup sits at index 1 (below drop), the two rows are swapped by animation so
            // the missing destination is brought into view.
            if (root.indexOfChild(pickupContainer) == 1) {
                if (Data.autoData.getDropLatLng() == null) {
                    animateSlideDown(root, dropContainer, true, true);
                    slideViewIntoPlace(root, pickupContainer, false, true);
                }
            }

            // Shakes both destination labels to draw attention to the missing drop location.
            if (Data.autoData.getDropLatLng() == null) {
                Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
                destinationText.startAnimation(animShake);
                destSearchNewText.startAnimation(animShake);
            }
            try {
                fabView.collapseFab();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void drawPolylines() {
        if (googleMap != null) {
            // Old polylines are cleared before the new ones are added, so repeated calls do not
            // stack lines. Without a map this does nothing.
            clearPolylines();
            for (PolylineOptions polylineOptions : getRidePathPolylines()) {
                polylines.add(googleMap.addPolyline(polylineOptions));
            }
        }
    }

    private void updatePickupRoam(boolean roamingErrorModule) {
        // Free roam defaults to allowed (1), but bid mode always disables it. While roaming, the
        // fixed pickup marker is removed.
        if (Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 1 && !bidEnabled) {
            centreLocationLayout.setVisibility(View.VISIBLE);
            if (pickupMarker2 != null) {
                pickupMarker2.remove();
                pickupMarker2 = null;
            }
        } else {
            // When roaming is off, the customer marker is refreshed only if the caller asks for
            // it. The card panel is hidden in either case.
            if (roamingErrorModule)
                updateCustomerMarker();
            centreLocationLayout.setVisibility(View.GONE);
        }
    }

    final void logRequestRide(HashMap<String, String> params) {
        try {
            Bundle bundle = new Bundle();
            // Every request parameter is copied as a string into the "request_ride" analytics
            // event. Logging failures are swallowed so the ride request is unaffected.
            for (String key : params.keySet()) {
                bundle.putString(key, params.get(key));
            }
            MyApplication.getInstance().getAnalytics().logEvent("request_ride", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateCameraToRouteBounds() {
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Does nothing until a route has set boundsBuilder. The 500 ms delay lets the
                    // newly added route and markers render first.
                    if (boundsBuilder != null) {
                        float minDimension = Math.min(ASSL.getScaleX(), ASSL.getScaleY());
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(MapLatLngBoundsCreator.createBoundsWithMinDiagonal(boundsBuilder, 100.0d)
                                , (int) (minDimension * 100f)), getCameraAnimationDuration(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    private void updateCallButtons() {
        try {
            // During the ride, or when chat is disabled for the assigned driver, the call layout
            // is hidden and cancel is shown. If there is no assigned driver info, the resulting
            // exception is caught and visibility stays unchanged.
            if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE || Data.autoData.getAssignedDriverInfo().getChatEnabled() != 1) {
                chatDriverLayout.setVisibility(View.GONE);
                cancelRideButton.setVisibility(View.VISIBLE);
            } else {
                chatDriverLayout.setVisibility(View.VISIBLE);
                // A resource flag decides whether cancel stays visible next to the call layout
                // before the ride starts.
                if (getResources().getBoolean(R.bool.show_call_btn_before_ride_start)) {
                    cancelRideButton.setVisibility(View.VISIBLE);
                } else {
                    cancelRideButton.setVisibility(View.GONE);
                }
                // The unread chat badge shows only for a positive count. Any other stored value is
                // reset to 0.
                if (Prefs.with(HomeActivity.this).getInt("chat_count", 0) > 0) {
                    chatCountText.setVisibility(View.VISIBLE);
                    chatCountText.setText(String.valueOf(Prefs.with(HomeActivity.this).getInt("chat_count", 0)));
                } else {
                    chatCountText.setVisibility(View.GONE);
                    Prefs.with(HomeActivity.this).save("chat_count", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetPaymentScreen() {
        payTipButton.setEnabled(true);
        // Simulates a tap on payOnlineText so its click handler resets the payment selection.
        payOnlineText.performClick();
        // Finishes the payment gateway screen only if it is the current activity and not already
        // finishing.
        if (MyApplication.getInstance().getCurrentActivity() != null && MyApplication.getInstance().getCurrentActivity() instanceof ThiwaniPaymentGateway && !MyApplication.getInstance().getCurrentActivity().isFinishing()) {
            MyApplication.getInstance().getCurrentActivity().finish();
        }
    }
	private FrameLayout extraContainer;
	TextView centerPinText;
	private ImageView dropPinImage;
	private TextView promoInfoText;
	private TextView couponAppliedText;
	TextView titleText;
	TextView subtitleText;
	private RelativeLayout overlayLayout;
	private RelativeLayout promoInfoLayout;
	RecyclerView rideTypesRecyclerView;
	private View bottomShadow;
	RelativeLayout assigningFinalDropLocationLayout;
	ImageView searchIcon;
	LinearLayout pickupInfoLayout;
	public RelativeLayout assigningLayout;
	ImageView cancelRequestImage;
	ImageView pokestopInitialImage;
	ImageView pokestopConfirmImage;
	ImageView pokestopRideImage;
	private TextView bidsTitle;
	public RelativeLayout assigningDropLocationLayout;
	TimerTask searchTimerTask;
	RelativeLayout requestLayout;
	LinearLayout finalLayout;
	private TextView durationText;
	TextView finalDropLocationText;
	ImageView backImage;
	private Button okButton;
	long lastMapEventTime;
	boolean cameraMoving = false;
	boolean requestInProgress = false;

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
            topBar.helpButton.setVisibility(View.GONE);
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
			}.getType();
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
		centreLocationLayout.setVisibility(View.GONE);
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
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// The tag is the class name plus the screen mode, so this search differs from the
				// P_REQUEST_FINAL one in toggleFinalDropSearch.
				fragmentTransaction.add(assigningDropLocationLayout.getId(), PlaceSearchListFragment.newInstance(bundle),
						PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_ASSIGNING);

				fragmentTransaction.commitAllowingStateLoss();

			}

		} else {
			assigningDropLocationLayout.setVisibility(View.GONE);
			PlaceSearchListFragment existingPlaceSearchListFragment = findPlaceSearchFragment(PassengerScreenMode.P_ASSIGNING);
			if (existingPlaceSearchListFragment != null) {

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(existingPlaceSearchListFragment);
				fragmentTransaction.commit();
				getSupportFragmentManager().popBackStack(null, 1);
			}
			updateFabVisibility();
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) assigningLayout.getLayoutParams();
		// The top margin is ASSL.getMinRatio() * 96 while the search is open or the map is not ready,
		// else 0. For example, a scale of 1.5 gives 144.
		layoutParams.topMargin = visibility == View.VISIBLE || !isMapReady() ? (int) (ASSL.getMinRatio() * 96f) : 0;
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
                driverTip = Data.autoData.getEndRideDataValue().getTipAmount();
                currency = Data.autoData.getEndRideDataValue().getCurrency();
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
			searchLayout.setVisibility(View.VISIBLE);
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
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(searchLayout.getId(), PlaceSearchListFragment.newInstance(bundle),
						PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_REQUEST_FINAL);
				fragmentTransaction.commitAllowingStateLoss();
			}
			// The confirm button stays hidden while the search list is open and comes back when
			// the list closes.
			customerInRideMyLocationButton.setVisibility(View.GONE);
		} else {
			searchLayout.setVisibility(View.GONE);
			PlaceSearchListFragment existingFragment = findPlaceSearchFragment(PassengerScreenMode.P_REQUEST_FINAL);
			if (existingFragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(existingFragment);
				fragmentTransaction.commit();
				getSupportFragmentManager().popBackStack(null, 1);
			}
			updateFabVisibility();
			customerInRideMyLocationButton.setVisibility(View.VISIBLE);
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
							view = pokemonConfirmImage;
						} else {
							view = pokemonInitialImage;
						}
					}
				} else {
					view = pokemonEngagedImage;
				}
				if (view != null) {
					// The image is dimmed to 0.3 unless the user has turned the feature on.
					if (Prefs.with(this).getInt("sp_pokestop_enabled_by_user", 0) == 1) {
						view.setAlpha(1.0F);
					} else {
						view.setAlpha(0.3F);
					}
					pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.autoData.getCityName());
				}
			} else {
				pokemonInitialImage.setVisibility(View.GONE);
				pokemonConfirmImage.setVisibility(View.GONE);
				pokemonEngagedImage.setVisibility(View.GONE);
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
			String offerText = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts() != null
					&& !bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getPrimaryText().equalsIgnoreCase("")
					? bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getPrimaryText()
					: bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts() != null
					&& !TextUtils.isEmpty(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getSecondaryText())
					? bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getSecondaryText() : "";
			PromoCoupon coupon = getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedCoupon();
			int couponApplied;
			// Only a coupon with a positive id counts as applied; its title replaces the offer
			// text.
			if (coupon != null && coupon.getPromoId() > 0) {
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
			if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal()
					&& getSlidingBottomPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED
					&& bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts() != null
					&& !bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getPrimaryText().equalsIgnoreCase("")
					&& couponApplied == 0) {
				bottomShadow.setVisibility(View.GONE);
				toggleOffersView(false, animate);
				poolInfoText.setText(trimmedText);
				poolInfoBar.setBackgroundResource(R.drawable.background_pool_info);
				poolInfoText.setTextColor(getResources().getColor(R.color.text_color));
				padding = 72.0F;
			} else if (getSlidingBottomPanel().getSlidingUpPanelLayout().getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED
					|| TextUtils.isEmpty(trimmedText)) {
				bottomShadow.setVisibility(View.VISIBLE);
				toggleOffersView(false, animate);
			} else {
				bottomShadow.setVisibility(View.GONE);
				// The offers view opens only when there is exactly one promo coupon.
				toggleOffersView(Data.autoData.getPromoCoupons().size() == 1, animate);
				poolInfoText.setText(trimmedText);
				poolInfoBar.setBackgroundColor(getResources().getColor(R.color.text_color));
				poolInfoText.setTextColor(getResources().getColor(R.color.white));
				// The "view all offers" suffix is added only when no coupon is applied.
				if (couponApplied == 0) {
					StyleSpan span = new StyleSpan(1);
					SpannableStringBuilder builder = new SpannableStringBuilder(" " + getString(R.string.view_all_offers));
					builder.setSpan(span, 0, builder.length(), 33);
					poolInfoText.append(builder);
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
			menuBar.updateMenuItems();
			if (rating >= 4 && Data.userData.getRateAppFlag() == 1) {
				showRateAppDialog(Data.userData.getRateAppDialogContent());
			}
			requestInProgress = false;
			pendingMessage = "";
			bottomPanel2.getRequestRideOptionsFragment().setSelectedCoupon(null);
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
			resetHomeLayoutMargins();
			// This runs after 500 ms. Location, listener and map are checked again at run time,
			// because any of them may be missing by then.
			getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					HomeActivity activity = HomeActivity.this;
					activity.cameraMoving = false;
					if (HomeActivity.lastKnownLocation != null) {
						MapStateListener listener = activity.mapStateListener;
						if (listener != null && activity.googleMap != null) {
							listener.reset();
							HomeActivity.this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(HomeActivity.lastKnownLocation.getLatitude(),
									HomeActivity.lastKnownLocation.getLongitude()), 16.0F), HomeActivity.this.getCameraAnimationDuration(), null);
							// The free-roam preference defaults to 1 (allowed). The pickup is set here
							// only when free roam is off or auto zoom is on; with free roam the map's
							// settling sets it. The screen returns to P_INITIAL either way.
							if (Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 0
									|| HomeActivity.this.autoZoomEnabled) {
								LatLng latLng = new LatLng(HomeActivity.lastKnownLocation.getLatitude(), HomeActivity.lastKnownLocation.getLongitude());
								Log.e("pickuplogging", "afterRideFeedbackSubmitted delayed runnable" + latLng);
								Log.e("findADriverAndGeocode", "afterRideFeedback");
								HomeActivity.this.handleLocationChanged(latLng, true, true, true);
							}
							PassengerScreenMode mode = HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
							HomeActivity.this.updatePassengerScreen(mode);
						}
					}
				}
			}, 500L);
			Utils.hideSoftKeyboard(this, bidValueEdit);
			// The purchase log has its own try. Currency.getInstance throws on a null or unknown
			// code, and that must not undo the reset done above.
			try {
				AppEventsLogger.newLogger(this)
						.logPurchase(BigDecimal.valueOf(Data.autoData.getEndRideDataValue().toPay),
								Currency.getInstance(Data.autoData.getEndRideDataValue().getCurrency()));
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
				clearRideTrackingState();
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
									HomeActivity.this.refreshHomeData(true);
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
			markerOptionsList.clear();
			for (Marker marker : markers) {
				marker.remove();
			}
			markers.clear();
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
									HomeActivity.this.getString(R.string.app_name)), message,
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

	private LocationFetcher locationFetcher;

	public void connectLocationFetcher() {
		getLocationFetcher().connect(this, 10000L);
	}

    public boolean isSurgeIconEnabled() {
        // The surge icon is shown by default when the preference is absent.
        return Prefs.with(this).getInt("customer_show_surge_icon", 1) == 1;
    }

	public void onRideStarted() {
		startRidePathUpdates();
	}
	Button cancelInAppCampaignRequestButton, changeLocalityButton;

	RelativeLayout searchLayout, destinationLayout;
	private RecyclerView bidsRecyclerView;

	private Dialog emergencyDialog;
	public boolean isFabVisible;
	private Button unlockRideButton;

	public static boolean isTracking;
	boolean hasSelectedPlace;
	boolean isAddressPending = false;
	private Button customerLocationButton;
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
			afterRideFeedbackSubmitted(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void resetScreenDelayed(){
		try {
			Utils.hideSoftKeyboard(HomeActivity.this, pickupTextView);
			Utils.hideSoftKeyboard(HomeActivity.this, addressTextSecond);
			Utils.hideSoftKeyboard(HomeActivity.this, pickupRentalOutstationText);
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
				.setPrice(Data.autoData.getEndRideDataValue().paidUsingPaytm);
		Product product2 = new Product()
				.setCategory("Auto")
				.setId("1")
				.setName("JC")
				.setPrice(Data.autoData.getEndRideDataValue().paidUsingWallet);
		Product product3 = new Product()
				.setCategory("Auto")
				.setId("2")
				.setName("Cash")
				.setPrice(Data.autoData.getEndRideDataValue().paidInCash);

		products.add(product1);
		products.add(product2);
		products.add(product3);
		GAUtils.trackPurchase(products,
				new ProductAction(ProductAction.ACTION_PURCHASE)
						.setTransactionId(Data.autoData.getEndRideDataValue().engagementId)
						.setTransactionAffiliation("Auto")
						.setTransactionRevenue(Data.autoData.getEndRideDataValue().finalFare)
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
						textHead.setTypeface(Fonts.regularFont(activity), Typeface.BOLD);
						final TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
						textMessage.setTypeface(Fonts.regularFont(activity));

						textHead.setVisibility(View.VISIBLE);
						textHead.setText(R.string.confirm_ride_request);

						Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
						btnOk.setTypeface(Fonts.regularFont(activity), Typeface.BOLD);
						Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
						btnCancel.setTypeface(Fonts.regularFont(activity));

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
						final Region region = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected();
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
										pickupRentalOutstationText.setText(searchResult.getAddress());

								} else if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
										destinationText.setText(searchResult.getAddress());
										destSearchNewText.setText(searchResult.getAddress());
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
						finalDropLocationText.setText(searchResult.getAddress());
						dropAddress = searchResult.getAddress();

				}

		}

	public void showServiceNotAvailable() {
		try {
			// The message is stored on autoData before the unavailable screen is shown. Only a
			// missing string resource is caught.
			Data.autoData.setServiceMessage(getResources().getString(R.string.service_not_available));
			updateSearchPanel(Data.autoData.getServiceMessage());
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
					GAUtils.trackEvent("Rides ", "Help Popup ", "Enable Emergency Mode Clicked ");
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

					GAUtils.trackEvent("Rides ", "Help Popup ", "In App Support Clicked ");
				}

				@Override
				public void onCallClick(String phoneNumber) {
					Utils.openCallIntent(activity, phoneNumber);
				}

				@Override
				public void onSendRideStatusClick(View v) {
					Intent intent = new Intent(HomeActivity.this, EmergencyActivity.class);
					intent.putExtra("emergency_activity_mode", EmergencyActivity.EmergencyActivityMode.SEND_RIDE_STATUS.getOrdinal());
					intent.putExtra("engagement_id", Data.autoData.getEngagementId());
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					GAUtils.trackEvent("Rides ", "Help Popup ", "Send Ride Status Clicked ");
				}

				@Override
				public void onDismiss() {
				}
			}).show(Prefs.with(this).getInt("sp_emergency_mode_enabled", 0));
		}
	}

	public void refreshHomeData(final boolean showLoader) {
		// only a place picked while this call runs keeps its answer off the screen
		hasSelectedPlace = false;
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
				builder.setChannelId(Data.autoData.getChatChannelId());
				builder.setUserUniqueKey(String.valueOf(Data.userData.userId));
				builder.setChannelName(Data.autoData.getChatChannelName());
				builder.setTags(Data.autoData.getChatTags());
				ChatByUniqueIdAttributes attributes = builder.build();
				HippoConfig.getInstance().openChatByUniqueId(attributes);
			} else {
				// Without a chat channel, the general support chat opens instead.
				HippoConfig.getInstance().openSupportChat(this, Data.getSupportChatParams());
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
		showSearchFragment(View.GONE);
		onPlaceSearchResult(searchResult, placeSearchMode);
		// Rental selection follows only when the FAB is showing.
		if(isFabVisible){
			openFareEstimate();
		}
	}
	ImageView pinImage;
	TextView carNumberText;
	private ImageView locationButton;
	RelativeLayout driverRatingLayout;
	private LinearLayout dropLayout;
	TextView fareInfoText;
	Button scheduleButton;
	public int rideTypeIndex;
	RelativeLayout endRideLayout;
	TextView vehicleMakeText;
	ImageView vehicleImage;
	private TextView cancelText;
	LinearLayout actionsLayout;
	FABViewTest fabViewTest;
	LinearLayout fareFactorLayout;
	private LatLng lastPickupLatLng;
	Timer pollTimer;
	TimerTask balanceTask;
	ImageView myLocationImage;
	boolean mapReady = false;
	DecimalFormat twoDigitFormat = new DecimalFormat("#.##");

	long lastUpdateTime2, lastUpdateTime, initialDelay, timeoutMs;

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
												double distanceDriverLocation = MapUtils.distance(Data.autoData.getAssignedDriverInfo().latLng, driverLocation);
												// Marker, ETA and the stored location change only
												// when the new fix is more than 5 (in
												// MapUtils.distance units) from the last one, so
												// small jitter does not restart the marker
												// animation.
												if (distanceDriverLocation > 5) {
													Data.autoData.getAssignedDriverInfo().latLng = driverLocation;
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

																		updateMarkerForMode(passengerScreenMode);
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
		return isMapReady;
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
        params.put("access_token", Data.userData.accessToken);
        params.put("engagement_id", engagementId);
        ApiCommon<FeedCommonResponse> apiCommon = new ApiCommon<>(this);
        apiCommon.showLoader(true);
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
												lastLatLng = new LatLng(ridePath.destinationLatitude,
														ridePath.destinationLongitude);
											}

											if (lastLatLng != null) {
												Data.autoData.getAssignedDriverInfo().latLng = lastLatLng;
												drawRoutePath(lastLatLng, true, noPathList);
											} else {
												// With an empty response, nothing is redrawn while a
												// driver search is active.
												if(!driverSearchActive) {
													drawRoutePath(Data.autoData.getAssignedDriverInfo().latLng, true, noPathList);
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
					Data.autoData.getAssignedDriverInfo().latLng = lastPickupLatLng;
				}
				rideMarker = createDriverMarker(Data.autoData.getAssignedDriverInfo());
				rideMarker.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getMarkerBitmap(this, R.drawable.ic_marker_transparent)));
				if (rideMarker.getRotation() == 0) {
					// A nonzero saved driver_bearing wins over the driver info value for the
					// initial rotation.
					if (Utils.compareFloat(Prefs.with(this).getFloat("driver_bearing", 0.0F), 0.0F) != 0) {
						rideMarker.setRotation(Prefs.with(this).getFloat("driver_bearing", 0.0F));
					} else {
						rideMarker.setRotation((float) Data.autoData.getAssignedDriverInfo().getBearing());
					}
				}
			}

			// Pending marker animations are cleared before the new path timer starts.
			MarkerAnimation.clearAnimations();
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
									LatLng updateFrom = (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) ? Data.autoData.getAssignedDriverInfo().latLng : pickup;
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
						// The offer is requested again 5 seconds after a successful cancel.
						getMainHandler().postDelayed(bidValueRunnable, 5000);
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
		markerOptions.position(driverInfo.latLng);
		// The centre anchor makes rotation pivot on the icon centre. A zIndex of 2 draws this
		// marker above markers left at the default of 0.
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.zIndex(2.0f);

		return driverInfo.addMarker(driverInfo.getOperatorName(), HomeActivity.this, googleMap, markerOptions);
	}

	public void updateRideInfo(PassengerScreenMode mode) {
		try {
            inRideDriverNameText.setText(Data.autoData.getAssignedDriverInfo().driverName);
			if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().plateNumber)) {
                inRideDriverCarNumberText.setText(Data.autoData.getAssignedDriverInfo().plateNumber);
			} else {
                inRideDriverCarNumberText.setText("");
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
				vehicleText.setText(Data.autoData.getAssignedDriverInfo().getVehicleMake());
			} else {
				vehicleText.setVisibility(View.GONE);
			}

			// The promo row is hidden only when the code equals the no-promo text, ignoring case.
			if (!getString(R.string.no_promo_code_applied).equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().promoCode)) {
				relativeLayoutInRideInfo.setVisibility(View.VISIBLE);
				inRidePromoNameText.setText(Data.autoData.getAssignedDriverInfo().promoCode);
			} else {
				relativeLayoutInRideInfo.setVisibility(View.GONE);
				inRidePromoNameText.setText("");
			}

			// Shown for any factor other than exactly 1. With "#.##", 1.5 shows as "1.5x" and
			// 1.256 as "1.26x".
			if ((Data.autoData.getFareFactor() > 1) || (Data.autoData.getFareFactor() < 1)) {
				surgeContainer.setVisibility(View.VISIBLE);
				fareFactorText.setText(twoDigitFormat.format(Data.autoData.getFareFactor())
						+ "x");
			} else {
				surgeContainer.setVisibility(View.GONE);
				fareFactorText.setText("");
			}

			if ((PassengerScreenMode.P_REQUEST_FINAL == mode) || (PassengerScreenMode.P_DRIVER_ARRIVED == mode)) {
				updateMarkerForMode(mode);
			} else {
                inRideStateText.setText(R.string.ride_in_progress);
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
			if (Data.autoData.getDropLatLng() != null) {
				saveSearchLocation(1);
			}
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
												Data.userData != null  && passengerScreenMode == PassengerScreenMode.P_ASSIGNING)) {
											if (pollTimer != null) {
												pollTimer.cancel();
											}
										} else if (!Data.autoData.getSessionId().isEmpty()) {
											pollRequestStatus();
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
    TextView initialCancelRideText;
    public int pendingCount;
    public Region currentRegion;

    @Override
    public void onPlaceSearchStart() {
        isPlaceSearchActive = true;
        updateTopBarLayout();
        topBar.menuButton.setVisibility(View.GONE);
        // The drawer is locked closed while searching so it cannot be opened over the search list.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
    }

    @Override
    public void clearSearchTexts() {
        if (PassengerScreenMode.P_INITIAL == passengerScreenMode ||
                PassengerScreenMode.P_SEARCH == passengerScreenMode) {
            // While the place search is open, the typed texts are kept and nothing is cleared.
            if (isPlaceSearchActive) {
                return;
            }
            // In drop mode only the destination fields are cleared; in any other search mode the
            // pickup fields are cleared.
            if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {

                destinationText.setText("");
                destSearchNewText.setText("");
                dropAddress = "";

            } else {
                pickupTextView.setText("");
                addressTextSecond.setText("");
                pickupRentalOutstationText.setText("");
            }
        } else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {

            assigningSearchText.setText("");
            dropAddress = "";
        } else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                || PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
            finalDropLocationText.setText("");
            dropAddress = "";
        }
        Log.e("onPlaceSearchError", "=");
    }

    public void triggerAssigningCancel() {
        // Outside the assigning screen the click is skipped. While assigning, the cancel runs
        // through initialCancelRideText's click handler.
        if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
            initialCancelRideText.performClick();
        }
    }
    TimerTask driverUpdateTask;

    public void startDriverUpdateTimer() {
        // Any previous timer is stopped first, so repeated calls never leave two timers refreshing
        // estimates.
        cancelDriverUpdateTimer();
        try {
            timer = new Timer();
            driverUpdateTask = new TimerTask() {
                @Override
                public void run() {
                    // An exception escaping run() would kill the Timer's thread and stop all later
                    // refreshes, so it is caught here.
                    try {
                        if (appInterruptHandler != null) {
                            appInterruptHandler.refreshEstimate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The first refresh fires one minute after start and then every minute. It runs on the
            // Timer's own thread, not the UI thread.
            timer.scheduleAtFixedRate(driverUpdateTask, 60000, 60000);
            Log.i("timerUpdateDrivers", "started");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleDriverArrived(String msg) {
        // The screen switch happens on the UI thread, since this handler may be called from
        // elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without assigned driver info the arrived screen cannot be drawn, so home
                    // data is reloaded from the server instead.
                    if (Data.autoData.getAssignedDriverInfo() != null) {
                        passengerScreenMode = PassengerScreenMode.P_DRIVER_ARRIVED;
                        updatePassengerScreen(passengerScreenMode);
                    } else {
                        refreshHomeData(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void cancelRequest(final Activity activity) {
        ApiCancelRequest.Companion.cancelRequest(activity, new ApiCancelRequest.Callback() {
            @Override
            public boolean isCancelAllowed() {
                // Cancellation is always allowed from this path.
                return true;
            }

            @Override
            public void onSuccess() {
                resetToInitialState();
            }

            @Override
            public void onFailure() {
                // When cancelling fails, home data is reloaded so the screen matches the server's
                // ride state.
                refreshHomeData(true);
            }
        });
        // The analytics event is sent as soon as the cancel is issued, before the server answers,
        // and only if a region is selected.
        if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected() != null) {
            GAUtils.trackEvent("Rides ", "Home ", bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRegionName() + " Request Cancelled ");

        }
    }

    public void refreshScreenMode() {
        // Only passenger mode is redrawn. Assigning reruns the ride request flow without redrawing
        // directly.
        if (userMode == UserMode.PASSENGER) {
            if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                handleRideRequest(false);
            } else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
                // Leftover ride tracking state is cleared before the ride end screen is drawn
                // again.
                clearRideTrackingState();
                updatePassengerScreen(passengerScreenMode);
            } else {
                updatePassengerScreen(passengerScreenMode);
            }
        }
    }

    @Override
    public void storeSearchText(String msg) {
        // Text is kept only once a ride is in progress, or on the initial screen while searching
        // for a drop.
        if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode
                || PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                || PassengerScreenMode.P_IN_RIDE == passengerScreenMode
                || (PassengerScreenMode.P_INITIAL == passengerScreenMode && placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP)) {
            // An empty message leaves any earlier pendingMessage in place rather than wiping it.
            if (!"".equalsIgnoreCase(msg)) {
                pendingMessage = msg;
            }
        }
    }

    /**
     * Same teardown as cancelDriverUpdateTimer, for the driver location timer. Safe to call when
     * nothing is running.
     */
    public void cancelDriverLocationTimer() {
        try {
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
            if (driverLocationTimer != null) {
                driverLocationTimer.cancel();
                driverLocationTimer.purge();
                driverLocationTimer = null;
            }
            Log.i("timerDriverLocationUpdater", "canceled");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public CallbackPaymentOptionSelector getPaymentOptionSelector() {
        return paymentOptionSelector;
    }

    public void setDestinationHint(int which) {
        if (which == RideTypeValue.POOL.getOrdinal()) {
            // The hint is shown only while no drop is set, so a chosen destination is never
            // overwritten. Pool asks for a required destination; other ride types ask to enter
            // one.
            if (Data.autoData.getDropLatLng() == null) {
                destinationText.setText(getResources().getString(R.string.destination_required));
                destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
                destSearchNewText.setText(getResources().getString(R.string.destination_required));
                destSearchNewText.setTextColor(getResources().getColor(R.color.text_color_light));
            }
        } else {
            if (Data.autoData.getDropLatLng() == null) {
                destinationText.setText(getResources().getString(R.string.enter_destination));
                destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
                destSearchNewText.setText(getResources().getString(R.string.enter_destination));
                destSearchNewText.setTextColor(getResources().getColor(R.color.text_color_light));
            }
        }
    }

    /**
     * Same teardown for the map animate timer. Safe to call when nothing is running.
     */
    public void cancelMapAnimateTimer() {
        try {
            if (mapAnimateTask != null) {
                mapAnimateTask.cancel();
                mapAnimateTask = null;
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }
            Log.i("timerMapAnimateAndUpdateRideData", "canceled");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback order: last known fix, then the map camera centre, then the stored Data
     * coordinates.
     */
    public LatLng getCurrentLatLng() {
        if (Data.getLastKnownLatLng() != null) {
            return Data.getLastKnownLatLng();
        } else if (googleMap != null) {
            return googleMap.getCameraPosition().target;
        } else {
            return new LatLng(Data.latitude, Data.longitude);
        }
    }

    public void submitRating(final Activity activity, final String engagementId, final String driverId, final int givenRating, final String feedback, final String feedbackReasons) {
        try {
            if (MyApplication.getInstance().isOnline()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", Data.userData.accessToken);
                params.put("given_rating", String.valueOf(givenRating));
                params.put("engagement_id", engagementId);
                params.put("driver_id", driverId);
                params.put("feedback", feedback);
                params.put("feedback_reasons", feedbackReasons);

                Log.i("params", "=" + params);

                // Default params are added after the log line, so the logged map does not show
                // them.
                new HomeUtil().putDefaultParams(params);

                // The server result is ignored both on success and on failure; nothing is retried
                // or reported.
                RestClient.getApiService().rateDriver(params, new Callback() {
                @Override
                public void success(Object result, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }

                });

            } else {
                DialogPopup.alertPopupTwoButtonsWithListeners(HomeActivity.this, activity.getString(R.string.connection_lost_title), activity.getString(R.string.connection_lost_desc), new Utils.AlertCallBackWithButtonsInterface() {
                    @Override
                    public void positiveClick(View v) {
                        // Retry resubmits the same rating. If still offline, the same dialog is
                        // shown again.
                        submitRating(activity, engagementId, driverId, givenRating, feedback, feedbackReasons);
                    }

                    @Override
                    public void negativeClick(View v) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MarkerOptions createEndMarkerOptions(LatLng latLng, boolean toUseCustomMarker) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title("End Location");
        markerOptions.snippet("");
        markerOptions.position(latLng);
        // A z-index of 2 draws this marker above markers with a lower z-index.
        markerOptions.zIndex(2.0f);
        if (toUseCustomMarker) {
            // The flag chooses between the custom end marker bitmap and the default marker bitmap.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createMarkerBitmap(this, false)));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createDefaultMarkerBitmap(this)));
        }
        return markerOptions;
    }

    /**
     * Same teardown for the ride data poll timer. Safe to call when nothing is running.
     */
    public void cancelRideDataTimer() {
        try {
            if (balanceTask != null) {
                balanceTask.cancel();
                balanceTask = null;
            }
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer.purge();
                pollTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The task is cancelled before its Timer. A cancelled Timer cannot schedule again, so the
     * field is nulled and startDriverUpdateTimer builds a fresh one.
     */
    public void cancelDriverUpdateTimer() {
        try {
            if (driverUpdateTask != null) {
                driverUpdateTask.cancel();
                driverUpdateTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            Log.i("timerUpdateDrivers", "canceled");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private TextView cancellationText;
    RelativeLayout headerLayout;
    private TextView fareEstimateConfirmText;
    TextView statusText;
    RelativeLayout notesLayout;
    private int selectedIndex;
    Button addMoneyWalletButton;
    RelativeLayout footerLayout;
    private View findDriverAnimView;
    public boolean dialogShown;
    public boolean popupShown;
    ImageView confirmDropEditImage;
    private TextView driverTipInteractorField;
    TextView descriptionText;
    private ImageView endRideTypeImage;
    private Button confirmRequestButton;
    ImageView notesImage;
    private LinearLayout actionContainer;
    private TextView distanceValueText;
    private View assigningView;
    LinearLayout infoLayout;
    private SpecialPickupItemsAdapter specialPickupAdapter;
    private TextView labelText;
    TextView rideSummaryTotalFareValueText;
    LinearLayout sendInvitesLayout;
    private TextView noteText;
    FeedbackReasonsAdapter feedbackAdapter;
    ImageView finalDropLocationEditImage;
    RelativeLayout finalDropLocationParent;
    RelativeLayout containerLayout;
    boolean loaded = false;
    boolean hasShownInitial = false;
    private String selectedAddress;
    Runnable updateRunnable;
    boolean pendingRefresh;
    private boolean trackingStarted;
    long startTime;
    long pauseTime;
    long resumeTime;
    private boolean initialised;

    // Applies the views, map markers and panels for the given passenger screen mode.
    public void updatePassengerScreen(PassengerScreenMode mode) {
        // The whole update runs in one try. An exception in any step, such as a null from
        // Data.autoData or a failed parse, skips every step after it, including the saved
        // "current_state" and the location service update.
        try {
            // Nothing happens unless the user mode is PASSENGER.
            if (UserMode.PASSENGER == userMode) {

                // This secondary pickup marker never survives a mode change. It is removed and
                // cleared on every call.
                if (pickupMarker2 != null) {
                    pickupMarker2.remove();
                    pickupMarker2 = null;
                }

                // Outside P_INITIAL the pickup marker is taken off the map, but the field is not
                // cleared. It keeps pointing at the removed marker until a case below assigns a
                // new one.
                if (mode != PassengerScreenMode.P_INITIAL) {
                    if (pickupMarker != null) {
                        pickupMarker.remove();
                    }
                }

                // The driver marker is kept only in the two modes that animate it to a new
                // position below. The try absorbs the null pointer when there is no marker.
                if (mode != PassengerScreenMode.P_DRIVER_ARRIVED
                        && mode != PassengerScreenMode.P_REQUEST_FINAL) {
                    try {
                        driverMarker.remove();
                        driverMarker = null;
                    } catch (Exception e) {
                    }
                }
                // The ride marker and the last pickup position are kept only while in the ride.
                // Every other mode starts without them.
                if (mode != PassengerScreenMode.P_IN_RIDE) {
                    try {
                        rideMarker.remove();
                        rideMarker = null;
                    } catch (Exception e) {
                    }

                    lastPickupLatLng = null;
                }
                dismissDialogFragment();
                // Ride end needs the end-ride data. Without it the screen falls back to P_INITIAL
                // below.
                if (mode == PassengerScreenMode.P_RIDE_END) {
                    if (Data.autoData.getEndRideDataValue() != null) {
                        mapOverlayLayout.setVisibility(View.VISIBLE);
                        endRideReviewLayout.setVisibility(View.VISIBLE);
                        if (Data.autoData.getEndRideDataValue().getIsPooled() == 1 && TextUtils.isEmpty(Data.autoData.getEndRideDataValue().getIconUrl())) {
                            endRideTypeImage.setImageResource(R.drawable.ic_history_pool);
                        } else {
                            HomeUtil.loadIcon(HomeActivity.this, endRideTypeImage, Data.autoData.getEndRideDataValue().getIconUrl(),
                                    Data.autoData.getAssignedDriverInfo().getVehicleIconSet().getIconInvoice(), true, null);
                        }
                        scrollView.scrollTo(0, 0);

                        // The review layout is reused between rides. The rating, the feedback text
                        // and the selected reasons are cleared, so the last ride's answers do not
                        // carry over.
                        ratingBar.setScore(0, false);
                        hideRideTypeList();
                        rideEndWithImageLayout.setVisibility(View.GONE);
                        greatLayout.setVisibility(View.GONE);

                        feedbackEditText.setText("");
                        // The reasons are shared through Data.autoData. They are cleared in place,
                        // then the adapter is told to redraw.
                        for (int i = 0; i < Data.autoData.getFeedbackReasons().size(); i++) {
                            Data.autoData.getFeedbackReasons().get(i).selected = false;
                        }
                        feedbackAdapter.notifyDataSetChanged();
                        rideSummaryTotalFareValueText.setText(getResources().getBoolean(R.bool.is_round_off) ?
                                Utils.formatCurrencyAmount(Data.autoData.getEndRideDataValue().currency, Data.autoData.getEndRideDataValue().getFinalFare(), true) :
                                Utils.formatCurrencyAmount(Data.autoData.getEndRideDataValue().currency, Data.autoData.getEndRideDataValue().getFinalFare()));
                        Data.autoData.getEndRideDataValue().setDriverDetails(Data.autoData.getAssignedDriverInfo().driverId, Data.autoData.getAssignedDriverInfo().driverName);

                        // A bearing of 0 counts as "nothing saved". On the next assignment,
                        // P_REQUEST_FINAL then falls back to the bearing in the driver info.
                        Prefs.with(HomeActivity.this).save("driver_bearing", 0f);
                        // Tracking history is dropped at ride end, and again when P_INITIAL
                        // starts.
                        MyApplication.getInstance().getDatabase().clearAll();

                        // Both ride-end sections default to shown. They are hidden only when their
                        // pref is set to a value other than 1.
                        findViewById(R.id.llRideEndTotalFareTakeCash).setVisibility(Prefs.with(this).getInt("show_fare_details_at_ride_end", 1) == 1 ? View.VISIBLE : View.GONE);
                        if (Prefs.with(this).getInt("show_take_cash_at_ride_end", 1) == 1) {
                            findViewById(R.id.llRideEndTakeCash).setVisibility(View.VISIBLE);
                            findViewById(R.id.ivDivRideEndTakeCash).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.llRideEndTakeCash).setVisibility(View.GONE);
                            findViewById(R.id.ivDivRideEndTakeCash).setVisibility(View.GONE);
                        }

                        // When updateFareDisplay returns 0 and the ride was paid through Razorpay,
                        // the action container is clicked automatically. post() queues the click,
                        // so it runs only after this update has finished.
                        if (updateFareDisplay() == 0 && Data.autoData.getEndRideDataValue().getPaymentMode() == PaymentOption.RAZOR_PAY.getOrdinal()) {
                            payOnlineLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    payOnlineLayout.performClick();
                                }
                            });
                        }

                       // When both flags are 1, M-Pesa wins. With neither, the distance text keeps
                       // the value set above.
                       if(Prefs.with(this).getInt("force_mpesa_payment", 0) ==1) {
                            distanceValueText.setText(getString(R.string.pay_via_format, MyApplication.getInstance().getWalletCore().getMpesaName(this)));
                        }else if(Prefs.with(this).getInt("force_selcompay_payment", 0) ==1) {
                            distanceValueText.setText(getString(R.string.pay_via_format, MyApplication.getInstance().getWalletCore().getSelcomName(this)));
                        }

                    } else {
                        // The static mode is set before the nested call. That way checks that read
                        // passengerScreenMode rather than the argument, like the start-marker
                        // check in P_INITIAL, see P_INITIAL. The nested call cannot come back
                        // here, because P_INITIAL never takes this branch.
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        updatePassengerScreen(passengerScreenMode);
                        return;
                    }
                } else {
                    mapOverlayLayout.setVisibility(View.VISIBLE);
                    endRideReviewLayout.setVisibility(View.GONE);
                    // The tip selection is reset only when an offset is set, and the offset goes
                    // back to 0, so repeated calls do not reset it again.
                    if (tipAmount != 0) {
                        tipAmount = 0;
                        resetTipSelection(true);
                    }
                }
                // These are the defaults for every mode. Bid mode, confirmation mode and active
                // place search switch the back button back on below.
                topBar.menuButton.setVisibility(View.VISIBLE);
                topBar.backButton.setVisibility(View.GONE);

                confirmRequestLayout.setVisibility(View.GONE);
                specialPickupLayout.setVisibility(View.GONE);
                chatDriverLayout.setVisibility(View.GONE);
                poolSharingLayout.setVisibility(View.GONE);
                rideTypeConfirmLayout.setVisibility(View.GONE);

                // Each call either schedules the delayed refresh or cancels the pending one. Only
                // an in-progress bike rental with an assigned driver keeps it running.
                if (isRideInProgress() && Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null
                        && Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                    scheduleDelayedRefresh();
                } else {
                    cancelPendingRunnable();
                }

                // Leaving P_ASSIGNING stops the bid timer callbacks and hides the timer. Entering
                // P_ASSIGNING again leaves both alone.
                if (mode != PassengerScreenMode.P_ASSIGNING) {
                    getMainHandler().removeCallbacks(bidTimerRunnable);
                    topBar.timerView.setVisibility(View.GONE);
                }

                // The card starts hidden in every mode. Only P_INITIAL may show it again, for the
                // tutorial banner.
                tutorialBannerCard.setVisibility(View.GONE);

                switch (mode) {

                    case P_INITIAL:

                        Log.i("HomeActivityResult"," P_INITIAL");
                        // A fresh FAB view is made on every P_INITIAL, bound to the bottom padding
                        // view. It is shown after one second if it still exists.
                        fabView = new FABViewTest(HomeActivity.this, bottomPadView);
                        getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (fabView != null) {
                                    fabView.showFab();
                                }
                            }
                        }, 1000);
                        // Notifications and the chat counter are reset whenever the screen returns
                        // to P_INITIAL.
                        GCMIntentService.clearNotifications(HomeActivity.this);
                        Prefs.with(HomeActivity.this).save("chat_count", 0);
                        Data.autoData.setRideInfo(null);
                        MyApplication.getInstance().getDatabase().clearAll();
                        resetMapAndMarkers();
                        // The top margin is set after layout: 96 scaled by ASSL.getMinRatio() while
                        // the map is not ready, 0 once it is. For example, a ratio of 0.5 gives a
                        // 48 px margin.
                        mainLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                                if (!isMapReady()) {
                                    restoreSavedDestination();
                                    params.topMargin = (int) (ASSL.getMinRatio() * 96);
                                } else {
                                    params.topMargin = 0;
                                }
                                mainLayout.setLayoutParams(params);
                            }
                        });

                        mainLayout.setVisibility(View.VISIBLE);
                        assigningLayout.setVisibility(View.GONE);
                        showSearchFragment(View.GONE);
                        relativeLayoutInRideInfo.setVisibility(View.GONE);
                        pickupLayout.setVisibility(View.VISIBLE);
                        pickupContainer.setVisibility(View.VISIBLE);
                        rideNowImage.setVisibility(View.VISIBLE);
                        changeLocalityLayout.setVisibility(View.GONE);
                        rentalInRideLayout.setVisibility(View.GONE);
                        rentalEndRideLayout.setVisibility(View.GONE);
                        cancelRideDataTimer();

                        Log.d("Data.latitude", "=" + Data.latitude);
                        Log.d("myLocation", "=" + lastKnownLocation);
                        // The pickup is resolved only when none is set. Data.latitude/longitude
                        // are used when both are non-zero, so a fix lying exactly on the equator
                        // or the prime meridian falls through to lastKnownLocation. If neither is
                        // available, null is passed.
                        if (Data.autoData.getPickupLatLng() == null) {
                            LatLng loc = null;
                            if (Data.latitude != 0 && Data.longitude != 0) {
                                loc = new LatLng(Data.latitude, Data.longitude);
                                Log.e("pickuplogging", "case P_INITIAL Data.latitude" + Data.autoData.getPickupLatLng());
                            } else {
                                if (lastKnownLocation != null) {
                                    loc = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                                    Log.e("pickuplogging", "case P_INITIAL mylocation" + Data.autoData.getPickupLatLng());
                                }
                            }
                            updateAddressView(loc, getFareTextView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                        }

                        // This reads the static mode, not the argument. The start marker is drawn
                        // only when both are P_INITIAL and the map and a pickup point exist.
                        if(passengerScreenMode == PassengerScreenMode.P_INITIAL && isMapReady() && Data.autoData.getPickupLatLng()  != null) {
                            drawStartMarker();
                        }

                        topBar.helpButton.setVisibility(View.GONE);

                        // The camera is fitted only on the first P_INITIAL, and never in bid or
                        // confirmation mode. It uses the pickup point if there is one, otherwise
                        // the last known location.
                        if (!isBidMode && !hasShownInitial && !confirmationMode) {
                            if (Data.autoData.getPickupLatLng() != null) {
                                fitMapToBounds(Data.autoData.getPickupLatLng());
                            } else if (lastKnownLocation != null) {
                                fitMapToBounds(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
                            }
                        }
                        // Set even when no fit happened, so later visits to P_INITIAL leave the
                        // camera where it is.
                        hasShownInitial = true;
                        // The find-driver view is a one-shot flag. It is cleared once shown, so
                        // the next P_INITIAL shows the normal pickup state.
                        if (Data.showFindDriver) {
                            findDriverLayout.setVisibility(View.VISIBLE);
                            initialMyLocationButton.setVisibility(View.GONE);
                            rideNowImage.setVisibility(View.GONE);
                            removeMarkerInfo();
                            changeLocalityLayout.setVisibility(View.GONE);
                            Data.showFindDriver = false;
                        } else {
                            findDriverLayout.setVisibility(View.GONE);
                            updateConfirmButtonVisibility();
                            rideNowImage.setVisibility(View.VISIBLE);
                            updatePickupRoam(true);
                        }

                        bottomBannerLayout.getMeasuredHeight();
                        rideTypeConfirmLayout.getMeasuredHeight();
                        refreshHomeScreen(false, !isLocked);
                        bottomPanelLayout.setVisibility(View.VISIBLE);

                        pickupContainer.setEnabled(true);
                        confirmDropEditImage.setVisibility(View.GONE);

                        if (isBidMode) {
                            specialPickupLayout.setVisibility(View.VISIBLE);
                            topBar.menuButton.setVisibility(View.GONE);
                            topBar.backButton.setVisibility(View.VISIBLE);
                            specialPickupAdapter.setList(Data.autoData.getNearbyPickupRegions().getHoverInfo());
                            addSpecialPickupMarkers(hoverInfos);
                        } else {
                            specialPickupLayout.setVisibility(View.GONE);
                            updatePromoInfoBar(false);
                        }

                        // Three layouts share P_INITIAL. Confirmation mode wins over bidEnabled,
                        // and with neither set only the assigning search text and bid count are
                        // cleared.
                        if (confirmationMode) {
                            confirmRequestButton.setText(R.string.confirm_request);
                            rideNowImage.setVisibility(View.GONE);
                            searchContainerNewLayout.setVisibility(View.GONE);
                            bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            confirmRequestLayout.setVisibility(View.VISIBLE);
                            confirmRequestButton.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.capsule_theme_login_selector));
                            // A fare estimate is fetched only for an initial pool ride or when the
                            // passenger is ready. Otherwise only the confirm icon is hidden.
                            if (isPoolRideInitial() || isPassengerReadyForRide()) {
                                removeMarkerInfo();
                                confirmDropEditImage.setVisibility(View.VISIBLE);
                                updateLikeButton();
                                fetchFareEstimate();
                            } else {

                                confirmIcon.setVisibility(View.GONE);
                            }
                            bottomPanelLayout.setVisibility(View.GONE);

                            topBar.menuButton.setVisibility(View.GONE);
                            topBar.backButton.setVisibility(View.VISIBLE);
                            if (pickupAddress != null && !pickupAddress.isEmpty()) {
                                notesImage.setVisibility(View.VISIBLE);
                            } else {
                                notesImage.setVisibility(View.GONE);
                            }
                            dropCrossImage.setVisibility(View.GONE);
                            dropCrossNewImage.setVisibility(View.GONE);
                            updatePaymentModeText();

                            updateFareEstimateVisibility();
                            // The confirm button is 500 × minRatio wide and 96 × yScale high,
                            // placed below the address layout. For example, ratios of 0.5 give 250
                            // × 48 px.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (ASSL.getMinRatio() * 500), (int) (ASSL.getScaleY() * 96));
                            params.setMargins(0, 0, 0, 0);
                            params.addRule(RelativeLayout.BELOW, confirmOptionLayout.getId());
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            confirmRequestButton.setLayoutParams(params);
                            bidValueLayout.setVisibility(View.GONE);
                            detailsLayout.setVisibility(View.VISIBLE);
                            // The tab adapter is created once and reused. Later passes only notify
                            // it, so a changed tab list must be the same list object to show up.
                            if (Data.autoData.isVehicleTabsEnabled()) {
                                vehicleTabsRecycler.setVisibility(View.VISIBLE);
                                detailsLayout.setVisibility(View.GONE);
                                fareEstimateConfirmText.setVisibility(View.GONE);
                                findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
                                try {
                                    if (vehicleTabsRecycler.getAdapter() == null) {
                                        vehiclesTabAdapter = new VehiclesTabAdapter(HomeActivity.this, Data.autoData.getVehicleTabs(), true);
                                        vehicleTabsRecycler.setAdapter(vehiclesTabAdapter);
                                    } else {
                                        vehicleTabsRecycler.getAdapter().notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                vehicleTabsRecycler.setVisibility(View.GONE);
                                updateFareEstimateVisibility();
                            }
                            // Notes are hidden only when the selected region does not set
                            // showNotes to 1 and the show_add_notes resource is false. Either one
                            // turns them on.
                            if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getShowNotes() != 1 && !getResources().getBoolean(R.bool.show_add_notes)) {
                                notesLayout.setVisibility(View.GONE);
                                findViewById(R.id.ivNotes).setVisibility(View.GONE);
                            }else{
                                notesLayout.setVisibility(View.VISIBLE);
                                findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);
                            }
                        } else if (bidEnabled) {
                            confirmRequestButton.setText(R.string.book);
                            searchContainerNewLayout.setVisibility(View.VISIBLE);
                            bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            confirmRequestLayout.setVisibility(View.VISIBLE);
                            confirmIcon.setVisibility(View.GONE);
                            bottomPanelLayout.setVisibility(View.GONE);
                            topBar.backButton.setVisibility(View.GONE);
                            topBar.menuButton.setVisibility(View.VISIBLE);
                            confirmRequestButton.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.background_theme_gradient_selector));
                            // In bid mode the button spans the full width. Its margins of 30, 0,
                            // 30, 20 are raw pixels, not scaled by ASSL.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (ASSL.getScaleY() * 96));
                            confirmRequestButton.setTextSize(19);
                            params.setMargins(30, 0, 30, 20);
                            params.addRule(RelativeLayout.BELOW, confirmOptionLayout.getId());
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            confirmRequestButton.setLayoutParams(params);
                            if (isNonPoolRideReady()) {
                                if (pickupMarker2 != null) {
                                    pickupMarker2.remove();
                                }
                                fetchFareEstimate();

                            }

                            if (pickupAddress != null && !pickupAddress.isEmpty()) {
                                notesImage.setVisibility(View.VISIBLE);
                            } else {
                                notesImage.setVisibility(View.GONE);
                            }
                            dropCrossImage.setVisibility(View.GONE);
                            dropCrossNewImage.setVisibility(View.GONE);
                            updatePaymentModeText();
                            updateFareEstimateVisibility();
                            vehicleTabsRecycler.setVisibility(View.VISIBLE);
                            detailsLayout.setVisibility(View.GONE);
                            fareEstimateConfirmText.setVisibility(View.GONE);
                            findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
                            try {
                                if (vehicleTabsRecycler.getAdapter() == null) {
                                    vehiclesTabAdapter = new VehiclesTabAdapter(HomeActivity.this, Data.autoData.getVehicleTabs(), true);
                                    vehicleTabsRecycler.setAdapter(vehiclesTabAdapter);
                                } else {
                                    vehicleTabsRecycler.getAdapter().notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getShowNotes() != 1 && !getResources().getBoolean(R.bool.show_add_notes)) {
                                notesLayout.setVisibility(View.GONE);
                                findViewById(R.id.ivNotes).setVisibility(View.GONE);
                            }else{
                                notesLayout.setVisibility(View.VISIBLE);
                                findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);
                            }
                            pickupLayout.setVisibility(View.GONE);

                            removeMarkerInfo();

                        } else {
                            // The chosen address is cleared only when no address update is
                            // pending. The pending flag is reset a few lines below, so it protects
                            // just this one pass.
                            if (!isBidMode && googleMap != null && !isAddressPending) {
                                selectedAddress = "";
                            }
                            assigningSearchText.setText("");
                            finalDropLocationText.setText("");

                        }
                        // An active place search shows the map container and the back button,
                        // overriding the earlier defaults.
                        if (isPlaceSearchActive) {
                            poolSharingLayout.setVisibility(View.VISIBLE);
                            topBar.menuButton.setVisibility(View.GONE);
                            topBar.backButton.setVisibility(View.VISIBLE);
                        } else {
                            poolSharingLayout.setVisibility(View.GONE);
                        }
                        isAddressPending = false;
                        animateBottomPadding(false, false);

                        clearPolylines();
                        getTrackingLogHelper().reset();

                        // Bike rentals never show the confirm button on the initial screen.
                        if(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                            confirmMyLocationButton.setVisibility(View.GONE);
                            Log.i("HomeActivityResult"," Rental");

                        }

                        // The tutorial card is shown only when the banner text is non-empty and
                        // the tutorial was not skipped.
                        final String tutorial_text = Prefs.with(HomeActivity.this).getString("customer_tutorial_banner_text", "");
                        tutorialBannerCard.setVisibility(TextUtils.isEmpty(tutorial_text) || Prefs.with(HomeActivity.this).getBoolean("tutorial_skipped", false) ? View.GONE : View.VISIBLE);
                        tutorialBannerText.setText(tutorial_text);
                        break;

                    case P_SEARCH:

                        Log.i("HomeActivityResult"," P_SEARCH");

                        mainLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        showSearchFragment(View.VISIBLE);
                        relativeLayoutInRideInfo.setVisibility(View.GONE);
                        rentalInRideLayout.setVisibility(View.GONE);
                        rentalEndRideLayout.setVisibility(View.GONE);
                        confirmMyLocationButton.setVisibility(View.GONE);
                        removeMarkerInfo();
                        topBar.helpButton.setVisibility(View.GONE);
                        topBar.backButton.setVisibility(View.VISIBLE);
                        topBar.menuButton.setVisibility(View.GONE);
                        fabView.setFabVisibility(View.GONE);
                        break;

                    case P_ASSIGNING:
                    {
                        Log.i("HomeActivityResult"," P_ASSIGNING");
                        Log.d("Home Screen","P_ASSIGNING");

                        bottomPadView.setVisibility(View.GONE);
                        assigningView.setVisibility(View.VISIBLE);

                        fabView = new FABViewTest(HomeActivity.this, assigningView);
                        findDriverAnimView.setVisibility(View.VISIBLE);
                        // The find-driver animation is started only when its view is an ImageView.
                        if (findDriverAnimView instanceof ImageView) {
                            findDriverAnimation.start();
                        }

                        mainLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.VISIBLE);
                        bidsRecyclerView.setVisibility(View.GONE);
                        showSearchFragment(View.GONE);
                        relativeLayoutInRideInfo.setVisibility(View.GONE);
                        rentalInRideLayout.setVisibility(View.GONE);
                        rentalEndRideLayout.setVisibility(View.GONE);
                        confirmMyLocationButton.setVisibility(View.GONE);
                        removeMarkerInfo();
                        cancellationText.setVisibility(View.GONE);
                        findingDriverText.setText(R.string.finding_a_driver);
                        findViewById(R.id.vBidTimer).setVisibility(View.GONE);
                        if(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                            findingDriverText.setText(R.string.booking_a_bike);
                        }   else{
                            findingDriverText.setText(R.string.finding_a_driver);
                        }

                        progressWheel.setVisibility(View.GONE);
                        bidTimerText.setVisibility(View.GONE);
                        initialCancelRideText.setVisibility(View.GONE);

                        try {
                            // The panel is collapsed now and again after 600 ms. Failures are only
                            // printed.
                            bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateBidsAndTimer();

                        getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 600);

                        if (googleMap != null) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.title("pickup location");
                            markerOptions.snippet("");
                            markerOptions.position(Data.autoData.getPickupLatLng());
                            markerOptions.zIndex(2);

                            // A confirmed pool ride, or a ride with a drop point, uses the pickup
                            // bitmap. Any other ride uses the ETA bitmap. Both take the ETA of the
                            // selected region.
                            if ((confirmationMode && bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal())
                                    || Data.autoData.getDropLatLng() != null) {
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap
                                        (CustomMapMarkerCreator.createPickupMarkerBitmap(HomeActivity.this, bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getEta(),
                                                getResources().getDimensionPixelSize(R.dimen.text_size_22))));
                            } else {
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap
                                        (CustomMapMarkerCreator.createEtaMarkerBitmap(HomeActivity.this, bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getEta(),
                                                getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size))));
                            }
                            pickupMarker = googleMap.addMarker(markerOptions);
                            // The map and pickup point are checked again, because either can
                            // change during the one-second delay.
                            getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (googleMap != null && Data.autoData.getPickupLatLng() != null) {
                                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()), getCameraAnimationDuration(), null);
                                    }
                                }
                            }, 1000);
                        }

                        hideRideStatus(false);
                        refreshPickupDropUi();

                        toggleAssigningSearch(View.GONE);
                        topBar.helpButton.setVisibility(View.GONE);
                        fabView.setBottomMargin(160);
                        updateFabVisibility();
                        fabView.setFabVisibility(View.GONE);
                        break;
                    }
                    case P_REQUEST_FINAL:
                    {

                        Log.i("HomeActivityResult"," P_REQUEST_FINAL");
                        bottomPadView.setVisibility(View.GONE);
                        assigningView.setVisibility(View.VISIBLE);
                        fabView = new FABViewTest(HomeActivity.this, assigningView);
                        if (googleMap != null) {
                            Log.d("Data.autoData.getAssignedDriverInfo().latLng", "=" + Data.autoData.getAssignedDriverInfo().latLng);
                            // The driver marker is created only when there is none. An existing
                            // marker is animated to the new position, after any running animations
                            // are cleared.
                            if (driverMarker == null) {
                                resetMapAndMarkers();
                                driverMarker = createDriverMarker(Data.autoData.getAssignedDriverInfo());
                                // compareFloat against 0 tells whether a non-zero bearing was
                                // saved. If one was, it wins over the driver info bearing. If not,
                                // the driver info bearing is used.
                                if (Utils.compareFloat(Prefs.with(HomeActivity.this).getFloat("driver_bearing", (float) 0.0), (float) 0.0) != 0) {
                                    driverMarker.setRotation(Prefs.with(HomeActivity.this).getFloat("driver_bearing", (float) 0.0));
                                } else {
                                    driverMarker.setRotation((float) Data.autoData.getAssignedDriverInfo().getBearing());
                                }
                            } else {
                                MarkerAnimation.clearAnimations();
                                MarkerAnimation.animateMarker(Data.autoData.getEngagementId(), driverMarker, Data.autoData.getAssignedDriverInfo().latLng, new LatLngInterpolator.LinearFixed(), null, false, null, 0, 0, 0f, true);
                            }
                            // In this mode the pickup marker is built with false. The arrived and
                            // in-ride modes pass true.
                            pickupMarker = googleMap.addMarker(createPickupMarker(Data.autoData.getPickupLatLng(), false));

                        }

                        mainLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        showSearchFragment(View.GONE);
                        confirmMyLocationButton.setVisibility(View.GONE);
                        updateRentalViewsForMode(mode);
                        removeMarkerInfo();
                        updateRideInfo(mode);
                        // While assigning mode is set, the ride search is restarted instead of
                        // hiding the ride status.
                        if (assigningMode) {
                            startRideSearch(true);

                        } else {
                            hideRideStatus(true);
                        }
                        updateDropUi();

                        fitCameraToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);
                        cancelRideButton.setVisibility(View.GONE);
                        // The cancel control is shown unless "customer_cancel_ride_enabled" is set
                        // to something other than its default of 1.
                        moreOptionsImage.setVisibility(Prefs.with(this).getInt("customer_cancel_ride_enabled", 1) == 1 ? View.VISIBLE : View.GONE);
                        addMoneyWalletButton.setVisibility(View.GONE);
                        sendInvitesLayout.setVisibility(View.GONE);
                        sendInvitesLayout.clearAnimation();
                        updatePaymentOptionView();
                        topBar.helpButton.setVisibility(View.VISIBLE);

                        try {
                            if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) {
                                poolSharingBarLayout.setVisibility(View.VISIBLE);
                                finalDropLocationEditImage.setVisibility(View.GONE);
                            } else {
                                poolSharingBarLayout.setVisibility(View.GONE);
                            }
                            setSharingRideText(Data.autoData.getAssignedDriverInfo().getSharingText(), Data.autoData.getAssignedDriverInfo().getSharedRides());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Pooled rides and reverse-bid rides never show the drop edit control,
                        // even if the try block above failed before hiding it.
                        if((Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) || Prefs.with(this).getInt("reverse_bid",0) ==1){
                            finalDropLocationEditImage.setVisibility(View.GONE);
                        }

                        updateMapPadding();
                        updateFabOffset(mode);
                        updateCallButtons();
                        break;
                    }
                    case P_DRIVER_ARRIVED:
                        bottomPadView.setVisibility(View.GONE);
                        assigningView.setVisibility(View.VISIBLE);
                        fabView = new FABViewTest(HomeActivity.this, assigningView);
                        if (googleMap != null) {
                            Log.d("Data.autoData.getAssignedDriverInfo().latLng", "=" + Data.autoData.getAssignedDriverInfo().latLng);
                            if (driverMarker == null) {
                                resetMapAndMarkers();
                                driverMarker = createDriverMarker(Data.autoData.getAssignedDriverInfo());
                                // In this mode the marker is rotated only when a non-zero bearing
                                // was saved. There is no fallback to getBearing(), so otherwise it
                                // keeps the rotation createDriverMarker gave it.
                                if (Utils.compareFloat(Prefs.with(HomeActivity.this).getFloat("driver_bearing", (float) 0.0), (float) 0.0) != 0)
                                    driverMarker.setRotation(Prefs.with(HomeActivity.this).getFloat("driver_bearing", (float) 0.0));
                                // The marker's rotation is logged as a RESET entry, so the
                                // tracking log starts from this position. Integer.parseInt throws
                                // on an id that is not numeric, and the outer catch then skips the
                                // rest of the update.
                                MyApplication.getInstance().getDatabase().insertTrackingLog(Integer.parseInt(Data.autoData.getEngagementId()), Data.autoData.getAssignedDriverInfo().latLng, driverMarker.getRotation(), TrackingLogModeValue.RESET.getOrdinal(), Data.autoData.getAssignedDriverInfo().latLng, 0L);
                                if (Data.autoData.getDropLatLng() != null) {
                                    updateDropMarker();
                                }
                            } else {
                                MarkerAnimation.clearAnimations();
                                MarkerAnimation.animateMarker(Data.autoData.getEngagementId(), driverMarker, Data.autoData.getAssignedDriverInfo().latLng, new LatLngInterpolator.LinearFixed(), null, false, null, 0, 0, 0f, true);
                            }
                            pickupMarker = googleMap.addMarker(createPickupMarker(Data.autoData.getPickupLatLng(), true));

                        }
                        mainLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        showSearchFragment(View.GONE);
                        confirmMyLocationButton.setVisibility(View.GONE);
                        updateRentalViewsForMode(mode);
                        removeMarkerInfo();
                        if (assigningMode) {
                            startRideSearch(true);

                        } else {
                            hideRideStatus(true);
                        }
                        updateDropUi();
                        updateRideInfo(mode);
                        fitCameraToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);
                        cancelRideButton.setVisibility(View.GONE);
                        moreOptionsImage.setVisibility(Prefs.with(this).getInt("customer_cancel_ride_enabled", 1) == 1 ? View.VISIBLE : View.GONE);
                        addMoneyWalletButton.setVisibility(View.GONE);
                        sendInvitesLayout.setVisibility(View.GONE);
                        sendInvitesLayout.clearAnimation();
                        updatePaymentOptionView();
                        topBar.helpButton.setVisibility(View.VISIBLE);

                        try {
                            if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) {
                                poolSharingBarLayout.setVisibility(View.VISIBLE);
                                finalDropLocationEditImage.setVisibility(View.GONE);
                            } else {
                                poolSharingBarLayout.setVisibility(View.GONE);
                            }
                            setSharingRideText(Data.autoData.getAssignedDriverInfo().getSharingText(), Data.autoData.getAssignedDriverInfo().getSharedRides());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if ((Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) || Prefs.with(this).getInt("reverse_bid", 0) == 1) {
                            finalDropLocationEditImage.setVisibility(View.GONE);
                        }

                        updateMapPadding();
                        updateFabOffset(mode);
                        updateCallButtons();
                        break;

                    case P_IN_RIDE:
                        updateRentalViewsForMode(mode);
                        bottomPadView.setVisibility(View.GONE);
                        assigningView.setVisibility(View.VISIBLE);
                        fabView = new FABViewTest(HomeActivity.this, assigningView);
                        if (googleMap != null) {
                            // The ride marker survives only in this mode. The map is reset, and
                            // the drop marker and route drawn, only when there is no ride marker
                            // yet.
                            if (rideMarker == null) {
                                resetMapAndMarkers();
                                if (Data.autoData.getDropLatLng() != null) {
                                    updateDropMarker();
                                    redrawInRidePath();
                                }
                            }
                            if (Data.autoData.getPickupLatLng() != null) {
                                pickupMarker = googleMap.addMarker(createPickupMarker(Data.autoData.getPickupLatLng(), true));
                            }
                        }

                        mainLayout.setVisibility(View.GONE);
                        moreOptionsImage.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        showSearchFragment(View.GONE);
                        confirmMyLocationButton.setVisibility(View.GONE);
                        removeMarkerInfo();
                        if (assigningMode) {
                            startRideSearch(true);

                        } else {
                            hideRideStatus(true);
                        }
                        updateDropUi();
                        updateRideInfo(mode);
                        fitCameraToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);
                        cancelRideButton.setVisibility(View.GONE);
                        addMoneyWalletButton.setVisibility(View.GONE);
                        // With no referral text the layout is hidden. With text, it is shown only
                        // if the FREE_RIDES menu tag is enabled; otherwise its visibility is left
                        // as it was.
                        if ((TextUtils.isEmpty(Data.autoData.getReferralText()) && TextUtils.isEmpty(Data.autoData.getReferralSubText()))) {
                            sendInvitesLayout.setVisibility(View.GONE);
                        } else {
                            if(Data.isMenuTagEnabled(MenuInfoTags.FREE_RIDES)) {
                                sendInvitesLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        refreshRideState2();
                        updatePaymentOptionView();
                        topBar.helpButton.setVisibility(View.VISIBLE);

                        try {
                            if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) {
                                poolSharingBarLayout.setVisibility(View.VISIBLE);
                                finalDropLocationEditImage.setVisibility(View.GONE);
                            } else {
                                poolSharingBarLayout.setVisibility(View.GONE);
                            }
                            setSharingRideText(Data.autoData.getAssignedDriverInfo().getSharingText(), Data.autoData.getAssignedDriverInfo().getSharedRides());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if ((Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) || Prefs.with(this).getInt("reverse_bid", 0) == 1) {
                            finalDropLocationEditImage.setVisibility(View.GONE);
                        }

                        updateMapPadding();
                        updateFabOffset(mode);

                        try {
                            getTrackingLogHelper().reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        updateCallButtons();

                        // The referral popup is shown once per content object. The shown flag is
                        // set to 1 right after, so later in-ride updates skip it. parseInt throws
                        // on an id that is not numeric.
                        if(Data.autoData != null && Data.autoData.getReferralPopupContent() != null
                                && Data.autoData.getReferralPopupContent().getShown()== 0) {
                            new OrderCompleteReferralDialog(this, new OrderCompleteReferralDialog.Callback() {
                                @Override
                                public void onDialogDismiss() {
                                }
                                @Override
                                public void onConfirm() {
                                }
                            }).show(
                                    false,
                                    "", "", "",
                                    Data.autoData.getReferralPopupContent(),
                                    Integer.parseInt(Data.autoData.getEngagementId()), -1,
                                    ProductType.AUTO.getOrdinal());
                            Data.autoData.getReferralPopupContent().setShown(1);
                        }

                        break;

                    case P_RIDE_END:
                        Log.i("HomeActivityResult"," P_RIDE_END");
                        fabView = new FABViewTest(HomeActivity.this, assigningView);
                        mainLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        showSearchFragment(View.GONE);
                        relativeLayoutInRideInfo.setVisibility(View.GONE);
                        rentalInRideLayout.setVisibility(View.GONE);
                        rentalEndRideLayout.setVisibility(View.GONE);
                        confirmMyLocationButton.setVisibility(View.GONE);
                        removeMarkerInfo();
                        topBar.helpButton.setVisibility(View.VISIBLE);
                        // Ride end removes map padding and clears the saved destination, so the
                        // next booking starts without one.
                        setMapPadding(0, false);
                        showRideEndFragment(View.GONE, RideEndFragmentMode.INVOICE);
                        fabView.setFabVisibility(View.GONE);
                        closePushDialog(true);
                        Prefs.with(this).save("entered_destination", "");
                        getTrackingLogHelper().reset();
                        break;
                }

                // the in-ride panel (driver, drop, call and cancel) is the screen of the ride modes alone
                requestFinalLayout.setVisibility(mode == PassengerScreenMode.P_REQUEST_FINAL || mode == PassengerScreenMode.P_DRIVER_ARRIVED
                        || mode == PassengerScreenMode.P_IN_RIDE ? View.VISIBLE : View.GONE);
                updateUiForMode(mode);
                dismissDialogsForMode(mode);
                updateTitle();
                updateScreenForMode(mode);
                showPaytmRechargeDialog();
                showT20Dialog(mode);
                // A sound plays only when the mode differs from the last saved "current_state" and
                // that mode's own sound pref is 1. Calling again with the same mode stays silent.
                // With no saved state the default is P_INITIAL, so the first call into P_INITIAL
                // never plays a sound.
                if ((Prefs.with(this).getInt("current_state", PassengerScreenMode.P_INITIAL.getOrdinal()) != mode.getOrdinal())
                        && ((mode.getOrdinal() == PassengerScreenMode.P_REQUEST_FINAL.getOrdinal()
                        && Prefs.with(HomeActivity.this).getInt("customer_play_sound_ride_accept", 0) == 1)
                        || (mode.getOrdinal() == PassengerScreenMode.P_DRIVER_ARRIVED.getOrdinal()
                        && Prefs.with(HomeActivity.this).getInt("customer_play_sound_ride_arrived", 0) == 1)
                        || (mode.getOrdinal() == PassengerScreenMode.P_IN_RIDE.getOrdinal()
                        && Prefs.with(HomeActivity.this).getInt("customer_play_sound_ride_start", 0) == 1)
                        || (mode.getOrdinal() == PassengerScreenMode.P_RIDE_END.getOrdinal()
                        && Prefs.with(HomeActivity.this).getInt("customer_play_sound_ride_end", 0) == 1))
                ) {
                    SoundMediaPlayer.INSTANCE.startSound(this, R.raw.ride_status_update, 1, false);
                }

                // The new mode is saved only after the sound check. Moving this write above the
                // check would make the stored state always equal the mode, and no transition sound
                // would ever play.
                Prefs.with(this).save("current_state", mode.getOrdinal());
                updateLocationService(mode);
                updatePokestopView(mode);
                updateTutorialVisibility(mode);
                // A failure here is only printed. By this point, the saved state and the location
                // service have already been updated.
                try {
                    getTrackingLogHelper().update(mode, Data.userData.userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private LinearLayout etaDriverDistanceHolder;
    TextView dropHintText;
    private RelativeLayout slidingBottomParentLayout;
    private TextView driverTipText;
    TextView rideStatus;
    TextView driverName;
    private TextView cancelText2;
    Button raiseOfferFareButton;
    ImageView vehicleIcon;
    Polyline routePolyline2;
    LinearLayout separatorLayout;
    boolean isAutoZoomEnabled = false;
    public float density;
    String sessionId;
    String assignedDriverId;
    boolean isRequestPending;
    private Runnable delayedRunnable;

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
                                    origin = prevPath.getDestinationLatLng();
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
                                        MarkerAnimation.clearAnimations();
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
                assigningView.setVisibility(View.GONE);
                bottomPadView.setVisibility(View.VISIBLE);

                int animateDelay = 0;
                ValueAnimator animator;
                // Target padding is 22dp when the sliding extra view shows without the sliding
                // bottom parent, and 62dp (22 + 40) in the other cases. The + 0.5f rounds to the
                // nearest pixel before truncation. For example, at density 2.0: 22 * 2 + 0.5 = 44.5
                // gives 44 px, and 62 * 2 + 0.5 = 124.5 gives 124 px.
                if (slidingExtraView.getVisibility() == View.VISIBLE) {
                    if (this.slidingBottomParentLayout.getVisibility() == View.VISIBLE) {
                        animator = ValueAnimator.ofInt(fabView.fabContainer.getPaddingBottom(), (int) (density * (22f + 40f) + 0.5f));
                    } else {
                        animator = ValueAnimator.ofInt(fabView.fabContainer.getPaddingBottom(), (int) (density * 22f + 0.5f));
                    }
                } else {
                    animator = ValueAnimator.ofInt(fabView.fabContainer.getPaddingBottom(), (int) (density * (22f + 40f) + 0.5f));
                    // When the sliding extra view is hidden and immediate is false, the start waits 250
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
                getMainHandler().postDelayed(new Runnable() {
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
     * Rental and outstation services show the fare in pickupRentalOutstationText. Other services use
     * addressTextSecond when the map is ready, and pickupTextView otherwise.
     */
    public TextView getFareTextView() {
        return !Data.autoData.getServiceType().getSupportedServiceTypes().contains(ServiceTypeValue.RENTAL.getType())
                && !Data.autoData.getServiceType().getSupportedServiceTypes().contains(ServiceTypeValue.OUTSTATION.getType())
                ? (isMapReady() ? addressTextSecond : pickupTextView)
                : pickupRentalOutstationText;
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
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centreLocationLayout.getLayoutParams();
                    params.setMargins(0, (int) (topPadding * ASSL.getScaleY()), 0, 0);
                    params.setMarginStart(0);
                    params.setMarginEnd(0);
                    centreLocationLayout.setLayoutParams(params);
                    // In P_INITIAL the bottom padding shrinks by 125 scaled units when the map is
                    // ready or in confirmation mode, and drops to 0 otherwise. P_ASSIGNING always
                    // subtracts it.
                    if (isMapReady() || confirmationMode) {
                        paddingFactor -= 125 * ASSL.getScaleY();
                    } else {
                        paddingFactor = 0;
                    }
                } else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
                    paddingFactor -= 125 * ASSL.getScaleY();
                }
                // With disableMapLoadingPardding set, paddingFactor is used as a raw pixel value
                // and not scaled. bottomPadding keeps the value before scaling.
                this.googleMap.setPadding(0, (int) (topPadding * ASSL.getScaleY()), 0, (int) (paddingFactor * (disableMapLoadingPardding ? 1f : ASSL.getScaleY())));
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
                    dropCrossImage.setVisibility(View.VISIBLE);
                    dropCrossNewImage.setVisibility(View.VISIBLE);
                    updateLikeButton();
                    saveLastDestination(searchResult);
                    passengerScreenMode = PassengerScreenMode.P_INITIAL;
                    destinationText.setTextColor(getResources().getColor(R.color.text_color));
                    destSearchNewText.setTextColor(getResources().getColor(R.color.text_color));
                    updatePassengerScreen(passengerScreenMode);
                    // After a drop is chosen outside place search, one of two things happens. The
                    // flow behind rideNowImage opens for a pool ride that needs a destination, or
                    // when the region makes destination or fare mandatory and no bid, confirmation
                    // or map mode is active. Otherwise, outside bid and confirmation modes, a fare
                    // estimate is requested.
                    if (!isPlaceSearchActive) {
                        if ((bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal() && destinationRequiredCount > 0
                                && !loadHoverInfo()) || (!isBidMode && !confirmationMode && !isMapReady()
                                && (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory() == 1
                                || bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getFareMandatory() == 1))) {
                            dropHintText.setText("");
                            rideNowImage.performClick();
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
                if (HomeUtil.findSavedPlace(HomeActivity.this, Data.autoData.getDropLatLng(), false) != null) {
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
            textHead.setTypeface(Fonts.regularFont(activity), Typeface.BOLD);
            textHead.setVisibility(View.GONE);

            TextView textMessage = (TextView) exitDialog.findViewById(R.id.textMessage);
            textMessage.setTypeface(Fonts.regularFont(activity));
            textMessage.setMovementMethod(LinkMovementMethod.getInstance());
            textMessage.setMaxHeight((int) (800 * ASSL.getScaleY()));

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
            btnOk.setTypeface(Fonts.regularFont(activity), Typeface.BOLD);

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
                            // confirmed. Pressing OK adds a tip of tipAmount for the ended
                            // ride's engagement.
                            String info = getString(R.string.confirm_payment_via_card_ending_format,
                                    MyApplication.getInstance().getWalletCore().getCardLastDigits(HomeActivity.this, Data.autoData.getPaymentOption()));
                            DialogPopup.alertPopupWithListener(HomeActivity.this, info,
                                    v -> {
                                        if (Data.autoData.getEndRideDataValue() != null) {
                                            getDriverTipInteractor().addTip(tipAmount, Data.autoData.getEndRideDataValue().getEngagementId());
                                        }
                                    });
                        }

                        @Override
                        public void onDialogDismissed() {
                        }
                    });
        }
        return paymentOptionDialog;
    }
    LinearLayout paymentOptionContainer;
    TextView changeLocalityText;
    ImageView crossImage;
    TextView inRideStateText;
    private TextView paymentModeValueConfirmText;
    private TextView driverTotalRidesCount;
    TextView confirmDestinationText;
    TextView pickupHintText;
    Button endRidePayButton;
    LinearLayout fareLayout;
    private ImageView paymentModeConfirmImage;
    public RelativeLayout placesLayout;
    ImageView centerIcon;
    ImageView dropoffIcon;
    private TextView discountValueText;
    private TextView couponText;
    public RelativeLayout mapOverlayLayout;
    private TextView timeText;
    ScrollView searchScrollView;
    RelativeLayout searchLayoutTouchHide;
    LinearLayout bottomPanel;
    TextView thumbsUpText;
    boolean mapLoaded = false;
    private PartnerWithJugnooDialog.Callback partnerCallback;

    /**
     * Safe to call from any thread, because all view work is posted to the UI thread. Any
     * exception inside is printed and swallowed.
     */
    public void updateBidsList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty session id means no bidding session exists yet. The bids UI is
                    // hidden and the find-driver animation runs instead.
                    if ("".equalsIgnoreCase(Data.autoData.getSessionId())) {
                        toggleAssigningSearch(View.GONE);
                        initialCancelRideText.setVisibility(View.GONE);
                        topBar.bidsView.setVisibility(View.GONE);
                        cancelRequestImage.setVisibility(View.GONE);

                        findDriverAnimView.setVisibility(View.VISIBLE);
                        // The animation is only started or stopped when the view is an ImageView.
                        // For other view types, only its visibility changes.
                        if (findDriverAnimView instanceof ImageView)
                            findDriverAnimation.start();
                    } else {
                        refreshPickupDropUi();
                        // With no bids, the city text takes the place of the bids view and marker.
                        if (bidsAdapter.getItemCount() == 0) {
                            topBar.bidsView.setVisibility(View.GONE);
                            cancelRequestImage.setVisibility(View.GONE);
                            initialCancelRideText.setVisibility(View.VISIBLE);
                        } else {
                            topBar.bidsView.setVisibility(View.VISIBLE);

                            cancelRequestImage.setVisibility(View.VISIBLE);
                            initialCancelRideText.setVisibility(View.GONE);
                        }
                        if (findDriverAnimView instanceof ImageView)
                            findDriverAnimation.stop();
                        findDriverAnimView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the screen to P_INITIAL. The ride data timer and the selected coupon are cleared
     * before the mode switch, so the refreshed screen shows neither.
     */
    public void resetToInitialState() {
        isCameraMoving = false;

        cancelRideDataTimer();

        bottomPanel2.getRequestRideOptionsFragment().setSelectedCoupon(null);
        if (googleMap != null && pickupMarker != null) {
            pickupMarker.remove();
        }

        passengerScreenMode = PassengerScreenMode.P_INITIAL;
        updatePassengerScreen(passengerScreenMode);
        hasShownInitial = false;
        // A new ride request is retried only outside confirmation mode, and only when isMapReady()
        // is false.
        if (!confirmationMode && !isMapReady()) {
            retryRideRequest(null);
        }
        updateAddressLabels();

    }

    /**
     * Any exception here, for example from the coupon lookup, is swallowed and also skips
     * updateRidePanel.
     */
    public void updateCouponIndicator() {
        try {

            appliedCoupon = bottomPanel2.getRequestRideOptionsFragment().getSelectedCoupon();

            // Only a coupon id above zero counts as applied. An id of zero or below hides the
            // indicator.
            if (appliedCoupon.getPromoId() > 0) {
                offerConfirmImage.setVisibility(View.VISIBLE);
            } else {
                offerConfirmImage.setVisibility(View.GONE);
            }

            updatePromoInfoBar(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSearchRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetHomeState();
            }
        });

    }

    /**
     * Re-lays out the pickup and drop rows for the selected ride type. When suppressLayoutReplace
     * is true, the rows are not reordered, but texts, panel and icon alpha are still updated.
     */
    public void applyRideTypeLayout(boolean suppressLayoutReplace) {
        try {
            loadSelectorIcon();

            rideNowImage.startAnimation(getBounceAnimation());
            showNearbyDrivers(Data.autoData.getPickupLatLng(), bottomPanel2.getRequestRideOptionsFragment().getRegionSelected());

            // The row order changes only when the pickup row is at child index 1 and no drop has
            // been chosen. Once a drop exists, the order is left as it is.
            if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal()) {

                ViewGroup parent = (ViewGroup) dropContainer.getParent();
                int dropIndex = parent.indexOfChild(pickupContainer);
                if (!suppressLayoutReplace && dropIndex == 1 && Data.autoData.getDropLatLng() == null) {

                    animateSlideDown(parent, dropContainer, true, true);
                    slideViewIntoPlace(parent, pickupContainer, false, true);
                }
                // Pool rides show "destination required" as the placeholder, while other types
                // show "enter destination". Both apply only while no drop is set.
                if (Data.autoData.getDropLatLng() == null) {
                    destinationText.setText(getResources().getString(R.string.destination_required));
                    destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
                    destSearchNewText.setText(getResources().getString(R.string.destination_required));
                    destSearchNewText.setTextColor(getResources().getColor(R.color.text_color_light));
                }
                updatePromoInfoBar(false);

                try {
                    // A preference value of 1 gives full opacity. Any other value, including the
                    // default of 0, gives 0.3.
                    if (Prefs.with(HomeActivity.this).getInt("sp_pokestop_enabled_by_user", 0) == 1)
                        pokemonInitialImage.setAlpha(1f);
                    else
                        pokemonInitialImage.setAlpha(0.3f);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                ViewGroup parent = (ViewGroup) pickupContainer.getParent();
                int dropIndex = parent.indexOfChild(dropContainer);
                if (!suppressLayoutReplace && dropIndex == 1 && Data.autoData.getDropLatLng() == null) {

                    slideViewIntoPlace(parent, pickupContainer, true, true);
                    animateSlideDown(parent, dropContainer, false, true);
                }
                if (Data.autoData.getDropLatLng() == null) {
                    destinationText.setText(getResources().getString(R.string.enter_destination));
                    destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
                    destSearchNewText.setText(getResources().getString(R.string.enter_destination));
                    destSearchNewText.setTextColor(getResources().getColor(R.color.text_color_light));
                }
                assigningView.setVisibility(View.VISIBLE);
                updatePromoInfoBar(false);
                animateBottomPadding(false, false);
            }

            // Copies the region's ride type into the options fragment, so both agree after every
            // layout change.
            bottomPanel2.getRequestRideOptionsFragment().setRideType(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType());

            // The icon alpha is set again 500 ms later from the same preference. For non-pool
            // types this delayed pass is the only place it is set.
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Prefs.with(HomeActivity.this).getInt("sp_pokestop_enabled_by_user", 0) == 1)
                            pokemonInitialImage.setAlpha(1f);
                        else
                            pokemonInitialImage.setAlpha(0.3f);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateFareEstimateVisibility() {
        try {

            // Pool rides, reverse-bid regions and regions with a mandatory fare show the details
            // layout and hide the inline estimate text, but keep its divider.
            if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal() || bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getReverseBid() == 1 || bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getFareMandatory() == 1) {

                detailsLayout.setVisibility(View.VISIBLE);

                fareEstimateConfirmText.setVisibility(View.GONE);

                findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.VISIBLE);

            } else {
                detailsLayout.setVisibility(View.GONE);

                // Otherwise, the inline estimate and its divider appear only when the
                // show-fare-estimate flag is exactly "1".
                if (Data.autoData.getShowFareEstimate().equalsIgnoreCase("1")) {
                    fareEstimateConfirmText.setVisibility(View.VISIBLE);
                    findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.VISIBLE);
                } else {
                    fareEstimateConfirmText.setVisibility(View.GONE);
                    findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRideStatusRefresh() {
        try {

            // Any open cancellation UI is closed before the home data refresh.
            closeRideCancellation();
            refreshHomeData(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onConfirmClicked() {

        // A missing drop blocks confirmation only when the region marks the destination as
        // mandatory (value 1).
        if (Data.autoData.getDropLatLng() == null && getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory() == 1) {
            showDestinationRequired();
        } else {
            isBidMode = false;
            clearDriverMarkers();
            specialPickupLayout.setVisibility(View.GONE);
            updateTitle();
            InstructionDialog.show(HomeActivity.this);
        }
    }

    public void updatePaymentModeText() {
        try {
            Data.autoData.setPaymentOption(Data.autoData.getPaymentOption());
            paymentModeConfirmImage.setImageResource(MyApplication.getInstance().getPaymentHelper().getPaymentOptionIcon(Data.autoData.getPaymentOption()));
            paymentModeValueConfirmText.setText(MyApplication.getInstance().getPaymentHelper().getPaymentName(Data.autoData.getPaymentOption()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchReset() {
        resetToInitialState();
    }

    public RelativeLayout getRideInfoLayout() {
        return rideInfoLayout;
    }

    public void openChat() {
        // The stored unread chat count is reset to 0 before the chat opens, so the badge stays
        // hidden on return.
        Prefs.with(HomeActivity.this).save("chat_count", 0);
        chatCountText.setVisibility(View.GONE);
        startActivity(new Intent(HomeActivity.this, ChatActivity.class));
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        GAUtils.trackEvent("Rides ", "Driver Enroute ", "Chat Button Clicked ");
    }

    /**
     * In P_REQUEST_FINAL with an empty ETA, neither the marker nor the state text changes.
     */
    public void updateMarkerForMode(PassengerScreenMode currentMode) {
        if (PassengerScreenMode.P_REQUEST_FINAL == currentMode) {
            if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().getEta())) {
                try {
                    // With a drop set, the drop-style ETA marker is used at text_size_24.
                    // Otherwise the pickup-style marker uses marker_eta_text_size.
                    if (Data.autoData.getDropLatLng() != null) {
                        pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createEtaMarkerWithDropBitmap
                                (HomeActivity.this, Data.autoData.getAssignedDriverInfo().getEta(),
                                        getResources().getDimensionPixelSize(R.dimen.text_size_24))));
                    } else {
                        pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createEtaMarkerBitmap
                                (HomeActivity.this, Data.autoData.getAssignedDriverInfo().getEta(),
                                        getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                inRideStateText.setText(R.string.driver_enroute);
            }
        } else if (PassengerScreenMode.P_DRIVER_ARRIVED == currentMode) {
            inRideStateText.setText(R.string.arrived_at_pickup);
        }
    }

    @Override
    public void onEndRideReceived(String engagementId) {
        try {
            Log.d("HomeActivityRental", "CustomerEndRIde");
            // The event is handled only in passenger mode and only for the current engagement. A
            // null engagementId throws here and the event is dropped.
            if (userMode == UserMode.PASSENGER && engagementId.equalsIgnoreCase(Data.autoData.getEngagementId())) {

                // Runs on the calling thread. The dialog cleanup and summary fetch below are
                // posted to the UI thread.
                closeRideCancellation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        DialogPopup.dismissAlertPopup();
                        if (HomeActivity.this.confirmDialog != null) {
                            HomeActivity.this.confirmDialog.dismiss();
                        }
                        fetchRideSummary(HomeActivity.this, engagementId);
                        if (driverTipInteractor != null) {
                            driverTipInteractor.dismissDialog();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaceSearchPre() {
        // Only the initial and search screens react. A search that is already active returns
        // early, so the spinner is not restarted.
        if (PassengerScreenMode.P_INITIAL == passengerScreenMode
                || PassengerScreenMode.P_SEARCH == passengerScreenMode) {
            if (isPlaceSearchActive) {
                return;
            }

            // The loading wheel is shown only for pickup searches.
            if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
                loadingWheel.setVisibility(View.VISIBLE);
                loadingWheel.spin();
            }

        }
        Log.e("onPlaceSearchPre", "=");
    }

    public void checkEmergencyDisable(String engagementId) {
        new ApiEmergencyDisable(this, new ApiEmergencyDisable.Callback() {
            @Override
            public void onSuccess() {
                updateTitle();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRetry(View view) {
                checkEmergencyDisable(engagementId);
            }

            @Override
            public void onSkip(View view) {

            }
        }).disableEmergencyMode(engagementId);
    }

    /**
     * Loads the ride-end summary and switches to P_RIDE_END. Nothing runs when
     * redirectIfDataMissing returns true.
     */
    public void fetchRideSummary(final Activity activity, final String engagementId) {

        if (!redirectIfDataMissing(activity)) {

            // When offline, no request is made and the retry dialog shows the connection-lost
            // description.
            if (MyApplication.getInstance().isOnline()) {
                Log.d("HomeActivityRental", "GetRideSummmary online");
                DialogPopup.showLoadingDialog(activity, activity.getResources().getString(R.string.loading));

                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", Data.userData.accessToken);
                params.put("engagement_id", engagementId);
                params.put("show_ride_menu", "0");

                new HomeUtil().putDefaultParams(params);

                RestClient.getApiService().getRideSummary(params, new Callback<ShowPanelResponse>() {
                    @Override
                    public void success(ShowPanelResponse showPanelResponse, Response response) {

                        // The raw body is parsed as JSON, not the typed ShowPanelResponse.
                        String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
                        Log.i("Home Screen", "getRideSummary response = " + responseStr);
                        // The loading dialog is dismissed on both success and failure.
                        DialogPopup.dismissLoadingDialog();
                        try {
                            JSONObject jObj = new JSONObject(responseStr);

                            // When checkIfTrivialApiErrors returns true, nothing more is done
                            // here, not even the retry dialog.
                            if (!SplashNewActivity.checkIfTrivialAPIErrors(activity, jObj)) {
                                int flag = jObj.getInt("flag");

                                // Any flag other than RIDE_ENDED is treated like a lost connection
                                // and offers a retry.
                                if (ApiResponseFlags.RIDE_ENDED.getOrdinal() == flag) {
                                    try {
                                        // If the response has no view type, the current one is
                                        // kept.
                                        int goodFeedbackViewType = jObj.optInt("ride_end_good_feedback_view_type",
                                                Data.autoData.getRideEndGoodFeedbackViewType());
                                        Data.autoData.setRideEndGoodFeedbackViewType(goodFeedbackViewType);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    JSONParser.parseCommonRideEndFields(activity, jObj);

                                    Data.userData.updateUserData(jObj, false);
                                    MyApplication.getInstance().getPaymentHelper().parsePaymentModeConfig(jObj);

                                    // End-ride data is parsed using the currency of the current
                                    // fare structure.
                                    Data.autoData.setEndRideData(JSONParser.parseEndRideData(jObj, engagementId, Data.autoData.getFareStructure().getCurrency()));

                                    // Ride tracking state is cleared before switching to
                                    // P_RIDE_END. The static mode is assigned inside the call, so
                                    // both agree.
                                    clearRideTrackingState();

                                    updatePassengerScreen(passengerScreenMode = PassengerScreenMode.P_RIDE_END);

                                    Utils.hideSoftKeyboard(activity, pickupTextView);
                                    Utils.hideSoftKeyboard(activity, addressTextSecond);
                                    Utils.hideSoftKeyboard(activity, destSearchNewText);

                                    resetHomeState();
                                } else {
                                    Log.d("HomeActivityRental", "GetRideSummmary Offline 1");
                                    showDialogWithAction(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again));
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            Log.d("HomeActivityRental", "GetRideSummmary offline 2");
                            showDialogWithAction(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("HomeActivityRental", "GetRideSummmary offline 3");
                        Log.e("Home Screen", "getRideSummary error=" + error);
                        DialogPopup.dismissLoadingDialog();
                        showDialogWithAction(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again));
                    }
                });
            } else {
                showDialogWithAction(activity, engagementId, activity.getString(R.string.connection_lost_desc));
            }
        }

    }

    /**
     * Sends the ride request to the server: the pickup, the selected region, the drop (if any), the
     * payment mode and the coupon applied. The answer's session id is kept, so the status polled
     * and the pushes follow this request; a refusal shows its message and goes back to the
     * initial screen.
     */
    private void requestRide() {
        Region region = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData.accessToken);
        params.put("latitude", String.valueOf(Data.autoData.getPickupLatLng().latitude));
        params.put("longitude", String.valueOf(Data.autoData.getPickupLatLng().longitude));
        params.put("region_id", String.valueOf(region.getRegionId()));
        params.put("preferred_payment_mode", String.valueOf(Data.autoData.getPaymentOption()));
        if (Data.autoData.getDropLatLng() != null) {
            params.put("op_drop_latitude", String.valueOf(Data.autoData.getDropLatLng().latitude));
            params.put("op_drop_longitude", String.valueOf(Data.autoData.getDropLatLng().longitude));
            params.put("drop_location_address", Data.autoData.getDropAddress());
        }
        if (appliedCoupon != null && appliedCoupon.getPromoId() > 0) {
            params.put((appliedCoupon instanceof CouponInfo) ? "coupon_to_apply" : "promo_to_apply", String.valueOf(appliedCoupon.getPromoId()));
        }
        if (Data.autoData.getSubscriptionPackage() != null) {
            params.put("package_id", String.valueOf(Data.autoData.getSubscriptionPackage().getPackageId()));
        }
        if (bidEnabled && region.getReverseBid() == 1) {
            params.put("customer_fare", String.valueOf(Data.autoData.getFinalFare()));
        }
        if (region.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
            params.put("qr_code", dropAddress); // the number scanned off the bike
        }
        ApiCommon<JsonObject> apiCommon = new ApiCommon<>(this);
        apiCommon.showLoader(false);
        apiCommon.execute(params, ApiName.REQUEST_RIDE, new APICommonCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response, String message, int flag) {
                Data.autoData.setSessionId(response.get("session_id").getAsString());
            }

            @Override
            public boolean onError(JsonObject response, String message, int flag) {
                resetRequestState();
                return false;
            }

            @Override
            public boolean onException(Exception e) {
                resetRequestState();
                return false;
            }

            @Override
            public boolean onNotConnected() {
                resetRequestState();
                return false;
            }
        });
    }

    /**
     * The pending request's status, asked off the main thread: while it is still assigning, the
     * bids placed are listed; a driver's answer moves the screen on to its mode.
     */
    private void pollRequestStatus() {
        new Thread(() -> {
            String mode = new JSONParser().getUserStatus(this, Data.userData.accessToken, 2, null, null);
            runOnUiThread(() -> {
                if (PassengerScreenMode.P_ASSIGNING.name().equals(mode)) {
                    updateBidsAndTimer();
                } else if (!"reject_api".equals(mode)) {
                    cancelRideDataTimer();
                    updatePassengerScreen(passengerScreenMode);
                }
            });
        }).start();
    }

    /**
     * A request that went no further: its polling stops, its bids, referral, promo and pending
     * texts are cleared and the screen goes back to the initial one.
     */
    private void resetRequestState() {
        cancelRideDataTimer();
        Data.autoData.setSessionId("");
        Data.autoData.setReferralText("");
        Data.autoData.setBidInfos(null);
        bidsAdapter.setList(Data.autoData.getBidInfos());
        bidTimerTotal = -1;
        Data.autoData.setPromoText("");
        pendingMessage = "";
        if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
            passengerScreenMode = PassengerScreenMode.P_INITIAL;
            updatePassengerScreen(passengerScreenMode);
        }
    }

    /**
     * A bike rental is requested by scanning the code on the bike; the scan's result (see
     * onActivityResult) goes on to the request.
     */
    private void requestBikeRental() {
        new IntentIntegrator(this).initiateScan();
    }

    /**
     * Ride now on a bike-rental region: the drop station is picked first (the stations dialog
     * sets it as the drop and rides on), then the confirm screen.
     */
    private void showRentalPanel() {
        if (Data.autoData.getDropLatLng() == null) {
            isFabVisible = false;
            showRentalStationsDialog();
        } else {
            clearDriverMarkers();
            enterConfirmationMode();
        }
    }

    /**
     * The pickup has fixed pickup points (special pickup). With a point chosen and request true
     * (the confirm button), the ride is requested from it; otherwise, when showPoints is true,
     * the points are laid out to choose from: bid mode on the initial screen, their markers, the
     * map on the pickup (animated or not) and the spinner on the chosen point or the default one.
     */
    private void openSpecialPickup(boolean showPoints, boolean request, boolean animate, NearbyPickupRegions.HoverInfo selectedPickup) {
        if (request && selectedPickup != null) {
            isBidMode = false;
            specialPickupLayout.setVisibility(View.GONE);
            checkSavedPickupAddress();
        } else if (showPoints && loadHoverInfo()) {
            isBidMode = true;
            passengerScreenMode = PassengerScreenMode.P_INITIAL;
            updatePassengerScreen(passengerScreenMode);
            addSpecialPickupMarkers(hoverInfos);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(Data.autoData.getPickupLatLng(), 16);
            if (animate) {
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
            simpleSpinner.setSelection(selectPickupRegion(simpleSpinner, selectedPickup != null ? selectedPickup.getText()
                    : Data.autoData.getNearbyPickupRegions().getDefaultLocation().getText()));
        }
    }

    /** The bottom panel's offers view shown (there is one offer to show) or hidden. */
    private void toggleOffersView(boolean show, boolean animate) {
        View offersView = findViewById(R.id.linearLayoutOffers);
        int visibility = show ? View.VISIBLE : View.GONE;
        if (offersView.getVisibility() != visibility) {
            offersView.setVisibility(visibility);
            if (show && animate) {
                offersView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            }
        }
    }

    /** The wallet's balance and payment mode, shown again in the options and the ride's payment row. */
    private void updateWalletViews() {
        getSlidingBottomPanel().getRequestRideOptionsFragment().updatePaymentOptionView();
        if (Data.autoData.getAssignedDriverInfo() != null) {
            updatePaymentOptionView();
        }
    }

    /** After a return to the screen: the coupon, offers and wallet views drawn again from the data. */
    private void updateViewsOnResume() {
        updateCouponIndicator();
        updateWalletViews();
    }

    /** The selected ride type's fare estimate views: the confirm screen's rows and the hover button. */
    private void updateRideViews() {
        updateFareEstimateVisibility();
        updateFareEstimateHover();
    }

    /** Keeps the place search's text (lastSearchText). */
    private void setSearchText(String text) {
        lastSearchText = text;
    }

    /**
     * Refreshes the drivers near the pickup while the initial screen shows, and posts itself again
     * after refreshInterval.
     */
    private void scheduleRefresh() {
        getMainHandler().removeCallbacks(scheduleRefreshRunnable);
        if (PassengerScreenMode.P_INITIAL == passengerScreenMode && !isFinishing()) {
            lastRefreshTime = System.currentTimeMillis();
            retryRideRequest(getFindADriverRequest().getParams());
            getMainHandler().postDelayed(scheduleRefreshRunnable, refreshInterval);
        }
    }

    private LocationFetcher getLocationFetcher() {
        if (locationFetcher == null) {
            locationFetcher = new LocationFetcher();
        }
        return locationFetcher;
    }

    public void enterConfirmationMode() {
        // The flag is set before updatePassengerScreen, so the screen is drawn in confirmation
        // mode.
        confirmationMode = true;
        passengerScreenMode = PassengerScreenMode.P_INITIAL;
        updatePassengerScreen(passengerScreenMode);
    }

    /**
     * Needs a pickup location; without one, only a toast is shown. Results return with request
     * code 4.
     */
    public void openFareEstimate() {
        AutoData autoData = Data.autoData;
        if (autoData != null && autoData.getPickupLatLng() != null) {
            Intent intent = new Intent(this, FareEstimateActivity.class);
            intent.putExtra("region", gson.toJson(getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected(), Region.class));
            intent.putExtra("coupon_selected", gson.toJson(getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedCoupon()));
            // Tells FareEstimateActivity whether the serialized coupon is a CouponInfo, so it
            // knows which type to read back.
            intent.putExtra("is_coupon", getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedCoupon() instanceof CouponInfo);
            intent.putExtra("ride_type", bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType());

            intent.putExtra("pickup_latitude", Data.autoData.getPickupLatLng().latitude);
            intent.putExtra("pickup_longitude", Data.autoData.getPickupLatLng().longitude);
            intent.putExtra("pickup_location_address", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));

            // Drop extras are added only when a drop exists.
            if (Data.autoData.getDropLatLng() != null) {
                intent.putExtra("drop_latitude", Data.autoData.getDropLatLng().latitude);
                intent.putExtra("drop_longitude", Data.autoData.getDropLatLng().longitude);
                intent.putExtra("drop_location_address", Data.autoData.getDropAddress());
                startActivityForResult(intent, 4);
            } else if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                if (getSlidingBottomPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                    getSlidingBottomPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                isFabVisible = true;
                showRentalStationsDialog();
            } else {
                startActivityForResult(intent, 4);
            }
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else {
            Utils.showToast(this, getString(R.string.set_your_pickup_location));
        }
    }

    /**
     * Acts only on the initial screen while the find-driver layout is hidden. A non-empty locality
     * shows the call panel and hides booking extras. An empty locality restores them.
     */
    public void updateSearchPanel(String locality) {
        if (PassengerScreenMode.P_INITIAL == passengerScreenMode &&
                findDriverLayout.getVisibility() == View.GONE) {

            if (!"".equalsIgnoreCase(locality)) {
                bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                changeLocalityLayout.setVisibility(View.VISIBLE);
                changeLocalityText.setText(locality);
                campaignDetailsLayout.setVisibility(View.GONE);
                centrePinEtaText.setText("-");
                rideNowImage.setVisibility(View.GONE);
                showFareEstimateText.setVisibility(View.GONE);
                initialMyLocationButton.setVisibility(View.VISIBLE);
                rideTypeConfirmLayout.setVisibility(View.GONE);
                topBar.actionView.setVisibility(View.GONE);
                // The partner dialog is shown while partnerDialogViewCount is below the stored view count
                // (default 5), and only when the open-partner preference is 1. With the default,
                // it stops after 5 callback runs. The counter is kept only in memory.
                if (partnerDialogViewCount < Prefs.with(HomeActivity.this).getInt("customer_partner_dialog_view_count", 5)
                        && Prefs.with(HomeActivity.this).getInt("customer_open_partner_dialog", 0) == 1) {

                    // The dialog and its callback are created once and reused on every later call.
                    if (partnerDialog == null) {
                        partnerDialog = new PartnerWithJugnooDialog();
                        partnerCallback = () -> partnerDialogViewCount++;
                    }
                    partnerDialog.show(HomeActivity.this,
                            Prefs.with(HomeActivity.this).getString("customer_partner_dialog_title", getString(R.string.customer_partner_dialog_title)),
                            Prefs.with(HomeActivity.this).getString("customer_partner_dialog_message", getString(R.string.customer_partner_dialog_message)),
                            partnerCallback);

                }
            } else {
                if (!confirmationMode) {
                    rideNowImage.setVisibility(View.VISIBLE);
                }
                updateConfirmButtonVisibility();
                changeLocalityLayout.setVisibility(View.GONE);

                // Clearing the locality closes any partner dialog that is open.
                if(partnerDialog != null)
                    partnerDialog.dismiss();
            }
            updateFabVisibility();
            updatePokestopView(passengerScreenMode);
        }
    }

    public void updateFareEstimateHover() {
        // Pool rides never show the hover estimate. Other types show it only when the preference
        // is 1.
        if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() != RideTypeValue.POOL.getOrdinal())
            showFareEstimateText.setVisibility(Prefs.with(HomeActivity.this).getInt("show_fare_estimate_hover_button", 0) == 1 ? View.VISIBLE : View.GONE);
        else showFareEstimateText.setVisibility(View.GONE);
    }

    @Override
    public void onRideSharingReceived(JSONObject jsonObject) {
        try {

            // A missing message falls back to the default sharing text.
            String message = jsonObject.optString("message", getResources().getString(R.string.sharing_your_ride_with));
            ArrayList<String> userNames = new ArrayList<>();
            // A missing user_names array gives an empty list. An entry without user_name adds an
            // empty name.
            JSONArray jUserNames = jsonObject.optJSONArray("user_names");
            if (jUserNames != null) {
                for (int i = 0; i < jUserNames.length(); i++) {
                    userNames.add(jUserNames.getJSONObject(i).optString("user_name"));
                }
            }

            // The text is shown before being stored on the driver info. If showing it fails, it is
            // not stored.
            setSharingRideText(message, userNames);

            Data.autoData.getAssignedDriverInfo().setSharingText(message);
            Data.autoData.getAssignedDriverInfo().setSharedRides(userNames);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    TextView savedPlaceOneText;
    TextView savedPlaceTwoText;
    TextView selectedPlaceText;
    private TextView lockStatusText;
    TextView currentAddressText;
    TextView searchAddressText;
    CallbackManager facebookCallbackManager;
    private ImageView savedPlaceOneHeart;
    private ImageView savedPlaceTwoHeart;
    private boolean isPickupRequested;
    private TextView appConnectTextView;
    private TextView distanceText2;
    private Button endRideButton;
    private Button buttonEndRide;
    public boolean isAnimating = false;

    /**
     * Returns null unless a fragment tagged with this class name is attached.
     */
    public ScheduleRideFragment findScheduleRideFragment() {
        return (ScheduleRideFragment) getSupportFragmentManager().findFragmentByTag(ScheduleRideFragment.class.getName());
    }

    public void updateRideTypes(boolean updateAdapter) {
        if (Data.autoData != null) {
            ArrayList<ServiceType> serviceTypes = new ArrayList<ServiceType>();
            boolean isFirstSelected = true;
            for (ServiceType serviceType : Data.autoData.getServiceTypes()) {

                // keep only the ride types offered in the selected region
                boolean add = false;
                // A type is kept when it has no region list, or its list holds the selected
                // region's id or -1, which matches any region. The selected region is read only
                // when the list is non-null.
                if (serviceType.getRegionIds() != null && (!serviceType.getRegionIds().contains(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRegionId()) && !serviceType.getRegionIds().contains(-1))) {
                    add = false;
                } else {
                    add = true;
                }
                if (add) {
                    boolean contains = true;
                    // A type matches the current selection when both value lists are non-null,
                    // have the same size, and every current value appears in the candidate's list.
                    if (Data.autoData.getServiceType().getSupportedServiceTypes()
                            != null && serviceType.getSupportedServiceTypes() != null && Data.autoData.getServiceType().getSupportedServiceTypes().size()
                            == serviceType.getSupportedServiceTypes().size()) {
                        for (int subServiceType : Data.autoData.getServiceType().getSupportedServiceTypes()) {
                            if (!serviceType.getSupportedServiceTypes().contains(subServiceType)) {
                                contains = false;
                                break;
                            }
                        }
                        // isPickupRequested is one-shot. It blocks auto-selection for the first
                        // same-size comparison only and is cleared there, so later matching types
                        // can still be selected.
                        if (contains && !isPickupRequested) {
                            serviceType.setSelected(true);
                            isFirstSelected = false;
                        }
                        if (isPickupRequested) {
                            isPickupRequested = false;
                        }
                    }
                    serviceTypes.add(serviceType);
                }
            }

            // isFirstSelected stays true while no type matched. In that case the first kept type
            // is selected, so a non-empty list always has a selected entry.
            if (isFirstSelected && serviceTypes.size() > 0) {
                serviceTypes.get(0).setSelected(true);
            }

            if (updateAdapter) {
                if (rideTypesAdapter == null) {
                    rideTypesAdapter = new RideTypesAdapter(serviceTypes, rideTypesRecycler, Fonts.regularFont(this), this);
                    rideTypesRecycler.setAdapter(rideTypesAdapter);
                } else {
                    rideTypesAdapter.setList(serviceTypes);
                }
            }

            // The picker is hidden when there are zero or one choices.
            rideTypesRecycler.setVisibility(serviceTypes.size() <= 1 ? View.GONE : View.VISIBLE);
            // The top bar update runs 50 ms later on this thread's looper, after the visibility
            // change above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateTopBarLayout();
                }
            }, 50);
        }
    }

    public void updateLockButtons(int status) {
        buttonEndRide.setVisibility(View.VISIBLE);
        // Unlock is shown only during a ride whose status is LOCK, REQ_UNLOCK or UNLOCK_FAILED.
        // Every other case shows lock. End ride is always visible.
        if (isRideInProgress() && (status == GpsLockStatus.LOCK.getOrdinal() || status == GpsLockStatus.REQ_UNLOCK.getOrdinal() ||
                status == GpsLockStatus.UNLOCK_FAILED.getOrdinal())) {
            unlockRideButton.setVisibility(View.VISIBLE);
            lockRideButton.setVisibility(View.GONE);
        } else {
            lockRideButton.setVisibility(View.VISIBLE);
            unlockRideButton.setVisibility(View.GONE);
        }
    }

    public void startPlaceSearch(PlaceSearchListFragment.PlaceSearchMode mode) {
        this.placeSearchMode = mode;
        // The search text is cleared before switching, so the search screen opens empty.
        setSearchText("");
        passengerScreenMode = PassengerScreenMode.P_SEARCH;
        updatePassengerScreen(PassengerScreenMode.P_SEARCH);
    }

    public void showRideInfoViews(boolean show) {
        if (show) {
            hourlyPackageText.setVisibility(View.VISIBLE);
            multipleStopsText.setVisibility(View.VISIBLE);
            safeText.setVisibility(View.VISIBLE);
            roundTripsText.setVisibility(View.GONE);
            oneWayTripText.setVisibility(View.GONE);
            advanceBookingsText.setVisibility(View.GONE);
        } else {
            hourlyPackageText.setVisibility(View.GONE);
            multipleStopsText.setVisibility(View.GONE);
            safeText.setVisibility(View.GONE);
            roundTripsText.setVisibility(View.VISIBLE);
            oneWayTripText.setVisibility(View.VISIBLE);
            advanceBookingsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestFailed(final String message) {
        cancelRideDataTimer();
        // Only a failure while assigning resets the screen. The ride data timer is cancelled in
        // every case.
        if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
            hasShownInitial = false;
            // The mode is set before posting, so code that runs before the UI runnable already
            // sees P_INITIAL. The runnable sets it again before redrawing.
            passengerScreenMode = PassengerScreenMode.P_INITIAL;
            // The dialog and redraw are posted to the UI thread. Exceptions there are logged and
            // dropped.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showNoDriversDialog(HomeActivity.this, false, message);
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        updatePassengerScreen(passengerScreenMode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onRideRequested(ServiceType serviceType,
            Region subRegion,
            product.clicklabs.jugnoo.retrofit.model.Package subscriptionPackage,
            SearchResult destinationSearchResult,
            SearchResult pickupSearchResult,
            String pickupAddress) {
        if (serviceType != null) {
            // request ride for one of the ride type
            if (getEligibleDriverCount() == 0) {
                HomeActivity.this.handleBackPress();
                showCenteredToast(getResources().getString(production.ping.customer.R.string.no_driver_nearby_try_again));
            } else {
                Data.autoData.setServiceType(serviceType);
                // Only rental and outstation types store the destination, package and region and
                // then leave the screen. Other types only change the stored service type.
                if (serviceType.getSupportedServiceTypes() != null && (serviceType.getSupportedServiceTypes().contains(ServiceTypeValue.RENTAL.getType()) || serviceType.getSupportedServiceTypes().contains
                        (ServiceTypeValue.OUTSTATION.getType()))) {
                    Data.autoData.setPickupSearchResult(pickupSearchResult);
                    if (destinationSearchResult != null) {
                        Data.autoData.setDropLatLng(destinationSearchResult.getLatLng());
                        Data.autoData.setDropAddress(destinationSearchResult.getAddress());
                    }
                    Log.e("pickuplogging","callRentalOutstationRequestRide" +Data.autoData.getSearchLatLng());
                    Data.autoData.setSubscriptionPackage( subscriptionPackage);
                    bottomPanel2.getRequestRideOptionsFragment().setSelectedRegion(subRegion);
                    resetRequestState(subRegion);
                    HomeActivity.this.handleBackPress();
                }
            }
        }
    }

    public SlidingBottomPanelV4 getSlidingBottomPanel() {
        return bottomPanel2;
    }

    public void updateAddressLabels() {
        if (isMapReady()) {
            // A saved place name takes priority over the stored text. Labels keep their old text
            // when the location or text is missing.
            if (Data.autoData.getSearchLatLng() != null && !TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getSearchLatLng()))) {
                final SearchResult sr = HomeUtil.findSavedPlace(this, Data.autoData.getSearchLatLng(), true);
                if (sr == null) {
                    searchAddressText.setText(Data.autoData.getPickupAddress(Data.autoData.getSearchLatLng()));
                } else {
                    searchAddressText.setText(sr.getName());
                }
            }
            if(Data.autoData.getDropLatLng()!=null&& !TextUtils.isEmpty(Data.autoData.getDropAddress()) ){
                final SearchResult sr2 = HomeUtil.findSavedPlace(this, Data.autoData.getDropLatLng(),true);
                if (sr2 == null) {
                    currentAddressText.setText(Data.autoData.getDropAddress());
                } else {
                    currentAddressText.setText(sr2.getName());
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 188) {

                    Log.i("Home Screen", "bluetooth permission result");

                } else if (requestCode == 359) {
                    if (driverTipInteractor != null && driverTipInteractor.payButton != null) {
                        driverTipInteractor.payButton.performClick();
                    }

                }
                else if (requestCode == 200 || requestCode == 300 || requestCode == 400) {
                    // driverSearchRetryCount decides what a 200/300/400 result means. 0 re-places
                    // the pickup marker, 1 fills saved place slot one and 2 fills slot two. Slots
                    // are filled only on the initial screen, and any other value changes nothing.
                    if (driverSearchRetryCount == 0) {
                        if (pickupMarker != null) {
                            pickupMarker.remove();
                        }
                        // The marker is removed and added again rather than moved. The second
                        // argument is true only while the driver has arrived or the ride is in
                        // progress.
                        pickupMarker = googleMap.addMarker(createPickupMarker(Data.autoData.getSearchLatLng(),
                                passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                                        || passengerScreenMode == PassengerScreenMode.P_IN_RIDE));
                        updateLikeIcon(Data.autoData.getSearchLatLng(), true);
                    } else {
                        String place = data.getStringExtra("PLACE");
                        SearchResult searchResult = new Gson().fromJson(place, SearchResult.class);
                        if (searchResult != null) {
                            hasSelectedPlace = true;
                            if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                                if (driverSearchRetryCount == 1) {
                                    savedPlaceOneText.setText(searchResult.getAddress());
                                    searchAddressText.setText(searchResult.getAddress());
                                    selectedPlaceText.setText(searchResult.getAddress());
                                    favoriteIcon.setImageResource(production.ping.customer.R.drawable.ic_heart_filled);
                                    favoriteIcon.setTag("liked");
                                } else if (driverSearchRetryCount == 2) {
                                    savedPlaceTwoText.setText(searchResult.getAddress());
                                    currentAddressText.setText(searchResult.getAddress());
                                    selectedPlaceText.setText(searchResult.getAddress());
                                    confirmIcon.setImageResource(production.ping.customer.R.drawable.ic_heart_filled);
                                    confirmIcon.setTag("liked");
                                }
                            }
                        }
                    }
                }
                else if (requestCode == 4) {
                    try {
                        // schedule_ride leaves through the base back handling. That skips the
                        // drawer and menu checks, handleBackPress, and the retry count reset at
                        // the end.
                        if (data.getBooleanExtra("schedule_ride", false)) {
                            super.onBackPressed();
                            return;
                        }
                        if (data.hasExtra("search_result")) {
                            Gson gson = new Gson();
                            SearchResult searchResult = gson.fromJson(data.getStringExtra("search_result"), SearchResult.class);
                            searchResult.setTime(System.currentTimeMillis());
                            // A result with either coordinate exactly zero is rejected as an
                            // unusable pick.
                            if (Utils.compareDouble(searchResult.getLatitude(), 0d) != 0
                                    && Utils.compareDouble(searchResult.getLongitude(), 0d) != 0) {
                                setDestinationFromResult(searchResult);
                            } else {
                                Utils.showToast(HomeActivity.this, getString(production.ping.customer.R.string.wrong_address_selected));
                            }
                        }
                        bottomPanel2.getPanelToggleView().performClick();
                        // An avoid_ride_action extra suppresses the follow-up rideNowImage click.
                        if(data.getExtras() == null || !data.getExtras().containsKey("avoid_ride_action")) {
                            rideNowImage.performClick();
                        }
                        isAnimating = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    // Auto-zoom is enabled for any scan result, including a cancelled or rejected
                    // one.
                    isAutoZoomEnabled = true;
                    if (scanResult != null) {
                        if(scanResult.getContents() != null) {
                            assignedDriverId = scanResult.getContents();
                            String temp = extractNumber(scanResult.getContents());
                            // extractNumber returns "error" for a code it cannot use. The raw
                            // contents are already stored in assignedDriverId before this check.
                            if (!temp.equals("error")) {
                                dropAddress = temp;
                                Log.i("Home Screen", "bluetooth enabled" + Data.autoData.getMaxBidCount());
                                // A max bid count of exactly 1 skips the saved pickup check.
                                if (Data.autoData.getMaxBidCount() != 1) {
                                    checkSavedPickupAddress();
                                }

                                bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            }
                            else {
                                Toast.makeText(HomeActivity.this, getString(production.ping.customer.R.string.incorrect_qr_code), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (data != null) {
                            dropAddress = data.getStringExtra("qrCode");
                            assignedDriverId= data.getStringExtra("qr_code_details");
                            if (Data.autoData.getMaxBidCount() != 1) {
                                checkSavedPickupAddress();
                            }
                            bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }

                    }
                } else {
                    Log.d("onActivityResult else part", "onActivityResult else part");
                    // OK results with any other request code go to the Facebook callback manager.
                    facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                if (resultCode == 1001) {
                    if (requestCode == 1001) {
                        // The extra key is the gateway class's simple name followed by
                        // "payment_complete", so renaming that class changes the key.
                        if (data.hasExtra(ThiwaniPaymentGateway.class.getSimpleName().concat("payment_complete"))) {
                            if (data.getBooleanExtra(ThiwaniPaymentGateway.class.getSimpleName().concat("payment_complete"), false)) {
                                resetPaymentScreen();
                                // the ride's state after the payment, as the server now has it
                                fetchRideSummary(this, Data.autoData.getEngagementId());
                            }
                        }
                    }
                }
                if (requestCode == 188) {
                    Log.i("Home Screen", "bluetooth permission result failed");
                    // On a failed 188 result the bid count is set to 0 and the saved pickup check
                    // always runs.
                    Data.autoData.setMaxBidCount(0);
                    checkSavedPickupAddress();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // The selector is reset after every result, even when a branch throws, so a stale value
        // cannot steer the next result. The schedule_ride branch returns before this line and
        // leaves it unchanged.
        driverSearchRetryCount = 0;
    }

    @Override
    public void onBackPressed() {
        try {

            // An open drawer or FAB menu consumes the back press. Exceptions from these checks are
            // ignored so handleBackPress still runs.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return;
            }
            if (fabView.fabMenu.isMenuOpened()) {
                fabView.fabMenu.closeMenu(true, false);
                return;
            }
        } catch (Exception e) {
        }
        handleBackPress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case production.ping.customer.R.id.bChatDriver:
                openChat();
                break;
            case production.ping.customer.R.id.buttonEndRide :
                // The status text is set before the lock request is sent.
                endRideLabelText.setText(production.ping.customer.R.string.ending_ride);
                sendLockStatusUpdate(GpsLockStatus.REQ_END_RIDE_LOCK);
                break;
            case production.ping.customer.R.id.buttonLockRide:
                endRideLabelText.setText(production.ping.customer.R.string.locking_ride);
                sendLockStatusUpdate(GpsLockStatus.REQ_LOCK);
                break;

            case production.ping.customer.R.id.buttonUnlockRide:
                endRideLabelText.setText(production.ping.customer.R.string.unlocking_ride);
                sendLockStatusUpdate(GpsLockStatus.REQ_UNLOCK);
                break;
            default:
                break;
        }

    }
	public static boolean homeStateFlag;
	Button customerInRideMyLocationButton;
	public RelativeLayout scheduleRideContainer;
	LinearLayout driverInfoLayout;
	TextView rsScrollText;
	Button damageButton;
	private RelativeLayout rentalInRideLayout;
	TextView inRideDriverNameText;
	private TextView sendInvitesText;
	private LinearLayout rentalEndRideLayout;
	TextView inRideDriverCarNumberText;
	private TextView sendInvitesText2;
	private TextView endRideLabelText;
	private TextView thumbsDownText;
	TextView termsAndConditionsText;
	RelativeLayout offerConfirmLayout;
	private TextView offersConfirmText;
	private RelativeLayout thumbsUpLayout;
	RelativeLayout addedTipLayout;
	private LinearLayout ratingFeedbackLayout;
	private TextView poolInfoText;
	TextView totalFareValueText;
	private TextView removeTipText;
	Button tipDriverButton;
	private RelativeLayout poolInfoBar;
	public int screenOffset;
	LinearLayout confirmOptionLayout;
	private RelativeLayout rideEndWithImageLayout;
	ImageView moreOptionsImage;
	private View viewPoolInfoBarAnim;
	ImageView backIcon;
	private CardView tutorialBannerCard;
	LinearLayout totalFareLayout;
	private ImageView thumbsDownImage;
	private TextView tutorialBannerText;
	TextView googleAttrText;
	private ImageView thumbsUpImage;
	private RecyclerView vehicleTabsRecycler;
	private ImageView tutorialCrossImage;
	RelativeLayout locationErrorLayout;
	private long lastThumbsUpTime;
	RelativeLayout locationErrorSearchBar;
	ImageView offerConfirmImage;
	ImageView pokemonInitialImage;
	private Button secondaryButton;
	ImageView pokemonConfirmImage;
	private LinearLayout feedbackMainLayout;
	private Button inviteFriendsButton;
	ImageView pokemonEngagedImage;
	TextView vehicleText;
	private LinearLayout payOnlineLayout;
	private TextView tipFirstText;
	private TextView tipSecondText;
	private TextView payOnlineInText;
	private TextView tipThirdText;
	TextView raiseFareMinusText;
	RelativeLayout searchContainerLayout;
	private TextView showFareEstimateText;
	private View slidingExtraView;
	private TextView skipTipText;
	TextView raiseFarePlusText;
	RelativeLayout centreLocationLayout;
	private Button payTipButton;
	Dialog popupDialog;
	ImageView pinMarginImage;
	private TextView specialPickupDescText;
	LinearLayout historyContainer;
	private Button specialPickupConfirmRequestButton;
	private ImageView rideTypeImage;
	LinearLayout rideSummaryLayout;
	private Button specialPickupLocationButton;
	private TextView rideTypeRateInfoText;
	TextView rideSummaryCashPaidValueText;
	private MySpinner simpleSpinner;
	private Button confirmRideTypeButton;
	LinearLayout viewInvoiceLayout;
	private TextView hourlyPackageText;
	private TextView multipleStopsText, safeText, roundTripsText, oneWayTripText;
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
		GAUtils.trackScreen("Rides Home ");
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
		bidEnabled = Data.autoData != null && Data.autoData.isBiddingEnabled();

		facebookCallbackManager = CallbackManager.Factory.create();

		// Static reference, so it points at the most recently created instance.
		appInterruptHandler = this;
		// Stored preferences are read into fields under the names the code gives them. The
		// schedule-ride flag is copied to the current service type as 1 or 0.
		showAllDrivers = Prefs.with(this).getInt("showAllDrivers", 0);
		showDriverInfo = Prefs.with(this).getInt("showDriverInfo", 0);
		scheduleRideEnabled = Prefs.with(this).getBoolean("schedule_ride_enabled", false);
		if (Data.autoData != null && Data.autoData.getServiceType() != null) {
			Data.autoData.getServiceType().setScheduleAvailable(scheduleRideEnabled ? 1 : 0);
		}
		showScheduleRideTutorial = Prefs.with(this).getBoolean("show_tut_schedule_ride", true);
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

		changeLocalityLayout = (RelativeLayout) findViewById(R.id.changeLocalityLayout);
		LinearLayout linearLayoutChangeLocalityInner = (LinearLayout) findViewById(R.id.linearlayoutChangeLocalityInner);

		changeLocalityText = (TextView) findViewById(R.id.textViewChangeLocality);
		changeLocalityText.setTypeface(Fonts.lightFont(this));

		changeLocalityMyLocationButton = (Button) findViewById(R.id.buttonChangeLocalityMyLocation);

		initialMyLocationButton = (Button) findViewById(R.id.initialMyLocationBtn);
		confirmMyLocationButton = (Button) findViewById(R.id.confirmMyLocationBtn);

		changeLocalityButton = (Button) findViewById(R.id.changeLocalityBtn);
		changeLocalityButton.setTypeface(Fonts.mediumFont(this));

		initialMyLocationButton.setVisibility(View.VISIBLE);
		changeLocalityLayout.setVisibility(View.GONE);

		rideNowImage = (ImageView) findViewById(R.id.imageViewRideNow);
		inAppCampaignImage = (ImageView) findViewById(R.id.imageViewInAppCampaign);
		inAppCampaignImage.setVisibility(View.GONE);
		bottomPanelLayout = (LinearLayout) findViewById(R.id.linearLayoutRequestMain);
		bottomPanelLayout.setVisibility(View.VISIBLE);
		campaignDetailsLayout = (RelativeLayout) findViewById(R.id.relativeLayoutInAppCampaignRequest);
		campaignDetailsLayout.setVisibility(View.GONE);
		inAppCampaignRequestText = (TextView) findViewById(R.id.textViewInAppCampaignRequest);
		inAppCampaignRequestText.setTypeface(Fonts.lightFont(this));
		cancelInAppCampaignRequestButton = (Button) findViewById(R.id.buttonCancelInAppCampaignRequest);
		cancelInAppCampaignRequestButton.setTypeface(Fonts.mediumFont(this));

		rideTypesRecycler = (RecyclerView) findViewById(R.id.rvRideTypes);
		rideTypesRecycler.setLayoutManager(new LinearLayoutManagerForResizableRecyclerView(HomeActivity.this,
				LinearLayoutManager.HORIZONTAL, false));

		pickupLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSearchContainer);
		pickupContainer = (RelativeLayout) findViewById(R.id.relativeLayoutInitialSearchBar);
		dropContainer = (RelativeLayout) findViewById(R.id.relativeLayoutDestSearchBar);
		pickupTextView = (TextView) findViewById(R.id.textViewInitialSearch);
		pickupRentalOutstationText = (TextView) findViewById(R.id.tvPickupRentalOutstation);
		pickupTextView.setTypeface(Fonts.mediumFont(this));
		destinationText = (TextView) findViewById(R.id.textViewDestSearch);
		pickupRentalOutstationText = (TextView) findViewById(R.id.tvPickupRentalOutstation);
		destinationText.setTypeface(Fonts.mediumFont(this));
		pickupRentalOutstationText.setTypeface(Fonts.mediumFont(this));
		favoriteIcon = (ImageView) findViewById(R.id.ivLikePickup);
		confirmIcon = (ImageView) findViewById(R.id.ivLikeDrop);
		favoriteIcon.setVisibility(getPickupDropLikeFlag());
		confirmIcon.setVisibility(View.GONE);

		loadingWheel = (ProgressWheel) findViewById(R.id.progressBarInitialSearch);
		loadingWheel.setVisibility(View.GONE);

		dropCrossImage = (ImageView) findViewById(R.id.imageViewDropCross);
		dropCrossImage.setVisibility(View.GONE);

		greatLayout = (RelativeLayout) findViewById(R.id.relativeLayoutGreat);
		thumbsUpGifImage = (ImageView) findViewById(R.id.imageViewThumbsUpGif);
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
		googleAttrText = (TextView) findViewById(R.id.textViewGoogleAttrText);
		googleAttrText.setTypeface(Fonts.regularFont(this));
		attributionLayout.setVisibility(View.GONE);

		poolSharingLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPoolSharing);
		poolSharingBarLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPoolSharingBar);
		fellowRiderText = (TextView) findViewById(R.id.textViewFellowRider);
		fellowRiderText.setTypeface(Fonts.regularFont(this));

		bottomBannerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutConfirmBottom);
		confirmRequestLayout = (RelativeLayout) findViewById(R.id.relativeLayoutConfirmRequest);
		confirmRequestLayout.setVisibility(View.GONE);
		totalFareLayout = (LinearLayout) findViewById(R.id.relativeLayoutTotalFare);
		rupeeText = (TextView) findViewById(R.id.textViewRupee);
		rupeeText.setTypeface(Fonts.regularFont(this));
		confirmRequestButton = (Button) findViewById(R.id.buttonConfirmRequest);
		confirmRequestButton.setTypeface(Fonts.boldFont(this), Typeface.BOLD);

		paymentModeConfirmLayout = (LinearLayout) findViewById(R.id.linearLayoutPaymentModeConfirm);
		paymentModeConfirmImage = (ImageView) findViewById(R.id.imageViewPaymentModeConfirm);
		paymentModeValueConfirmText = (TextView) findViewById(R.id.textViewPaymentModeValueConfirm);
		paymentModeValueConfirmText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);

		offersConfirmText = (TextView) findViewById(R.id.textViewOffersConfirm);
		offersConfirmText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);
		fareEstimateConfirmText = (TextView) findViewById(R.id.textVieGetFareEstimateConfirm);
		fareEstimateConfirmText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);
		offerConfirmImage = (ImageView) findViewById(R.id.imageViewOfferConfirm);
		notesImage = (ImageView) findViewById(R.id.imageViewNotes);

		offerConfirmImage.setVisibility(View.GONE);
		notesImage.setVisibility(View.GONE);
		offerConfirmLayout = (RelativeLayout) findViewById(R.id.linearLayoutOfferConfirm);
		notesLayout = (RelativeLayout) findViewById(R.id.rlNotes);
		poolInfoBar = (RelativeLayout) findViewById(R.id.relativeLayoutPoolInfoBar);
		viewPoolInfoBarAnim = findViewById(R.id.viewPoolInfoBarAnim);
		viewPoolInfoBarAnim.setVisibility(View.VISIBLE);
		poolInfoText = (TextView) findViewById(R.id.textViewPoolInfo1);
		couponAppliedText = (TextView) findViewById(R.id.tv_coupon_applied);
		poolInfoText.setTypeface(Fonts.regularFont(this));
		couponAppliedText.setTypeface(Fonts.regularFont(this), Typeface.BOLD);

		// checking for offers
		if (Data.isMenuTagEnabled(MenuInfoTags.OFFERS)) {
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

		initialCancelRideText = (TextView) findViewById(R.id.tvInitialCancelRide);
		initialCancelRideText.setTypeface(Fonts.mediumFont(this));

		raiseOfferFareButton = (Button) findViewById(R.id.bRaiseOfferFare);
		raiseOfferFareButton.setTypeface(Fonts.regularFont(this));
		raiseOfferFareButton.setVisibility(View.GONE);
		bidsLayout = (LinearLayout) findViewById(R.id.llRaiseBidButton);
		raiseFareMinusText = (TextView) findViewById(R.id.tvRaiseFareMinus);
		raiseFareMinusText.setTypeface(Fonts.regularFont(this));
		raiseFarePlusText = (TextView) findViewById(R.id.tvRaiseFarePlus);
		raiseFarePlusText.setTypeface(Fonts.regularFont(this));
		bidValueText = (TextView) findViewById(R.id.tvRaiseBidValue);
		bidValueText.setTypeface(Fonts.regularFont(this));

		findDriverAnimView = findViewById(R.id.findDriverJugnooAnimation);
		findDriverLayout = (RelativeLayout) findViewById(R.id.relativeLayoutFindDriver);
		bottomShadow = findViewById(R.id.viewBottomShadow);
		detailsLayout = (LinearLayout) findViewById(R.id.linearLayoutFareDetails);
		rideEndTakeCashLayout = (LinearLayout) findViewById(R.id.llRideEndTakeCash);
		if (findDriverAnimView instanceof ImageView) {
			findDriverAnimation = (AnimationDrawable) findDriverAnimView.getBackground();
		}

		bidsRecyclerView = (RecyclerView) findViewById(R.id.rvBidsIncoming);

		reverseBidTermsText = (TextView) findViewById(R.id.tvTermsAndConditionsReverseBid);
		reverseBidTermsText.setTypeface(Fonts.regularFont(this));

		bidsRecyclerView.setHasFixedSize(false);

		bidsRecyclerView.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
		bidsAdapter = new BidsPlacedAdapter(HomeActivity.this, bidsRecyclerView, this);
		bidsRecyclerView.setAdapter(bidsAdapter);

		bidsRecyclerView.setVisibility(View.GONE);
		reverseBidTermsText.setVisibility(View.GONE);

		cancelRequestImage = (ImageView) findViewById(R.id.ivCancelRequest);
		cancelRequestImage.setVisibility(View.GONE);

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

		totalFareTitleText = (TextView) findViewById(R.id.textViewTotalFare);

		totalFareTitleText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);

		totalFareValueText = (TextView) findViewById(R.id.textViewTotalFareValue);
		totalFareValueText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);

		convenienceChargeText = (TextView) findViewById(R.id.textViewIncludes);
		convenienceChargeText.setTypeface(Fonts.regularFont(this));

		cancelRideButton = (Button) findViewById(R.id.buttonCancelRide);
		cancelRideButton.setTypeface(Fonts.mediumFont(this));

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

		sendInvitesLayout = (LinearLayout) findViewById(R.id.linearLayoutSendInvites);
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

		thumbsDownImage = (ImageView) findViewById(R.id.imageViewThumbsDown);
		thumbsUpImage = (ImageView) findViewById(R.id.imageViewThumbsUp);
		thumbsDownText = (TextView) findViewById(R.id.textViewThumbsDown);
		thumbsDownText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);
		thumbsUpText = (TextView) findViewById(R.id.textViewThumbsUp);
		thumbsUpText.setTypeface(Fonts.boldFont(this), Typeface.BOLD);

		payOnlineLayout = (LinearLayout) findViewById(R.id.llPayOnline);
		payOnlineText = (TextView) findViewById(R.id.tvPayOnline);
		payOnlineText.setTypeface(payOnlineText.getTypeface(), Typeface.BOLD);
		// resetPaymentScreen taps the pay-online row's text once a payment has gone through: the tap
		// drops the payment option chosen; a finger on the text is the row's, which opens the gateway
		payOnlineText.setOnClickListener(v -> MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(null));
		payOnlineText.setClickable(false);
		payOnlineInText = (TextView) findViewById(R.id.tvPayOnlineIn);

		feedbackMainLayout = (LinearLayout) findViewById(R.id.llFeedbackMain);
		addTipLayout = (LinearLayout) findViewById(R.id.llAddTip);
		((TextView) findViewById(R.id.tvTipDriver)).setTypeface(((TextView) findViewById(R.id.tvTipDriver)).getTypeface(), Typeface.BOLD);
		tipFirstText = (TextView) findViewById(R.id.tvTipFirst);
		tipSecondText = (TextView) findViewById(R.id.tvTipSecond);
		tipThirdText = (TextView) findViewById(R.id.tvTipThird);
		skipTipText = (TextView) findViewById(R.id.tvSkipTip);
		tipOtherValueEdit = (PrefixedEditText) findViewById(R.id.etTipOtherValue);
		payTipButton = (Button) findViewById(R.id.bPayTip);
		tipOtherValueEdit.clearFocus();
		vehicleText = (TextView) findViewById(R.id.textViewVehicleName);
		vehicleText.setTypeface(Fonts.mediumFont(this));
		vehicleImage = (ImageView) findViewById(R.id.imageViewVehicle);

		tipFirstText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag on each preset tip view must hold a Double, because the cast fails on
				// any other type. The chosen amount is kept in tipAmount until Pay is tapped.
				tipAmount = (double) v.getTag();
				resetTipSelection(true);
			}
		});

		tipSecondText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipAmount = (double) v.getTag();
				resetTipSelection(true);
			}
		});

		tipThirdText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipAmount = (double) v.getTag();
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
					// ask which method to use. Otherwise the tip is paid directly for the ended
					// ride.
					if (tipAmount > 0) {
						if (Data.autoData.getEndRideDataValue().getPaymentMode() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
							getPaymentOptionDialog().show(Data.autoData.getEndRideDataValue().getPaymentMode(), getString(R.string.pay_for_tip_using));
						}
						else {
							getDriverTipInteractor().addTip(tipAmount, Data.autoData.getEngagementId());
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
					// Text that does not parse, including an empty field, leaves no amount selected.
					tipAmount = Double.parseDouble(s.toString());
					resetTipSelection(false);
				} catch (Exception e) {
					tipAmount = 0;
				}
			}
		};

		tipOtherValueEdit.addTextChangedListener(searchTextWatcher);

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
		specialPickupConfirmRequestButton = (Button) findViewById(R.id.bSpecialPicupConfirmRequest);
		specialPickupConfirmRequestButton.setTypeface(Fonts.boldFont(this), Typeface.BOLD);

		specialPickupAdapter = new SpecialPickupItemsAdapter(HomeActivity.this, hoverInfos);

		try {
			// The drop-down width and offset are set only above JELLY_BEAN. Failures are logged
			// and the spinner keeps its defaults.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				simpleSpinner.setDropDownWidth((int) (550 * ASSL.getScaleX()));
				simpleSpinner.setDropDownVerticalOffset((int) (1f * ASSL.getScaleX()));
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
				String selectedAddress = hoverInfoTitle + Data.autoData.getPickupAddress(Data.autoData.getSearchLatLng());
				pickupTextView.setText(selectedAddress);
				addressTextSecond.setText(selectedAddress);
				pickupRentalOutstationText.setText(selectedAddress);
				GAUtils.trackEvent("Rides ", "Home ", "Special Pickup Choosed ");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		specialPickupConfirmRequestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming inside the special pickup panel repeats the main ride-now tap.
				rideNowImage.performClick();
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

		// The comment box starts at 200 units scaled by ASSL.getScaleY(). The score listener below
		// changes this height.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) feedbackEditText.getLayoutParams();
		params.height = (int) (200 * ASSL.getScaleY());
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

				if (Data.autoData.getShowFareEstimate().equalsIgnoreCase("1")) {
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

		slidingBottomParentLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSlidingBottomParent);

		slidingExtraView = findViewById(R.id.viewSlidingExtra);

		rideTypeConfirmLayout = findViewById(R.id.constraintLayoutRideTypeConfirm);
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
				Utils.hideSoftKeyboard(HomeActivity.this, pickupRentalOutstationText);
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
						fabView.fabMenu.open(true);
					} else if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOfferDeepIndex().intValue() == -1 || bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOfferDeepIndex().intValue() == AppLinkIndex.OPEN_COUPONS_DIALOG.getOrdinal() || getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedCoupon().getPromoId() > 0) {

						if (Data.autoData.getFilteredRegions().size() == 1) {
							bottomPanel2.showOffersPanel(findViewById(R.id.linearLayoutOffers));
						} else if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.NORMAL.getOrdinal()) {
							bottomPanel2.getRequestRideOptionsFragment().getPromoCouponsDialog().show(Data.userData.getCouponsFor(ProductType.AUTO, HomeActivity.this, false));
						}
						GAUtils.trackEvent("Rides ", "Home ", "Offers Bar Clicked ");
					} else if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.NORMAL.getOrdinal()) {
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
					if (bottomPanel2.getRequestRideOptionsFragment().getSelectedCoupon().getPromoId() <= 0) {
						bottomPanel2.getRequestRideOptionsFragment().setSelectedCoupon(appliedCoupon);
					}
					bottomPanel2.getRequestRideOptionsFragment().getPromoCouponsDialog().show(Data.userData.getCouponsFor(ProductType.AUTO, HomeActivity.this, false));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Notes are kept in pickupAddress. The notes icon shows only while that text is non-empty.
		notesLayout.setOnClickListener(v -> {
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

		notesLayout.setOnClickListener(new View.OnClickListener() {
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

		paymentModeConfirmLayout.setOnClickListener(new View.OnClickListener() {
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
		rideNowImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// When the server enables this check, a ride cannot start without a pickup
					// point that has a resolved name. The confirm button below applies the same
					// rule.
					if (Prefs.with(HomeActivity.this).getInt("customer_pickup_address_empty_check_enabled", 0) == 1
							&& (Data.autoData.getSearchLatLng() == null || TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getSearchLatLng())))) {
						Utils.showToast(HomeActivity.this, getString(R.string.please_confirm_you_have_selected_pickup_address));
						return;
					}

					topBar.helpButton.setVisibility(View.GONE);					// Runs only once the map is ready, and not during the short lock set below. A
					// special pickup point opens its picker; any other pickup refreshes the map
					// for the service type.
					if (googleMap != null && !followDriver) {
						if (getFindADriverRequest().isSpecialPickup(Data.autoData.getSearchLatLng())) {
							openSpecialPickup(true, false, false, null);
						} else {
							updateMapForServiceType();
						}
						getFabView().collapseFab();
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
							&& (Data.autoData.getSearchLatLng() == null || TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getSearchLatLng())))) {
						Utils.showToast(HomeActivity.this, getString(R.string.please_confirm_you_have_selected_pickup_address));
						return;
					}
					Region region = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected();
					// Java binds && before ||, so this reads (mandatory == 1 and a drop is set) or
					// mandatory == 0. Any other mandatory value, or a mandatory region with no
					// drop, ends in the "destination required" toast at the bottom.
					if (region.getDestinationMandatory().intValue() == 1 && Data.autoData.getDropLatLng() != null
							|| region.getDestinationMandatory().intValue() == 0) {
						// When the region-fare check is enabled and the region needs a fare
						// (reverse bid or fare mandatory) but has none above zero, this tap only
						// refreshes the estimate. The user must tap again to request.
						if (Prefs.with(HomeActivity.this).getInt("customer_region_fare_check_enabled", 0) == 1
								&& (region.getReverseBid() == 1 || region.getFareMandatory() == 1)
								&& (region.getRegionFare() == null || region.getRegionFare().getFare() <= 0)) {
							if (Data.autoData.getDropLatLng() == null) {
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
							if (bidEnabled && region.getReverseBid() == 1 && !bidValueEdit.getText().toString().isEmpty()) {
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
								if (Double.parseDouble(bidValueEdit.getText().toString()) < minBidFare) {
									// A bid below the floor offers to raise it. The dialog writes
									// the new amount into the bid field and taps confirm again, so
									// every check above runs once more on the new value.
									EnterBidDialog.INSTANCE.showRaiseDialog(HomeActivity.this, bidLowerErrMsg, getString(R.string.raise_to_format, minFare),
											minBidFare, false, bidAmount -> {
												bidValueEdit.setText(bidAmount);
												confirmRequestButton.performClick();
											});
								} else if (Double.parseDouble(bidValueEdit.getText().toString()) > maxBidFare) {
									// A bid above the ceiling asks for confirmation and shows the
									// floor as the suggested fare. Accepting re-enters this
									// handler the same way as the raise dialog.
									EnterBidDialog.INSTANCE.showConfirmDialog(HomeActivity.this, null, bidGreaterErrMsg,
											getString(R.string.suggested_fare) + ": " + minFare,
											Utils.getCurrencySymbol(Data.autoData.getRideType()), getString(R.string.confirm), true,
											bidAmount -> {
												bidValueEdit.setText(bidAmount);
												confirmRequestButton.performClick();
											});
								} else {
									Data.autoData.setFinalFare(Double.parseDouble(bidValueEdit.getText().toString()));
									// Three targets, in order of precedence: special pickup
									// points, then bike rental, then a normal ride. The same order
									// repeats for the non-bid path below.
									if (getFindADriverRequest().isSpecialPickup(Data.autoData.getSearchLatLng())) {
										openSpecialPickup(true, true, false, getFindADriverRequest().getSelectedPickup());
									} else if (getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
										requestBikeRental();
									} else {
										checkSavedPickupAddress();
									}
								}
							} else if (bidEnabled && region.getReverseBid() == 1 && bidValueEdit.getText().toString().isEmpty()) {
								Utils.showToast(HomeActivity.this, getString(R.string.error_bid_value));
							} else {
								if (getFindADriverRequest().isSpecialPickup(Data.autoData.getSearchLatLng())) {
									openSpecialPickup(true, true, false, getFindADriverRequest().getSelectedPickup());
								} else if (getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
									requestBikeRental();
								} else {
									checkSavedPickupAddress();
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

		inAppCampaignImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCampaignDialog();
				bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
		});

		cancelInAppCampaignRequestButton.setOnClickListener(new View.OnClickListener() {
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

				String msgText = Data.autoData.getDropAddress();
				// The label is left empty when the shown drop text is just the address itself, so
				// the address is not stored twice.
				String label = msgText.equalsIgnoreCase(destinationText.getText().toString()) ? "" : destinationText.getText().toString();
				SearchResult searchResult = new SearchResult(label, msgText, "", Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude);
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
					if (vG.indexOfChild(dropContainer) == 1 && Data.autoData.getDropLatLng() == null) {
						slideViewIntoPlace(vG, pickupContainer, true, true);
						animateSlideDown(vG, dropContainer, false, true);
						if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal() || bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory().intValue() == 1) {
							destinationText.setText(getResources().getString(R.string.destination_required));
							destSearchNewText.setText(getResources().getString(R.string.destination_required));
						} else {
							destinationText.setText(getResources().getString(R.string.enter_destination));
							destSearchNewText.setText(getResources().getString(R.string.enter_destination));
						}
						destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
						destSearchNewText.setTextColor(getResources().getColor(R.color.text_color_light));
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
					if (vG.indexOfChild(pickupContainer) == 1 && Data.autoData.getDropLatLng() == null && !bidEnabled) {
						animateSlideDown(vG, dropContainer, true, true);
						slideViewIntoPlace(vG, pickupContainer, false, true);
					}
					else if (getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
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

		pickupRentalOutstationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP);
			}
		});

		dropCrossImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// getCurrentLatLng() is treated as the drop point on this screen. Clearing it,
					// together with the message text, the ETA and the saved entered destination,
					// resets the drop, and the pickup bar becomes active again.
					Data.autoData.setDropLatLng(null);
					Data.autoData.setDropAddress("");
					Data.autoData.setEtaMinutes(0);
					assigningMode = false;

					if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal() || bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory().intValue() == 1) {
						destinationText.setText(R.string.destination_required);
						destSearchNewText.setText(R.string.destination_required);
					} else {
						destinationText.setText(R.string.enter_destination);
						destSearchNewText.setText(R.string.enter_destination);
					}

					dropCrossImage.setVisibility(View.GONE);
					confirmIcon.setVisibility(View.GONE);

					ViewGroup viewGroup = (ViewGroup) pickupContainer.getParent();
					viewGroup.bringChildToFront(pickupContainer);

					setDropBarState(dropContainer, false);
					setPickupBarState(pickupContainer, true);

					Prefs.with(HomeActivity.this).save("entered_destination", "");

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

		changeLocalityButton.setOnClickListener(new View.OnClickListener() {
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
					handleLocationChanged(Data.autoData.getLastRefreshLatLng(), false, true, true);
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

		raiseOfferFareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raise-offer button cancels the pending request, and only when exactly one
				// seat is booked.
				if (Data.autoData.getSeatCount() == 1)
					cancelRideRequest();
			}
		});

		raiseFareMinusText.setOnClickListener(new View.OnClickListener() {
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

				offerValue = getCustomerBidIncrement();
				if ((Data.autoData.getFinalFare() - offerValue) >= minBidFare) {
					Data.autoData.setFinalFare(Data.autoData.getFinalFare() - offerValue);
					bidValueText.setText(Utils.formatCurrencyAmount(Data.autoData.getRideType(), Data.autoData.getFinalFare()));

					// The raise-offer button is enabled only while the offer differs from the
					// estimate, so the unchanged estimate cannot be resent.
					if (Data.autoData.getEstimatedFare() == Data.autoData.getFinalFare()) {
						raiseOfferFareButton.setEnabled(false);
					} else {
						raiseOfferFareButton.setEnabled(true);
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

				offerValue = getCustomerBidIncrement();
				if ((Data.autoData.getFinalFare() + offerValue) <= maxBidFare) {
					Data.autoData.setFinalFare(Data.autoData.getFinalFare() + offerValue);
					bidValueText.setText(Utils.formatCurrencyAmount(Data.autoData.getRideType(), Data.autoData.getFinalFare()));

					if (Data.autoData.getEstimatedFare() == Data.autoData.getFinalFare()) {
						raiseOfferFareButton.setEnabled(false);
					} else {
						raiseOfferFareButton.setEnabled(true);
					}
				} else {
					Utils.showToast(HomeActivity.this, getString(R.string.offer_cannot_be_more_than_max_value));
				}
			}
		});

		initialCancelRideText.setOnClickListener(new View.OnClickListener() {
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

		cancelRequestImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initialCancelRideText.performClick();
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

		sendInvitesLayout.setOnClickListener(new View.OnClickListener() {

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

		cancelRideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Cancelling after the driver's cancellation time, which is given in UTC and
					// converted to local time, first shows the charges dialog. With no time set,
					// or before it, the user goes straight to the cancellation screen.
					if (!Data.autoData.getAssignedDriverInfo().getCancellationTime().equalsIgnoreCase("") && System.currentTimeMillis() > DateOperations.getMilliseconds(DateOperations.convertToLocalTime(Data.autoData.getAssignedDriverInfo().getCancellationTime()))) {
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
					cancelRideButton.performClick();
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
					MyApplication.getInstance().getWalletCore().openAddMoney(HomeActivity.this, Data.autoData.getAssignedDriverInfo().getPreferredPaymentMode());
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
					if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() != 1 && Prefs.with(HomeActivity.this).getInt("reverse_bid", 0) != 1) {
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
							params.height = (int) (150 * ASSL.getScaleY());
							feedbackEditText.setLayoutParams(params);
						} else {
							hideRideTypeList();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		changeLocalityLayout.setOnClickListener(new View.OnClickListener() {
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
					Log.d("rating screen =", "= feedbackStr = " + feedbackStr + " , rating = " + errorCount);
					// Selected reasons are read first; the grid is cleared once the rating is
					// submitted, so a later submit does not resend them.
					String feedbackReasons = feedbackAdapter.getSelectedReasons();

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
							feedbackAdapter.resetSelection();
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

		thumbsDownImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					errorCount = 1;
					submitRating(HomeActivity.this, Data.autoData.getEngagementId(), Data.autoData.getDriverId(), errorCount, "", "");

					// After a thumbs-down, support is reached through chat if it is enabled,
					// otherwise email if that menu is on, otherwise the support screen flagged as
					// coming from a bad rating.
					if (Data.isHippoEnabled()) {
						openHippoChat(false);
					} else {
						if (Data.isMenuTagEnabled(MenuInfoTags.EMAIL_SUPPORT)) {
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
							Prefs.with(HomeActivity.this).save("sp_pokestop_enabled_by_user", 0);
						} else {
							Prefs.with(HomeActivity.this).save("sp_pokestop_enabled_by_user", 1);
						}
						updatePokestopView(passengerScreenMode);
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
			LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
					new IntentFilter("fatafat-cart-broadcast"));
		} catch (Exception ignored) {}

		thumbsUpLayout = (RelativeLayout) findViewById(R.id.rlThumbsType);
		ratingFeedbackLayout = (LinearLayout) findViewById(R.id.llRatingFeedbackType);

		tutorialBannerCard = findViewById(R.id.cvTutorialBanner);
		tutorialBannerText = findViewById(R.id.tvTutorialBanner);
		tutorialCrossImage = findViewById(R.id.ivCrossTutorialBanner);

		tutorialCrossImage.setOnClickListener((v) -> {
			tutorialBannerCard.setVisibility(View.GONE);
			Prefs.with(HomeActivity.this).save("tutorial_skipped", true);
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
				HippoNotificationConfig.handleHippoPushNotification(this, Data.getPendingNotificationData());
				Data.setPendingNotificationData(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		searchContainerNewLayout = findViewById(R.id.relativeLayoutSearchContainerNew);
		destSearchBarNewLayout = findViewById(R.id.relativeLayoutDestSearchBarNew);
		initialSearchBarNewLayout = findViewById(R.id.relativeLayoutInitialSearchBarNew);
		confirmOptionLayout = findViewById(R.id.linearLayoutConfirmOption2);
		bidValueLayout = findViewById(R.id.linearLayoutBidValue);
		discountText = findViewById(R.id.textViewBidDiscount);
		// bidValueEdit, destSearchNewText and addressTextSecond are looked up only here, yet
		// listeners above read them. Those listeners must not fire before this point in onCreate.
		bidValueEdit = findViewById(R.id.editTextBidValue);
		bidValueEdit.setTypeface(Fonts.mediumFont(this));
		destSearchNewText = (TextView) findViewById(R.id.textViewDestSearchNew);
		destSearchNewText.setTypeface(Fonts.mediumFont(this));

		// The bidding-mode bars forward their taps to the standard pickup bar, drop bar and drop
		// cross, so both layouts share one logic.
		initialSearchBarNewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickupContainer.performClick();
			}
		});

		destSearchBarNewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dropContainer.performClick();
			}
		});

		dropCrossNewImage = (ImageView) findViewById(R.id.imageViewDropCrossNew);
		dropCrossNewImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dropCrossImage.performClick();
			}
		});

		addressTextSecond = (TextView) findViewById(R.id.textViewInitialSearchNew);
		addressTextSecond.setTypeface(Fonts.mediumFont(this));

		// Bidding mode shows the new search bar on a white background. Otherwise the classic bar
		// is shown on the menu selector colour.
		if (bidEnabled) {
			searchContainerNewLayout.setVisibility(View.VISIBLE);
			pickupLayout.setVisibility(View.GONE);
			confirmOptionLayout.setBackground(getResources().getDrawable(R.color.white));
		} else {
			searchContainerNewLayout.setVisibility(View.GONE);
			pickupLayout.setVisibility(View.VISIBLE);
			confirmOptionLayout.setBackground(getResources().getDrawable(R.color.menu_item_selector_color_F7));
		}
	}
    RelativeLayout bidPanel;
    Marker pickupMarker, dropMarker;
    boolean pickupChanged = false;

    private int driverInfoState = 0;

    public TouchableMapFragment mapFragment;

    private BroadcastReceiver localReceiver;
    private Button reportButton, changeLocalityMyLocationButton;
    Runnable scheduledRunnable;

    @Override
    public void onDestroy() {
        // All cleanup shares one try, so a failure stops the remaining steps. pendingRunnable is
        // removed first so it cannot fire into a destroyed activity.
        try {
            getMainHandler().removeCallbacks(pendingRunnable);
            // Starting a service from the background throws; the steps after it still run.
            try {
                startService(new Intent(HomeActivity.this, DeleteCacheIntentService.class));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            GCMIntentService.syncUserData(HomeActivity.this);
            ASSL.destroyViews(drawerLayout);
            cancelDriverUpdateTimer();
            // The static handler is cleared so other components stop calling into this instance.
            appInterruptHandler = null;
            FacebookLoginHelper.clearInstance();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
            System.gc();
            searchLocationDb.close();
        } catch(Exception e){
            e.printStackTrace();
        }

        // This is in its own try so super.onDestroy always runs, even after a failed cleanup.
        try {
            super.onDestroy();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap_) {
        googleMap = googleMap_;
        // Everything that needs the map waits until this point, and the listeners below are
        // attached only when a map arrived.
        if (googleMap != null) {
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            enableMyLocation();
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Traffic is shown only when the preference is exactly 1; it defaults to 0.
            if (Prefs.with(this).getInt("customer_google_traffic_enabled", 0) == 1) {
                googleMap.setTrafficEnabled(true);
            }
            try {
                LatLng latLng = null;
                // Take the location passed in the intent when it is far from the current one
                if (getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")) {
                    double latitude = getIntent().getDoubleExtra("latitude", Data.latitude);
                    double longitude = getIntent().getDoubleExtra("longitude", Data.longitude);
                    LatLng intentLoc = new LatLng(latitude, longitude);
                    LatLng pickupLoc = new LatLng(Data.latitude, Data.longitude);
                    double distance = MapUtils.distance(pickupLoc, intentLoc);
                    // The intent location replaces the stored one only when it lies more than 200
                    // (in MapUtils.distance units) from it. Setting pickupChanged makes the next
                    // onMapSettled treat it as a new pickup.
                    if(distance > 200) {
                        Data.latitude = latitude;
                        Data.longitude = longitude;
                        Log.e("pickuplogging","onMapReady"+Data.autoData.getPickupLatLng());
                        pickupChanged = true;
                        hasIntentLocation = true;
                    }
                }

                // In the initial screen with no service, the map shows the default location at
                // zoom 5 whatever the stored position is.
                if (passengerScreenMode == PassengerScreenMode.P_INITIAL && Data.serviceUnavailable
                ) {
                    latLng = Data.getDefaultLatLng();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 5.0f));
                    showServiceNotAvailable();
                    Data.autoData.setLastRefreshLatLng(latLng);
                } else {

                    // Both coordinates exactly 0.0 count as having no location yet. The camera
                    // then shows the default point at country-level zoom 5 instead of the ocean at
                    // 0,0.
                    if (Utils.compareDouble(Data.latitude, 0.0) == 0 && Utils.compareDouble(Data.longitude, 0.0) == 0) {

                        latLng = Data.getDefaultLatLng();
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 5.0f));
                        showServiceNotAvailable();
                        Data.autoData.setLastRefreshLatLng(latLng);
                    } else {
                        latLng = new LatLng(Data.latitude, Data.longitude);

                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
                        // The last refresh point is seeded only when empty, so an earlier refresh
                        // point is kept.
                        if (Data.autoData.getLastRefreshLatLng() == null) {
                            Data.autoData.setLastRefreshLatLng(latLng);
                        }

                    }
                }
                Log.e("getAddressAsync", "onMapReady");
                // Only the initial screen resolves an address for the camera position.
                if(passengerScreenMode == PassengerScreenMode.P_INITIAL){
                    updateAddressView(latLng,getFareTextView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true consumes every marker click, so the map never does its
                    // default centering or info-window step. The adapter set here is the only info
                    // window.
                    if (!marker.getTitle().equalsIgnoreCase("")) {
                        if (marker.getTitle().equalsIgnoreCase("pickup location")) {
                            CustomInfoWindow adapter = new CustomInfoWindow(HomeActivity.this, "Your Pickup Location", "");
                            googleMap.setInfoWindowAdapter(adapter);
                            if ((passengerScreenMode == PassengerScreenMode.P_IN_RIDE || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED) && Data.autoData.getAssignedDriverInfo() != null) {
                                // The save-location offer needs all of these: not a bike rental,
                                // shouldShowSaveLocationDialog true, the skip preference unset,
                                // and no saved address already near the pickup.
                                if (Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal() && shouldShowSaveLocationDialog() && !(Prefs.with(HomeActivity.this).getBoolean("skip_save_pickup_location", false))) {
                                    if (HomeUtil.findSavedPlace(HomeActivity.this, Data.autoData.getPickupLatLng(), false) == null) {
                                        showSaveLocationDialog(true);
                                        // The marker is removed and the camera recentred on the
                                        // pickup while the dialog is shown.
                                        pickupMarker.remove();
                                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()));
                                    }
                                }
                            }
                        } else if (marker.getTitle().equalsIgnoreCase("customer_current_location")) {
                            CustomInfoWindow adapter = new CustomInfoWindow(HomeActivity.this, marker.getSnippet(), "");
                            googleMap.setInfoWindowAdapter(adapter);
                        } else if (marker.getTitle().equalsIgnoreCase("start ride location")) {
                            CustomInfoWindow adapter = new CustomInfoWindow(HomeActivity.this, "Start Location", "");
                            googleMap.setInfoWindowAdapter(adapter);
                        } else if (marker.getTitle().equalsIgnoreCase("driver position")) {
                            CustomInfoWindow adapter = new CustomInfoWindow(HomeActivity.this, "Driver Location", "");
                            googleMap.setInfoWindowAdapter(adapter);
                        } else if (marker.getTitle().equalsIgnoreCase("driver shown to customer")) {
                            // Driver details are shown only when driverInfoState is 1.
                            if (1 == driverInfoState) {
                                String vehicleNo = marker.getSnippet();
                                try {
                                    // The driver is looked up by a DriverInfo built from the
                                    // marker snippet. If there is no match, indexOf gives -1 and
                                    // get throws, which the catch swallows, so no dialog appears.
                                    final DriverInfo driverInfo = Data.autoData.getDriverInfos().get(Data.autoData.getDriverInfos().indexOf(new DriverInfo(vehicleNo)));
                                    DialogPopup.alertPopupTwoButtonsWithListeners(HomeActivity.this, "Driver Info", "" + driverInfo.toString(), "Call", "Cancel",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent dialIntent = new Intent(Intent.ACTION_VIEW);
                                                    dialIntent.setData(Uri.parse("tel:" + driverInfo.phone));
                                                    startActivity(dialIntent);
                                                }
                                            },
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            },
                                            true, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else if (marker.getTitle().equalsIgnoreCase("End Location")) {

                            if ((passengerScreenMode == PassengerScreenMode.P_IN_RIDE || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED || passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL) && Data.autoData.getAssignedDriverInfo() != null) {
                                // This mirrors the pickup rule, but it also applies in
                                // P_REQUEST_FINAL and uses the drop skip preference.
                                if (Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal() && shouldShowSaveLocationDialog() && !(Prefs.with(HomeActivity.this).getBoolean("skip_save_drop_location", false))) {
                                    if (HomeUtil.findSavedPlace(HomeActivity.this, Data.autoData.getDropLatLng(), false) == null) {
                                        showSaveLocationDialog(false);
                                        dropMarker.remove();
                                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getDropLatLng()));
                                    }
                                }
                            }
                        } else if (TextUtils.isEmpty(marker.getTitle())) {
                            if ("recent".equalsIgnoreCase(marker.getTitle())) {
                                return true;
                            }
                        }
                    }
                    return true;
                }
            });

            // The listener is replaced on each map-ready call, and it reads the activity fields
            // through HomeActivity.this.
            mapStateListener = new MapStateListener(googleMap, mapFragment, this) {
                boolean userMovedCamera,cameraMoving;

                @Override
                public void onMapSettled() {
                    FreshActivity.setMapMoving(HomeActivity.this,false);
                    boolean isLocationFetched = false;
                    try {
                        updateConfirmButtonVisibility();
                        // Geocoding runs when free roam is on (default 1) and bidding is off, or
                        // once when forceGeocode is set. forceGeocode is cleared before the call,
                        // so it is used up even if the call throws. Only the initial screen takes
                        // the camera's centre as the pickup: elsewhere the app moves the camera
                        // itself (the route fitted, the driver followed).
                        if (PassengerScreenMode.P_INITIAL == passengerScreenMode && !confirmationMode
                                && ((Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 1 && !bidEnabled) || forceGeocode)) {
                            forceGeocode = false;
                            Log.e("findADriverAndGeocode", "onMapSettled");
                            isLocationFetched = handleLocationChanged(googleMap.getCameraPosition().target, pickupChanged, userMovedCamera, cameraMoving);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These flags are reset after every settle, so the next settle sees only
                    // camera motion since this one.
                    specialPickupSelected = false;
                    userMovedCamera = false;
                    cameraMoving = false;

                    // Pokestops refresh on every settle, except in P_INITIAL when
                    // handleLocationChanged reported a fetch.
                    if (Data.userData != null && pokestopHelper != null &&
                            (PassengerScreenMode.P_INITIAL != passengerScreenMode|| !isLocationFetched)) {
                        pokestopHelper.updatePokestops(googleMap.getCameraPosition().target, Data.userData.getPokestopSetting());
                    }
                }

                @Override
                public void onCameraMoveStarted() {
                    // These flags are only read in the next onMapSettled. That is where they
                    // decide how the new camera target is handled.
                    userMovedCamera = true;
                    pickupChanged = true;
                    isCameraMovingFromUser = false;
                }
                @Override
                public void onCameraMove(CameraPosition cameraPosition) {

                    Log.d( "camera position is", "--> " + cameraPosition.zoom);

                    // accuracyThreshold holds the zoom from the previous callback, so markers are
                    // rebuilt only when the zoom changes. Above 17 they show text, between 12 and
                    // 17 they are plain, and below 10 they are cleared. At exactly 17 or between
                    // 10 and 12 the current state stays. For example, zooming from 16 to 11 keeps
                    // plain markers, and 9.5 clears them.
                    if(accuracyThreshold != cameraPosition.zoom){

                        // The state check keeps the markers from being re-added on every frame
                        // inside the same band.
                        if(savedAddressState!= HomeUtil.SavedAddressState.MARKER_WITH_TEXT && cameraPosition.zoom > 17f){

                            homeUtil.addSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap, true);
                            savedAddressState = HomeUtil.SavedAddressState.MARKER_WITH_TEXT;
                            homeUtil.showSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap);

                        } else if(savedAddressState!= HomeUtil.SavedAddressState.MARKER &&  cameraPosition.zoom < 17f && cameraPosition.zoom > 12f){

                            homeUtil.addSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap, false);
                            savedAddressState = HomeUtil.SavedAddressState.MARKER;
                            homeUtil.showSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap);

                        } else if(cameraPosition.zoom < 10f){
                            homeUtil.removeSavedAddressMarkers(googleMap);
                            savedAddressState = HomeUtil.SavedAddressState.BLANK;
                            homeUtil.resetSavedAddressMarkers(googleMap);
                        }

                    }
                    accuracyThreshold = cameraPosition.zoom;
                }

                @Override
                public void onCameraMoveCanceled() {
                }

                @Override
                public void onMapLoaded() {

                }

                @Override
                public void onMapUnsettled() {
                    // The bottom button shows while the camera is moving;
                    // updateConfirmButtonVisibility runs again on settle.
                    cameraMoving = true;
                    customerInRideMyLocationButton.setVisibility(View.VISIBLE);
                }
            };

            initialMyLocationButton.setOnClickListener(clickListener);
            customerLocationButton.setOnClickListener(clickListener);
            confirmMyLocationButton.setOnClickListener(clickListener);
            customerInRideMyLocationButton.setOnClickListener(clickListener);
            specialPickupLocationButton.setOnClickListener(clickListener);
            changeLocalityMyLocationButton.setOnClickListener(clickListener);

            // This is created after the listener; onMapSettled null-checks it because a settle can
            // come first.
            pokestopHelper = new PokestopHelper(this, googleMap, screenScaler);
        }
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // The static modes start as null on a fresh process. Passenger and initial are the
            // defaults before the screen mode is refreshed.
            if (userMode == null) {
                userMode = UserMode.PASSENGER;
            }
            if (passengerScreenMode == null) {
                passengerScreenMode = PassengerScreenMode.P_INITIAL;
            }
            showSearchPanel();
            updateRideTypes(true);
            refreshScreenMode();

            // After 500 ms, the drop search opens by itself when no drop is set and isMapReady()
            // is false.
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Data.autoData != null && Data.autoData.getDropLatLng() == null && !isMapReady())
                        dropContainer.performClick();
                }
            }, 500);

            hourlyPackageText.setVisibility(View.GONE);
            showPushDialog();

            getFetchUserAddress().fetchAddresses(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An empty name means nothing is pending. Otherwise it is a class name relative to the
            // app package. A missing class throws, which is caught, so nothing opens.
            if (!"".equalsIgnoreCase(Data.pendingActivityName)) {
                Class c = Class.forName(getPackageName() + "." + Data.pendingActivityName);
                Intent intent = new Intent(HomeActivity.this, c);
                startActivity(intent);

                overridePendingTransition(R.anim.hold, R.anim.hold);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Branch branch = Branch.getAutoInstance(this);

            branch.setIdentity(Data.userData.userId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The unverified login data is cleared each time the map becomes ready.
        Prefs.with(this).save("login_unverified_data_type", "");
        Prefs.with(this).save("login_unverified_data", "");

        try {
            // The bundle may be absent; the resulting exception is caught.
            Bundle b = getIntent().getBundleExtra("app_switch_bundle");
            if (b.getBoolean("internal_app_switch", false)) {
                if (Prefs.with(this).getInt("state_restore_needed", 0) == 1) {
                    getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                refreshHomeData(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This is in finally so the restore flag is cleared on every path, which lets a state
            // restore run at most once.
            Prefs.with(this).save("state_restore_needed", 0);
        }

        // Menu and panel refreshes are deferred 500 ms. Each has its own try, so a menu failure
        // does not skip the panel refresh.
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    menuBar.updateMenuItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    bottomPanel2.getRequestRideOptionsFragment().refreshViews();
                    updatePromoInfoBar(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("event")){
            if(intent.getStringExtra("event").equalsIgnoreCase("ride_accepted")) {
                GAUtils.trackEvent("Rides ", "Home ", "Ride Accepted Push Clicked ");
            }
        }
        try {
            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("FUGU_CUSTOM_ACTION_PAYLOAD")){
                    Log.i("Home Screen", "onNewIntent: Fugu Broadcast received");
                    String payload = intent.getStringExtra("FUGU_CUSTOM_ACTION_PAYLOAD");
                    FuguCustomActionModel fuguCustomActionModel = gson.fromJson(payload,FuguCustomActionModel.class);

                    // A deep index of null or -1 means the payload carries no link.
                    if (fuguCustomActionModel.getDeepIndex() != null && fuguCustomActionModel.getDeepIndex() != -1){
                        Data.deepLinkIndex = fuguCustomActionModel.getDeepIndex();

                        // Ride history links also carry the reference id, with product type FEED.
                        if (fuguCustomActionModel.getDeepIndex() == AppLinkIndex.RIDE_HISTORY.getOrdinal()){
                            Data.deepLinkReferenceId = fuguCustomActionModel.getReferenceId();
                            Data.deepLinkProductType = ProductType.FEED.getOrdinal();
                        }

                        MenuAdapter.onDeepLinkReceived(this);
                        DeepLinkAction.routeDeepLink(this,getCurrentLatLng());

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            // The map, panels and driver bearing are saved only in passenger mode.
            if (userMode == UserMode.PASSENGER) {
                refreshMapAndPanels();
                saveDriverBearing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
	private TextView headerText;
	private RecyclerView optionsRecycler;
	private int selectedPosition;
	private TextView bidText;
	private ApiCampaignAvailRequest apiCampaignAvailRequest;
	EditText inputEditText;
	private CardView cardView;
	private ImageView closeImage;
	private Button dismissButton;
	TextView infoText;
	ImageView iconImage;
	TextView fareText4;
	private Button placeOrderButton;
	private TextView waitTimeText;
	private TextView tvBidForRide;
	private LatLng destinationLatLng;
	private Button placeOrderNextButton;
	boolean exitPending = false;
	public boolean isMapDragging = false;
	private Runnable autoZoomRefreshRunnable;
	private int selectedRideType;
	private ApiFareEstimate apiFareEstimate;
	private Runnable locationRunnable;

	@Override
	protected void onResume() {
		super.onResume();
		try {
			connectLocationFetcher();

			// The selected service type decides scheduleRideEnabled. Without one, the first service type is
			// used. With no service types, scheduleRideEnabled keeps its previous value.
			if (Data.autoData != null
					&& null != Data.autoData.getServiceType()) {
				scheduleRideEnabled = Data.autoData.getServiceType().getScheduleAvailable() == 1;
			} else {
				if (Data.autoData != null &&
						null != Data.autoData.getServiceTypes()
						&& Data.autoData.getServiceTypes().size() > 0 && null != Data.autoData.getServiceTypes().get(0)) {
					scheduleRideEnabled = ((ServiceType) Data.autoData.getServiceTypes().get(0)).getScheduleAvailable() == 1;
				}
			}
			updateScheduleRideVisibility();
			enableMyLocation();
			MyApplication.getInstance().registerActivity(this);

			launchHomeSwitcher(this, getCurrentLatLng());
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
								&& PermissionCommon.isGranted("android.permission.ACCESS_FINE_LOCATION", this)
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
							initialMyLocationButton.performClick();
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
						searchLayout.postDelayed(delayedRunnable, 200);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// One-shot flag, consumed by the check above and cleared even if that check threw.
				isAutoZoomEnabled = false;

				try {
					fetchWalletBalance(this, autoZoomEnabled);
					// Cleared only after checkWalletBalance returns; if it throws, the flag stays
					// set for the next resume.
					autoZoomEnabled = false;
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (Data.autoData.isFeedbackSubmitted()) {
						drawerLayout.closeDrawer(GravityCompat.START);
						searchLayout.postDelayed(new Runnable() {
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
					pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.autoData.getCityName());
				} catch (Exception ignored) {

				}
				if(passengerScreenMode == PassengerScreenMode.P_INITIAL) {
					// A drop that is set, has a positive address id and is not yet a saved place
					// triggers these two clicks, in this order.
					if (Data.autoData != null && Data.autoData.getDropLatLng() != null &&
							HomeUtil.findSavedPlace(this, Data.autoData.getDropLatLng(), false) == null
							&& Data.autoData.getDropAddressId() > 0) {
						dropCrossImage.performClick();
						dropCrossNewImage.performClick();
					}
					// isMapDragging here still holds the value set when another activity was
					// started; it is reset to false only after this block.
					if (isMapDragging) {
						SearchResult searchResult = HomeUtil.findSavedPlace(this, Data.autoData.getPickupLatLng(), false);
						if (searchResult != null) {
							pickupTextView.setText(searchResult.getName());
							addressTextSecond.setText(searchResult.getName());
							destSearchNewText.setText(searchResult.getName());

						} else {
							String address = Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng());
							pickupTextView.setText(address);
							addressTextSecond.setText(address);
							destSearchNewText.setText(address);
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
					? Utils.formatCurrencyAmount(Data.autoData.getRideType(), Data.autoData.getPaymentInfo().getAmount(), true)
					: Utils.formatCurrencyAmount(Data.autoData.getRideType(), Data.autoData.getPaymentInfo().getAmount());

			payOnlineInText.setText(mainText);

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

			payOnlineLayout.setVisibility(discountVisibility);
			payOnlineText.setVisibility(discountVisibility);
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
		// permissionRequestCode re-centers the camera; 1024 starts the location service. Other codes
		// only reach the superclass.
		if (requestType == permissionRequestCode) {
			moveCameraToCurrentLocation();
		} else if (requestType == 1024) {
			startLocationUpdateService();
		}
	}

	public void resetHomeState() {
		// All steps share one try, so a failure skips the steps after it.
		try {
			menuBar.updateMenuItems();
			refreshRideState2();
			updatePaymentOptionView();
			reverseBidTermsText.setText(Data.autoData.getBidText());
			this.bottomPanel2.refreshState();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onSaveLocationResult(boolean isPickup) {
		if (isPickup) {
			openAddPlace(new SearchResult("", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()), "", Data.autoData.getPickupLatLng().latitude, Data.autoData.getPickupLatLng().longitude));
		} else {
			openAddPlace(new SearchResult("", Data.autoData.getDropAddress(), "", Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude));
		}
	}

	public void showDialogWithAction(final Activity activity, final String action, final String message) {
		DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HomeActivity.this.fetchRideSummary(activity, action);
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
			} else if (PassengerScreenMode.P_RIDE_END == passengerScreenMode && historyContainer.getVisibility() == View.VISIBLE) {
				showRideEndFragment(View.GONE, RideEndFragmentMode.INVOICE);
			} else if (PassengerScreenMode.P_RIDE_END == passengerScreenMode && rideEndWithImageLayout.getVisibility() == View.VISIBLE) {
				secondaryButton.performClick();
			} else if (bottomPanel2.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
				bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
			else if (confirmationMode) {
				confirmationMode = false;
				if(Data.autoData.getDropLatLng() != null) {
					dropCrossImage.setVisibility(View.VISIBLE);
					dropCrossNewImage.setVisibility(View.VISIBLE);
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
				initialMyLocationButton.performClick();
			} else if (isPlaceSearchActive) {
				poolSharingLayout.setVisibility(View.GONE);
				topBar.backButton.setVisibility(View.GONE);
				topBar.menuButton.setVisibility(View.VISIBLE);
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
			ActivityCompat.finishAffinity(this);
		}
	}

	/**
	 * Returns true only when the selected vehicle type, capacity or service type changed and more
	 * than one region exists.
	 */
	public boolean applyRideType(int ind, boolean refreshRides, boolean isExternalRideType) {
		// The old region values must be read before selectRegion(ind) replaces the selection, so
		// changes can be detected.
		int oldVehicleId = this.bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getVehicleType();
		int oldVehicleCapacity = this.bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getCapacity();
		int serviceType = this.bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getServiceTypeId();
		int oldRideType = this.bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType();
		this.bottomPanel2.getRequestRideOptionsFragment().selectRegion(ind);
		int newVehicleId = this.bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getVehicleType();
		this.bottomPanel2.getRequestRideOptionsFragment().updateRegionViews();

		boolean paymentMethodAllowed = true;
		if (bidEnabled) {
			this.detailsLayout.setVisibility(View.GONE);
			paymentModeConfirmLayout.setVisibility(View.VISIBLE);
			this.convenienceChargeText.setVisibility(View.GONE);

			// In bid mode, a bidding region shows the bid value row, and the info row stays
			// visible only if the loop below finds a blocked mode.
			if(this.bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getBidMode() == 1) {
				bidValueLayout.setVisibility(View.VISIBLE);
				this.totalFareLayout.setVisibility(View.GONE);

				// The row stays visible only if an enabled online payment mode is not allowed for this region
				if(MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas().size() > 0){
					for(PaymentModeConfigData paymentMode : MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()) {
						if(paymentMode.getPaymentOption() != PaymentOption.CASH.getOrdinal()
								&& paymentMode.getEnabled() == 1
								&& !this.bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getAllowedPaymentModes().contains(paymentMode.getPaymentOption())
								&& paymentMode.getPaymentOption() != 0) {
							paymentMethodAllowed = false;

						}
					}

				}

				if (paymentMethodAllowed) {
					paymentModeConfirmLayout.setVisibility(View.GONE);
				}
			}
			else {
				bidValueLayout.setVisibility(View.GONE);
				this.totalFareLayout.setVisibility(View.VISIBLE);
				this.paymentModeConfirmLayout.setVisibility(View.VISIBLE);
				if(this.bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getFareStructure() != null){
					if(this.bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getShowConvenienceCharge() == 1){
						convenienceChargeText.setVisibility(View.VISIBLE);
					}
				}
			}

		} else {
			this.bidValueLayout.setVisibility(View.GONE);
			this.paymentModeConfirmLayout.setVisibility(View.VISIBLE);

			if (!Data.autoData.isFareDetailsHidden()) {
				detailsLayout.setVisibility(View.VISIBLE);
			}
			this.totalFareLayout.setVisibility(View.VISIBLE);
		}

		if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			//setting drop layout
			this.dropContainer.setVisibility(View.GONE);
			destSearchBarNewLayout.setVisibility(View.GONE);

			View dashedLine = findViewById(R.id.iv2NewUIDropDashedLine);
			if (dashedLine != null)
				dashedLine.setVisibility(View.GONE);

			View dropMark = findViewById(R.id.iv3NewUIDropMark);
			if (dropMark != null)
				dropMark.setVisibility(View.GONE);

		} else {
			// Regions of a service type that supports rental or outstation hide the pickup layout.
			if (Data.autoData.getServiceType().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType()) ||
					Data.autoData.getServiceType().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType())) {
				pickupLayout.setVisibility(View.GONE);
			}
			if (bidEnabled) {
				destSearchBarNewLayout.setVisibility(View.VISIBLE);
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
		if (serviceType != this.bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getServiceTypeId()) {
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
			rideNowImage.setImageDrawable(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getVehicleIconSet().getRequestSelector(this));
		} else {
			if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getCapacity() != oldVehicleCapacity
					|| !bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getVehicleType().equals(oldVehicleId)
					|| !bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getServiceTypeId().equals(serviceType)) {

				// Switching away from pool clears the "enter destination" placeholder text.
				if(oldRideType == RideTypeValue.POOL.getOrdinal() &&
						(destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination)) ||
								destSearchNewText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination)))) {
					destinationText.setText("");
					destinationText.setTextColor(getResources().getColor(R.color.text_color));
					destSearchNewText.setText("");
					destSearchNewText.setTextColor(getResources().getColor(R.color.text_color));
				}

				applyRideTypeLayout(isExternalRideType);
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
		PromoCoupon selectedPromoCoupon = this.bottomPanel2.getRequestRideOptionsFragment().getSelectedCoupon();

		// A default coupon is chosen only if this is not a refresh or the vehicle changed, and the
		// current coupon is missing, has id -1, or is not valid for the new ride type. If no
		// default matches, the coupon is cleared with -1.
		if ((!refreshRides || oldVehicleId != newVehicleId)
				&& (selectedPromoCoupon == null
				|| selectedPromoCoupon.getPromoId() == -1
				|| !selectedPromoCoupon.isApplicable(getSelectedRideTypeId(), getRideTypeCode()))) {
			PromoCoupon matchingPromoCoupon = Data.userData.getDefaultCoupon(getRideTypeCode(), getSelectedRideTypeId(), this);
			if (matchingPromoCoupon != null) {
				this.bottomPanel2.getRequestRideOptionsFragment().setSelectedCoupon(matchingPromoCoupon);
			} else {
				this.bottomPanel2.getRequestRideOptionsFragment().selectCoupon(-1, false);
			}
			updateCouponIndicator();
		}

		updatePromoInfoBar(false);
		this.bottomPanel2.getRequestRideOptionsFragment().updateBottomViews();

		if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			confirmMyLocationButton.setVisibility(View.GONE);

		} else {
			confirmMyLocationButton.setVisibility(View.GONE);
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
	boolean mapInitialised = false;

	private boolean followDriver;
	private boolean isBikeInitial;
	LinearLayout bidsLayout, paymentModeConfirmLayout, detailsLayout;
	RelativeLayout centerPinLayout, couponPanel;
	TextView bottomText;
	Button confirmMyLocationButton;
	TextView amountText;
	private TextView homeLabel2, addressLabelText;
	boolean isCameraMoved = false;
	private View dividerView;
	boolean locationChanged;

	/**
	 * Posts a camera move that frames the pickup center, the first matching driver of the selected
	 * region and the drop point, keeping the center in the middle of the frame.
	 */
	public void fitMapToBounds(final LatLng center) {
		try {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			Region region = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected();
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
						if ("".equalsIgnoreCase(Data.autoData.getEngagementId()) && !isInitialScreenWithRequest() && !isPoolRideInitial()) {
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
				bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder, buffer);
				// The 100 px base padding scales with the smaller of the two screen scale factors.
				float padding = Math.min(ASSL.getScaleX(), ASSL.getScaleY());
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
	 * Without "no=" and 10 characters after it, the answer is "error".
	 */
	public String extractNumber(String data) {
		if (data.indexOf("no=") >= 0 && data.indexOf("no=") + 13 <= data.length()) {
			return data.substring(data.indexOf("no=") + 3, data.indexOf("no=") + 13);
		} else {
			return "error";
		}
	}

	public int getRideTypeCode() {
		return bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getOperatorId();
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
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createPickupMarkerBitmap(this,
				bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getEta(),
				getResources().getDimensionPixelSize(production.ping.customer.R.dimen.text_size_24))));

		// Without a map the old marker is removed but pickupMarker still refers to it.
		if (googleMap != null) {
			pickupMarker = googleMap.addMarker(markerOptions);
		}
	}

	public View getRootView() {
		return assigningView;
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
		Data.autoData.setSubscriptionPackage(null);
		// scheduleRideEnabled here mirrors whether the new type allows scheduling, which
		// updateScheduleRideVisibility reads next.
		scheduleRideEnabled = (type.getScheduleAvailable() == 1);
		updateScheduleRideVisibility();
		Log.d("onServiceTypeSelected", "" + getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType());

		if (getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			searchLayout.setVisibility(View.GONE);
		}

		// Leaving confirmation resets to the initial screen before the new type is stored, so that
		// refresh still sees the previous type.
		if (confirmationMode) {
			confirmationMode = false;
			isPickupRequested = true;
			if (Data.autoData.getDropLatLng() != null) {
				dropCrossImage.setVisibility(View.VISIBLE);
				dropCrossNewImage.setVisibility(View.VISIBLE);
				updateLikeButton();
			}

			passengerScreenMode = PassengerScreenMode.P_INITIAL;
			updatePassengerScreen(passengerScreenMode);
			if (Data.autoData != null) {
				googleMap.animateCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()), 400, null);
			}
		}

		Data.autoData.setServiceType(type);

		// Rental and outstation types clear any applied coupon.
		if (Data.autoData != null && Data.autoData.getServiceType() != null
				&& (Data.autoData.getServiceType().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())
						|| Data.autoData.getServiceType().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType()))) {
			bottomPanel2.getRequestRideOptionsFragment().setSelectedCoupon(null);
			appliedCoupon = null;
			updatePromoInfoBar(false);
		}
		updateRentalPanel();
		// The cached pickup address is cleared on every type change.
		pickupAddress = "";
		bottomPanel2.getRequestRideOptionsFragment().refreshViews();
		// Ride info views are shown only for types that support rental.
		showRideInfoViews(type.getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType()));
		showNearbyDrivers(Data.autoData.getPickupLatLng(), bottomPanel2.getRequestRideOptionsFragment().getRegionSelected());
	}

	public View getInfoView() {
		return dividerView;
	}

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
				// With no fare_details the fixed fare keeps its default.
				JSONObject fareDetailsJson = jObject.optJSONObject("fare_details");
				fixedFare = fareDetailsJson == null ? 0 : fareDetailsJson.optDouble("fare_fixed", 0);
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
			Prefs.with(this).save("emergency_no", jObject.optString("emergency_no", getString(production.ping.customer.R.string.police_number)));

			int isCorporate = jObject.optInt("is_corporate_ride", 0);
			String cardId = jObject.optString("card_id", "0");
			int rideType = jObject.optInt("ride_type", RideTypeValue.NORMAL.getOrdinal());
			int gpsLockStatus = jObject.optInt("gps_lock_status", GpsLockStatus.UNLOCK.getOrdinal());

			if(jObject.has("reverse_bid")) {
				Prefs.with(this).save("reverse_bid", jObject.getInt("reverse_bid"));
			}

			DriverInfo driverInfo = new DriverInfo(this, Data.autoData.getDriverId(), latitude, longitude, userName, userImage,
					carImage, driverPhoneNo, driverRating, carNumber, freeRide, driverCarDetail, eta,
					fixedFare, preferredPaymentMode, schedule, vehicle_type, iconSet, cancelRideThresholdTime,
					cancellationCharge, isPooled, "", admissibleTags, bearingCurrent, chatEnabled, operatorId, currency, markerName,
					tipAmount, isCorporate, cardId, rideType, gpsLockStatus, vehicleImage, vehicleName);
			driverInfo.setTipStatus(jObject.optInt("tip_status", 0));
			Data.autoData.setAssignedDriverInfo(driverInfo);

			JSONParser.FuguChannelData data = new JSONParser.FuguChannelData();
			JSONParser.parseFuguChannelDetails(jObject, data);
			Data.autoData.setChatChannelId(data.getFuguChannelId());
			Data.autoData.setChatChannelName(data.getFuguChannelName());
			Data.autoData.setChatTags(data.getFuguTags());

			// The driver id must be numeric; otherwise parseInt throws and the screen is not
			// updated.
			MyApplication.getInstance().getDatabase().updateDriverLocation(Integer.parseInt(Data.autoData.getDriverId()), new LatLng(latitude, longitude));

			// Any other flag leaves passengerScreenMode unchanged.
			if (ApiResponseFlags.RIDE_ACCEPTED.getOrdinal() == isRequest) {
				passengerScreenMode = PassengerScreenMode.P_REQUEST_FINAL;
			} else if (ApiResponseFlags.RIDE_STARTED.getOrdinal() == isRequest) {
				// refreshRideState runs before the mode changes to in-ride.
				refreshRideState2();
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
			if ("".equalsIgnoreCase(Data.autoData.getEngagementId()) && userMode == UserMode.PASSENGER &&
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
								|| Data.autoData.getPaymentOption() == PaymentOption.CASH.getOrdinal()
						) {

							driverInfo.setVehicleIconSet(region.getVehicleIconSet().getName());

							markers.add(createDriverMarker(Data.autoData.getDriverInfos().get(i), region.getImages().getMarkerIcon()));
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
					centrePinEtaText.setText(String.valueOf(region.getEta()));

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
		markerOptions.snippet("" + driverInfo.driverId);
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
						product.clicklabs.jugnoo.utils.CustomMapMarkerCreator.createEtaMarkerBitmap(HomeActivity.this
								, bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getEta(),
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
		specialPickupLayout.setVisibility(View.GONE);

		/** Pool Ride Screen **/
		if (getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal()) {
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
					specialPickupLayout.setVisibility(View.GONE);
					updateTitle();
					if (!bidEnabled) {
						enterConfirmationMode();
					} else {
						checkSavedPickupAddress();
					}
				}
			} else {
				showDestinationRequired();
			}
		} else if (getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			showRentalPanel();
		} else if (Data.autoData.getDropLatLng() == null && getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory() == 1) {
			showDestinationRequired();
		} else if (!bidEnabled) {
			if (loadHoverInfo() && !isInitialScreenWithRequest()) {
				isBidMode = true;
				passengerScreenMode = PassengerScreenMode.P_INITIAL;
				updatePassengerScreen(passengerScreenMode);
				addSpecialPickupMarkers(hoverInfos);

				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Data.autoData.getPickupLatLng(), 16));
				simpleSpinner.setSelection(selectPickupRegion(simpleSpinner, Data.autoData.getNearbyPickupRegions().getDefaultLocation().getText()));
			} else if (Data.autoData.getDropLatLng() != null && (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getShowFareEstimate() == 1
					|| bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getFareMandatory() == 1)) {
				isBidMode = false;
				clearDriverMarkers();
				specialPickupLayout.setVisibility(View.GONE);
				updateTitle();
				enterConfirmationMode();
			} else {
				clearDriverMarkers();
				checkSavedPickupAddress();
				bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
		}
	}

  @Override
  public CoroutineContext getCoroutineContext() {
    return Dispatchers.getMain().plus(coroutineJob);
  }

  @Override
  public void onAppInterrupt() {

  }
}
