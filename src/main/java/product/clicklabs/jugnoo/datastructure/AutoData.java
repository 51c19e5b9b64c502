/*
 * Holds the rider's ride-booking state in one mutable object: pickup and drop, fares, drivers and
 * bids, service types, regions, coupons and server-driven flags, mostly as plain getters and
 * setters. Other code reaches it through the static Data.autoData, and some methods here read that
 * static instead of this instance, so their results depend on which object it holds. The one path
 * with real logic is region filtering. setServiceTypes, setServiceType, setRegions and addRegion
 * feed getFilteredRegions. After setConfirmationStep(1), that method first checks the selected
 * service type against the known ones and may swap it, then keeps only regions of its ride types.
 * The pickup lives in a SearchResult that several setters replace or edit, and the nested classes
 * are Gson-mapped server payloads.
 */
package product.clicklabs.jugnoo.datastructure;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.sabkuchfresh.retrofit.model.PlaceOrderResponse;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.model.Campaigns;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;

public class AutoData {
    private String pickupName;
    private String dropName;

    /**
     * No setter replaces this list, so every change goes through the same object that getDrivers
     * and getDriverInfos both return.
     */
    private ArrayList<DriverInfo> drivers = new ArrayList<>();
    private String pickupCity;
    private String dropCity;
    private double distance;
    private double finalFare;
    private double estimatedFare;
    /**
     * Boxed, so it stays null until setSurgeFactor is called, unlike the primitive fares beside it
     * that start at 0.
     */
    private Double surgeFactor;
    private String comment = "";
    private String regionName;
    private int etaMinutes;
    private int nearbyDriverCount;
    private LatLng currentLatLng;
    private LatLng dropLatLng;
    private boolean confirmed;
    /**
     * The default PAYTM ordinal is stored directly, so unlike setPaymentOption it does not pass
     * through the payment helper's resolvePaymentOption.
     */
    private int paymentOption = PaymentOption.PAYTM.getOrdinal();
    private ArrayList<FeedbackReason> feedbackReasons = new ArrayList<>();
    /**
     * The constructor starts this at minimumSeats; isSingleSeat compares it with 1.
     */
    private int seatCount;

    private FareStructure fareStructure;

    private ArrayList<String> notes;
    private String promoText = "";
    private List<String> availableOffers;
    private boolean rated = false;
    private int minimumSeats;

    private EndRideData endRideData;

    private ArrayList<BidInfo> bidInfos;

    private SearchResult searchResult;
    /**
     * Starts empty, but setPromoCoupons stores whatever it is given, null included.
     */
    private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();
    private PlaceOrderResponse.ReferralPopupContent referralPopupContent;
    private Campaigns campaign;
    private CancelOptionsList cancelOptions;
    /**
     * Null until setRegions, addRegion, clearRegions or a filter call creates it; getRegions can
     * return null before any of those.
     */
    private ArrayList<Region> regions;
    /**
     * The single output list that every getFilteredRegions call clears and refills, so callers
     * holding an earlier result see it change.
     */
    private ArrayList<Region> filteredRegions;


    /**
     * A value of 1 arms a one-time service-type check in the next getFilteredRegions call;
     * updateConfirmed puts it back to 0 after that check, so later calls only filter.
     */
    private int confirmationStep = 0;

    /**
     * Only the value 1 counts as instant booking in isInstantBooking; 0, 2 or a negative value all
     * read as false.
     */
    private int instantBooking;

    /**
     * Package-private, so classes in this package can read and write it directly as well as
     * through its getter and setter.
     */
    NearbyPickupRegions nearbyPickupRegions;
    private int vehicleId;
    private String operatorName;
    private String cityName;
    /**
     * isScheduleEnabled treats only 1 as enabled, while getScheduleEnabled hands back the raw int.
     */
    private int scheduleEnabled;
    private String tripType;
    private String tripSummary;
    private int cityId;

    private product.clicklabs.jugnoo.retrofit.model.Package subscriptionPackage;
    /**
     * isSharedRide is true only for 1.
     */
    private int sharedRide;

    private String rideType;

    private ArrayList<ServiceType> serviceTypes;
    private ServiceType serviceType;

    /**
     * Rebuilds filteredRegions from regions by the current service type's supported ride types,
     * after the confirmation check when confirmationStep is 1. It returns the same list object
     * each time. getServiceType() is dereferenced without a null check, so a service type must be
     * set, which the constructor ensures through initDefaultServiceType.
     */
    private ArrayList<Region> getFilteredRegions(boolean duplicate) {
        // Both lists are created lazily so the filter loop below never iterates a null list;
        // setRegions(null) is also undone here.
        if(filteredRegions == null){
            filteredRegions = new ArrayList<>();
        }
        if(regions == null){
            regions = new ArrayList<>();
        }
        // Clearing first drops the previous call's result, since the same list is refilled rather
        // than a new one returned.
        filteredRegions.clear();

        // while confirming, fall back to the first service type if the selected one shares no ride type with the available ones
        if (confirmationStep == 1) {
            // Becomes true as soon as any ride type of the selected service type appears among any
            // known service type's supported ride types.
            boolean equals = false;

            // The known service types are read through the static Data.autoData, not this. The
            // scan needs that list to be non-empty and the selected type to support at least one
            // ride type; otherwise equals stays false. Example: selected supports [0, 1], known
            // types support [2] and [1, 3]; the second type contains 1, so equals is true.
            if (Data.autoData != null && Data.autoData.getServiceTypes() != null && Data.autoData.getServiceTypes().size() > 0 && getServiceType().getSupportedRideTypes() != null && getServiceType().getSupportedRideTypes().size() > 0) {
                for (int i = 0; i < Data.autoData.getServiceTypes().size(); i++) {
                    List<Integer> regionList = Data.autoData.getServiceTypes().get(i).getSupportedRideTypes();

                    if (regionList != null && regionList.size() > 0) {
                        List<Integer> autoList = getServiceType().getSupportedRideTypes();

                        for (int j = 0; j < autoList.size(); j++) {
                            // List.contains compares boxed Integers with equals, so matching
                            // ride-type values match regardless of Integer identity.
                            if (regionList.contains(autoList.get(j))) {
                                equals = true;
                                break;
                            }
                        }
                        // The inner break only leaves the loop over the selected ride types; this
                        // one stops the scan of known service types at the first match.
                        if (equals) {
                            break;
                        }
                    }
                }
            }
            // With no known service types there is nothing to fall back to, so the default On
            // Demand type is rebuilt and the check counts as passed.
            if(!equals && Data.autoData != null && (Data.autoData.getServiceTypes() == null || Data.autoData.getServiceTypes().isEmpty())){
                initDefaultServiceType();
                equals = true;
            }

            // Otherwise the old type's name goes to selectedLabel and the first of this instance's
            // service types becomes selected. Concatenating with "" turns a null name into the
            // text "null". The size check means that with this instance's list empty, the type
            // stays as it was and confirmed ends false.
            if (!equals && getServiceTypes() != null && getServiceTypes().size() > 0) {
                selectedLabel = getServiceType().getName() + "";
                setServiceType(getServiceTypes().get(0));
            }

            // Records the outcome in confirmed and resets confirmationStep to 0, so isConfirmed
            // reports this check until another is armed.
            updateConfirmed(equals);
        }

            // Uses the service type as it stands after any swap above; a type with null or empty
            // supported ride types lets every region through. Example: supported [1, 2] and
            // regions with ride types 1, 3, 2 keep the first and third, in their original order.
            if(getServiceType().getSupportedRideTypes() != null && getServiceType().getSupportedRideTypes().size() > 0){
                for(Region region : regions){
                    if(getServiceType().getSupportedRideTypes().contains(region.getRideType())){
                        filteredRegions.add(region);
                    }
                }
            } else {
                filteredRegions.addAll(regions);
            }
        return filteredRegions;
    }
    /**
     * Only acts while confirmationStep is still 1; getFilteredRegions calls it from inside that
     * same branch, so the reset happens once per armed check.
     */
    private void updateConfirmed(boolean equals) {
        if(confirmationStep == 1) {
            confirmed = equals;
            setConfirmationStep(0);
        }
    }

    /**
     * One field behind both getDriver/setDriver and getAssignedDriverInfo/setAssignedDriverInfo;
     * either setter overwrites what the other pair returns.
     */
    private DriverInfo driver;
    private long timestamp;
    private String referenceId;
    private String messageText = "";
    private String couponText = "";
    /**
     * Empty until a confirmation fallback stores the name of the service type it replaced.
     */
    private String selectedLabel = "";
    /**
     * Set from the constructor argument and changeable through setMaxBidCount.
     */
    private int maxBidCount = 0;

    public AutoData(String pickupName,
                    String dropName,
                    String pickupCity,
                    String dropCity,
                    String messageText,
                    String couponText,
                    String regionName,
                    String searchName,
                    String selectedLabel,
                    String promoText,
                    int vehicleId, String operatorName, String cityName,
                    int instantBooking, String referenceId,
                    String currency, int driverTimeout, String rideType, String arrivalTime,
                    NearbyPickupRegions nearbyPickupRegions,
                    String tripType, String tripSummary,
                    int cityId, int scheduleEnabled, int sharedRide,
                    int confirmed, int minimumSeats,
                    int maxBidCount) {

        this.maxBidCount = maxBidCount;
        this.pickupCity = pickupCity;
        this.dropCity = dropCity;
        this.regionName = regionName;
        this.vehicleId = vehicleId;
        this.operatorName = operatorName;
        this.cityName = cityName;
        this.nearbyPickupRegions = nearbyPickupRegions;
        this.tripType = tripType;
        this.tripSummary = tripSummary;
        this.cityId = cityId;
        this.scheduleEnabled = scheduleEnabled;
        this.sharedRide = sharedRide;
        this.instantBooking = instantBooking;
        this.minimumSeats = minimumSeats;
        // The seat count starts at the minimum, so isSingleSeat is true from the start only when
        // minimumSeats is 1.
        this.seatCount = minimumSeats;
        this.rideType = currency;
        // Built last so serviceType is set before any getFilteredRegions call dereferences it.
        initDefaultServiceType();
    }

    public String getPickupName() {
        return pickupName;
    }

    public CancelOptionsList getCancelOptions() {
        return cancelOptions;
    }

    public void setCancelOptions(CancelOptionsList cancelOptions) {
        this.cancelOptions = cancelOptions;
    }

    public void setPickupName(String pickupName) {
        this.pickupName = pickupName;
    }

    public String getDropName() {
        return dropName;
    }

    public void setDropName(String dropName) {
        this.dropName = dropName;
    }

    public String getPickupCity() {
        return pickupCity;
    }

    public void setPickupCity(String pickupCity) {
        this.pickupCity = pickupCity;
    }

    public String getDropCity() {
        return dropCity;
    }

    public void setDropCity(String dropCity) {
        this.dropCity = dropCity;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getFinalFare() {
        return finalFare;
    }

    public void setFinalFare(double finalFare) {
        this.finalFare = finalFare;
    }

    public ArrayList<DriverInfo> getDrivers() {
        return drivers;
    }

    public int getMaxBidCount() {
        return maxBidCount;
    }

    public void setMaxBidCount(int maxBidCount) {
        this.maxBidCount = maxBidCount;
    }

    public String getSelectedLabel() {
        return selectedLabel;
    }

    public double getEstimatedFare() {
        return estimatedFare;
    }

    public void setEstimatedFare(double estimatedFare) {
        this.estimatedFare = estimatedFare;
        // Setting the estimate also overwrites finalFare, so a separate final fare must be set
        // after the estimate or it is lost.
        setFinalFare(estimatedFare);
    }

    public FareStructure getFareStructure() {
        return fareStructure;
    }

    public void setFareStructure(FareStructure fareStructure) {
        this.fareStructure = fareStructure;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getRegionName() {
        return regionName;
    }

    public int getEtaMinutesValue() {
        return etaMinutes;
    }

    public void setEtaMinutes(int etaMinutes) {
        this.etaMinutes = etaMinutes;
    }

    public int getNearbyDriverCount() {
        return nearbyDriverCount;
    }

    public void setNearbyDriverCount(int nearbyDriverCount) {
        this.nearbyDriverCount = nearbyDriverCount;
    }

    public LatLng getCurrentLatLng() {
        return currentLatLng;
    }

    public void setCurrentLatLng(LatLng currentLatLng) {
        this.currentLatLng = currentLatLng;
    }

    public LatLng getDropLatLng() {
        return dropLatLng;
    }

    public void setDropLatLng(LatLng dropLatLng) {
        this.dropLatLng = dropLatLng;
    }

    public NearbyPickupRegions getNearbyPickupRegions() {
        return nearbyPickupRegions;
    }

    public void setNearbyPickupRegions(NearbyPickupRegions nearbyPickupRegions) {
        this.nearbyPickupRegions = nearbyPickupRegions;
    }

    public void setLastPollTime(long lastPollTime) {
    }

    public void setLastRating(double lastRating) {
    }

    public ArrayList<FeedbackReason> getFeedbackReasons() {
        return feedbackReasons;
    }

    public void setFeedbackReasons(ArrayList<FeedbackReason> feedbackReasons) {
        this.feedbackReasons = feedbackReasons;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    /**
     * Besides answering whether seatCount is 1, this calls update on every region in the static
     * Data.autoData's filtered list. That filter call also runs a pending confirmation check when
     * confirmationStep is 1, so asking this can swap the selected service type.
     */
    public boolean isSingleSeat() {
        boolean singleSeat = getSeatCount() == 1;
        for (Region region : Data.autoData.getFilteredRegions()) {
            region.update();
        }
        return singleSeat;
    }

    public EndRideData getEndRideDataValue() {
        return endRideData;
    }

    public void setEndRideData(EndRideData endRideData) {
        this.endRideData = endRideData;
    }

    public SearchResult getPickupSearchResult() {
        return searchResult;
    }

    public void setPickupSearchResult(SearchResult searchResult) {
        if (searchResult != null) {
            // A null or empty address is replaced by the name before storing, so address readers
            // get at least the name; the passed object itself is edited.
            if (TextUtils.isEmpty(searchResult.getAddress())) {
                searchResult.setAddress(searchResult.getName());
            }
        }
        this.searchResult = searchResult;
    }

    public ArrayList<String> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<String> notes) {
        this.notes = notes;
    }

    public String getPromoText() {
        return promoText;
    }

    public void setPromoText(String text) {
        this.promoText = text;
    }

    public List<String> getAvailableOffers() {
        return availableOffers;
    }

    public void setAvailableOffers(List<String> availableOffers) {
        this.availableOffers = availableOffers;
    }

    /**
     * Replaces serviceType with a fresh On Demand type covering the NORMAL, POOL and BIKE_RENTAL
     * ride types, so filtering then keeps regions of any of those three. Its schedule flag is 1
     * when the stored schedule_ride_enabled preference is true and 0 otherwise, the preference
     * defaulting to false.
     */
    public void initDefaultServiceType(){
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<Integer> subIds = new ArrayList<>();

        ids.add(ServiceTypeValue.NORMAL.getType());
        ids.add(ServiceTypeValue.POOL.getType());
        ids.add(ServiceTypeValue.BIKE_RENTAL.getType());
        boolean scheduleRideEnabled = Prefs.with(MyApplication.getInstance()).getBoolean("schedule_ride_enabled", false);
        serviceType = new ServiceType("On Demand", "",
                "", 1, ids,
                subIds, null,
                "", ((scheduleRideEnabled) ? 1 : 0), true);
    }

    public ArrayList<ServiceType> getServiceTypes() {
        // Never returns null: a null list, including one set by setServiceTypes(null), is replaced
        // by a new empty list here.
        if(serviceTypes == null){
            serviceTypes = new ArrayList<>();
        }
        return serviceTypes;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    /**
     * No null check; a null service type makes the next getFilteredRegions call throw when it
     * reads the supported ride types.
     */
    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceTypes(ArrayList<ServiceType> serviceTypes) {
        this.serviceTypes = serviceTypes;
    }

    /**
     * Pass 1 to make the next getFilteredRegions call validate the selected service type once;
     * updateConfirmed sets it back to 0.
     */
    public void setConfirmationStep(int confirmationStep) {
        this.confirmationStep = confirmationStep;
    }

    public String getRideTypeName() {
        // Returns operatorName, which only the constructor sets.
        return operatorName;
    }

    public void setRegions(ArrayList<Region> regions) {
        // Keeps the caller's list itself, so addRegion and clearRegions later change that same
        // list.
        this.regions = regions;
    }

    public void addRegion(Region region){
        if(this.regions == null){
            this.regions = new ArrayList<>();
        }
        this.regions.add(region);
    }

    public void clearRegions(){
        if(this.regions == null){
            this.regions = new ArrayList<>();
        }
        this.regions.clear();
    }

    public ArrayList<Region> getFilteredRegions() {
        // Every call, including those from isSingleSeat and getVehicleTabs, rebuilds the shared
        // list and may run the armed confirmation check.
        return getFilteredRegions(true);
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setSearchPlace(String areaName, LatLng latLng) {
        // The area name fills both name and address, with an empty third field; the new
        // SearchResult replaces the old pickup, and latLng must not be null.
        this.searchResult = new SearchResult(areaName, areaName, "", latLng.latitude, latLng.longitude);
    }

    public int getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(int paymentOption) {
        // The argument goes through the app's payment helper first, so the stored option can
        // differ from the one passed in.
        this.paymentOption = MyApplication.getInstance().getPaymentHelper().resolvePaymentOption(paymentOption);
    }

    public ArrayList<PromoCoupon> getPromoCoupons() {
        return promoCoupons;
    }

    public void setPromoCoupons(ArrayList<PromoCoupon> promoCoupons) {
        this.promoCoupons = promoCoupons;
    }

    public int getMinimumSeats() {
        return minimumSeats;
    }

    public void setReferralPopupContent(PlaceOrderResponse.ReferralPopupContent referralPopupContent) {
        this.referralPopupContent = referralPopupContent;
    }

    public ArrayList<BidInfo> getBidInfos() {
        return bidInfos;
    }

    public void setBidInfos(ArrayList<BidInfo> bidInfos) {
        this.bidInfos = bidInfos;
    }

    public LatLng getSearchLatLng() {
        // Null when no pickup result has been set.
        return (searchResult == null ? null : searchResult.getLatLng());
    }

    public String getPickupAddress(LatLng nearLatLng) {
        // Returns "" when there is no pickup result or its name is "Unnamed" in any letter case.
        if(this.searchResult!= null &&  !this.searchResult.getName().equalsIgnoreCase("Unnamed")){

            if (nearLatLng != null) {
                // When a reference point is given, a pickup more than 100 MapUtils.distance units
                // from it also yields "". Example: a result named "Sector 17" at distance 150
                // gives "", at distance 40 gives "Sector 17"; a null nearLatLng skips this check.
                if (MapUtils.distance(searchResult.getLatLng(), nearLatLng) > 100) {
                    return "";
                }
            }
        } else {
            return "";
        }
        return (searchResult == null ? "" : searchResult.getName());
    }

    public String getTripType() {
        return tripType;
    }

    public String getTripSummary() {
        return tripSummary;
    }

    public void setScheduleEnabled(int scheduleEnabled) {
        this.scheduleEnabled = scheduleEnabled;
    }


    public boolean isScheduleEnabled() {
        return scheduleEnabled == 1;
    }

    public boolean isInstantBooking() {
        return instantBooking == 1;
    }

    public boolean isSharedRide() {
        return sharedRide == 1;
    }

    public int getScheduleEnabled() {
        return scheduleEnabled;
    }

    public DriverInfo getDriver() {
        return driver;
    }

    public void setDriver(DriverInfo driver) {
        this.driver = driver;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Only updateConfirmed writes this field, so it stays false until a confirmation check passes.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }


    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getCouponText() {
        return couponText;
    }

    public void setCouponText(String couponText) {
        this.couponText = couponText;
    }



    public String getReferralText() {
        return referralText;
    }

    public void setReferralText(String referralText) {
        this.referralText = referralText;
    }

    /**
     * Also written by setReferral together with the sub-text and deep-link index.
     */
    private String referralText = "";


    public PlaceOrderResponse.ReferralPopupContent getReferralPopupContent() {
        return referralPopupContent;
    }



    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getRideType() {
        return rideType;
    }

    public void setRideType(String rideType) {
        this.rideType = rideType;
    }

    public void setInstantBooking(int instantBooking) {
        this.instantBooking = instantBooking;
    }

    public Campaigns getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaigns campaign) {
        this.campaign = campaign;
    }

    public String getCityName() {
        return cityName;
    }

    public Double getSurgeFactor() {
        return surgeFactor;
    }

    public void setSurgeFactor(Double surgeFactor) {
        this.surgeFactor = surgeFactor;
    }

    /**
     * Boxed, so both stay null until their setters run.
     */
    private Double discountedFare;
    private Integer promoId;

    public Double getDiscountedFare() {
        return discountedFare;
    }

    public void setDiscountedFare(Double discountedFare) {
        this.discountedFare = discountedFare;
    }

    public Integer getPromoId() {
        return promoId;
    }

    public void setPromoId(Integer promoId) {
        this.promoId = promoId;
    }

    public void setSubscriptionPackage(product.clicklabs.jugnoo.retrofit.model.Package subscriptionPackage){
        this.subscriptionPackage = subscriptionPackage;
    }

    public product.clicklabs.jugnoo.retrofit.model.Package getSubscriptionPackage() {
        return subscriptionPackage;
    }

    // Filled from the server's answers by the apis classes and JSONParser.getUserStatus
    private String sessionId = "";
    private String engagementId = "";
    /**
     * Starts at 1 rather than 0 until setFareFactor replaces it.
     */
    private double fareFactor = 1;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getEngagementId() {
        return engagementId;
    }

    public void setEngagementId(String engagementId) {
        this.engagementId = engagementId;
    }

    public DriverInfo getAssignedDriverInfo() {
        return driver;
    }

    public void setAssignedDriverInfo(DriverInfo assignedDriverInfo) {
        this.driver = assignedDriverInfo;
    }

    /** The pickup: the point of the pickup search result. */
    public LatLng getPickupLatLng() {
        return getSearchLatLng();
    }

    /**
     * Moves the pickup to a point with no name yet (null clears it). The same point keeps its
     * name and address.
     */
    public void setPickupLatLng(LatLng pickupLatLng) {
        // A null point or a missing current result always replaces; the distance is measured only
        // when both exist. A move under 1 unit keeps the old result with its name and address,
        // while 1 or more replaces it with a SearchResult whose name and address are empty.
        if (pickupLatLng == null || searchResult == null || MapUtils.distance(searchResult.getLatLng(), pickupLatLng) >= 1) {
            this.searchResult = pickupLatLng == null ? null : new SearchResult("", "", "", pickupLatLng.latitude, pickupLatLng.longitude);
        }
    }

    /** The drop's address (kept in messageText). */
    public String getDropAddress() {
        return messageText;
    }

    public void setDropAddress(String dropAddress) {
        this.messageText = dropAddress;
    }

    /** The drivers near the pickup (the list getDrivers also gives). */
    public ArrayList<DriverInfo> getDriverInfos() {
        return drivers;
    }

    /** The campaigns at the pickup (what getCampaign also gives). */
    public Campaigns getCampaigns() {
        return campaign;
    }

    public double getFareFactor() {
        return fareFactor;
    }

    public void setFareFactor(double fareFactor) {
        this.fareFactor = fareFactor;
    }

    /** Clears the pickup's address, keeping its point. */
    public void setPickupAddress(String address) {
        // Writes the given text as the current pickup result's address in place, leaving its point
        // unchanged; with no pickup result the text is dropped.
        if (searchResult != null) {
            searchResult.setAddress(address);
        }
    }

    // The pickup, drop and ride state the home screen keeps between screens
    private int pickupAddressId;
    private int dropAddressId;
    private String dropPlaceId = "";
    private String dropSecondaryText = "";
    /**
     * Null until setLastRefreshLatLng is called.
     */
    private LatLng lastRefreshLatLng;
    private String pendingRequestMessage = "";
    private String serviceMessage = "";
    private boolean feedbackSubmitted;
    private int rideEndGoodFeedbackViewType;
    private String driverId = "";

    public void setPickupAddressId(int pickupAddressId) {
        this.pickupAddressId = pickupAddressId;
    }

    /** The saved place the drop was chosen from (0: none). */
    public int getDropAddressId() {
        return dropAddressId;
    }

    public void setDropAddressId(int dropAddressId) {
        this.dropAddressId = dropAddressId;
    }

    public void setDropPlaceId(String dropPlaceId) {
        this.dropPlaceId = dropPlaceId;
    }

    /** The drop's second line (locality, city) under its address. */
    public void setDropSecondaryText(String dropSecondaryText) {
        this.dropSecondaryText = dropSecondaryText;
    }

    public LatLng getLastRefreshLatLng() {
        return lastRefreshLatLng;
    }

    public void setLastRefreshLatLng(LatLng lastRefreshLatLng) {
        this.lastRefreshLatLng = lastRefreshLatLng;
    }

    public void setPendingRequestMessage(String pendingRequestMessage) {
        this.pendingRequestMessage = pendingRequestMessage;
    }

    public String getServiceMessage() {
        return serviceMessage;
    }

    public void setServiceMessage(String serviceMessage) {
        this.serviceMessage = serviceMessage;
    }

    public boolean isFeedbackSubmitted() {
        return feedbackSubmitted;
    }

    public void setFeedbackSubmitted(boolean feedbackSubmitted) {
        this.feedbackSubmitted = feedbackSubmitted;
    }

    public int getRideEndGoodFeedbackViewType() {
        return rideEndGoodFeedbackViewType;
    }

    public void setRideEndGoodFeedbackViewType(int rideEndGoodFeedbackViewType) {
        this.rideEndGoodFeedbackViewType = rideEndGoodFeedbackViewType;
    }

    /** The assigned driver's id, as the rating and the location updates send it. */
    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    /** The request phase is over: its bids and pending message are dropped. */
    public void onRideStarted() {
        // bidInfos becomes null, not an empty list, so getBidInfos returns null after this.
        bidInfos = null;
        pendingRequestMessage = "";
    }

    public ArrayList<Region> getRegions() {
        return regions;
    }

    /** The tabs show the regions the selected service type offers. */
    public ArrayList<Region> getVehicleTabs() {
        // Returns the shared filtered list, with the same side effects as getFilteredRegions: the
        // list is rebuilt and an armed confirmation check runs.
        return getFilteredRegions();
    }

    /** The estimate shown before a request, or null before one is had. */
    public Double getFareEstimate() {
        // The primitive estimate defaults to 0, so 0 or a negative value maps to null. Example: 0
        // gives null, 120.5 gives 120.5.
        return estimatedFare > 0 ? estimatedFare : null;
    }

    // Set from the server's answers (ApiFindADriver, JSONParser.getUserStatus)
    private int bidMode;
    private long bidTimeout;
    private String bidText = "";
    /**
     * A string, not a flag: "0" until setFareOptions stores what the server sent.
     */
    private String showFareEstimate = "0";
    private boolean fareDetailsHidden;
    private int pickupSnapEnabled;
    private double pickupSnapDistance;
    private String specialPickupId = "";
    private boolean directRequest;
    private boolean routeBasedFare;
    /**
     * Starts true, so service counts as available until setService says otherwise.
     */
    private boolean serviceAvailable = true;
    private String serviceName = "";
    private String scheduleMessage = "";
    private boolean vehicleTabsEnabled;
    private boolean tipEnabled;
    /**
     * Starts at 1, so canChangePaymentMode is true until the server sends another value.
     */
    private int changePaymentMode = 1;
    private String referralSubText = "";
    private int referralDeepLinkIndex;
    private double cancellationCharges;
    private String cancellationChargesText = "";
    private String chatChannelId = "";
    private String chatChannelName = "";
    private ArrayList<String> chatTags = new ArrayList<>();
    private RentalsData rentalsData;
    private PendingPayment pendingPayment;
    private RideInfo rideInfo;
    private HomeAnimation homeAnimation;
    private PaymentInfo paymentInfo;

    /** 1: drivers bid on the request (reverse bidding). */
    public int getBidMode() {
        return bidMode;
    }

    public boolean isBiddingEnabled() {
        // Only the value 1 enables bidding; any other mode reads as off.
        return bidMode == 1;
    }

    /**
     * The mode, timeout and text are always replaced together, so changing one means passing the
     * other two again.
     */
    public void setBidMode(int bidMode, long bidTimeout, String bidText) {
        this.bidMode = bidMode;
        this.bidTimeout = bidTimeout;
        this.bidText = bidText;
    }

    /** How long (ms) drivers may bid on a request. */
    public long getBidTimeout() {
        return bidTimeout;
    }

    public String getBidText() {
        return bidText;
    }

    /** "1" when the fare-estimate row is shown. */
    public String getShowFareEstimate() {
        return showFareEstimate;
    }

    public boolean isFareDetailsHidden() {
        return fareDetailsHidden;
    }

    /**
     * All four fare options are replaced in one call.
     */
    public void setFareOptions(String showFareEstimate, boolean fareDetailsHidden, boolean routeBasedFare, boolean directRequest) {
        this.showFareEstimate = showFareEstimate;
        this.fareDetailsHidden = fareDetailsHidden;
        this.routeBasedFare = routeBasedFare;
        this.directRequest = directRequest;
    }

    public boolean isRouteBasedFare() {
        return routeBasedFare;
    }

    /** A request goes out without a fare estimate first. */
    public boolean isDirectRequest() {
        return directRequest;
    }

    /** 1: a pickup near a fixed pickup point moves onto it. */
    public int getPickupSnapEnabled() {
        return pickupSnapEnabled;
    }

    /** Metres within which the pickup moves onto a fixed pickup point. */
    public double getPickupSnapDistance() {
        return pickupSnapDistance;
    }

    /**
     * Both values are replaced together; the distance is stored even when the flag is not 1.
     */
    public void setPickupSnap(int pickupSnapEnabled, double pickupSnapDistance) {
        this.pickupSnapEnabled = pickupSnapEnabled;
        this.pickupSnapDistance = pickupSnapDistance;
    }

    /** The fixed pickup point of the request ("" for none). */
    public String getSpecialPickupId() {
        return specialPickupId;
    }

    public void setSpecialPickupId(String specialPickupId) {
        this.specialPickupId = specialPickupId;
    }

    public boolean isServiceAvailable() {
        return serviceAvailable;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getScheduleMessage() {
        return scheduleMessage;
    }

    /**
     * Availability, service name and schedule message are replaced together in one call.
     */
    public void setService(boolean serviceAvailable, String serviceName, String scheduleMessage) {
        this.serviceAvailable = serviceAvailable;
        this.serviceName = serviceName;
        this.scheduleMessage = scheduleMessage;
    }

    public boolean isVehicleTabsEnabled() {
        return vehicleTabsEnabled;
    }

    public void setVehicleTabsEnabled(boolean vehicleTabsEnabled) {
        this.vehicleTabsEnabled = vehicleTabsEnabled;
    }

    public boolean isTipEnabled() {
        return tipEnabled;
    }

    public void setTipEnabled(boolean tipEnabled) {
        this.tipEnabled = tipEnabled;
    }

    public boolean canChangePaymentMode() {
        // Only 1 allows a change; the default of 1 makes it allowed until set otherwise.
        return changePaymentMode == 1;
    }

    public void setChangePaymentMode(int changePaymentMode) {
        this.changePaymentMode = changePaymentMode;
    }

    public String getReferralSubText() {
        return referralSubText;
    }

    public int getReferralDeepLinkIndex() {
        return referralDeepLinkIndex;
    }

    public void setReferral(String referralText, String referralSubText, int referralDeepLinkIndex) {
        // Overwrites the same referralText that setReferralText writes, together with the sub-text
        // and deep-link index.
        this.referralText = referralText;
        this.referralSubText = referralSubText;
        this.referralDeepLinkIndex = referralDeepLinkIndex;
    }

    /** What cancelling the assigned ride now costs, and the words the dialog shows for it. */
    public double getCancellationCharges() {
        return cancellationCharges;
    }

    public String getCancellationChargesText() {
        return cancellationChargesText;
    }

    public void setCancellationCharges(double cancellationCharges, String cancellationChargesText) {
        // Amount and display text are replaced together so they stay in step.
        this.cancellationCharges = cancellationCharges;
        this.cancellationChargesText = cancellationChargesText;
    }

    /** The ride's support chat channel. */
    public String getChatChannelId() {
        return chatChannelId;
    }

    public void setChatChannelId(String chatChannelId) {
        this.chatChannelId = chatChannelId;
    }

    public String getChatChannelName() {
        return chatChannelName;
    }

    public void setChatChannelName(String chatChannelName) {
        this.chatChannelName = chatChannelName;
    }

    public ArrayList<String> getChatTags() {
        return chatTags;
    }

    public void setChatTags(ArrayList<String> chatTags) {
        this.chatTags = chatTags;
    }

    /** The bike-rental ride's lock (null when the ride is no rental). */
    public RentalsData getRentalsData() {
        return rentalsData;
    }

    public void setRentalsData(RentalsData rentalsData) {
        this.rentalsData = rentalsData;
    }

    /** A ride payment the user still owes (null for none). */
    public PendingPayment getPendingPayment() {
        return pendingPayment;
    }

    public void setPendingPayment(PendingPayment pendingPayment) {
        this.pendingPayment = pendingPayment;
    }

    /** The scheduled or running ride the home screen shows on the map (null for none). */
    public RideInfo getRideInfo() {
        return rideInfo;
    }

    public void setRideInfo(RideInfo rideInfo) {
        this.rideInfo = rideInfo;
    }

    public HomeAnimation getHomeAnimation() {
        return homeAnimation;
    }

    public void setHomeAnimation(HomeAnimation homeAnimation) {
        this.homeAnimation = homeAnimation;
    }

    /** What the ended ride leaves to pay, and how. */
    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    /**
     * Gson payload holding only the lock_status key.
     */
    public static class RentalsData {
        @com.google.gson.annotations.SerializedName("lock_status")
        private int lockStatus;

        public int getLockStatus() {
            return lockStatus;
        }

        public void setLockStatus(int lockStatus) {
            this.lockStatus = lockStatus;
        }
    }

    public static class PendingPayment {
        @com.google.gson.annotations.SerializedName("status")
        private int status;
        @com.google.gson.annotations.SerializedName("amount")
        public double amount;

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Gson payload; a key missing from the JSON leaves its field at null or 0.
     */
    public static class RideInfo {
        @com.google.gson.annotations.SerializedName("details")
        private Details details;
        @com.google.gson.annotations.SerializedName("ride_type")
        private int rideType;
        @com.google.gson.annotations.SerializedName("eta")
        private String eta;

        public Details getDetails() {
            return details;
        }

        public int getRideType() {
            return rideType;
        }

        public String getEta() {
            return eta;
        }

        public static class Details {
            @com.google.gson.annotations.SerializedName("status")
            private Integer status;

            public Integer getStatus() {
                return status;
            }
        }
    }

    public static class HomeAnimation {
        @com.google.gson.annotations.SerializedName("animation")
        private Animation animation;

        public Animation getAnimation() {
            return animation;
        }

        public static class Animation {
            @com.google.gson.annotations.SerializedName("frames")
            private ArrayList<String> frames;

            public ArrayList<String> getFrames() {
                return frames;
            }
        }
    }

    public static class PaymentInfo {
        @com.google.gson.annotations.SerializedName("discount")
        public double discount;
        @com.google.gson.annotations.SerializedName("amount")
        private double amount;
        @com.google.gson.annotations.SerializedName("payment_mode")
        private int paymentOption;
        @com.google.gson.annotations.SerializedName("show_discount")
        private int showDiscount;

        public double getAmount() {
            return amount;
        }

        public int getPaymentOption() {
            return paymentOption;
        }

        public int getShowDiscount() {
            return showDiscount;
        }
    }
}
