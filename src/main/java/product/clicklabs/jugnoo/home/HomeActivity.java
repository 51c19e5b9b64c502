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

/**
 * Because this class implements the Kotlin CoroutineScope interface, it has to supply
 * getCoroutineContext(); that context decides where coroutines launched from this scope run and
 * when they are cancelled.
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
    public static UserMode userMode;
    public static PassengerScreenMode passengerScreenMode;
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
    RelativeLayout campaignLayout;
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
    public boolean mapLoaded;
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
    EditText searchEditText;
    RelativeLayout assigningLayout;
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
    public RelativeLayout driverInfoLayout;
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
    private LinearLayout tipLayout;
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
    RelativeLayout searchLayout;
    private TextView bidTimerText;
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
    Marker pickupMarker;
    private RelativeLayout specialPickupLayout;
    private TextWatcher tipTextWatcher;
    private RelativeLayout endRideFareLayout;
    RelativeLayout bottomSheetLayout;
    Marker dropMarker;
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
    Timer driverLocationTimer;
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
    TouchableMapFragment mapFragment;
    RelativeLayout feedbackLayout;
    LinearLayout customTipLayout;
    private TextView regionNameText;
    private TextView rideInfoDistanceText;
    public MapStateListener mapStateListener;
    RelativeLayout feedbackReasonsLayout;
    RatingBarMenuFeedback ratingBar;
    private RelativeLayout rentalLayout;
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
    public RelativeLayout bidsLayout;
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
    /**
     * This is a blank final field, so Java requires every constructor to assign it exactly once.
     * After that it cannot be changed.
     */
    public final int permissionRequestCode;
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
    boolean exitPending;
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
}
