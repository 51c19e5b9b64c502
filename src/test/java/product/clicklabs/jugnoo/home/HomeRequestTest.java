/*
 * Covers the request step from the home screen: Ride now with the device's fix as the pickup, the
 * assigning screen, cancelling, a request no driver takes, and fares offered and bid on.
 * requestRide is the common start: it needs the pickup's address shown before the tap, and it
 * returns once a session id exists. The screen it opens is also kept in the home field, so
 * closeScreen can finish it and stop its polling. Saved pickups are counted through Room on a
 * worker thread, and bid settings changed on the server are put back in a finally block.
 */
package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static product.clicklabs.jugnoo.home.HomeStartTest.LAT;
import static product.clicklabs.jugnoo.home.HomeStartTest.LNG;
import static product.clicklabs.jugnoo.home.HomeStartTest.startHome;
import static product.clicklabs.jugnoo.home.HomeStartTest.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Executors;

import pingserver.PingServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.GCMIntentService;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.room.DBObject;
import production.ping.customer.R;

/** Requesting a ride from the home screen: the request, the assigning screen, bids, cancel, no drivers. */
@RunWith(RobolectricTestRunner.class)
public class HomeRequestTest {

    /**
     * One server shared by all tests in the class.
     */
    static PingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        HomeStartTest.startServer();
        server = HomeStartTest.server;
    }

    @AfterClass
    public static void stopServer() {
        HomeStartTest.stopServer();
    }

    HomeActivity home;

    @Before
    public void device() throws Exception {
        new HomeStartTest().device();
        HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
    }

    @After
    public void closeScreen() throws InterruptedException {
        // home stays null when a test fails before starting a screen.
        if (home != null) {
            home.finish(); // its status polling stops
        }
        HomeStartTest.settle();
    }

    /**
     * Counts saved pickup rows (type zero) on a new single-thread executor, because Room refuses
     * queries on the main thread by default; any failure is rethrown as an AssertionError so the
     * test fails.
     */
    private static int savedPickups() {
        try {
            return Executors.newSingleThreadExecutor().submit(() ->
                    DBObject.INSTANCE.getSearchLocationDb().getSearchLocationDao().getTypeZeroLocations().size()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Ride now, the pickup confirmed: the request is sent and the assigning screen shows. */
    private HomeActivity requestRide(String token) throws Exception {
        home = startHome(token).get();
        TextView pickup = home.findViewById(R.id.textViewInitialSearch);
        waitFor(() -> pickup.getText().length() > 0);
        // Reset, so that a dialog from an earlier step is not mistaken for one opened by Ride now.
        ShadowDialog.reset();
        home.findViewById(R.id.imageViewRideNow).performClick();
        // the device's fix is the pickup: no dialog asks to confirm it
        assertEquals(LAT, HomeActivity.lastKnownLocation.getLatitude(), 0);
        assertNull(ShadowDialog.getLatestDialog());
        // A non-empty session id shows the server took the request.
        waitFor(() -> !Data.autoData.getSessionId().isEmpty());
        return home;
    }

    @Test
    public void rideNowSendsTheRequestAndTheAssigningScreenShows() throws Exception {
        String token = server.addUser("Asha", "+919800000001");
        // The earlier screen goes through pause, stop and destroy, so the request below runs after
        // a screen for the same user has already been torn down.
        startHome(token).pause().stop().destroy(); // an earlier home screen, gone (recreated, or signed in again)
        // Read before the request, so the wait below expects exactly one more saved pickup.
        int saved = savedPickups();
        HomeActivity home = requestRide(token);
        // The server records the ride type's name, then the pickup as "lat,lng".
        assertEquals("Auto, " + LAT + "," + LNG, server.pendingRequest(token));
        assertEquals(PassengerScreenMode.P_ASSIGNING, HomeActivity.passengerScreenMode);
        assertEquals(View.VISIBLE, home.findViewById(R.id.assigningLayout).getVisibility());
        assertTrue(home.findViewById(R.id.tvDropAssigning).isEnabled()); // the drop can be changed
        // the pickup is kept among the searched places
        waitFor(() -> savedPickups() == saved + 1);
    }

    @Test
    public void aCancelledRequestGoesBackToTheHomeScreen() throws Exception {
        String token = server.addUser("Bela", "+919800000002");
        HomeActivity home = requestRide(token);
        home.findViewById(R.id.ivCancelRequest).performClick();
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_INITIAL);
        // Cancelling also removes the request from the server.
        assertNull(server.pendingRequest(token));
        assertEquals(View.GONE, home.findViewById(R.id.assigningLayout).getVisibility());
    }

    @Test
    public void aRequestNoDriverTakesEndsWithTheNoDriversMessage() throws Exception {
        String token = server.addUser("Chitra", "+919800000003");
        HomeActivity home = requestRide(token);
        server.noDriverAccepts(token);
        // The server side alone does not change the screen; the REQUEST_FAILED push brings it back
        // to initial with the all-drivers-busy dialog.
        GCMIntentService.onMessageReceived(home, Map.of("flag", "" + PushFlags.REQUEST_FAILED.getOrdinal(), "message", ""));
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_INITIAL);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.sorry_all_drivers_busy),
                ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.assigningLayout).getVisibility());
    }

    @Test
    public void anOfferedFareIsCheckedAndATappedBidIsSelected() throws Exception {
        String token = server.addUser("Deepa", "+919800000004");
        server.addDriver("Sunil", 1, LAT + 0.002, LNG); // Ravi stays free for the other tests
        // A 60 s bid window shows the offered-fare field; it is set back to 0 in the finally
        // block.
        server.setBidSeconds(60);
        try {
            home = startHome(token).get();
            EditText bid = home.findViewById(R.id.editTextBidValue);
            View confirm = home.findViewById(R.id.buttonConfirmRequest);
            waitFor(() -> bid.isShown());
            confirm.performClick();
            // An empty bid shows a toast, and nothing is sent.
            assertEquals(home.getString(R.string.error_bid_value), ShadowToast.getTextOfLatestToast());
            bid.setText("10");
            confirm.performClick();
            // 10 is below the least fare allowed, which the dialog gives as 20 rupees.
            assertEquals(home.getString(R.string.bid_lower_value_err, "\u20b920"),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString());
            bid.setText("100");
            confirm.performClick();
            waitFor(() -> !Data.autoData.getSessionId().isEmpty());
            assertEquals(100, server.offeredFare(token), 0);
            // while assigning, the offer is raised and lowered by the step and made again
            TextView offer = home.findViewById(R.id.tvRaiseBidValue);
            waitFor(() -> offer.isShown());
            // The step is 10: plus takes 100 to 110, two minuses take it to 90, and raising the
            // offer sends 90 to the server.
            home.findViewById(R.id.tvRaiseFarePlus).performClick();
            assertEquals("\u20b9110", offer.getText().toString());
            home.findViewById(R.id.tvRaiseFareMinus).performClick();
            home.findViewById(R.id.tvRaiseFareMinus).performClick();
            assertEquals("\u20b990", offer.getText().toString());
            home.findViewById(R.id.bRaiseOfferFare).performClick();
            waitFor(() -> server.offeredFare(token) == 90);
            int bidId = server.placeBid(token, "Sunil", 90);
            RecyclerView bids = home.findViewById(R.id.rvBidsIncoming);
            // Waits for the single bid row and a finished layout, so the child is ready to be
            // tapped.
            waitFor(() -> bids.getChildCount() == 1 && !bids.isLayoutRequested());
            bids.getChildAt(0).findViewById(R.id.llRoot).performClick();
            // Tapping the bid row makes the server accept that bid.
            waitFor(() -> server.isBidAccepted(bidId));
            // the status polled moves the screen on to the driver coming
            waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL);
        } finally {
            server.setBidSeconds(0);
        }
    }
}
