package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.home.HomeUtil;

/**
 * A vehicle type offered at the pickup, as the server lists it.
 */
public class Region {
    @SerializedName("ride_type")
    @Expose
    private Integer rideType;
    @SerializedName("vehicle_icon_set")
    @Expose
    private String vehicleIconSetName;

    private VehicleIconSet vehicleIconSet;

    public Integer getRideType() {
        return rideType;
    }

    public VehicleIconSet getVehicleIconSet() {
        return vehicleIconSet;
    }

    /**
     * Works out again what follows from the parsed fields: the icon set from its name.
     */
    public void update() {
        vehicleIconSet = HomeUtil.getVehicleIconSet(vehicleIconSetName);
    }

    // What the find-a-driver answer gives for the region
    @SerializedName("region_id")
    @Expose
    private Integer regionId;
    @SerializedName("region_name")
    @Expose
    private String regionName;
    @SerializedName("eta")
    @Expose
    private Integer eta;
    @SerializedName("region_fare")
    @Expose
    private RegionFare regionFare;

    public Integer getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public Integer getEta() {
        return eta;
    }

    public RegionFare getRegionFare() {
        return regionFare;
    }

    /** The fare of the route that was asked about, when one was. */
    public static class RegionFare {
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
}
