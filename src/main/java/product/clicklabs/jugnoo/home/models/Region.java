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
}
