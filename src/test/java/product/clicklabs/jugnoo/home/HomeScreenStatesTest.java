/*
 * Robolectric tests that drive HomeActivity against a local PingServer, covering the back button,
 * expired sessions, push messages, campaigns, QR scans and the screen state after a pause. The
 * server is started once per class through HomeStartTest, and every test registers its own user
 * with a distinct phone number before calling startHome. HomeStartTest also supplies the per-test
 * device setup, the settle step and waitFor, which the tests give a condition on views, dialogs or
 * static state. Static state such as HomeActivity.passengerScreenMode carries across tests in the
 * same process, so it is reset after each one.
 */
package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static product.clicklabs.jugnoo.home.HomeStartTest.startHome;
import static product.clicklabs.jugnoo.home.HomeStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import pingserver.PingServer;
import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.GCMIntentService;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import production.ping.customer.R;

/** Issue 18: back and exit, the session, pushes and links, campaigns, schedule, the return to the screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStatesTest {

    static PingServer server;
    /**
     * JUnit builds a fresh test object per test method, so this helper is new each time and is
     * used here only for its device() setup.
     */
    final HomeStartTest start = new HomeStartTest();

    @BeforeClass
    public static void startServer() throws Exception {
        // The field is copied only after this call, so it picks up whatever the start left in
        // HomeStartTest.server.
        HomeStartTest.startServer();
        server = HomeStartTest.server;
    }

    @AfterClass
    public static void stopServer() {
        HomeStartTest.stopServer();
    }

    @Before
    public void device() throws InterruptedException {
        start.device();
    }

    @After
    public void freshProcessNext() throws InterruptedException {
        // passengerScreenMode is static and would otherwise leak the last test's mode into the
        // next test; settle runs afterwards so pending work finishes before the next setup.
        HomeActivity.passengerScreenMode = null;
        HomeStartTest.settle();
    }

    @Test
    public void backFromSearchReturnsHomeAndTwiceWithinTwoSecondsQuits() throws Exception {
        HomeActivity home = startHome(server.addUser("Chandni", "+919800000101")).get();
        // Tapping the initial search bar moves the screen into search mode, which the first back
        // press must undo before any quit logic applies.
        home.findViewById(R.id.relativeLayoutInitialSearchBar).performClick();
        assertEquals(PassengerScreenMode.P_SEARCH, HomeActivity.passengerScreenMode);
        home.onBackPressed();
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_INITIAL);

        // The first back press on the initial screen only shows the toast and opens a two-second
        // window for a second press.
        home.onBackPressed();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        // Advancing the main looper by 2100 ms puts the next press 100 ms past the window. That
        // press counts as a new first press, so the activity keeps running, and only the immediate
        // fourth press finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void anExpiredSessionLogsOutWithTheDialogAndGoesToTheSplashScreen() throws Exception {
        String token = server.addUser("Deepa", "+919800000102");
        ActivityController<HomeActivity> controller = startHome(token);
        HomeActivity home = controller.get();
        server.expireSession(token);
        // The session check runs on resume, so pausing and resuming after expiring the token on
        // the server is what triggers the logout.
        controller.pause().resume();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && Data.userData == null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.your_login_session_expired), shadowOf(dialog).getMessage().toString());
        // Logging out also clears the stored access token, not just Data.userData.
        assertEquals("", AccessTokenGenerator.getAccessTokenPair(home).first);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the queued main-looper work lets the click's effects finish before the started
        // activity is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashNewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void anExpiredSessionOnRideNowLogsOutTheSameWay() throws Exception {
        String token = server.addUser("Gauri", "+919800000109");
        HomeActivity home = startHome(token).get();
        // Waiting for the search text to fill in means startup has finished, so the expired
        // session is hit by the ride-now request rather than by the initial load.
        waitFor(() -> ((TextView) home.findViewById(R.id.textViewInitialSearch)).getText().length() > 0);
        server.expireSession(token);
        home.findViewById(R.id.imageViewRideNow).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && Data.userData == null);
        assertEquals(home.getString(R.string.your_login_session_expired),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pushesShowTheChatBadgeTheMessageAndTheCashAdded() throws Exception {
        HomeActivity home = startHome(server.addUser("Esha", "+919800000103")).get();
        // The test pairs flag 11 with the chat badge. A single such push must show the badge with
        // a count of 1.
        GCMIntentService.onMessageReceived(home, Map.of("flag", "11", "message", "Hello"));
        TextView badge = home.findViewById(R.id.tvChatCount);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".contentEquals(badge.getText()));

        // The test pairs flag 9 with a plain-text message shown as an alert dialog.
        GCMIntentService.onMessageReceived(home, Map.of("flag", "9", "message", "Roads closed in Sector 17"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Roads closed in Sector 17"
                .contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        // The test pairs flag 8 with a cash credit: the jugnoo_balance value must reach
        // Data.userData, and the dialog's positive button then opens PaymentActivity.
        GCMIntentService.onMessageReceived(home, Map.of("flag", "8", "message", "Rs 150 added", "jugnoo_balance", "150"));
        waitFor(() -> Data.userData.getJugnooBalance() == 150
                && "Rs 150 added".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PaymentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * True only when a latest dialog exists, is showing, and has a textHead view whose text equals
     * the title. Dialogs without that view, or with none shown, give false instead of throwing.
     */
    private static boolean dialogShows(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.textHead) != null
                && title.contentEquals(((TextView) dialog.findViewById(R.id.textHead)).getText());
    }

    @Test
    public void aPushWithADialogShowsItWhenTheHomeScreenOpensOrAtOnce() throws Exception {
        HomeActivity.appInterruptHandler = null; // the app is closed
        // With no activity to receive it, the push is delivered to the application context. Its
        // dialog must then appear once the home screen opens.
        GCMIntentService.onMessageReceived(RuntimeEnvironment.getApplication(), Map.of("flag", "9",
                "message", "{\"title\":\"Lohri\",\"message\":\"Rides at 40 off\"}"));
        HomeActivity home = startHome(server.addUser("Jaya", "+919800000108")).get();
        waitFor(() -> dialogShows("Lohri"));
        // Cancel closes the first dialog, so the next wait can only pass on the second push's
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();

        // This payload carries a button text and a url, so its OK button opens the link instead of
        // just closing.
        GCMIntentService.onMessageReceived(home, Map.of("flag", "9", "message",
                "{\"title\":\"Holi\",\"button_text\":\"See\",\"url\":\"https://ping.example/holi\"}"));
        waitFor(() -> dialogShows("Holi"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The started intent's data string must be exactly the pushed url. Pressing OK also
        // dismisses the dialog.
        assertEquals("https://ping.example/holi", shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onReturnTheScreenTakesTheRideStateTheServerGives() throws Exception {
        String token = server.addUser("Farah", "+919800000104");
        ActivityController<HomeActivity> controller = startHome(token);
        HomeActivity home = controller.get();
        // While paused, the server is given a nearby driver, a request from this user and its
        // acceptance, so only the resume can bring the new state onto the screen.
        controller.pause();
        // The driver is offset by 0.002 in the first coordinate from the test location, close
        // enough for the request to be matched to them.
        int driver = server.addDriver("Kabir", 1, HomeStartTest.LAT + 0.002, HomeStartTest.LNG);
        server.addRequest(token, 1, HomeStartTest.LAT, HomeStartTest.LNG);
        server.acceptRequest(driver);
        controller.resume();
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL);
        TextView driverName = home.findViewById(R.id.textViewInRideDriverName);
        waitFor(() -> "Kabir".contentEquals(driverName.getText()));
    }

    @Test
    public void aRideEndWithNoSummaryShowsTheHomeScreenInstead() throws Exception {
        HomeActivity home = startHome(server.addUser("Nisha", "+919800000110")).get();
        // Calling the ride-end mode directly, with no ride summary loaded, must fall back to the
        // initial screen.
        home.updatePassengerScreen(PassengerScreenMode.P_RIDE_END);
        assertEquals(PassengerScreenMode.P_INITIAL, HomeActivity.passengerScreenMode);
        assertEquals(View.VISIBLE, home.findViewById(R.id.initialLayout).getVisibility());
        // The -1 default means a missing current_state key fails the check; the saved value must
        // be the ordinal of P_INITIAL.
        assertEquals(PassengerScreenMode.P_INITIAL.getOrdinal(), Prefs.with(home).getInt("current_state", -1));
    }

    @Test
    public void aScannedBikeCodeIsTakenOnlyWithItsNumber() throws Exception {
        HomeActivity home = startHome(server.addUser("Gita", "+919800000105")).get();
        // A scan result without the accepted number form is rejected with a toast.
        home.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BIKE-17"));
        assertEquals("Incorrect QR code", ShadowToast.getTextOfLatestToast());
        // Without clearing, the earlier rejection toast would still be the latest one and the
        // following assertNotEquals would fail even on a correct scan.
        ShadowToast.reset();
        home.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "no=9876543210"));
        assertNotEquals("Incorrect QR code", ShadowToast.getTextOfLatestToast());
        // The whole scanned string, prefix included, is kept as the assigned driver id.
        assertEquals("no=9876543210", home.assignedDriverId);
        // the pickup is where the device is: the ride is requested at once
        waitFor(() -> !Data.autoData.getSessionId().isEmpty());
        // The activity is finished here once the session id shows the request was made.
        home.finish();
    }

    @Test
    public void theHomeScreenShowsTheCampaignWhichIsAvailedAndCancelledWithItsButtons() throws Exception {
        server.addCampaign("Lohri rides: 40 off", 40);
        HomeActivity home = startHome(server.addUser("Hema", "+919800000106")).get();
        View campaign = home.findViewById(R.id.imageViewInAppCampaign);
        // isShown is true only when the view and all its ancestors are visible, so it waits for
        // the campaign image to be on screen.
        waitFor(campaign::isShown);
        campaign.performClick();
        TextView text = home.findViewById(R.id.textViewInAppCampaignRequest);
        View cancel = home.findViewById(R.id.buttonCancelInAppCampaignRequest);
        waitFor(() -> cancel.isShown() && "Lohri rides: 40 off".contentEquals(text.getText()));
        // Availing must also record the campaign as the current one in Data.autoData; cancelling
        // must clear it and hide the cancel button.
        assertEquals("Lohri rides: 40 off", Data.autoData.getCampaigns().getCurrentCampaign().getText());
        cancel.performClick();
        waitFor(() -> Data.autoData.getCampaigns().getCurrentCampaign() == null && !cancel.isShown());
    }

    @Test
    public void anAvailedCampaignShowsItsImageUntilClosed() throws Exception {
        server.addCampaign("Rides at half price", 50);
        HomeActivity home = startHome(server.addUser("Indu", "+919800000107")).get();
        home.findViewById(R.id.imageViewInAppCampaign).performClick();
        // Availing this campaign opens a dialog holding an ivCampaign view, which the wait uses to
        // tell it apart from other dialogs.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ivCampaign) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rides at half price", ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString());
        // A positive intrinsic width shows that the image has been loaded into the view, not just
        // that the view exists.
        assertTrue(((ImageView) dialog.findViewById(R.id.ivCampaign)).getDrawable().getIntrinsicWidth() > 0);
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
    }
}
