/*
 * A vehicle type as parsed by Gson from the server. It carries its name, fares, drop stations,
 * find-a-driver results, booking flags, images, packages and payment-mode lists. The one field not
 * read from JSON is the icon set, which update() derives from the parsed vehicle_icon_set name, so
 * update() has to run after parsing. Until then getVehicleIconSet returns null and
 * getDefaultIconDrawable falls back to the orange auto marker. Fields with initializers keep those
 * values when their key is missing from the JSON, while uninitialized boxed fields stay null.
 */
package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import product.clicklabs.jugnoo.datastructure.FareStructure;
import product.clicklabs.jugnoo.retrofit.model.Package;
import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.home.HomeUtil;

/**
 * A vehicle type offered at the pickup, as the server lists it.
 */
public class Region {
    /**
     * Boxed, so it is null when the key is missing rather than 0.
     */
    @SerializedName("ride_type")
    @Expose
    private Integer rideType;
    /**
     * Read only by update(), which turns it into vehicleIconSet.
     */
    @SerializedName("vehicle_icon_set")
    @Expose
    private String vehicleIconSetName;

    /**
     * Derived, not parsed: it stays null until update() runs.
     */
    private VehicleIconSet vehicleIconSet;
    @SerializedName("region_name")
    @Expose
    private String regionName;
    @SerializedName("fare_structure")
    @Expose
    private FareStructure fareStructure;

    // The drop stations of a bike-rental region
    @SerializedName("stations")
    @Expose
    private List<Stations> stations = new ArrayList<>();

    /**
     * Returns the empty default list when the server sent no stations.
     */
    public List<Stations> getStations() {
        return stations;
    }

    /** A station where a rented bike can be left. */
    public static class Stations {
        @SerializedName("station_id")
        @Expose
        private String stationId;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("address")
        @Expose
        private String address;
        /**
         * Primitive coordinates read as 0.0 when the key is missing.
         */
        @SerializedName("latitude")
        @Expose
        private double latitude;
        @SerializedName("longitude")
        @Expose
        private double longitude;

        public String getStationId() {
            return stationId;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public Integer getRideType() {
        return rideType;
    }

    public VehicleIconSet getVehicleIconSet() {
        return vehicleIconSet;
    }

    public String getRegionName() {
        return regionName;
    }

    public FareStructure getFareStructure() {
        return fareStructure;
    }

    /**
     * Works out again what follows from the parsed fields: the icon set from its name.
     */
    public void update() {
        // Must run after each parse, since the derived set is not refreshed when the name changes.
        vehicleIconSet = HomeUtil.getVehicleIconSet(vehicleIconSetName);
    }

    // What the find-a-driver answer gives for the region
    @SerializedName("region_id")
    @Expose
    private Integer regionId;
    /**
     * Boxed, so it is null when the key is missing.
     */
    @SerializedName("eta")
    @Expose
    private Integer eta;
    /**
     * Null when the answer carried no fare for this region.
     */
    @SerializedName("region_fare")
    @Expose
    private RegionFare regionFare;

    public Integer getRegionId() {
        return regionId;
    }

    public Integer getEta() {
        return eta;
    }

    public RegionFare getRegionFare() {
        return regionFare;
    }

    /** The fare of the route that was asked about, when one was. */
    public static class RegionFare {
        /**
         * All three are primitive, so a missing key reads as 0.0.
         */
        @SerializedName("fare")
        @Expose
        private double fare;
        @SerializedName("min_fare")
        @Expose
        private double minFare;
        @SerializedName("max_fare")
        @Expose
        private double maxFare;

        public double getFare() {
            return fare;
        }

        public double getMinFare() {
            return minFare;
        }

        public double getMaxFare() {
            return maxFare;
        }
    }

    // What the screen needs to know about booking this vehicle type
    @SerializedName("vehicle_type")
    @Expose
    private Integer vehicleType = 0;
    /**
     * Primitive, so a missing key reads as 0.
     */
    @SerializedName("operator_id")
    @Expose
    private int operatorId;
    /**
     * Defaults to 0 rather than null when the key is missing.
     */
    @SerializedName("service_type_id")
    @Expose
    private Integer serviceTypeId = 0;
    @SerializedName("capacity")
    @Expose
    private int capacity;
    /**
     * Both mandatory flags default to 0 when the key is missing.
     */
    @SerializedName("destination_mandatory")
    @Expose
    private Integer destinationMandatory = 0;
    @SerializedName("fare_mandatory")
    @Expose
    private Integer fareMandatory = 0;
    @SerializedName("reverse_bid")
    @Expose
    private int reverseBid;
    @SerializedName("bid_enabled")
    @Expose
    private int bidEnabled;
    @SerializedName("bid_mode")
    @Expose
    private int bidMode;
    @SerializedName("show_notes")
    @Expose
    private int showNotes;
    @SerializedName("is_fixed_fare")
    @Expose
    private int isFixedFare;
    @SerializedName("is_route_required")
    @Expose
    private int isRouteRequired;
    @SerializedName("show_fare_estimate")
    @Expose
    private int showFareEstimate;
    @SerializedName("show_convenience_charge")
    @Expose
    private int showConvenienceCharge;
    @SerializedName("priority_tip")
    @Expose
    private double priorityTip;
    @SerializedName("priority_tip_category")
    @Expose
    private int priorityTipCategory;
    @SerializedName("discount_text")
    @Expose
    private String discountText;
    @SerializedName("show_discount")
    @Expose
    private int showDiscount;
    @SerializedName("offer_texts")
    @Expose
    private OfferTexts offerTexts;
    /**
     * Defaults to -1 when the key is missing.
     */
    @SerializedName("offer_deep_index")
    @Expose
    private Integer offerDeepIndex = -1;
    /**
     * Starts as an empty Images, so getImages is non-null unless the JSON sends an explicit value
     * that replaces it.
     */
    @SerializedName("images")
    @Expose
    private Images images = new Images();
    /**
     * No default, so it is null when the key is missing. ScheduleRideFragment checks for that
     * before reading packages.
     */
    @SerializedName("packages")
    @Expose
    private List<Package> packages;
    /**
     * Both payment-mode lists start empty rather than null.
     */
    @SerializedName("allowed_payment_modes")
    @Expose
    private List<Integer> allowedPaymentModes = new ArrayList<>();
    @SerializedName("restricted_payment_modes")
    @Expose
    private List<Integer> restrictedPaymentModes = new ArrayList<>();

    public Integer getVehicleType() {
        return vehicleType;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public Integer getServiceTypeId() {
        return serviceTypeId;
    }

    public int getCapacity() {
        return capacity;
    }

    public Integer getDestinationMandatory() {
        return destinationMandatory;
    }

    public Integer getFareMandatory() {
        return fareMandatory;
    }

    public int getReverseBid() {
        return reverseBid;
    }

    public int getBidEnabled() {
        return bidEnabled;
    }

    public int getBidMode() {
        return bidMode;
    }

    public int getShowNotes() {
        return showNotes;
    }

    public int getIsFixedFare() {
        return isFixedFare;
    }

    public int getIsRouteRequired() {
        return isRouteRequired;
    }

    public int getShowFareEstimate() {
        return showFareEstimate;
    }

    public int getShowConvenienceCharge() {
        return showConvenienceCharge;
    }

    public double getPriorityTip() {
        return priorityTip;
    }

    public int getPriorityTipCategory() {
        return priorityTipCategory;
    }

    public String getDiscountText() {
        return discountText;
    }

    public int getShowDiscount() {
        return showDiscount;
    }

    public OfferTexts getOfferTexts() {
        return offerTexts;
    }

    public Integer getOfferDeepIndex() {
        return offerDeepIndex;
    }

    public Images getImages() {
        return images;
    }

    public List<Package> getPackages() {
        return packages;
    }

    public List<Integer> getAllowedPaymentModes() {
        return allowedPaymentModes;
    }

    public List<Integer> getRestrictedPaymentModes() {
        return restrictedPaymentModes;
    }

    /** The vehicle type's own marker, shown until its images load. */
    public Drawable getDefaultIconDrawable(Context context) {
        // Uses the derived set, falling back to ORANGE_AUTO's marker when update() has not run or
        // the name matched no set.
        return ContextCompat.getDrawable(context, (vehicleIconSet != null ? vehicleIconSet : VehicleIconSet.ORANGE_AUTO).getIconMarker());
    }

    /** The offer line shown under the vehicle type. */
    public static class OfferTexts {
        /**
         * Defaults to an empty string when the key is missing, while the secondary text stays
         * null.
         */
        @SerializedName("primary_text")
        @Expose
        private String primaryText = "";
        @SerializedName("secondary_text")
        @Expose
        private String secondaryText;

        public String getPrimaryText() {
            return primaryText;
        }

        public String getSecondaryText() {
            return secondaryText;
        }
    }

    /** The vehicle type's pictures: the map marker and the selector's two states. */
    public static class Images {
        /**
         * Each image is null when its key is missing.
         */
        @SerializedName("marker_icon")
        @Expose
        private String markerIcon;
        @SerializedName("tab_normal")
        @Expose
        private String normalImage;
        @SerializedName("tab_highlighted")
        @Expose
        private String selectedImage;

        public String getMarkerIcon() {
            return markerIcon;
        }

        public String getNormalImage() {
            return normalImage;
        }

        public String getSelectedImage() {
            return selectedImage;
        }
    }
}
