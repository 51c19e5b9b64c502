package product.clicklabs.jugnoo.home;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Locale;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.home.models.VehicleIconSet;

public class HomeUtil {

    /** The device type that the server knows Android by. */
    private static final String DEVICE_TYPE_ANDROID = "0";

    /**
     * Adds what every call to the server carries: the device type, the app's version and the
     * user's language.
     */
    public static void putDefaultParams(HashMap<String, String> params) {
        MyApplication application = MyApplication.getInstance();
        int versionCode = 0;
        try {
            versionCode = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("device_type", DEVICE_TYPE_ANDROID);
        params.put("app_version", String.valueOf(versionCode));
        params.put("locale", Locale.getDefault().getLanguage());
    }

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
