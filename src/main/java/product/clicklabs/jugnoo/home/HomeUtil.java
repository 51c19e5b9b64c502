package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.home.models.VehicleIconSet;

public class HomeUtil {

    /**
     * The icon set of that name, ignoring case; an unknown or missing name gets ORANGE_AUTO.
     */
    public static VehicleIconSet getVehicleIconSet(String vehicleIconSetName) {
        for (VehicleIconSet vehicleIconSet : VehicleIconSet.values()) {
            if (vehicleIconSet.getName().equalsIgnoreCase(vehicleIconSetName)) {
                return vehicleIconSet;
            }
        }
        return VehicleIconSet.ORANGE_AUTO;
    }
}
