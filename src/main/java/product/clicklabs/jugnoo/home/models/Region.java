package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.datastructure.FareStructure;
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
}
