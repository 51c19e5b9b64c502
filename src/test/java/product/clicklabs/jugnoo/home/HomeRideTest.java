package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static product.clicklabs.jugnoo.home.HomeStartTest.LAT;
import static product.clicklabs.jugnoo.home.HomeStartTest.LNG;
import static product.clicklabs.jugnoo.home.HomeStartTest.startHome;
import static product.clicklabs.jugnoo.home.HomeStartTest.waitFor;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import pingserver.PingServer;
import product.clicklabs.jugnoo.GCMIntentService;
import product.clicklabs.jugnoo.RideCancellationActivity;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import production.ping.customer.R;

/** A ride after its request: the driver accepts, arrives, starts and ends it; the customer pays and rates. */
@RunWith(RobolectricTestRunner.class)
public class HomeRideTest {

    static PingServer server;
    int driver;

    @BeforeClass
    public static void startServer() throws Exception {
        HomeStartTest.startServer();
        server = HomeStartTest.server;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void device() {
        new HomeStartTest().device();
        driver = server.addDriver("Karan", 1, LAT + 0.01, LNG);
    }

    /** A user whose request the driver accepted before the app opened. */
    private HomeActivity acceptedRide(String name, String phone) throws Exception {
        String token = server.addUser(name, phone);
        server.addRequest(token, 1, LAT, LNG);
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
        Prefs.with(RuntimeEnvironment.getApplication()).save("customer_fetch_driver_location_interval", 500);
        HomeActivity home = acceptedRide("Chitra", "+919800000011");
        waitFor(() -> text(home, R.id.textViewInRideDriverName).equals("Karan"));
        assertEquals("CH01 " + driver, text(home, R.id.textViewInRideDriverCarNumber));
        assertEquals("4.5", text(home, R.id.textViewDriverRating));
        assertEquals(home.getString(R.string.driver_enroute), text(home, R.id.textViewInRideState));

        server.moveDriver(driver, LAT + 0.005, LNG);
        waitFor(() -> home.driverMarker != null
                && MapUtils.distance(home.driverMarker.getPosition(), new LatLng(LAT + 0.005, LNG)) < 1);

        home.findViewById(R.id.buttonCallDriver).performClick();
        assertEquals("tel:+91980" + driver, shadowOf(home).getNextStartedActivity().getData().toString());
        home.findViewById(R.id.buttonCancelRide).performClick();
        assertEquals(RideCancellationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static void push(PushFlags flag, String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        data.put("flag", String.valueOf(flag.getOrdinal()));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        GCMIntentService.onMessageReceived(RuntimeEnvironment.getApplication(), data);
    }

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
        server.moveDriver(driver, LAT + 0.004, LNG);
        server.moveDriver(driver, LAT + 0.004, LNG + 0.004);
        waitFor(() -> pathReaches(home, new LatLng(LAT + 0.004, LNG + 0.004)));
    }
}
