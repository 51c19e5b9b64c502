package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import pingserver.PingServer;
import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRidesActivity;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.MapUtils;
import production.ping.customer.R;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    static final double LAT = 30.7333, LNG = 76.7794;
    static PingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PingServer.start(0, "Chandigarh", "INR");
        server.addLandmark("Sector 17 Plaza", LAT + 0.001, LNG);
        server.addDriver("Ravi", 1, LAT + 0.003, LNG);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static final List<ActivityController<HomeActivity>> screens = new ArrayList<>();

    @Before
    public void device() throws InterruptedException {
        settle();
        System.setProperty("ping.server.url", server.url());
        // a fresh process: no user, no data, no location yet
        Data.userData = null;
        Data.autoData = null;
        Data.latitude = 0;
        Data.longitude = 0;
        HomeActivity.lastKnownLocation = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** After each test too: what an answer still on its way does must not run in the next test's start, before its app is there. */
    @After
    public void leave() throws InterruptedException {
        settle();
    }

    /** Answers still on their way land, with what they post a moment later (e.g. the top bar's update 50 ms after the ride types). */
    private static void landLateAnswers() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void settle() throws InterruptedException {
        // the screens earlier tests started stop their timers (with another test's server they would ask with stale
        // tokens; a request's polling, which stops once its screen is finishing, with the next user's), and the answers
        // still on their way to them land first
        for (ActivityController<HomeActivity> screen : screens) {
            screen.get().finish();
            try {
                screen.pause();
            } catch (RuntimeException alreadyPaused) {
            }
        }
        screens.clear();
        landLateAnswers();
        // a loading dialog an earlier test left open (its call's answer still on the way) lost its pending frame with
        // that test's looper: closing it throws once, after which it is closed
        try {
            DialogPopup.dismissLoadingDialog();
        } catch (IllegalStateException frameDroppedWithTheEarlierLooper) {
            DialogPopup.dismissLoadingDialog();
        }
    }

    /** Waits on the screen's own clock too, so that its delayed work (e.g. the map settling) runs. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 10000);
    }

    /** The same for work that takes longer (e.g. a poll every 20 s). */
    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("waited " + millis + " ms", condition.getAsBoolean());
    }

    /** Starts the app as the launcher does and follows it to the home screen. */
    public static ActivityController<HomeActivity> startHome(String token) throws InterruptedException {
        AccessTokenGenerator.saveAccessToken(RuntimeEnvironment.getApplication(), token, "");
        Activity splash = Robolectric.buildActivity(SplashNewActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        screens.add(controller);
        HomeActivity home = controller.get();
        // nearby drivers are searched for on the initial screen only (not during a ride)
        waitFor(() -> home.googleMap != null && (HomeActivity.passengerScreenMode != PassengerScreenMode.P_INITIAL
                || Data.autoData.getDriverInfos() != null && !Data.autoData.getDriverInfos().isEmpty()));
        return controller;
    }

    private static boolean markerAt(HomeActivity home, LatLng latLng) {
        for (Marker marker : home.googleMap.getMarkers()) {
            if (marker.isVisible() && MapUtils.distance(marker.getPosition(), latLng) < 1) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theStartOpensTheHomeScreenWithTheAddressRideTypesAndNearbyDrivers() throws Exception {
        HomeActivity home = startHome(server.addUser("Asha", "+919800000001")).get();

        assertEquals(PassengerScreenMode.P_INITIAL, HomeActivity.passengerScreenMode);
        TextView pickup = home.findViewById(R.id.textViewInitialSearch);
        waitFor(() -> pickup.getText().length() > 0);
        assertEquals("111 m south of Sector 17 Plaza, Chandigarh", pickup.getText().toString());
        assertTrue(pickup.isShown());
        assertEquals(3, Data.autoData.getRegions().size());
        assertEquals("Ravi", Data.autoData.getDriverInfos().get(0).driverName);
        waitFor(() -> markerAt(home, new LatLng(LAT + 0.003, LNG)));

        // the drawer's menu, as the server lists it, leads to the upcoming rides
        RecyclerView menu = home.findViewById(R.id.recyclerViewMenu);
        waitFor(() -> menu.getAdapter().getItemCount() == 4);
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 600, 2000);
        TextView upcoming = (TextView) menu.getChildAt(3);
        assertEquals("Upcoming rides", upcoming.getText().toString());
        upcoming.performClick();
        assertEquals(UpcomingRidesActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoSignedInUserTheHomeScreenGoesBackToTheSplashScreen() throws Exception {
        ActivityController<HomeActivity> controller = startHome(server.addUser("Bela", "+919800000002"));
        HomeActivity home = controller.get();
        landLateAnswers(); // the start's, before the user is gone
        Data.userData = null;
        Data.autoData = null;
        controller.pause().resume();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
