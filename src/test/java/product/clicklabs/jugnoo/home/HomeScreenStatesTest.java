package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static product.clicklabs.jugnoo.home.HomeStartTest.startHome;
import static product.clicklabs.jugnoo.home.HomeStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pingserver.PingServer;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import production.ping.customer.R;

/** Issue 18: back and exit, the session, pushes and links, campaigns, schedule, the return to the screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStatesTest {

    static PingServer server;
    final HomeStartTest start = new HomeStartTest();

    @BeforeClass
    public static void startServer() throws Exception {
        HomeStartTest.startServer();
        server = HomeStartTest.server;
    }

    @AfterClass
    public static void stopServer() {
        HomeStartTest.stopServer();
    }

    @Before
    public void device() {
        start.device();
    }

    @Test
    public void backFromSearchReturnsHomeAndTwiceWithinTwoSecondsQuits() throws Exception {
        HomeActivity home = startHome(server.addUser("Chandni", "+919800000101")).get();
        home.findViewById(R.id.relativeLayoutInitialSearchBar).performClick();
        assertEquals(PassengerScreenMode.P_SEARCH, HomeActivity.passengerScreenMode);
        home.onBackPressed();
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_INITIAL);

        home.onBackPressed();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
