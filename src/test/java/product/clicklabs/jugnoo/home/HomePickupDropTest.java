/*
 * Exercises the home screen's initial and confirm states against the shared local server: moving
 * the map, searching the pickup and drop, saved places, fares with extra charges, coupons, notes,
 * the tutorial banner, special pickup points and a ride type that needs a drop. One driver is
 * added for the whole class, and each test starts its own home screen for a new user. The static
 * helpers search and rideNowToTheGarden are also called by the bike rental and ride tests, so
 * their steps and the rows they pick matter beyond this class. Some tests that send a request end
 * it on the server with noDriverAccepts, and the drop-required setting is put back in a finally
 * block.
 */
package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static product.clicklabs.jugnoo.home.HomeStartTest.LAT;
import static product.clicklabs.jugnoo.home.HomeStartTest.LNG;
import static product.clicklabs.jugnoo.home.HomeStartTest.startHome;
import static product.clicklabs.jugnoo.home.HomeStartTest.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import pingserver.PingServer;
import product.clicklabs.jugnoo.AddPlaceActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.FareEstimateActivity;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.MapUtils;
import production.ping.customer.R;

/** Issue 15: the pickup and drop, search, saved places, ride type, fare, offers, notes and payment on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomePickupDropTest {

    /**
     * The shared server, and the id of the class's one driver, which the map test moves.
     */
    static PingServer server;
    static int driver;

    @BeforeClass
    public static void startServer() throws Exception {
        HomeStartTest.startServer();
        server = HomeStartTest.server;
        // A ride type 2 driver 0.01 degrees south of the start point, about 1.1 km.
        driver = server.addDriver("Mohan", 2, LAT - 0.01, LNG);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void leave() throws InterruptedException {
        // Screens are not finished here, unlike in the rental test; only HomeStartTest.settle
        // runs.
        HomeStartTest.settle();
    }

    @Before
    public void device() throws InterruptedException {
        new HomeStartTest().device();
        // The static mode is reset to initial, so each test starts from the home state and not
        // from a mode an earlier test left.
        HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
    }

    /**
     * Sends a press at the view's centre, two moves 10 ms apart and a release, all with the same
     * down time; for dy of -300 the finger goes from the centre to 150 px above it, then to 300 px
     * above it, so a negative dy drags upward.
     */
    static void drag(View view, float dy) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void movingTheMapSetsThePickupToTheNewCentreAndFetchesTheDriversForIt() throws Exception {
        HomeActivity home = startHome(server.addUser("Chitra", "+919800000011")).get();
        TextView pickup = home.findViewById(R.id.textViewInitialSearch);
        waitFor(() -> pickup.getText().length() > 0);
        // The driver is moved before the drag, 0.002 degrees north of where it was, so the driver
        // fetch for the new centre returns it at its new place.
        server.moveDriver(driver, LAT - 0.008, LNG);

        // Dragging the map up 300 px moves the camera centre south, so the new pickup is described
        // as south of the landmark.
        drag(home.mapFragment.getView(), -300);
        // The address before the drag begins with "111 m", so excluding that prefix makes the wait
        // end only once the address has been fetched again for the new centre.
        waitFor(() -> pickup.getText().toString().matches("\\d+ m south of Sector 17 Plaza, Chandigarh")
                && !pickup.getText().toString().startsWith("111 m"));
        // The pickup must match the camera target within 1 m.
        assertEquals(0, MapUtils.distance(home.googleMap.getCameraPosition().target, Data.autoData.getPickupLatLng()), 1);
        // The moved position shows in the driver list only after a fetch made for the new pickup.
        waitFor(() -> Data.autoData.getDriverInfos().stream().anyMatch(d -> d.latLng.latitude == LAT - 0.008));
    }

    @Test
    public void aSearchedDropIsShownKeptAndSavedByItsHeartAndItsCrossClearsIt() throws Exception {
        HomeActivity home = startHome(server.addUser("Dev", "+919800000012")).get();
        TextView drop = home.findViewById(R.id.textViewDestSearch);
        // Picks row 1 of the results for "garden", the same text and row that rideNowToTheGarden
        // uses.
        search(home, R.id.relativeLayoutDestSearchBar, "garden", 1);
        waitFor(() -> Data.autoData.getDropLatLng() != null);
        assertEquals("Rock Garden", drop.getText().toString());
        // Choosing a drop alone does not move the screen out of the initial mode.
        assertEquals(PassengerScreenMode.P_INITIAL, HomeActivity.passengerScreenMode);
        // the search has ended: the menu's drawer opens again
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        waitFor(() -> drawer.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED);
        // the screen drawn again, its location button rises clear of the ride types' panel (22 dp + 40 dp)
        waitFor(() -> home.fabView.fabContainer.getPaddingBottom() == (int) (home.density * 62f + 0.5f));
        // The last destination is kept in prefs as text that contains the place's name.
        assertTrue(Prefs.with(home).getString("last_destination", "").contains("Rock Garden"));
        // The drop's heart opens AddPlaceActivity with direct_confirm set, and the address it
        // passes is not the place name shown in the bar.
        home.findViewById(R.id.ivLikeDrop).performClick();
        Intent save = shadowOf(home).getNextStartedActivity();
        assertEquals(AddPlaceActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(save.getStringExtra("address").contains("Sector 1, Chandigarh"));
        assertTrue(save.getBooleanExtra("direct_confirm", false));
        home.findViewById(R.id.ivLikePickup).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("address").contains("south of Sector 17 Plaza"));

        // The cross clears the drop's coordinates and brings the placeholder text back.
        home.findViewById(R.id.imageViewDropCross).performClick();
        assertEquals(null, Data.autoData.getDropLatLng());
        assertEquals(home.getString(R.string.enter_destination), drop.getText().toString());
    }

    /** Once the pickup's address shows, "garden" (Rock Garden) is searched as the drop, then Ride now. */
    static void rideNowToTheGarden(HomeActivity home) throws InterruptedException {
        // Waits for the pickup's address first, so the search and Ride now act on a pickup that is
        // already set.
        waitFor(() -> ((TextView) home.findViewById(R.id.textViewInitialSearch)).getText().length() > 0);
        search(home, R.id.relativeLayoutDestSearchBar, "garden", 1);
        waitFor(() -> Data.autoData.getDropLatLng() != null);
        home.findViewById(R.id.imageViewRideNow).performClick();
    }

    /** Picks a place through the pickup or drop bar's search, as a customer does. */
    static void search(HomeActivity home, int bar, String text, int row) throws InterruptedException {
        // The search field exists only once the bar's tap has shown the search view, hence the
        // wait before typing.
        home.findViewById(bar).performClick();
        waitFor(() -> home.findViewById(R.id.editTextSearch) != null);
        ((EditText) home.findViewById(R.id.editTextSearch)).setText(text);
        ListView list = home.findViewById(R.id.listViewSearch);
        // Waits until the list holds more than row entries, so the zero-based
        // performItemClick(row) hits an item that exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        shadowOf(list).performItemClick(row);
    }

    @Test
    public void theConfirmScreenShowsTheRouteFareAndPaymentModeOpensTheEstimateAndKeepsTheNotes() throws Exception {
        // A convenience charge of 10 and a toll of 25, as the expected text below shows.
        server.setExtraCharges(10, 25);
        String token = server.addUser("Esha", "+919800000013");
        HomeActivity home = startHome(token).get();
        rideNowToTheGarden(home);
        waitFor(() -> home.findViewById(R.id.buttonConfirmRequest).isShown());
        TextView fare = home.findViewById(R.id.textViewTotalFareValue);
        // The fare is shown as a range, with " - " between its low and high values.
        waitFor(() -> fare.getText().toString().contains(" - "));
        // One polyline: the route from the pickup to the drop.
        assertEquals(1, home.googleMap.getPolylines().size());
        // Both charges are listed in rupees, each on its own line.
        assertEquals(home.getString(R.string.convenience_charge_format, "\u20b910") + "\n" + home.getString(R.string.expected_toll_charge)
                + " \u20b925", ((TextView) home.findViewById(R.id.textViewIncludes)).getText().toString());
        // the drop chosen again, now with a toll alone: its estimate shows the toll alone
        server.setExtraCharges(0, 25);
        search(home, R.id.relativeLayoutDestSearchBar, "garden", 1);
        waitFor(() -> (home.getString(R.string.expected_toll_charge) + " \u20b925")
                .contentEquals(((TextView) home.findViewById(R.id.textViewIncludes)).getText()));
        assertEquals("Cash", ((TextView) home.findViewById(R.id.textViewPaymentModeValueConfirm)).getText().toString());
        home.findViewById(R.id.textVieGetFareEstimateConfirm).performClick();
        Intent estimate = shadowOf(home).getNextStartedActivity();
        assertEquals(FareEstimateActivity.class.getName(), estimate.getComponent().getClassName());
        assertEquals("Sector 1, Chandigarh", estimate.getStringExtra("drop_location_address"));
        // The region extra is JSON text that carries region_id.
        assertTrue(estimate.getStringExtra("region").contains("\"region_id\""));

        assertTrue(home.findViewById(R.id.rlNotes).isShown());
        // Notes typed in the dialog and confirmed show the notes icon, and opening the dialog
        // again shows the kept text.
        home.findViewById(R.id.rlNotes).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etValue)).setText("Gate 2, blue car");
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(home.findViewById(R.id.imageViewNotes).isShown());
        home.findViewById(R.id.rlNotes).performClick();
        assertEquals("Gate 2, blue car", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etValue)).getText().toString());

        // the camera, fitted to the route, has settled: the pickup stays where it was and goes with the request
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.findViewById(R.id.buttonConfirmRequest).performClick();
        waitFor(() -> server.pendingRequest(token) != null);
        // The server records the request as the ride type's name, then the pickup as "lat,lng".
        assertEquals("Auto, " + LAT + "," + LNG, server.pendingRequest(token));
    }

    @Test
    public void aSearchedPickupFetchesItsDriversAndItsSpecialPointsMoveThePickup() throws Exception {
        // Two special pickup points near the station; after Ride now the spinner lists them, and
        // the test expects index 1 to be the parking point.
        server.addPickupPoint("Platform 1", 30.6690, 76.8225);
        server.addPickupPoint("Parking", 30.6675, 76.8230);
        // A ride type 1 driver near the station: seeing it in the driver list shows the drivers
        // were fetched for the searched pickup.
        server.addDriver("Kiran", 1, 30.6700, 76.8225);
        HomeActivity home = startHome(server.addUser("Farid", "+919800000014")).get();
        TextView pickup = home.findViewById(R.id.textViewInitialSearch);
        waitFor(() -> pickup.getText().length() > 0);
        // Row 0 here, where the drop searches use row 1.
        search(home, R.id.relativeLayoutInitialSearchBar, "railway", 0);
        waitFor(() -> Data.autoData.getDriverInfos().stream().anyMatch(d -> d.driverName.equals("Kiran")));
        assertEquals("Chandigarh Railway Station", pickup.getText().toString());

        home.findViewById(R.id.imageViewRideNow).performClick();
        waitFor(() -> home.findViewById(R.id.simpleSpinner).isShown());
        ((android.widget.Spinner) home.findViewById(R.id.simpleSpinner)).setSelection(1);
        waitFor(() -> pickup.getText().toString().startsWith("Parking, "));
        assertEquals(0, MapUtils.distance(new com.google.android.gms.maps.model.LatLng(30.6675, 76.8230), Data.autoData.getPickupLatLng()), 1);
    }

    @Test
    public void theOffersBarOpensTheCouponsAndTheChosenOneShowsAndGoesWithTheRequest() throws Exception {
        String token = server.addUser("Gita", "+919800000015");
        // A coupon worth 50, given to this user only.
        server.addCoupon(token, "Rs 50 off", 50);
        HomeActivity home = startHome(token).get();
        rideNowToTheGarden(home);
        waitFor(() -> home.findViewById(R.id.relativeLayoutPoolInfoBar).isShown());
        home.findViewById(R.id.relativeLayoutPoolInfoBar).performClick();
        android.app.AlertDialog offers = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The offers dialog has two entries, and the test takes the first as the coupon.
        assertEquals(2, offers.getListView().getCount());
        shadowOf(offers.getListView()).performItemClick(0);
        waitFor(() -> ((TextView) home.findViewById(R.id.textViewPoolInfo1)).getText().toString().startsWith("Rs 50 off"));

        home.findViewById(R.id.buttonConfirmRequest).performClick();
        waitFor(() -> !Data.autoData.getSessionId().isEmpty());
        // The request the server holds ends with the chosen coupon's name.
        assertTrue(server.pendingRequest(token).endsWith(", Rs 50 off"));
        // The request is ended on the server as taken by no driver.
        server.noDriverAccepts(token);
    }

    @Test
    public void theTutorialBannerOpensTheTutorialPagesAndItsCrossHidesItForGood() throws Exception {
        server.addTutorialPage(10, LAT, LNG, 5, "Tolls on your way", "Tolls are added to the fare.");
        String token = server.addUser("Hari", "+919800000016");
        HomeActivity home = startHome(token).get();
        TextView banner = home.findViewById(R.id.tvTutorialBanner);
        waitFor(banner::isShown);
        assertEquals("Tolls on your way", banner.getText().toString());
        banner.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.viewPagerInfo) != null);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewPagerInfo)).getAdapter().getCount());

        // The cross hides the banner, and a new screen for the same user keeps it hidden, so the
        // dismissal outlasts the screen.
        home.findViewById(R.id.ivCrossTutorialBanner).performClick();
        assertFalse(banner.isShown());
        HomeActivity again = startHome(token).get();
        waitFor(() -> ((TextView) again.findViewById(R.id.textViewInitialSearch)).getText().length() > 0);
        assertFalse(again.findViewById(R.id.cvTutorialBanner).isShown());
    }

    @Test
    public void savedPlacesAreOnTheMapAndTheDropMarkerOffersToSaveTheDrop() throws Exception {
        String token = server.addUser("Isha", "+919800000017");
        // A saved place 0.004 degrees south and east of the start point; its marker is found by
        // the place's title.
        server.addSavedPlace(token, "Gym", "Sector 22, Chandigarh", LAT - 0.004, LNG + 0.004);
        // A ride type 1 driver 0.002 degrees north, kept to accept the request below.
        int auto = server.addDriver("Lal", 1, LAT + 0.002, LNG);
        HomeActivity home = startHome(token).get();
        waitFor(() -> home.googleMap.getMarkers().stream().anyMatch(m -> m.isVisible() && "Gym".equals(m.getTitle())));
        rideNowToTheGarden(home);
        waitFor(() -> home.findViewById(R.id.buttonConfirmRequest).isShown());
        home.findViewById(R.id.buttonConfirmRequest).performClick();
        waitFor(() -> !Data.autoData.getSessionId().isEmpty());
        server.acceptRequest(auto);
        // the assigning screen polls the request every 20 s
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
                && home.googleMap.getMarkers().stream().anyMatch(m -> m.isVisible() && "End Location".equals(m.getTitle())), 25000);

        // Tapping the End Location marker shows a dialog fragment tagged "dialog";
        // executePendingTransactions adds it at once, so it can be found on the next line.
        com.google.android.gms.maps.MapTaps.tap(home.mapFragment.getView(), home.googleMap, home.googleMap.getMarkers().stream()
                .filter(m -> "End Location".equals(m.getTitle())).findFirst().get());
        home.getSupportFragmentManager().executePendingTransactions();
        ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog"))
                .getView().findViewById(R.id.btnOk).performClick();
        Intent save = shadowOf(home).getNextStartedActivity();
        assertEquals(AddPlaceActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(save.getStringExtra("address").contains("Sector 1, Chandigarh"));
        server.noDriverAccepts(token);
    }

    @Test
    public void rideNowWithNoDropWhereTheRideTypeNeedsOneAsksForTheDestination() throws Exception {
        // Ride type 1 needs a drop for this test only; the finally block turns that off again even
        // if an assertion fails.
        server.setDropRequired(1, true);
        try {
            HomeActivity home = startHome(server.addUser("Jaya", "+919800000018")).get();
            TextView drop = home.findViewById(R.id.textViewDestSearch);
            waitFor(() -> ((TextView) home.findViewById(R.id.textViewInitialSearch)).getText().length() > 0);
            home.findViewById(R.id.imageViewRideNow).performClick();
            // With no drop, the bar shows the destination-required text in red and the confirm
            // screen stays hidden.
            assertEquals(home.getString(R.string.destination_required), drop.getText().toString());
            assertEquals(home.getColor(R.color.red), drop.getCurrentTextColor());
            assertFalse(home.findViewById(R.id.buttonConfirmRequest).isShown());
        } finally {
            server.setDropRequired(1, false);
        }
    }
}
