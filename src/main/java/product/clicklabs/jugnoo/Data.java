package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.home.models.MenuInfo;

/**
 * The signed-in user and the ride-booking state, shared by every screen.
 */
public class Data {
    public static UserData userData;
    public static AutoData autoData;

    /** Where the map shows when no position is known and the service is unavailable. */
    private static final LatLng DEFAULT_LAT_LNG = new LatLng(30.7333, 76.7794);

    // The user's last pickup position.
    public static double latitude, longitude;
    // 1 while a ride request is to be reset at the home screen's next start.
    public static int requestResetFlag;
    public static boolean serviceUnavailable;
    // Whether the home screen opens on the find-a-driver step.
    public static boolean showFindDriver;

    // A deep link the home screen acts on: its index, a pickup it carries and what it refers to.
    public static int deepLinkIndex = -1;
    public static int deepLinkPickup = -1;
    public static double deepLinkPickupLatitude, deepLinkPickupLongitude;
    public static String deepLinkReferenceId = "";
    public static int deepLinkProductType;

    // The screen in front, and one to open after it (a class name under the app's package).
    public static String currentActivityName = "", pendingActivityName = "";
    public static int currentPrimary, currentSecondary, savedPrimary, savedSecondary;

    // The other services' data, by their client ids; none until the server sends it.
    private static final Map<String, Object> clientData = new HashMap<>();
    private static Map<String, String> pendingNotificationData;

    public static void setClientData(String clientId, Object data) {
        clientData.put(clientId, data);
    }

    public static Object getSecondClientData() {
        return clientData.get(Config.getFreshClientId());
    }

    public static Object getThirdClientData() {
        return clientData.get(Config.getMealsClientId());
    }

    public static Object getFourthClientData() {
        return clientData.get(Config.getMenusClientId());
    }

    public static Object getFifthClientData() {
        return clientData.get(Config.getDeliveryClientId());
    }

    public static Object getSixthClientData() {
        return clientData.get(Config.getSixthClientId());
    }

    public static Object getSeventhClientData() {
        return clientData.get(Config.getSeventhClientId());
    }

    public static Object getEighthClientData() {
        return clientData.get(Config.getEighthClientId());
    }

    public static Object getNinthClientData() {
        return clientData.get(Config.getNinthClientId());
    }

    public static void setLatLng(LatLng latLng) {
        latitude = latLng.latitude;
        longitude = latLng.longitude;
    }

    public static LatLng getDefaultLatLng() {
        return DEFAULT_LAT_LNG;
    }

    /** The device's last location fix, or null without one (or without the permission). */
    public static LatLng getLastKnownLatLng() {
        try {
            LocationManager manager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
            Location location = manager == null ? null : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
        } catch (SecurityException e) {
            return null;
        }
    }

    public static void setRideRequestFlag(boolean flag) {
        requestResetFlag = flag ? 1 : 0;
    }

    /** Whether the server's menu for this user holds the entry of that tag. */
    public static boolean isMenuTagEnabled(MenuInfoTags menuInfoTag) {
        return userData != null && userData.getMenuInfoList().contains(new MenuInfo(menuInfoTag.getTag()));
    }

    /** Chat support is on when the user's menu holds it. */
    public static boolean isHippoEnabled() {
        return isMenuTagEnabled(MenuInfoTags.CHAT_SUPPORT);
    }

    /** Who the support chat is with: the signed-in user. */
    public static Map<String, String> getSupportChatParams() {
        Map<String, String> params = new HashMap<>();
        if (userData != null) {
            params.put("user_id", userData.userId);
            params.put("user_name", userData.userName);
        }
        return params;
    }

    public static Map<String, String> getPendingNotificationData() {
        return pendingNotificationData;
    }

    public static void setPendingNotificationData(Map<String, String> data) {
        pendingNotificationData = data;
    }

    /** Forgets the user and the other services' data (an open screen still reads the ride state). */
    public static void clearDataOnLogout(Activity activity) {
        userData = null;
        clientData.clear();
        pendingNotificationData = null;
        deepLinkIndex = -1;
        deepLinkPickup = -1;
        requestResetFlag = 0;
    }
}
