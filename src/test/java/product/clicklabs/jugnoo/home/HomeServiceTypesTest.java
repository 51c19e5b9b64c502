/*
 * Drives the home screen end to end against a local test server, checking the kinds of booking it
 * offers and the scheduling and rental panels. Class setup reuses the server and fixtures from
 * HomeStartTest and adds a rental region with two packages, a driver in that region, two service
 * types and vehicle tabs. Each test starts the app for a new user with startHome, then steps the
 * main looper through waitFor until the screen reaches the state it asserts. All tests share the
 * static server and the static screen mode. A test that books a driver therefore frees it again at
 * its end, and the After step finishes the screen and lets late answers land before the next test
 * starts.
 */
package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static product.clicklabs.jugnoo.home.HomeStartTest.LAT;
import static product.clicklabs.jugnoo.home.HomeStartTest.LNG;
import static product.clicklabs.jugnoo.home.HomeStartTest.startHome;
import static product.clicklabs.jugnoo.home.HomeStartTest.waitFor;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pingserver.PingServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import production.ping.customer.R;

/** The kinds of booking (service types) and ride types on the home screen: rentals, scheduling. */
@RunWith(RobolectricTestRunner.class)
public class HomeServiceTypesTest {

    /**
     * Static because it is filled once in the BeforeClass step and shared by every test in the
     * class.
     */
    static PingServer server;
    /**
     * The screen the current test started. It stays null if the test fails before startHome
     * returns, which closeScreen checks.
     */
    HomeActivity home;

    /**
     * The id addDriver returned for the rental driver. The rental test uses it to accept its
     * request and then take the ride through to its end.
     */
    static int naveen;

    @BeforeClass
    public static void startServer() throws Exception {
        // The shared start also adds a landmark and a first driver at LAT + 0.003. The Rides half
        // of the first test expects that driver's marker.
        HomeStartTest.startServer();
        server = HomeStartTest.server;
        // The id returned here ties the two packages and the rental driver to this region.
        int rental = server.addRegion("Rental", 4, 0, 0, 0);
        // Two packages, 300 and 550. The panel quotes the lower one as its starting price, and the
        // spinner lists 550 at index 1.
        server.addPackage(rental, 300);
        server.addPackage(rental, 550);
        // Placed 0.002 south of the device's location, so its marker latitude, LAT - 0.002, tells
        // it apart from the first driver's LAT + 0.003.
        naveen = server.addDriver("Naveen", rental, LAT - 0.002, LNG);
        server.addServiceType("Rides", "Rides now or later", true, 1, 2, 3);
        server.addServiceType("Rentals", "A car for hours", false, 4);
        // Turns on the vehicle tabs of the confirm screen, which the first test reads through
        // recyclerViewVehiclesConfirmRide.
        server.setVehicleTabs(true);
    }

    @AfterClass
    public static void stopServer() {
        HomeStartTest.stopServer();
    }

    @Before
    public void device() throws InterruptedException {
        // Runs HomeStartTest's per-test setup: earlier screens are settled, the static Data is
        // cleared, and the last known location is set to LAT, LNG.
        new HomeStartTest().device();
        // passengerScreenMode is static, so a test that left a request in P_ASSIGNING would
        // otherwise hand that mode to the next test.
        HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
    }

    @After
    public void closeScreen() throws InterruptedException {
        if (home != null) {
            home.finish();
        }
        // Lets answers still on their way land before the next test's setup runs.
        HomeStartTest.settle();
    }

    /**
     * Returns the row whose name equals text. A row can be a plain TextView or a layout holding
     * textViewVehicleName. If no laid-out row matches, it fails with an AssertionError.
     */
    static View row(RecyclerView list, String text) throws InterruptedException {
        // Waits for more than one item, so the search does not run against a list still holding a
        // single entry.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // Nothing lays the list out by itself here, so it is measured and laid out at 1000 by 300
        // px to make the RecyclerView create child views. Only rows that fit in those 300 px exist
        // as children and can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = child instanceof TextView ? (TextView) child : child.findViewById(R.id.textViewVehicleName);
            // contentEquals compares the characters of the CharSequence getText returns, whatever
            // its type.
            if (text.contentEquals(name.getText())) {
                return child;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The latitude of each driver shown on the map. */
    private List<Double> driverMarkers() {
        // Keeps visible markers titled as customer-facing drivers and returns their latitudes. For
        // example, the list is [LAT - 0.002] while Rentals is chosen and [LAT + 0.003] for Rides.
        return home.googleMap.getMarkers().stream().filter(Marker::isVisible)
                .filter(m -> "driver shown to customer".equals(m.getTitle())).map(m -> m.getPosition().latitude).collect(Collectors.toList());
    }

    @Test
    public void aServiceTypeChangesTheRegionMarkersAndPanelAndAVehicleTabTheRegion() throws Exception {
        home = startHome(server.addUser("Ira", "+919800000301")).get();
        RecyclerView types = home.findViewById(R.id.rvRideTypes);
        waitFor(() -> types.getVisibility() == View.VISIBLE);
        // Before any choice the selected region is Auto.
        assertEquals("Auto", home.getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRegionName());

        // Choosing Rentals switches the region to Rental and shows the confirm panel with the
        // lowest package price. It also hides scheduling and leaves only the rental driver on the
        // map.
        row(types, "Rentals").performClick();
        assertEquals("Rental", home.getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRegionName());
        assertTrue(home.findViewById(R.id.constraintLayoutRideTypeConfirm).isShown());
        assertEquals("Packages starting at \u20b9300", ((TextView) home.findViewById(R.id.tvRideTypeRateInfo)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.imageViewScheduleRide).getVisibility());
        assertEquals(List.of(LAT - 0.002), driverMarkers());

        // Back on Rides, the region, the schedule icon and the first driver's marker return, and
        // the rental confirm panel is hidden again.
        row(types, "Rides").performClick();
        assertEquals("Auto", home.getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRegionName());
        assertEquals(View.GONE, home.findViewById(R.id.constraintLayoutRideTypeConfirm).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imageViewScheduleRide).getVisibility());
        assertEquals(List.of(LAT + 0.003), driverMarkers());

        // the confirm screen's tabs choose among the ride types of the service type
        HomePickupDropTest.rideNowToTheGarden(home);
        RecyclerView tabs = home.findViewById(R.id.recyclerViewVehiclesConfirmRide);
        waitFor(() -> tabs.isShown());
        // Fare details are hidden with the first tab, Auto, and appear once Pool is chosen.
        assertEquals(View.GONE, home.findViewById(R.id.linearLayoutFareDetails).getVisibility());
        row(tabs, "Pool").performClick();
        assertEquals("Pool", home.getSlidingBottomPanel().getRequestRideOptionsFragment().getRegionSelected().getRegionName());
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearLayoutFareDetails).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.linearLayoutOffersValue).getVisibility());
        row(tabs, "Auto").performClick(); // offers are taken again
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearLayoutOffersValue).getVisibility());

        // with no car of the type nearby, booking says so and the home screen goes on
        row(tabs, "Pool").performClick();
        home.findViewById(R.id.buttonConfirmRequest).performClick();
        // Pool has no driver on this server, so confirming shows the no-driver toast.
        assertEquals(home.getString(R.string.no_driver_nearby_try_again), ShadowToast.getTextOfLatestToast());
        // The mode stays P_INITIAL, so no request was started.
        assertEquals(PassengerScreenMode.P_INITIAL, HomeActivity.passengerScreenMode);
    }

    @Test
    public void aRentalIsRequestedFromItsPanelWithThePackageChosen() throws Exception {
        // The token is kept to read this user's pending request back from the server.
        String token = server.addUser("Jaya", "+919800000302");
        home = startHome(token).get();
        TextView pickup = home.findViewById(R.id.textViewInitialSearch);
        // A filled pickup line means the address has resolved, and the schedule panel copies it at
        // 155.
        waitFor(() -> pickup.getText().length() > 0);
        row(home.findViewById(R.id.rvRideTypes), "Rentals").performClick();
        home.findViewById(R.id.buttonConfirmRideType).performClick();
        // The schedule fragment comes up after the click, so its views are read only once it has
        // resumed.
        waitFor(() -> home.findScheduleRideFragment() != null && home.findScheduleRideFragment().isResumed());
        assertEquals(home.getString(R.string.rentals), ((TextView) home.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals(pickup.getText().toString(), ((TextView) home.findViewById(R.id.textViewSchedulePickup)).getText().toString());
        Spinner packages = home.findViewById(R.id.spinnerSchedulePackage);
        // Index 1 is the second package, 550. Index 0 holds 300.
        assertEquals("\u20b9550", packages.getAdapter().getItem(1));
        packages.setSelection(1);
        home.findViewById(R.id.buttonScheduleBook).performClick();
        // A non-empty session id shows that the server accepted the request.
        waitFor(() -> !Data.autoData.getSessionId().isEmpty());
        // The server sees the second package together with the device's coordinates.
        assertEquals("Rental package 2, " + LAT + "," + LNG, server.pendingRequest(token));
        assertEquals(PassengerScreenMode.P_ASSIGNING, HomeActivity.passengerScreenMode);
        // The panel closes once the request is under way.
        waitFor(() -> home.findScheduleRideFragment() == null);
        // a driver takes it: the screen shows them, as for a ride requested with Ride now
        server.acceptRequest(naveen);
        // Allows 30 s because the driver's acceptance reaches the screen by polling, which can
        // take longer than the default 10 s.
        waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL, 30000);
        waitFor(() -> "Naveen".contentEquals(((TextView) home.findViewById(R.id.textViewInRideDriverName)).getText()));
        server.arrive(naveen); // and is free again for the other tests
        server.startRide(naveen);
        server.endRide(naveen);
    }

    /** Sets the pickup time on the schedule panel's clock to the given time from now. */
    private void pickTime(long fromNow) {
        // Clicking the time opens a TimePickerDialog, and ShadowDialog gives that latest dialog.
        home.findViewById(R.id.textViewScheduleTime).performClick();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Only the hour and minute of now + fromNow reach the clock. For example, 14:50:40 plus 10
        // minutes sets 15:00.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis() + fromNow);
        clock.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        // The positive button applies the picked time to the panel.
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aRideIsScheduledWithItsDropTimeAndPaymentAndATimeTooSoonIsRefused() throws Exception {
        String token = server.addUser("Kavya", "+919800000303");
        home = startHome(token).get();
        View schedule = home.findViewById(R.id.imageViewScheduleRide);
        // Waits for both the schedule icon and a resolved pickup address before opening the panel.
        waitFor(() -> schedule.isShown() && ((TextView) home.findViewById(R.id.textViewInitialSearch)).getText().length() > 0);
        schedule.performClick();
        waitFor(() -> home.findScheduleRideFragment() != null && home.findScheduleRideFragment().isResumed());
        assertEquals(home.getString(R.string.schedule_a_ride), ((TextView) home.findViewById(R.id.textViewTitle)).getText().toString());

        TextView payment = home.findViewById(R.id.textViewSchedulePayment);
        // The payment defaults to Cash. Clicking it opens the payment options dialog, which is
        // cancelled without a change.
        assertEquals("Cash", payment.getText().toString());
        payment.performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rgPaymentOptions).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();

        // Sets the drop through the search screen. Typing "garden" and taking result 1 fills the
        // drop with its address.
        home.findViewById(R.id.textViewScheduleDrop).performClick();
        waitFor(() -> home.findViewById(R.id.editTextSearch) != null);
        ((EditText) home.findViewById(R.id.editTextSearch)).setText("garden");
        ListView list = home.findViewById(R.id.listViewSearch);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        shadowOf(list).performItemClick(1);
        TextView drop = home.findViewById(R.id.textViewScheduleDrop);
        waitFor(() -> drop.getText().toString().contains("Sector 1, Chandigarh"));

        // Ten minutes ahead is under the panel's 30-minute minimum, so booking shows the alert and
        // the server records nothing.
        pickTime(10 * 60 * 1000);
        home.findViewById(R.id.buttonScheduleBook).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Schedule a ride at least 30 minutes ahead."
                .contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertTrue(server.scheduledRides(token).isEmpty());

        // Two hours ahead passes the minimum, so this booking is kept.
        pickTime(2 * 60 * 60 * 1000);
        // Takes the piece after the first ", " of the time text. If the text holds more ", "
        // pieces, the ones after the second are dropped.
        String at = ((TextView) home.findViewById(R.id.textViewScheduleTime)).getText().toString().split(", ")[1];
        // Builds the expected server entry from the panel's own texts. Auto is the vehicle because
        // it is the default region.
        String ride = "Auto, " + ((TextView) home.findViewById(R.id.textViewSchedulePickup)).getText() + " to " + drop.getText() + ", at " + at;
        home.findViewById(R.id.buttonScheduleBook).performClick();
        // The panel closes once the booking succeeds.
        waitFor(() -> home.findScheduleRideFragment() == null);
        assertEquals("Your ride is scheduled.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(ride), server.scheduledRides(token));
    }
}
