package product.clicklabs.jugnoo.home;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.retrofit.model.PlaceSearchResponse;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.MapUtils;
import production.ping.customer.R;

/**
 * Pokestops: the city's landmarks the server names, shown as markers on the home map around the
 * point the map looks at while the user's pokestop setting is on (1), sized by the screen's scale.
 */
public class PokestopHelper {

    /** Stops farther than this from the map's centre (metres) are not shown. */
    private static final double SHOW_RADIUS = 5000;

    private final Activity activity;
    private final GoogleMap googleMap;
    private final ArrayList<SearchResult> pokestops = new ArrayList<>();
    private final ArrayList<Marker> markers = new ArrayList<>();
    private String city;

    public PokestopHelper(Activity activity, GoogleMap googleMap, ASSL assl) {
        this.activity = activity;
        this.googleMap = googleMap;
    }

    /** The city's stops from the server when they aren't held yet, then shown around the point. */
    public void checkPokestopData(final LatLng target, final String city) {
        if (city != null && city.equals(this.city)) {
            updatePokestops(target, Data.userData.getPokestopSetting());
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData.accessToken);
        params.put("city", city == null ? "" : city);
        ApiCommon<PlaceSearchResponse> apiCommon = new ApiCommon<>(activity);
        apiCommon.showLoader(false);
        apiCommon.execute(params, ApiName.POKESTOPS, new APICommonCallback<PlaceSearchResponse>() {
            @Override
            public void onSuccess(PlaceSearchResponse response, String message, int flag) {
                PokestopHelper.this.city = city;
                pokestops.clear();
                pokestops.addAll(response.getSearchResults());
                updatePokestops(target, Data.userData.getPokestopSetting());
            }

            @Override
            public boolean onError(PlaceSearchResponse response, String message, int flag) {
                return true;
            }

            @Override
            public boolean onException(Exception e) {
                return true;
            }
        });
    }

    /** With the setting on (1), markers for the stops near the point; else none. */
    public void updatePokestops(LatLng target, int pokestopSetting) {
        removeMarkers();
        if (pokestopSetting != 1) {
            return;
        }
        int size = (int) (40 * ASSL.getMinRatio());
        for (SearchResult pokestop : pokestops) {
            if (MapUtils.distance(target, pokestop.getLatLng()) <= SHOW_RADIUS) {
                markers.add(googleMap.addMarker(new MarkerOptions()
                        .position(pokestop.getLatLng())
                        .title(pokestop.getName())
                        .icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator
                                .getScaledMarkerBitmap(activity, R.drawable.ic_pokestop_marker, size, size)))));
            }
        }
    }

    /** No stops shown or held; the next check fetches them again. */
    public void clearPokestops() {
        removeMarkers();
        pokestops.clear();
        city = null;
    }

    private void removeMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }
}
