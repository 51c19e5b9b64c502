/*
 * Shared setup for the server-backed tests: one local server per test class, stopped after the
 * class, and before each test a new user whose token is saved and signed in by running the splash
 * screen until Data.userData is set. Tests then make their calls from a plain Activity and record
 * callback outcomes in calls, which waitUntil and waitForCall poll. alertMessage, clickAlert and
 * offline reach the latest dialog and the network state through Robolectric shadows.
 */
package product.clicklabs.jugnoo.apis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import pingserver.PingServer;
import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashLoginTest;
import product.clicklabs.jugnoo.SplashNewActivity;

/** The server stand-in, a user signed in through the splash screen, and a record of callbacks. */
public abstract class ServerTestBase {

    /**
     * Fixed pickup point in degrees, shared by every ride test.
     */
    static final double LAT = 30.7333, LNG = 76.7794;
    protected static PingServer server;
    /**
     * An instance field, and JUnit makes a new instance per test method, so each test starts with
     * an empty list.
     */
    final List<String> calls = new ArrayList<>();
    Activity activity;
    protected String token;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PingServer.start(0, "Chandigarh", "INR");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        // Set on every test because the property is process-wide and other test classes set it to
        // their own server.
        System.setProperty("ping.server.url", server.url());
        // Cleared so the wait below sees the value this sign-in sets, not one left from an earlier
        // test.
        Data.userData = null;
        token = server.addUser("Asha", "+919800000001");
        AccessTokenGenerator.saveAccessToken(RuntimeEnvironment.getApplication(), token, "");
        Robolectric.buildActivity(SplashNewActivity.class).setup();
        SplashLoginTest.waitFor(() -> Data.userData != null);
        // the splash screen goes on to the home screen; the calls run from a screen of their own
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        SplashLoginTest.waitFor(condition);
    }

    void waitForCall(String call) throws InterruptedException {
        waitUntil(() -> calls.contains(call));
    }

    void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void clickAlert(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    static final int RETRY = AlertDialog.BUTTON_POSITIVE, NO_RETRY = AlertDialog.BUTTON_NEGATIVE;
}
