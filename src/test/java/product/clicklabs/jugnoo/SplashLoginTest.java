/*
 * Starts the splash screen against a local PingServer and checks what it does with the access
 * token saved on the device. A token the server knows signs the user in and fills Data.userData
 * and Data.autoData. A token it rejects shows the login failure and an expiry alert. No token
 * shows the failure during setup. One server serves the whole class; before each test its URL goes
 * into a system property and both Data fields are cleared, and each test then waits on Data or on
 * the status text to see the outcome.
 */
package product.clicklabs.jugnoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import pingserver.PingServer;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import production.ping.customer.R;

@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest {

    /**
     * Created before the first test and stopped after the last, so users added by one test stay on
     * it for the later ones.
     */
    private static PingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PingServer.start(0, "Chandigarh", "INR");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        System.setProperty("ping.server.url", server.url());
        // Cleared so that a user signed in by an earlier test cannot satisfy a later test's
        // waitFor or assertNull checks.
        Data.userData = null;
        Data.autoData = null;
    }

    /**
     * Polls the condition for up to 10 000 ms. Each round runs whatever is queued on the paused
     * main looper, then sleeps 10 ms. A condition that turns true on the third round returns after
     * about 30 ms; one still false at the deadline fails with "waited 10 s".
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("waited 10 s", condition.getAsBoolean());
    }

    private static TextView status(Activity activity) {
        return activity.findViewById(R.id.textViewSplashStatus);
    }

    @Test
    public void theSavedTokenSignsTheUserInAndFillsTheirData() throws Exception {
        String token = server.addUser("Asha", "+919800000001");
        // The user id is saved empty here; once sign-in succeeds it holds the signed-in user's id,
        // as the last assertion checks.
        AccessTokenGenerator.saveAccessToken(RuntimeEnvironment.getApplication(), token, "");

        Activity splash = Robolectric.buildActivity(SplashNewActivity.class).setup().get();
        waitFor(() -> Data.userData != null);

        assertEquals("Signed in as Asha", status(splash).getText().toString());
        assertEquals(token, Data.userData.accessToken);
        assertEquals("Chandigarh", Data.autoData.getCityName());
        Data.autoData.setPaymentOption(PaymentOption.CASH.getOrdinal());
        assertEquals(PaymentOption.CASH.getOrdinal(), Data.autoData.getPaymentOption());
        assertEquals(Data.userData.userId, AccessTokenGenerator.getAccessTokenPair(splash).second);
    }

    @Test
    public void aRejectedTokenShowsTheFailureAndSignsNobodyIn() throws Exception {
        // A token the server does not know, saved with a user id of "7".
        AccessTokenGenerator.saveAccessToken(RuntimeEnvironment.getApplication(), "not-a-token", "7");

        Activity splash = Robolectric.buildActivity(SplashNewActivity.class).setup().get();
        String failed = splash.getString(R.string.login_failed);
        waitFor(() -> failed.contentEquals(status(splash).getText()));

        assertNull(Data.userData);
        assertEquals("Your session has expired. Please sign in again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The rejected token is no longer kept: the saved pair's token reads back empty.
        assertEquals("", AccessTokenGenerator.getAccessTokenPair(splash).first);
    }

    @Test
    public void withoutASavedTokenTheFailureShowsAtOnce() {
        AccessTokenGenerator.clearAccessToken(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashNewActivity.class).setup().get();
        // No waitFor here: with nothing saved, the failure text is already set when setup()
        // returns.
        assertEquals(splash.getString(R.string.login_failed), status(splash).getText().toString());
        assertNull(Data.userData);
    }
}
