/*
 * Drives the home screen under Robolectric against a local server that has vehicle tabs and one
 * drop station, and takes a bike rental from request to ride end. The server is shared by both
 * tests and started once, while each test builds its own home screen, which closeScreen finishes.
 * The first test follows the pickup-drop tests' Ride now path, taps the third vehicle tab, picks a
 * station from a dialog and answers the scanner intent with a scan result. The second starts with
 * a rental already on the server and walks the lock through its asked and settled states, using
 * the polled status and push messages.
 */
package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static product.clicklabs.jugnoo.home.HomeStartTest.LAT;
import static product.clicklabs.jugnoo.home.HomeStartTest.LNG;
import static product.clicklabs.jugnoo.home.HomeStartTest.startHome;
import static product.clicklabs.jugnoo.home.HomeStartTest.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import pingserver.PingServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.GCMIntentService;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.rentals.damagereport.DamageReportActivity;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.utils.Prefs;
import production.ping.customer.R;

/** Renting a bike from the home screen: its code scanned, a drop station, the lock asked and polled, the ride ended. */
@RunWith(RobolectricTestRunner.class)
public class HomeBikeRentalTest {

    /**
     * Set in startServer from HomeStartTest's instance, so stopServer stops that same server.
     */
    static PingServer server;
    HomeActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        HomeStartTest.startServer();
        server = HomeStartTest.server;
        // With vehicle tabs on, the first test expects three entries in the confirm screen's
        // ride-type list and taps the last one.
        server.setVehicleTabs(true);
        // The station is 0.01 degrees of latitude north of the start point, about 1.1 km away;
        // being the only station added, it is row 0 of the station dialog.
        server.addStation("Sector 17 Bike Stand", LAT + 0.01, LNG);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void device() throws Exception {
        // Reuses HomeStartTest's per-test device setup before adding the scanner app.
        new HomeStartTest().device();
        // the device has a barcode scanner app
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        // Registering an activity for the scan action, with the default category, lets the app's
        // scan request resolve to an activity, so the confirm tap can start the intent the first
        // test checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        // The screen mode is a static field, so it is cleared here; otherwise a mode left by an
        // earlier test could pass the waits on P_IN_RIDE before this screen has set it.
        HomeActivity.passengerScreenMode = null;
    }

    @After
    public void closeScreen() throws InterruptedException {
        // Ends the screen this test built; HomeStartTest.settle runs before the next test starts.
        home.finish();
        HomeStartTest.settle();
    }

    /**
     * RecyclerView children exist only after layout, so the list is measured and laid out at 1000
     * by 2000 px before the child is read; the index counts laid-out children, and getChildAt
     * gives null for an index past the rows that fit.
     */
    private static View row(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(index);
    }

    @Test
    public void aBikeIsRentedFromTheConfirmButtonWithItsScannedCodeToADropStation() throws Exception {
        // The bike is 0.001 degrees north of the start point, about 111 m.
        server.addBike("9876543210", LAT + 0.001, LNG);
        home = startHome(server.addUser("Isha", "+919800000201")).get();
        // The shared helper searches a drop and taps Ride now, which leads to the confirm screen.
        HomePickupDropTest.rideNowToTheGarden(home);
        waitFor(() -> home.findViewById(R.id.buttonConfirmRequest).isShown());
        RecyclerView tabs = home.findViewById(R.id.recyclerViewVehiclesConfirmRide);
        waitFor(() -> tabs.getAdapter() != null && tabs.getAdapter().getItemCount() == 3);
        row(tabs, 2).performClick();

        // the drop bar lists the drop stations; the one tapped is the drop
        home.findViewById(R.id.relativeLayoutDestSearchBar).performClick();
        // The station list is taken from the latest dialog shown, which is the one the drop bar's
        // tap just opened.
        Dialog stations = ShadowDialog.getLatestDialog();
        row(stations.findViewById(R.id.recycler_view_rental_station), 0).performClick();
        assertEquals("Sector 17 Bike Stand, Chandigarh", Data.autoData.getDropAddress());

        home.findViewById(R.id.buttonConfirmRequest).performClick();
        // Confirm does not send the request itself: it starts the scanner, and the scan comes back
        // through onActivityResult under IntentIntegrator's request code.
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(home).getNextStartedActivity().getAction());
        home.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "no=9876543210"));
        // A non-empty session id shows the request was made after the scanned code was handled.
        waitFor(() -> !Data.autoData.getSessionId().isEmpty());
        // the server tells of the rental started
        GCMIntentService.onMessageReceived(home, Map.of("flag", "" + PushFlags.STATUS_CHANGED.getOrdinal(), "message", ""));
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_IN_RIDE);
        waitFor(() -> shown(R.id.buttonLockRide));
    }

    /** Taps the lock button and waits until the server has the bike asked to do it. */
    private void ask(int button, GpsLockStatus asked) throws InterruptedException {
        home.findViewById(button).performClick();
        // The lock status stored in the assigned driver's info is compared by ordinal with the
        // asked state, so the wait ends only once the app has read that state back.
        waitFor(() -> Data.autoData.getAssignedDriverInfo().getGpsLockStatus() == asked.getOrdinal());
    }

    /** The button shows on the rental's panel (the panel of the lock's settled states). */
    private boolean shown(int id) {
        // Both checks are needed, because the button could be visible while its panel is hidden.
        return home.findViewById(id).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.layout_rental_in_ride).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theRentedBikeIsLockedUnlockedAndReturnedWithItsLockPolled() throws Exception {
        server.addBike("9876543211", LAT + 0.002, LNG);
        String token = server.addUser("Jaya", "+919800000202");
        // The rental is made on the server before the app opens, so the home screen starts
        // straight in the ride; the returned id is used for the bike lock calls below.
        int ride = server.addRental(token, "9876543211");
        // The lock status is polled every 1000 ms; it is set before the screen starts, so
        // server-side lock changes show within the waits.
        Prefs.with(RuntimeEnvironment.getApplication()).putLong("customer_gps_lock_status_polling_interval", 1000L);
        home = startHome(token).get();
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_IN_RIDE && shown(R.id.buttonLockRide));
        // The damage button opens the damage report screen.
        home.findViewById(R.id.damage_button).performClick();
        assertEquals(DamageReportActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // locked by hand: the polled status shows it
        server.bikeLocked(ride, true);
        // Once the bike is locked, the unlock button replaces the lock button.
        waitFor(() -> shown(R.id.buttonUnlockRide) && !shown(R.id.buttonLockRide));
        ask(R.id.buttonUnlockRide, GpsLockStatus.REQ_UNLOCK);
        // While the unlock is asked, the ride's status text reads the unlocking string.
        assertEquals(home.getString(R.string.unlocking_ride), ((TextView) home.findViewById(R.id.textViewEndRide)).getText().toString());
        server.bikeLocked(ride, false);
        waitFor(() -> shown(R.id.buttonLockRide));

        // a lock that does not respond: its dialog, the bike still open
        ask(R.id.buttonLockRide, GpsLockStatus.REQ_LOCK);
        // A failed lock shows a dialog holding textViewRentalsLock; its OK leads back to the lock
        // button, so the bike counts as still open.
        server.bikeLockFailed(ride);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textViewRentalsLock) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bOk).performClick();
        waitFor(() -> shown(R.id.buttonLockRide));

        // Ending the ride asks for a lock that ends it; while asked, the status text reads the
        // ending string.
        ask(R.id.buttonEndRide, GpsLockStatus.REQ_END_RIDE_LOCK);
        assertEquals(home.getString(R.string.ending_ride), ((TextView) home.findViewById(R.id.textViewEndRide)).getText().toString());
        server.bikeLocked(ride, true);
        // The RIDE_ENDED push names this rental's id, which moves the screen to ride end.
        GCMIntentService.onMessageReceived(home, Map.of("flag", "" + PushFlags.RIDE_ENDED.getOrdinal(), "message", "",
                "engagement_id", "" + ride));
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_RIDE_END);
    }
}
