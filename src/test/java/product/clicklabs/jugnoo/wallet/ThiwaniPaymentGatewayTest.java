/*
 * Tests the payment gateway screen against a local PingServer that is started once for the class
 * and stopped after it. Before each test a new user is added, and its token goes into
 * Data.userData while the server's URL goes into a system property, so each screen is built
 * already signed in. The pay helper builds the activity and reads the URL its WebView loaded. It
 * can mark that checkout paid on the server, then fetches the page itself and hands the page start
 * and any redirect to the screen's WebViewClient. Each test then checks the activity's result, the
 * latest dialog and the server's record of the order's payment.
 */
package product.clicklabs.jugnoo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static product.clicklabs.jugnoo.SplashLoginTest.waitFor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import pingserver.PingServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.wallet.ThiwaniPaymentGateway.ProductType;
import production.ping.customer.R;

@RunWith(RobolectricTestRunner.class)
public class ThiwaniPaymentGatewayTest {

    /**
     * Prefixes every extra name: those put on the screen's intent and the "payment_complete" flag
     * read back from its result intent.
     */
    private static final String KEY = "ThiwaniPaymentGateway";
    private static PingServer server;
    private String token;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PingServer.start(0, "Chandigarh", "INR");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() {
        System.setProperty("ping.server.url", server.url());
        token = server.addUser("Asha", "+919800000001");
        Data.userData = new UserData(token, "Asha");
    }

    private static HttpURLConnection open(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the gateway's Location header can be read here and passed
        // to the WebViewClient rather than fetched.
        connection.setInstanceFollowRedirects(false);
        // A null form sends a GET; with a form, setDoOutput makes HttpURLConnection send a POST
        // carrying the UTF-8 encoded body.
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request and waits for the reply, so the caller can
        // read headers as soon as this returns.
        connection.getResponseCode();
        return connection;
    }

    private static Intent intent(ProductType product, String orderId) {
        return new Intent(RuntimeEnvironment.getApplication(), ThiwaniPaymentGateway.class)
                .putExtra(KEY + "product", product).putExtra(KEY + "engagementId", orderId);
    }

    private static ThiwaniPaymentGateway pay(Intent intent, boolean paid) throws Exception {
        return pay(server, intent, paid);
    }

    /** Opens the screen and goes to its gateway page as a WebView would: the page, then where the gateway sends it. */
    public static ThiwaniPaymentGateway pay(PingServer server, Intent intent, boolean paid) throws Exception {
        ThiwaniPaymentGateway activity = Robolectric.buildActivity(ThiwaniPaymentGateway.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.webViewPayment) != null);
        WebView webView = activity.findViewById(R.id.webViewPayment);
        // The gateway page the screen asked its WebView to load; its checkout_id query parameter
        // names the checkout on the server.
        String page = shadowOf(webView).getLastLoadedUrl();
        if (paid) {
            server.payAtGateway(Uri.parse(page).getQueryParameter("checkout_id"));
        }
        // Null when the page answers without a redirect; then the client only sees the page start.
        String location = open(page, null).getHeaderField("Location");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The page start is reported first and the redirect target second, the order a WebView
        // reports a navigation in.
        client.onPageStarted(webView, page, null);
        if (location != null) {
            client.shouldOverrideUrlLoading(webView, location);
        }
        return activity;
    }

    private static void assertComplete(ThiwaniPaymentGateway activity) throws Exception {
        waitFor(activity::isFinishing);
        // A finished payment must come back with result code 1001 and the payment_complete extra
        // set to true.
        assertEquals(1001, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(KEY + "payment_complete", false));
    }

    @Test
    public void aRidePaidAtTheGatewayIsConfirmedWithTheServer() throws Exception {
        // The bid is placed and then selected with a POST to /select_bid, so that the engagement
        // exists on the server before it is paid for.
        int bid = server.placeBid(token, "Ravi", 120);
        open(server.url() + "/select_bid", "access_token=" + token + "&engagement_id=" + bid);

        assertComplete(pay(intent(ProductType.AUTOS, String.valueOf(bid)), true));
        assertEquals("ride 120.0 confirmed", server.paymentOf(String.valueOf(bid)));
    }

    @Test
    public void aMenusOrderPaidAtTheGatewayCompletesOnOk() throws Exception {
        Intent intent = intent(ProductType.MENUS, "o-1")
                .putExtra(KEY + "feedbackClientId", Config.getMenusClientId()).putExtra(KEY + "amount", 250.5);

        ThiwaniPaymentGateway activity = pay(intent, true);
        // A menus order waits on a success dialog, and the screen is expected to finish only after
        // its positive button is clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Payment completed Successfully!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertComplete(activity);
        assertEquals("menus order 250.5 paid", server.paymentOf("o-1"));
    }

    @Test
    public void anUnpaidFeedOrderStaysOnTheGateway() throws Exception {
        Intent intent = intent(ProductType.MENUS, "o-2")
                .putExtra(KEY + "feedbackClientId", "ping_feed").putExtra(KEY + "amount", 99.0);

        ThiwaniPaymentGateway activity = pay(intent, false);
        // Runs everything posted to the main looper, so that a finish or dialog the screen might
        // post has happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        // The latest dialog is still the progress dialog, so no success dialog was shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals("feed order 99.0 unpaid", server.paymentOf("o-2"));
    }

    @Test
    public void withoutTheProductTheScreenClosesAndSendsNothing() {
        // The intent carries an engagement id but no product extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThiwaniPaymentGateway.class)
                .putExtra(KEY + "engagementId", "o-3");

        assertTrue(Robolectric.buildActivity(ThiwaniPaymentGateway.class, intent).setup().get().isFinishing());
        assertNull(server.paymentOf("o-3"));
    }
}
