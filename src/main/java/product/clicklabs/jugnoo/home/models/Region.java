package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.datastructure.FareStructure;
import java.util.ArrayList;
import java.util.List;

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
        vehicleIconSet = HomeUtil.getVehicleIconSet(vehicleIconSetName);
    }

    // What the find-a-driver answer gives for the region
    @SerializedName("region_id")
    @Expose
    private Integer regionId;
    @SerializedName("eta")
    @Expose
    private Integer eta;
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
