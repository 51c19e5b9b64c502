/*
 * Runs ApiCommon.execute for SELECT_BID against a PingServer that is started once for the class.
 * Every callback appends a line to calls. Each test waits for "finish", then checks the order of
 * the calls, the server's bid state and the dialog left showing. The cases are a success flag, a
 * failure flag handled or not, and no network.
 */
package com.sabkuchfresh.feed.ui.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sabkuchfresh.feed.models.FeedCommonResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pingserver.PingServer;
import product.clicklabs.jugnoo.SplashLoginTest;

@RunWith(RobolectricTestRunner.class)
public class ApiCommonTest {

    private static PingServer server;
    private Activity activity;
    /**
     * Filled in callback order. It is not cleared between tests because JUnit makes a new instance
     * for each test.
     */
    private final List<String> calls = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = PingServer.start(0, "Chandigarh", "INR");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        System.setProperty("ping.server.url", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * onError returns handleErrors. The failure test shows that true keeps the error alert from
     * appearing and false lets it show.
     */
    private APICommonCallback<FeedCommonResponse> recorder(boolean handleErrors) {
        return new APICommonCallback<FeedCommonResponse>() {
            @Override
            public void onSuccess(FeedCommonResponse response, String message, int flag) {
                calls.add("success " + flag + " " + message + " " + response.getMessage());
            }

            @Override
            public boolean onError(FeedCommonResponse response, String message, int flag) {
                calls.add("error " + flag + " " + message + " " + response.getError());
                return handleErrors;
            }

            @Override
            public boolean onNotConnected() {
                calls.add("not connected");
                return false;
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        };
    }

    /**
     * The bid id goes as engagement_id. waitFor blocks until "finish" is recorded, so the
     * assertions see every callback.
     */
    private void selectBid(String token, int engagementId, boolean handleErrors) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("engagement_id", String.valueOf(engagementId));
        new ApiCommon<FeedCommonResponse>(activity).execute(params, ApiName.SELECT_BID, recorder(handleErrors));
        SplashLoginTest.waitFor(() -> calls.contains("finish"));
    }

    @Test
    public void anAnswerWithASuccessFlagGoesToOnSuccess() throws Exception {
        String token = server.addUser("Asha", "+919800000001");
        int bid = server.placeBid(token, "Ravi", 120);

        selectBid(token, bid, false);

        // The text appears twice: once as the callback's message argument and once from
        // response.getMessage(). 200 is the flag.
        assertEquals(List.of("success 200 Ravi accepted your ride. Ravi accepted your ride.", "finish"), calls);
        assertTrue(server.isBidAccepted(bid));
        // The loader dialog is closed once the call ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailureFlagGoesToOnErrorAndIsShownUnlessHandled() throws Exception {
        String token = server.addUser("Asha", "+919800000001");

        // 5 is a bid id that was never placed, so the server answers with flag 400.
        selectBid(token, 5, false);
        String failed = "error 400 This bid is no longer available. This bid is no longer available.";
        assertEquals(List.of(failed, "finish"), calls);
        assertEquals("This bid is no longer available.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Reset so the dialog check after the second call sees only that call's dialogs.
        ShadowAlertDialog.reset();
        calls.clear();
        selectBid(token, 5, true);
        // The callbacks are the same as before; only the dialog differs.
        assertEquals(List.of(failed, "finish"), calls);
        // only the loader was shown
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void withoutANetworkNothingIsSent() throws Exception {
        String token = server.addUser("Asha", "+919800000001");
        int bid = server.placeBid(token, "Ravi", 120);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, onNotConnected and then onFinish run, and the bid stays
        // unaccepted.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        selectBid(token, bid, false);

        assertEquals(List.of("not connected", "finish"), calls);
        assertFalse(server.isBidAccepted(bid));
        // The connection alert is still shown even though onNotConnected returns false.
        assertEquals("Connection lost. Please try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
