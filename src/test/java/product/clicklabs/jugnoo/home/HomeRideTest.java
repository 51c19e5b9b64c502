/*
 * Follows a ride after its request on the shared local server: the driver accepting, arriving,
 * starting and ending it, and then tips, payment at the gateway and rating. Each test adds its own
 * driver in device(), and acceptedRide and endedRide set the ride up on the server before or while
 * the screen is open; the screen then follows it through push messages sent by push and through
 * its own status polling. paymentMode and regionId feed acceptedRide and are changed by single
 * tests before they call it; JUnit makes a new instance for each test, so they start again at cash
 * and Auto. backHome checks the return to the initial screen after a rating or a skip.
 */
package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static product.clicklabs.jugnoo.home.HomeStartTest.LAT;
import static product.clicklabs.jugnoo.home.HomeStartTest.LNG;
import static product.clicklabs.jugnoo.home.HomeStartTest.startHome;
import static product.clicklabs.jugnoo.home.HomeStartTest.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import pingserver.PingServer;
import product.clicklabs.jugnoo.ChatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.GCMIntentService;
import product.clicklabs.jugnoo.RideCancellationActivity;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.emergency.EmergencyActivity;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.ThiwaniPaymentGateway;
import product.clicklabs.jugnoo.wallet.ThiwaniPaymentGatewayTest;
import production.ping.customer.R;

/** A ride after its request: the driver accepts, arrives, starts and ends it; the customer pays and rates. */
@RunWith(RobolectricTestRunner.class)
public class HomeRideTest {

    static PingServer server;
    /**
     * Set afresh in device() for each test; the pooled test replaces it with a ride type 2 driver.
     */
    int driver;
    int paymentMode = 1; // cash
    int regionId = 1; // Auto

    @BeforeClass
    public static void startServer() throws Exception {
        HomeStartTest.startServer();
        server = HomeStartTest.server;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void leave() throws InterruptedException {
        HomeStartTest.settle();
    }

    @Before
    public void device() throws InterruptedException {
        new HomeStartTest().device();
        // A new ride type 1 driver 0.01 degrees north for each test.
        driver = server.addDriver("Karan", 1, LAT + 0.01, LNG);
    }

    /** A user whose request the driver accepted before the app opened. */
    private HomeActivity acceptedRide(String name, String phone) throws Exception {
        String token = server.addUser(name, phone);
        // The request must exist on the server before acceptRequest, which then assigns it to this
        // driver.
        server.addRequest(token, regionId, LAT, LNG, paymentMode);
        server.acceptRequest(driver);
        HomeActivity home = startHome(token).get();
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL);
        return home;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void anAcceptedRideShowsTheDriverOnTheWayWhoseMarkerFollowsThem() throws Exception {
        // The driver's location is fetched every 500 ms, so the marker follows within the wait.
        Prefs.with(RuntimeEnvironment.getApplication()).save("customer_fetch_driver_location_interval", 500);
        HomeActivity home = acceptedRide("Chitra", "+919800000011");
        waitFor(() -> text(home, R.id.textViewInRideDriverName).equals("Karan"));
        assertTrue(home.findViewById(R.id.textViewInRideDriverName).isShown());
        // The car number is "CH01 " followed by the driver's id, as the server builds it.
        assertEquals("CH01 " + driver, text(home, R.id.textViewInRideDriverCarNumber));
        assertEquals("4.5", text(home, R.id.textViewDriverRating));
        assertEquals(home.getString(R.string.sharing_your_ride_with), text(home, R.id.textViewFellowRider));
        assertEquals(home.getString(R.string.driver_enroute), text(home, R.id.textViewInRideState));

        server.moveDriver(driver, LAT + 0.005, LNG);
        // driverMarker stays null until the first location fetch; the marker must be within 1 m of
        // the moved point.
        waitFor(() -> home.driverMarker != null
                && MapUtils.distance(home.driverMarker.getPosition(), new LatLng(LAT + 0.005, LNG)) < 1);

        home.findViewById(R.id.buttonCallDriver).performClick();
        // The call button dials the driver's number; with no charge due, cancel goes straight to
        // RideCancellationActivity.
        assertEquals("tel:+91980" + driver, shadowOf(home).getNextStartedActivity().getData().toString());
        home.findViewById(R.id.buttonCancelRide).performClick();
        assertEquals(RideCancellationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPooledRideShowsItsSharingBarNotTheSearchList() throws Exception {
        // Ride type 2 is the pooled one, so a ride type 2 driver replaces the class's driver for
        // this test.
        regionId = 2;
        driver = server.addDriver("Meena", 2, LAT + 0.01, LNG);
        HomeActivity home = acceptedRide("Lata", "+919800000030");
        waitFor(() -> home.findViewById(R.id.relativeLayoutPoolSharingBar).isShown());
        assertEquals(View.GONE, home.findViewById(R.id.relativeLayoutPoolSharing).getVisibility());
    }

    @Test
    public void theDriverChatsTheLocationServiceRunsAndCancellingOnceChargesAreDueAsksFirst() throws Exception {
        // A free cancel window of 0 s makes any cancel cost money; the finally block puts it back
        // to 300.
        server.setFreeCancelSeconds(0);
        try {
            HomeActivity home = acceptedRide("Kavya", "+919800000019");
            // The accepted ride starts LocationUpdateService; Robolectric records the start but
            // does not run the service, so it is built and started here to make it send the
            // customer's location.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(LocationUpdateService.class.getName(), service.getComponent().getClassName());
            Robolectric.buildService(LocationUpdateService.class, service).create().startCommand(0, 1);
            waitFor(() -> server.customerLocation(Data.autoData.getEngagementId()) != null);
            // The location sent is the device fix's latitude.
            assertEquals(LAT, server.customerLocation(Data.autoData.getEngagementId())[0], 1e-9);

            waitFor(() -> home.findViewById(R.id.rlChatDriver).getVisibility() == View.VISIBLE);
            // One chat push shows a badge of 1, and opening the chat hides it.
            push(PushFlags.CHAT_MESSAGE, "message", "I am at the gate");
            TextView badge = home.findViewById(R.id.tvChatCount);
            waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".contentEquals(badge.getText()));
            home.findViewById(R.id.bChatDriver).performClick();
            assertEquals(ChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.GONE, badge.getVisibility());

            home.findViewById(R.id.buttonCancelRide).performClick();
            Dialog charges = ShadowDialog.getLatestDialog();
            // The charges dialog names the fee and the driver, and its OK goes on to the
            // cancellation screen.
            assertEquals("Cancelling now costs INR 25: Karan is on the way.",
                    ((TextView) charges.findViewById(R.id.textMessage)).getText().toString());
            charges.findViewById(R.id.btnOk).performClick();
            assertEquals(RideCancellationActivity.class.getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.setFreeCancelSeconds(300);
        }
    }

    @Test
    public void inTheRideTheDropChangesATipIsAddedAndHelpLeadsToSupportAndEmergency() throws Exception {
        HomeActivity home = acceptedRide("Mala", "+919800000021");
        // The driver arrives and starts on the server, and the RIDE_STARTED push moves the screen
        // to in-ride.
        server.arrive(driver);
        server.startRide(driver);
        push(PushFlags.RIDE_STARTED, "message", "Your ride has started");
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_IN_RIDE);
        int engagementId = Integer.parseInt(Data.autoData.getEngagementId());

        // The in-ride drop bar uses the same search helper, and the address shown is the one the
        // server gives for the drop.
        HomePickupDropTest.search(home, R.id.relativeLayoutFinalDropLocationClick, "garden", 1);
        waitFor(() -> Data.autoData.getDropLatLng() != null); // the server took it
        assertEquals("Sector 1, Chandigarh", text(home, R.id.textViewFinalDropLocationClick));

        home.findViewById(R.id.buttonTipDriver).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        ((EditText) tip.findViewById(R.id.etValue)).setText("30");
        tip.findViewById(R.id.btnOk).performClick();
        // The typed tip of 30 reaches the server for this engagement.
        waitFor(() -> server.tipOf(engagementId) == 30);

        home.findViewById(R.id.imageViewHelp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bInAppSupport).performClick();
        Intent support = shadowOf(home).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        // Support takes engagement_id as an int extra, while emergency takes it as a string.
        assertEquals(engagementId, support.getIntExtra("engagement_id", 0));
        home.findViewById(R.id.imageViewHelp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bEnableEmergency).performClick();
        Intent emergency = shadowOf(home).getNextStartedActivity();
        assertEquals(EmergencyActivity.class.getName(), emergency.getComponent().getClassName());
        assertEquals(String.valueOf(engagementId), emergency.getStringExtra("engagement_id"));
    }

    @Test
    public void emergencyModeOnTheServerShowsInTheTitleAndIsTurnedOffOnceTheDriverIsRated() throws Exception {
        String token = server.addUser("Nina", "+919800000022");
        // This request is made without a payment mode argument.
        server.addRequest(token, 1, LAT, LNG);
        int engagementId = server.acceptRequest(driver);
        server.arrive(driver);
        server.startRide(driver);
        // Emergency is set on the server before the screen starts, so the title shows it on
        // opening.
        server.setEmergency(engagementId);
        HomeActivity home = startHome(token).get();
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_IN_RIDE);
        assertEquals(home.getString(R.string.emergency_mode_enabled), text(home, R.id.textViewTitle));

        server.endRide(driver);
        push(PushFlags.RIDE_ENDED, "engagement_id", "" + engagementId);
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_RIDE_END);
        // A thumbs up rates the ride, after which the server's emergency is off.
        home.findViewById(R.id.imageViewThumbsUp).performClick();
        waitFor(() -> !server.isEmergency(engagementId));
        home.findViewById(R.id.buttonEndRideSkip).performClick();
        backHome(home);
        assertNotEquals(home.getString(R.string.emergency_mode_enabled), text(home, R.id.textViewTitle));
    }

    /**
     * Puts the flag's ordinal under "flag", then the rest as key-value pairs, so push(RIDE_ENDED,
     * "engagement_id", "7") sends {flag, engagement_id=7}; an odd count of strings throws at the
     * last key, and the message goes through the application context rather than the activity.
     */
    private static void push(PushFlags flag, String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        data.put("flag", String.valueOf(flag.getOrdinal()));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        GCMIntentService.onMessageReceived(RuntimeEnvironment.getApplication(), data);
    }

    /**
     * True as soon as any point of any polyline is within 1 m of latLng; false when there are no
     * polylines.
     */
    private static boolean pathReaches(HomeActivity home, LatLng latLng) {
        for (Polyline line : home.googleMap.getPolylines()) {
            for (LatLng point : line.getPoints()) {
                if (MapUtils.distance(point, latLng) < 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theDriverArrivesThenTheRideStartsWithItsPathDrawnAsTheCarMoves() throws Exception {
        // The in-ride path is fetched every 500 ms.
        Prefs.with(RuntimeEnvironment.getApplication()).save("customer_fetch_inride_path_interval", 500);
        HomeActivity home = acceptedRide("Deepa", "+919800000012");
        server.arrive(driver);
        push(PushFlags.DRIVER_ARRIVED, "message", "Karan has arrived");
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED);
        assertEquals(home.getString(R.string.arrived_at_pickup), text(home, R.id.textViewInRideState));

        server.startRide(driver);
        push(PushFlags.RIDE_STARTED, "message", "Your ride has started");
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_IN_RIDE);
        assertEquals(home.getString(R.string.ride_in_progress), text(home, R.id.textViewInRideState));
        // Two moves make an L-shaped path, and the wait needs a point at its second corner.
        server.moveDriver(driver, LAT + 0.004, LNG);
        server.moveDriver(driver, LAT + 0.004, LNG + 0.004);
        waitFor(() -> pathReaches(home, new LatLng(LAT + 0.004, LNG + 0.004)));
    }

    /** A user whose ride the driver started before the app opened, and then ends. */
    private HomeActivity endedRide(String name, String phone) throws Exception {
        HomeActivity home = acceptedRide(name, phone);
        server.arrive(driver);
        server.startRide(driver);
        // The driver moves 0.02 degrees north, about 2.2 km, before the end, so the ride has a
        // distance.
        server.moveDriver(driver, LAT + 0.02, LNG);
        // endRide returns the fare, and the screen must show its integer part.
        double fare = server.endRide(driver);
        push(PushFlags.RIDE_ENDED, "engagement_id", Data.autoData.getEngagementId());
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_RIDE_END);
        assertTrue(text(home, R.id.textViewRSTotalFareValue).contains(String.valueOf((int) fare)));
        return home;
    }

    @Test
    public void theInvoiceShowsTheFaresPartsTheCouponsDiscountAndWhereFromAndTo() throws Exception {
        String token = server.addUser("Kiran", "+919800000031");
        // The value addCoupon returns is passed with the request, so the coupon applies to this
        // ride.
        server.addRequest(token, 1, LAT, LNG, paymentMode, server.addCoupon(token, "Flat 30 off", 30));
        server.acceptRequest(driver);
        // The driver is moved to the pickup before arriving, so the ride starts there.
        server.moveDriver(driver, LAT, LNG);
        server.arrive(driver);
        server.startRide(driver);
        HomeActivity home = startHome(token).get();
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_IN_RIDE);
        server.moveDriver(driver, LAT + 0.006, LNG); // 0.67 km north
        server.moveDriver(driver, LAT + 0.006, LNG + 0.012); // 1.15 km east
        double fare = server.endRide(driver);
        push(PushFlags.RIDE_ENDED, "engagement_id", Data.autoData.getEngagementId());
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_RIDE_END);
        assertEquals("\u20b9" + (int) fare, text(home, R.id.textViewRSTotalFareValue));

        home.findViewById(R.id.linearLayoutRSViewInvoice).performClick();
        waitFor(() -> home.findViewById(R.id.textViewSummaryFare) != null);
        // The first argument is the failure message, so a mismatch prints the actual text; the
        // pattern requires a base of 25, a distance part of 8 with decimals, a time part and the
        // 30 discount.
        assertTrue(text(home, R.id.textViewSummaryFare),
                text(home, R.id.textViewSummaryFare).matches("Base fare \u20b925, distance \u20b98\\.\\d+, time \u20b9[\\d.]+, discount \u20b930"));
        // The from address is the start point's address as the server gives it.
        assertEquals("111 m south of Sector 17 Plaza, Chandigarh", text(home, R.id.textViewSummaryFrom));
        assertTrue(text(home, R.id.textViewSummaryTo).endsWith(" m northeast of Sector 17 Plaza, Chandigarh"));
    }

    @Test
    public void anEndedRideShowsItsFareAndATipOfNothingIsNotPaid() throws Exception {
        HomeActivity home = endedRide("Esha", "+919800000013");
        ((EditText) home.findViewById(R.id.etTipOtherValue)).setText("30");
        ((EditText) home.findViewById(R.id.etTipOtherValue)).setText(""); // typed, then cleared
        home.findViewById(R.id.bPayTip).performClick();
        assertEquals(home.getString(R.string.please_select_some_amount), ShadowToast.getTextOfLatestToast());

        // a ride that ended while the app was closed: the start shows its fare, the tip row and the rating as above
        String token = server.addUser("Lata", "+919800000020");
        server.addRequest(token, regionId, LAT, LNG, paymentMode);
        server.acceptRequest(driver);
        server.arrive(driver);
        server.startRide(driver);
        double fare = server.endRide(driver);
        HomeActivity next = startHome(token).get();
        waitFor(() -> text(next, R.id.textViewRSTotalFareValue).contains(String.valueOf((int) fare)));
        // The screen opened after the ride ended must show the same three panels as the one that
        // reached ride end by push.
        for (int id : new int[]{R.id.endRideReviewRl, R.id.llAddTip, R.id.llFeedbackMain}) {
            assertEquals(home.findViewById(id).isShown(), next.findViewById(id).isShown());
        }
    }

    @Test
    public void theDriverIsRatedWithStarsAndAShortCommentThenTheRideEndImageShows() throws Exception {
        HomeActivity home = endedRide("Farah", "+919800000014");
        int engagementId = Integer.parseInt(Data.autoData.getEngagementId());
        Button submit = home.findViewById(R.id.buttonRSSubmitFeedback);
        submit.performClick();
        // Submitting with no rating shows a dialog, which is dismissed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ((ViewGroup) home.findViewById(R.id.ratingBarRSFeedback)).getChildAt(3).performClick();
        EditText comment = home.findViewById(R.id.editTextRSFeedback);
        // 301 characters are over the limit: the field gets an error, and no rating is sent.
        comment.setText("x".repeat(301));
        submit.performClick();
        assertEquals(home.getString(R.string.review_must_be_in), comment.getError().toString());
        assertFalse(server.isRated(engagementId));

        comment.setText("A smooth ride");
        submit.performClick();
        waitFor(() -> server.isRated(engagementId));
        // After the rating the ride-end image shows; skipping it hides it and clears the drop.
        assertEquals(View.VISIBLE, home.findViewById(R.id.relativeLayoutRideEndWithImage).getVisibility());
        home.findViewById(R.id.buttonEndRideSkip).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.relativeLayoutRideEndWithImage).getVisibility());
        assertEquals(null, Data.autoData.getDropLatLng());
        backHome(home);
    }

    /** The home screen shows again, ready for a new ride from where the user is. */
    private static void backHome(HomeActivity home) throws Exception {
        // Back home: initial mode and layout, the review hidden, and the pickup within 1 m of the
        // device's fix with its address.
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_INITIAL);
        assertEquals(View.VISIBLE, home.findViewById(R.id.initialLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.endRideReviewRl).getVisibility());
        waitFor(() -> MapUtils.distance(Data.autoData.getPickupLatLng(), new LatLng(LAT, LNG)) < 1);
        waitFor(() -> text(home, R.id.textViewInitialSearch).equals("111 m south of Sector 17 Plaza, Chandigarh"));
    }

    @Test
    public void skippingTheRatingGoesBackHome() throws Exception {
        HomeActivity home = endedRide("Gita", "+919800000015");
        int engagementId = Integer.parseInt(Data.autoData.getEngagementId());
        // Skipping also marks the ride rated on the server.
        home.findViewById(R.id.buttonRSSkipFeedback).performClick();
        waitFor(() -> server.isRated(engagementId));
        backHome(home);
    }

    @Test
    public void aRidePaidOnlineTakesATipOfTheOtherAmountThenIsPaidAtTheGateway() throws Exception {
        // Payment mode 7 shows the pay-online row at ride end.
        paymentMode = 7; // online, at the gateway
        HomeActivity home = endedRide("Jaya", "+919800000018");
        int engagementId = Integer.parseInt(Data.autoData.getEngagementId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llAddTip).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llPayOnline).getVisibility());
        double due = amount(home, R.id.tvPayOnlineIn);
        // The second tip option reads 20 rupees; after tapping it, 25 typed as the other amount is
        // what reaches the server.
        assertEquals("\u20b920", text(home, R.id.tvTipSecond));
        home.findViewById(R.id.tvTipSecond).performClick();
        ((EditText) home.findViewById(R.id.etTipOtherValue)).setText("25");
        home.findViewById(R.id.bPayTip).performClick();
        waitFor(() -> server.tipOf(engagementId) == 25);
        waitFor(() -> home.findViewById(R.id.llAddTip).getVisibility() == View.GONE);
        // The amount due rises by the tip, so 120 due becomes 145.
        assertEquals(due + 25, amount(home, R.id.tvPayOnlineIn), 0);

        // a finger on the words "Pay online" is a touch on the row
        View words = home.findViewById(R.id.tvPayOnline), row = home.findViewById(R.id.llPayOnline);
        waitFor(() -> words.getWidth() > 0);
        // The centre of the words, in the row's own coordinates, since the events are dispatched
        // to the row.
        float x = words.getLeft() + words.getWidth() / 2f, y = words.getTop() + words.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click that the touch handling posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent gateway = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(String.valueOf(engagementId), gateway.getStringExtra("ThiwaniPaymentGatewayengagementId"));
        // ThiwaniPaymentGatewayTest.pay drives the gateway screen that the row started.
        ThiwaniPaymentGateway paying = ThiwaniPaymentGatewayTest.pay(server, gateway, true);
        waitFor(paying::isFinishing);
        // The server records the payment as the amount due plus the tip.
        assertEquals("ride " + (due + 25) + " confirmed", server.paymentOf(String.valueOf(engagementId)));
        // the gateway's answer comes back: the ride-end screen shows the ride paid
        shadowOf(home).receiveResult(gateway, 1001, shadowOf(paying).getResultIntent());
        waitFor(() -> home.findViewById(R.id.llPayOnline).getVisibility() == View.GONE);
    }

    private static double amount(HomeActivity home, int id) {
        // Strips everything but digits and dots before parsing, so "₹145.5" gives 145.5; text with
        // no digits makes parseDouble throw.
        return Double.parseDouble(text(home, id).replaceAll("[^0-9.]", ""));
    }

    @Test
    public void aThumbsUpShowsTheRideEndImageAndAThumbsDownOpensSupport() throws Exception {
        HomeActivity home = endedRide("Hema", "+919800000016");
        int engagementId = Integer.parseInt(Data.autoData.getEngagementId());
        home.findViewById(R.id.imageViewThumbsUp).performClick();
        waitFor(() -> server.isRated(engagementId));
        assertEquals(View.VISIBLE, home.findViewById(R.id.relativeLayoutRideEndWithImage).getVisibility());

        // A second ended ride for another user; the engagement id is read again, because
        // Data.autoData now holds the new ride.
        HomeActivity next = endedRide("Isha", "+919800000017");
        int nextId = Integer.parseInt(Data.autoData.getEngagementId());
        next.findViewById(R.id.imageViewThumbsDown).performClick();
        waitFor(() -> server.isRated(nextId));
        Intent support = shadowOf(next).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        // A thumbs down opens support with FromBad set to 1 and the engagement id.
        assertEquals(1, support.getIntExtra("FromBad", 0));
        assertEquals(nextId, support.getIntExtra("engagement_id", 0));
    }
}
