/*
 * Checks the values that Data.autoData holds after real server answers. One test makes a
 * find-driver call with bidding and a nearby fixed pickup point set on the server. The other
 * fetches the user status after a driver has accepted a rental request.
 */
package product.clicklabs.jugnoo.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.retrofit.RestClient;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** What the home screen reads from Data.autoData, as the server's answers fill it. */
@RunWith(RobolectricTestRunner.class)
public class AutoDataFromServerTest extends ServerTestBase {

    @Test
    public void findingDriversSetsBiddingFareEstimateAndPickupSnap() throws Exception {
        // The server's 30-second bid window must arrive in Data.autoData as a bid timeout of 30000
        // ms.
        server.setBidSeconds(30);
        // A fixed pickup gate 0.002° of latitude, about 222 m, north of the pickup.
        server.addPickupPoint("Gate 2", LAT + 0.002, LNG);
        new ApiFindADriver(activity, null, new ApiFindADriver.Callback() {
            public void onPreExecute() { }
            public void onCompleteFindADriver() { }
            public void onFailure() { }
            public void onFareUpdated(boolean updateEstimate) { }
            public void continueRideRequest(boolean handleBackPress, boolean retrySearch) { }
            public void onUpdatePanel() { }
            public void onMenuInfoUpdated(ArrayList<MenuInfo> menuInfos) { }
            public void onFinish() { calls.add("finish"); }
        }).findADriverNetworkCall(token, new LatLng(LAT, LNG), null, 0, 0, null, false, false, true, null);
        waitForCall("finish");
        // Set back to 0 once the answer is in; the assertions below read only what has already
        // been copied into Data.autoData.
        server.setBidSeconds(0);

        assertTrue(Data.autoData.isBiddingEnabled());
        assertEquals(30000, Data.autoData.getBidTimeout());
        assertEquals("1", Data.autoData.getShowFareEstimate());
        assertEquals(1, Data.autoData.getPickupSnapEnabled());
        assertEquals(100, Data.autoData.getPickupSnapDistance(), 0);
    }

    @Test
    public void anAcceptedRentalGivesItsDriverChatChargesLockAndPickup() throws Exception {
        int driver = server.addDriver("Ravi", 3, LAT + 0.009, LNG);
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("latitude", "" + LAT);
        params.put("longitude", "" + LNG);
        params.put("region_id", "3");
        // The ride is requested with a plain post through RestClient, for region 3 at the user's
        // position.
        RestClient.getApiService().post("request_ride", params, new Callback<Response>() {
            public void success(Response response, Response ignored) { calls.add("requested"); }
            public void failure(RetrofitError error) { calls.add("failure"); }
        });
        waitForCall("requested");
        // The driver accepts, which creates the engagement whose id appears in the chat channel
        // name.
        int engagementId = server.acceptRequest(driver);
        // Sets the search place that the pickup address lookup below is expected to return for the
        // pickup position.
        Data.autoData.setSearchPlace("Sector 17", new LatLng(LAT, LNG));

        // The status fetch must report P_REQUEST_FINAL, and the assertions after it read
        // Data.autoData fields filled from the accepted ride.
        assertEquals("P_REQUEST_FINAL", new JSONParser().getUserStatus(activity, token, 2, null, null));
        assertEquals(String.valueOf(driver), Data.autoData.getDriverId());
        assertEquals("ride_" + engagementId, Data.autoData.getChatChannelId());
        assertEquals(10, Data.autoData.getCancellationCharges(), 0); // the bike's fixed fare
        assertEquals(1, Data.autoData.getRentalsData().getLockStatus()); // unlocked
        assertEquals("Sector 17", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng())); // the same pickup
        assertEquals("INR", Data.autoData.getRideType());
    }
}
