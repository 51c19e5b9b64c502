/*
 * Drives ApiFindADriver, ApiFareEstimate and GoogleAPICoroutine.reverseGeocode against the test
 * server. Both shared callbacks turn each call into a line in calls, so a test can assert the
 * order of steps as one list. The find helper clears calls, makes one find-driver request and
 * waits for finish. Server settings changed inside a test, such as the fare factor, are set back
 * before it ends. Failures are produced with an expired token, an unknown region or offline().
 */
package product.clicklabs.jugnoo.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.utils.MapUtils;

/** Finding drivers near a pickup, the fare estimate for a route, and the address of a point. */
@RunWith(RobolectricTestRunner.class)
public class FindDriverFareTest extends ServerTestBase {

    private final ApiFindADriver.Callback findCallback = new ApiFindADriver.Callback() {
        public void onPreExecute() { calls.add("pre"); }
        public void onCompleteFindADriver() { calls.add("complete"); }
        public void onFailure() { calls.add("failure"); }
        public void onFareUpdated(boolean updateEstimate) { calls.add("fares updated " + updateEstimate); }
        public void continueRideRequest(boolean handleBackPress, boolean retrySearch) { calls.add("continue " + retrySearch); }
        public void onUpdatePanel() { calls.add("panel"); }
        public void onMenuInfoUpdated(ArrayList<MenuInfo> menuInfos) { calls.add("menu " + menuInfos.size()); }
        public void onFinish() { calls.add("finish"); }
    };

    /**
     * Clearing first makes waitForCall("finish") wait for this request's own finish, and leaves
     * the list holding only its steps.
     */
    private void find(ApiFindADriver api, LatLng pickup, LatLng drop, boolean requestFare) throws Exception {
        calls.clear();
        // requestFare is the only flag that varies. The drop may be null when no route is asked
        // for.
        api.findADriverNetworkCall(token, pickup, drop, 0, 0, null, requestFare, false, true, null);
        waitForCall("finish");
    }

    @Test
    public void driversNearThePickupComeNearestFirstWithTheRegionsEtas() throws Exception {
        // At LAT+0.1, LAT+0.004 and LAT+0.001 these drivers are about 11 km, 445 m and 111 m north
        // of the pickup. Only the nearer two come back, with the type-3 driver first.
        server.addDriver("Far", 1, LAT + 0.1, LNG);
        server.addDriver("Near", 1, LAT + 0.004, LNG);
        server.addDriver("Nearest", 3, LAT + 0.001, LNG);
        ApiFindADriver api = new ApiFindADriver(activity, null, findCallback);
        LatLng pickup = new LatLng(LAT, LNG);

        find(api, pickup, null, false);
        // Without a drop or a fare request there is no fare update and no continue step. The menu
        // holds four entries.
        assertEquals(List.of("pre", "panel", "menu 4", "complete", "finish"), calls);
        assertEquals(2, Data.autoData.getDriverInfos().size());
        assertEquals("Nearest", Data.autoData.getDriverInfos().get(0).driverName);
        assertEquals(3, Data.autoData.getDriverInfos().get(0).getVehicleType());
        Region auto = Data.autoData.getFilteredRegions().get(0);
        assertEquals("Auto", auto.getRegionName());
        assertEquals(1, (int) auto.getEta()); // 445 m at 25 km/h
        // A move of 0.0005° (about 56 m) keeps the last result, while 0.01° (about 1.1 km) needs a
        // new search.
        assertFalse(api.findADriverNeeded(new LatLng(LAT + 0.0005, LNG)));
        assertTrue(api.findADriverNeeded(new LatLng(LAT + 0.01, LNG)));

        server.setFareFactor(1.5);
        // With a drop and requestFare set to true, a fare update marked true comes before
        // complete, and a continue with retrySearch true comes after it.
        find(api, pickup, new LatLng(LAT + 0.02, LNG), true);
        assertEquals(List.of("pre", "panel", "menu 4", "fares updated true", "complete", "continue true", "finish"), calls);
        assertEquals(1.5, Data.autoData.getFareFactor(), 0);
        server.setFareFactor(1);
    }

    @Test
    public void fixedPickupPointsNearThePickupMakeItSpecial() throws Exception {
        server.addPickupPoint("Gate 2", LAT + 0.002, LNG);
        ApiFindADriver api = new ApiFindADriver(activity, null, findCallback);
        // The pickup sits 0.0001° (about 11 m) from Gate 2. It counts as special only once a find
        // has loaded the pickup points.
        LatLng pickup = new LatLng(LAT + 0.0021, LNG);
        assertFalse(api.isSpecialPickup(pickup));

        find(api, pickup, null, false);
        assertTrue(api.isSpecialPickup(pickup));
        // getSelectedPickup returns the gate when the selected position is the gate's own. The
        // pickup, 11 m away, gives null.
        api.setSelectedLatLng(new LatLng(LAT + 0.002, LNG));
        assertEquals("Gate 2", api.getSelectedPickup().getText());
        api.setSelectedLatLng(pickup);
        assertNull(api.getSelectedPickup());
    }

    @Test
    public void aSearchThatFailsTellsTheCallback() throws Exception {
        ApiFindADriver api = new ApiFindADriver(activity, null, findCallback);
        // An expired token fails the search, signs the user out and leaves no saved request
        // parameters.
        api.findADriverNetworkCall("expired", new LatLng(LAT, LNG), null, 0, 0, null, false, false, false, null);
        waitForCall("finish");
        assertEquals(List.of("failure", "finish"), calls);
        assertNull(Data.userData); // signed out
        assertNull(api.getParams());

        offline();
        find(api, new LatLng(LAT, LNG), null, false);
        assertEquals(List.of("failure", "finish"), calls);
    }

    /**
     * Each result becomes one line: the route's first and last points with rounded metres and
     * seconds, the fare range, the pool fare with its message, or a failure word.
     */
    private final ApiFareEstimate.Callback fareCallback = new ApiFareEstimate.Callback() {
        public void onDirectionsSuccess(List<LatLng> points, String currencyCode, String currencyRate, String range1,
                                        String range2, double distanceMeters, double durationSeconds, PromoCoupon promoCoupon) {
            calls.add("route " + points.get(0) + " " + points.get(points.size() - 1) + " " + Math.round(distanceMeters)
                    + " m " + Math.round(durationSeconds) + " s");
        }
        public void onFareEstimateSuccess(String currencyCode, String range1, String range2, double convenienceCharge, double tollCharge) {
            calls.add("fare " + currencyCode + " " + range1 + " - " + range2);
        }
        public void onPoolSuccess(String currencyCode, double minFare, double maxFare, String info, double convenienceCharge,
                                  String fareDetail, int estimateIndex, double capacity, String fareMessage, double tollCharge) {
            calls.add("pool " + minFare + " " + fareMessage);
        }
        public void onDirectionsFailure() { calls.add("no route"); }
        public void onFareEstimateFailure() { calls.add("no fare"); }
        public void onRetry() { calls.add("retry"); }
        public void onNoRetry() { calls.add("no retry"); }
    };

    /**
     * Builds a Region that holds only region_id by turning a one-key map into JSON and back
     * through Gson.
     */
    private Region region(int id) {
        HashMap<String, Object> json = new HashMap<>();
        json.put("region_id", id);
        return new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(json), Region.class);
    }

    @Test
    public void theFareIsEstimatedForTheRouteBetweenThePoints() throws Exception {
        LatLng pickup = new LatLng(30.7, 76.78), drop = new LatLng(30.72, 76.8);
        ApiFareEstimate api = new ApiFareEstimate(activity, fareCallback);

        api.getDirectionsAndComputeFare(pickup, drop, 0, false, region(1), null, null);
        // Two lines are expected, the route and then the fare. 25 km/h is about 6.94 m/s, so 4136
        // m takes 596 s. The fare sum 25 + 31.4 + 9.9 = 66.3 shows as 66.
        waitUntil(() -> calls.size() == 2);
        // 2224 m north, then 1912 m east: 4136 m, 596 s at 25 km/h; fare 25 + 10 * 3.14 + 1 * 9.9
        assertEquals(List.of("route " + pickup + " " + drop + " 4136 m 596 s", "fare INR 66 - 71"), calls);

        calls.clear();
        // With 1 as the third argument and region 2, the answer comes through onPoolSuccess with a
        // minimum fare of 29.0.
        api.getDirectionsAndComputeFare(pickup, drop, 1, false, region(2), null, null);
        waitUntil(() -> calls.size() == 2);
        assertEquals("pool 29.0 Share the ride and pay less", calls.get(1));
    }

    @Test
    public void aFareThatCannotBeHadOrReachedIsReported() throws Exception {
        LatLng pickup = new LatLng(30.7, 76.78), drop = new LatLng(30.72, 76.8);
        ApiFareEstimate api = new ApiFareEstimate(activity, fareCallback);
        // For region 9 the only line is the fare failure, and the server's message is shown in an
        // alert.
        api.getDirectionsAndComputeFare(pickup, drop, 0, false, region(9), null, null);
        waitUntil(() -> calls.size() == 1);
        assertEquals(List.of("no fare"), calls);
        assertEquals("No fare for this route.", alertMessage());

        calls.clear();
        offline();
        api.getDirectionsAndComputeFare(pickup, drop, 0, false, region(1), null, null);
        // Offline, the route failure is logged at once, with no wait, and answering the alert with
        // NO_RETRY adds "no retry".
        assertEquals(List.of("no route"), calls);
        clickAlert(NO_RETRY);
        assertEquals(List.of("no route", "no retry"), calls);
    }

    @Test
    public void aPointsAddressComesFromTheNearestLandmark() throws Exception {
        server.addLandmark("Rose Garden", LAT, LNG);
        List<String> addresses = new ArrayList<>();
        // The point is 0.002° north and 0.002° east of the only landmark. Its address must come
        // back as a distance and direction from Rose Garden, followed by the city.
        GoogleAPICoroutine.INSTANCE.reverseGeocode(new LatLng(LAT + 0.002, LNG + 0.002),
                response -> addresses.add(MapUtils.parseGeocodeResponse(response).getAddress()));
        waitUntil(() -> !addresses.isEmpty());
        assertEquals("293 m northeast of Rose Garden, Chandigarh", addresses.get(0));
    }
}
