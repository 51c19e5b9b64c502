package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.models.VehicleIconSet;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.MapUtils;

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

    /** What the map shows of the saved places: pins with their names, plain pins, or nothing. */
    public enum SavedAddressState {
        MARKER_WITH_TEXT, MARKER, BLANK
    }

    /** Metres: a saved place this near counts as the point itself; nearby, as near it. */
    private static final double SAME_PLACE_DISTANCE = 20, NEARBY_DISTANCE = 200;
    /** The map's zoom above which the pins carry the places' names. */
    private static final float NAMES_ZOOM = 17f;

    private final ArrayList<Marker> savedAddressMarkers = new ArrayList<>();

    /**
     * The user's saved place closest to the point: within NEARBY_DISTANCE when nearby, else within
     * SAME_PLACE_DISTANCE; null for none (or no point).
     */
    public static SearchResult findSavedPlace(Context context, LatLng latLng, boolean nearby) {
        if (latLng == null || Data.userData == null) {
            return null;
        }
        SearchResult closest = null;
        double closestDistance = nearby ? NEARBY_DISTANCE : SAME_PLACE_DISTANCE;
        for (SearchResult place : Data.userData.getSavedAddresses()) {
            double distance = MapUtils.distance(latLng, place.getLatLng());
            if (distance <= closestDistance) {
                closest = place;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /** Pins for the saved places, named when the map is zoomed in close. */
    public void showSavedPlacesOnMap(Activity activity, ASSL assl, GoogleMap map) {
        showSavedPlacesOnMap(activity, assl, map, map.getCameraPosition().zoom > NAMES_ZOOM);
    }

    public void showSavedPlacesOnMap(Activity activity, ASSL assl, GoogleMap map, boolean withNames) {
        addSavedAddressMarkers(activity, assl, map, withNames);
        showSavedAddressMarkers(activity, assl, map);
    }

    /** The saved places' pins (with their names or not), kept hidden until shown. */
    public void addSavedAddressMarkers(Activity activity, ASSL assl, GoogleMap map, boolean withNames) {
        removeSavedAddressMarkers(map);
        resetSavedAddressMarkers(map);
        if (Data.userData == null) {
            return;
        }
        for (SearchResult place : Data.userData.getSavedAddresses()) {
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(place.getLatLng())
                    .title(place.getName())
                    .snippet(place.getAddress())
                    .icon(BitmapDescriptorFactory.fromBitmap(
                            CustomMapMarkerCreator.createSavedPlaceMarkerBitmap(activity, withNames ? place.getName() : null))));
            marker.setVisible(false);
            savedAddressMarkers.add(marker);
        }
    }

    public void showSavedAddressMarkers(Activity activity, ASSL assl, GoogleMap map) {
        for (Marker marker : savedAddressMarkers) {
            marker.setVisible(true);
        }
    }

    /** Takes the saved places' pins off the map. */
    public void removeSavedAddressMarkers(GoogleMap map) {
        for (Marker marker : savedAddressMarkers) {
            marker.remove();
        }
    }

    /** Forgets the pins, e.g. after the map was cleared. */
    public void resetSavedAddressMarkers(GoogleMap map) {
        savedAddressMarkers.clear();
    }

    /**
     * The image at the address into the view, the drawable given standing in until it comes (and for
     * none or a failed one); fit scales it down into the view.
     */
    public static void loadIcon(Context context, ImageView imageView, String url, int placeholder, boolean fit,
                                Callback callback) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
            return;
        }
        RequestCreator request = Picasso.with(context).load(url).placeholder(placeholder).error(placeholder);
        if (fit) {
            request = request.fit().centerInside();
        }
        request.into(imageView, callback);
    }
}
