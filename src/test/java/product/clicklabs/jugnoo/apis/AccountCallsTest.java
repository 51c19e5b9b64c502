/*
 * Runs the API classes against the test server that ServerTestBase sets up. Each callback is
 * recorded as a word in calls, and the test waits for a given word before asserting on calls,
 * Data, Prefs or the server. Failures are checked through the same callbacks and through the alert
 * left on screen, which is read with alertMessage or answered with clickAlert. Ride-bound cases
 * first create a started rental ride with bikeRide. The lock helper talks to the lock endpoints
 * through ApiCommon and returns the first answer as text.
 */
package product.clicklabs.jugnoo.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.rentals.models.GetLockStatusResponse;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.utils.Prefs;
import retrofit.client.Response;

/** The wallet, saved places, campaigns, emergency mode and a rented bike's lock. */
@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest extends ServerTestBase {

    @Test
    public void theWalletBalanceIsFetchedAndALostConnectionOffersARetry() throws Exception {
        // Puts 150 in this user's wallet on the server; the fetch must copy it into Data.userData.
        server.addWalletMoney(token, 150);
        ApiFetchWalletBalance api = new ApiFetchWalletBalance(activity, new ApiFetchWalletBalance.Callback() {
            public void onSuccess() { calls.add("success"); }
            public void onFailure() { calls.add("failure"); }
            public void onRetry(View view) { calls.add("retry"); }
            public void onNoRetry(View view) { calls.add("no retry"); }
            public void onFinish() { calls.add("finish"); }
        });
        api.fetchWalletBalance(true, new LatLng(LAT, LNG));
        waitForCall("finish");
        assertEquals(List.of("success", "finish"), calls);
        assertEquals(150, Data.userData.getJugnooBalance(), 0);
        // The last-check time saved in Prefs must be within 10 000 ms of now, so a missing or
        // stale value fails.
        assertEquals(System.currentTimeMillis(), Prefs.with(activity).getLong(ApiFetchWalletBalance.LAST_CHECK_TIME, 0), 10000);
        assertEquals(1, MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas().size());

        calls.clear();
        offline();
        api.fetchWalletBalance(true, null);
        // After offline() each try fails. The first logs failure and finish. The RETRY answer logs
        // retry and runs the fetch again, which fails the same way and brings up another alert.
        clickAlert(RETRY);
        assertEquals(List.of("failure", "finish", "retry", "failure", "finish"), calls);
        // That second alert takes NO_RETRY, whose callback entry is the sixth, at index 5.
        clickAlert(NO_RETRY);
        assertEquals("no retry", calls.get(5));
    }

    @Test
    public void savedPlacesAreKeptForTheHomeScreen() throws Exception {
        server.addSavedPlace(token, "Home", "12 Lake Road", LAT, LNG);
        ApiFetchUserAddress.Callback callback = new ApiFetchUserAddress.Callback() {
            public void onSuccess() { calls.add("success"); }
            public void onFailure() { calls.add("failure"); }
            public void disableAutoSelect(View view) { calls.add("retry"); }
            public void onNoRetry(View view) { calls.add("no retry"); }
            public void onFinish() { calls.add("finish"); }
        };
        new ApiFetchUserAddress(activity, callback).fetchAddresses(false);
        waitForCall("finish");
        assertEquals(List.of("success", "finish"), calls);
        // The saved places are kept in Prefs under SAVED_PLACES as a JSON array of SearchResult,
        // which Gson reads back here.
        product.clicklabs.jugnoo.datastructure.SearchResult[] places = new com.google.gson.Gson().fromJson(
                Prefs.with(activity).getString(ApiFetchUserAddress.SAVED_PLACES, ""), product.clicklabs.jugnoo.datastructure.SearchResult[].class);
        assertEquals("Home 12 Lake Road " + new LatLng(LAT, LNG), places[0].getName() + " " + places[0].getAddress() + " " + places[0].getLatLng());

        calls.clear();
        // Replacing the token on Data.userData makes the server refuse the next fetch, which
        // reports failure and then finish.
        Data.userData.accessToken = "expired";
        new ApiFetchUserAddress(activity, callback).fetchAddresses(false);
        waitForCall("finish");
        assertEquals(List.of("failure", "finish"), calls);
    }

    @Test
    public void aCampaignIsAvailedAndCancelledOnce() throws Exception {
        int campaign = server.addCampaign("10% off this ride", 10);
        // The find-driver call only loads the campaigns into Data.autoData. Its other callbacks do
        // nothing, and onFinish marks the end.
        new ApiFindADriver(activity, null, new ApiFindADriver.Callback() {
            public void onPreExecute() { }
            public void onCompleteFindADriver() { }
            public void onFailure() { }
            public void onFareUpdated(boolean updateEstimate) { }
            public void continueRideRequest(boolean handleBackPress, boolean retrySearch) { }
            public void onUpdatePanel() { }
            public void onMenuInfoUpdated(ArrayList<product.clicklabs.jugnoo.home.models.MenuInfo> menuInfos) { }
            public void onFinish() { calls.add("found"); }
        }).findADriverNetworkCall(token, new LatLng(LAT, LNG), null, 0, 0, null, false, false, false, null);
        waitForCall("found");
        assertEquals(campaign, Data.autoData.getCampaigns().getMapCampaign().getCampaignId());

        ApiCampaignAvailRequest avail = new ApiCampaignAvailRequest(activity, new ApiCampaignAvailRequest.Callback() {
            public void onCampaignAvailed() { calls.add("availed"); }
            public void onShowCampaignImage(int index, String text, String imageUrl, int width, int height) { calls.add("image " + text); }
            public void onFailure() { calls.add("failure"); }
            public void disableAutoSelect(View view) { calls.add("retry"); }
            public void onNoRetry(View view) { calls.add("no retry"); }
        });
        avail.availCampaign(new LatLng(LAT, LNG), campaign);
        // The test waits on the image entry. By then calls holds found, availed and the image, so
        // availed sits at index 1.
        waitForCall("image 10% off this ride");
        assertEquals("availed", calls.get(1));
        assertEquals(campaign, Data.autoData.getCampaigns().getCurrentCampaign().getCampaignId());
        // Availing the same campaign a second time is refused, and the server's message is shown
        // in an alert.
        avail.availCampaign(new LatLng(LAT, LNG), campaign);
        waitForCall("failure");
        assertEquals("This campaign is not available.", alertMessage());

        // Clearing calls makes the cancel steps wait for new entries; otherwise the earlier
        // "failure" would satisfy the second waitForCall at once.
        calls.clear();
        ApiCampaignRequestCancel cancel = new ApiCampaignRequestCancel(activity, new ApiCampaignRequestCancel.Callback() {
            public void onSuccess() { calls.add("cancelled"); }
            public void onFailure() { calls.add("failure"); }
            public void disableAutoSelect(View view) { calls.add("retry"); }
            public void onNoRetry(View view) { calls.add("no retry"); }
        });
        cancel.cancelCampaign(campaign);
        waitForCall("cancelled");
        // A successful cancel leaves no current campaign. Cancelling again is refused because
        // nothing is availed.
        assertEquals(null, Data.autoData.getCampaigns().getCurrentCampaign());
        cancel.cancelCampaign(campaign);
        waitForCall("failure");
        assertEquals("This campaign is not availed.", alertMessage());
    }

    /**
     * Adds a type-3 driver at the pickup and requests a ride for region 3 through RestClient. It
     * waits for the request to succeed, then has the server accept, arrive and start the ride. The
     * returned engagement id ties the later calls to this ride.
     */
    private int bikeRide() throws Exception {
        int driver = server.addDriver("Bike 7", 3, LAT, LNG);
        // Map.of gives an unmodifiable map, so the pairs are copied into a HashMap for the post
        // call.
        HashMap<String, String> params = new HashMap<>(java.util.Map.of("access_token", token, "latitude", "" + LAT,
                "longitude", "" + LNG, "region_id", "3"));
        List<String> requested = new ArrayList<>();
        RestClient.getApiService().post("request_ride", params, new retrofit.Callback<Response>() {
            public void success(Response result, Response response) { requested.add("ok"); }
            public void failure(retrofit.RetrofitError error) { }
        });
        waitUntil(() -> !requested.isEmpty());
        int engagement = server.acceptRequest(driver);
        server.arrive(driver);
        server.startRide(driver);
        return engagement;
    }

    /**
     * Sends one lock request for the engagement and returns the first answer: the lock status
     * ordinal as text on success, or the server's message on error. A null status leaves
     * lock_status out, as the status reads do.
     */
    private String lock(ApiName apiName, GpsLockStatus status, int engagement) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("engagement_id", String.valueOf(engagement));
        if (status != null) {
            params.put("lock_status", String.valueOf(status.getOrdinal()));
        }
        List<String> answers = new ArrayList<>();
        new ApiCommon<GetLockStatusResponse>(activity).execute(params, apiName, new APICommonCallback<GetLockStatusResponse>() {
            public void onSuccess(GetLockStatusResponse response, String message, int flag) { answers.add("" + response.getLockStatus()); }
            public boolean onError(GetLockStatusResponse response, String message, int flag) {
                answers.add(message);
                return true;
            }
        });
        waitUntil(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void aRentedBikesLockFollowsWhatTheCustomerAsksAndTheBikeReports() throws Exception {
        int engagement = bikeRide();
        // Asking for a lock only records the request. The status stays REQ_LOCK until the bike
        // itself reports that it is locked.
        lock(ApiName.RENTALS_UPDATE_LOCK_STATUS, GpsLockStatus.REQ_LOCK, engagement);
        assertEquals("" + GpsLockStatus.REQ_LOCK.getOrdinal(), lock(ApiName.RENTALS_GET_LOCK_STATUS, null, engagement));
        server.bikeLocked(engagement, true);
        assertEquals("" + GpsLockStatus.LOCK.getOrdinal(), lock(ApiName.RENTALS_GET_LOCK_STATUS, null, engagement));
        // The end-ride lock takes the same two steps: the customer's request, then the bike's
        // report.
        lock(ApiName.RENTALS_UPDATE_LOCK_STATUS, GpsLockStatus.REQ_END_RIDE_LOCK, engagement);
        server.bikeLocked(engagement, true);
        assertEquals("" + GpsLockStatus.END_RIDE_LOCK.getOrdinal(), lock(ApiName.RENTALS_GET_LOCK_STATUS, null, engagement));
        // Once the end-ride lock is in place, an UNLOCK request is refused and its message comes
        // back instead of a status.
        assertEquals("The bike can't be asked for that now.", lock(ApiName.RENTALS_UPDATE_LOCK_STATUS, GpsLockStatus.UNLOCK, engagement));
    }

    @Test
    public void emergencyModeIsDisabledOnlyWhenOn() throws Exception {
        int engagement = bikeRide();
        // Emergency mode is switched on for the ride on the server. Disabling it once turns it
        // off; a second try ends in onCancel and shows the server's message.
        server.setEmergency(engagement);
        ApiEmergencyDisable.Callback callback = new ApiEmergencyDisable.Callback() {
            public void onSuccess() { calls.add("disabled"); }
            public void onCancel() { calls.add("cancel"); }
            public void onRetry(View view) { calls.add("retry"); }
            public void onSkip(View view) { calls.add("skip"); }
        };
        new ApiEmergencyDisable(activity, callback).disableEmergencyMode("" + engagement);
        waitForCall("disabled");
        assertFalse(server.isEmergency(engagement));
        new ApiEmergencyDisable(activity, callback).disableEmergencyMode("" + engagement);
        waitForCall("cancel");
        assertEquals("Emergency mode is not on for this ride.", alertMessage());
    }
}
