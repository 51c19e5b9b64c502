/*
 * Tests the status text and modifiable flag of UpcomingRide directly, then the
 * UpcomingRidesActivity list against a local PingServer. The ride helper builds rides through Gson
 * from JSON whose UTC pickup time is offset from now, so the results depend on the clock as well
 * as on the status and modifiable fields. The screen test seeds two rides for one user and one for
 * another and signs in as the first through Data.userData. It expects only that user's two rides,
 * earliest pickup first, and a tap on a row to open an AlertDialog with the ride's details. The
 * empty-state test compares drawable resource ids rather than drawable objects.
 */
package product.clicklabs.jugnoo.home.schedulerides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pingserver.PingServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashLoginTest;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.utils.DateOperations;
import production.ping.customer.R;

@RunWith(RobolectricTestRunner.class)
public class UpcomingRidesTest {

    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 3600 * 1000;
    private static PingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PingServer.start(0, "Chandigarh", "INR");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        System.setProperty("ping.server.url", server.url());
    }

    /**
     * fromNow is the number of milliseconds added to the current time, so a negative value gives a
     * pickup in the past.
     */
    private static UpcomingRide ride(long fromNow, int status, int modifiable) {
        // The time is written in UTC, so ride(2 * HOUR, ...) yields a pickup_time two hours after
        // now in UTC whatever the machine's zone.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String json = "{\"pickup_time\":\"" + utc.format(new Date(System.currentTimeMillis() + fromNow))
                + "\",\"status\":" + status + ",\"modifiable\":" + modifiable + "}";
        return new Gson().fromJson(json, UpcomingRide.class);
    }

    @Test
    public void statusTextAndModifiableFlagFollowStatusAndTime() {
        // The first ride is two hours ahead with status 0 and modifiable 1. The next two are
        // fifteen minutes ahead with status 1 and status 2. The last is an hour in the past with
        // status 0.
        UpcomingRide scheduled = ride(2 * HOUR, 0, 1);
        UpcomingRide inProgress = ride(HOUR / 4, 1, 0);
        UpcomingRide processed = ride(HOUR / 4, 2, 0);
        UpcomingRide past = ride(-HOUR, 0, 1);
        // A future pickup with status 0 reads Scheduled, and with modifiable 1 it can be modified.
        assertEquals("Scheduled", scheduled.getStatusText());
        assertTrue(scheduled.canBeModified());
        assertEquals("In progress", inProgress.getStatusText());
        assertFalse(inProgress.canBeModified());
        assertEquals("Processed", processed.getStatusText());
        // Status 0 with a past pickup reads Cancelled and cannot be modified even though
        // modifiable is 1, so the time overrides both fields.
        assertEquals("Cancelled", past.getStatusText());
        assertFalse(past.canBeModified());
    }

    @Test
    public void theScreenListsTheUsersScheduledRidesAndATapShowsARide() throws Exception {
        String token = server.addUser("Asha", "+919800000001");
        // The instant is kept so that the expected date text can be built from exactly the same
        // value.
        long pickup = System.currentTimeMillis() + 3 * HOUR;
        server.scheduleRide(token, "Sector 17", "Airport", "Auto", pickup);
        server.scheduleRide(token, "Sector 22", "Railway Station", "Bike", System.currentTimeMillis() + HOUR / 4);
        // This ride belongs to another user and must not appear in the list.
        server.scheduleRide(server.addUser("Ravi", "+919800000002"), "Mall", "Lake", "Auto", pickup);
        // The screen sends the token held in Data.userData, which selects whose rides come back.
        Data.userData = new UserData(token, "Asha");

        UpcomingRidesActivity activity = Robolectric.buildActivity(UpcomingRidesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvUpcomingRides);
        // The list loads asynchronously, so the test waits until both rows are bound.
        SplashLoginTest.waitFor(() -> list.getChildCount() == 2);

        // The fifteen-minute ride comes first and the three-hour ride second, so rows are ordered
        // by ascending pickup time.
        View first = list.getChildAt(0);
        assertEquals("Bike", text(first, R.id.tvVehicleType));
        assertEquals("Sector 22", text(first, R.id.tvPickupAddress));
        assertEquals("Railway Station", text(first, R.id.tvDropAddress));
        assertEquals("In progress", text(first, R.id.tvRideStatus));
        View second = list.getChildAt(1);
        assertEquals("Scheduled", text(second, R.id.tvRideStatus));
        // The expected date is formatted in the default time zone and passed through
        // DateOperations.getReadableDateTime, and it must equal the row's date text.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(pickup));
        assertEquals(DateOperations.getReadableDateTime(time), text(second, R.id.tvDate));
        // The state image stays hidden while the list has rows.
        assertEquals(View.GONE, activity.findViewById(R.id.ivState).getVisibility());

        second.performClick();
        ShadowAlertDialog details = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(DateOperations.getReadableDateTime(time), details.getTitle().toString());
        // The message joins the pickup, the drop, the vehicle and the status text with newlines.
        assertEquals("From: Sector 17\nTo: Airport\nAuto\nScheduled", details.getMessage().toString());
    }

    @Test
    public void withNoScheduledRidesTheEmptyStateShows() throws Exception {
        Data.userData = new UserData(server.addUser("Mira", "+919800000003"), "Mira");
        UpcomingRidesActivity activity = Robolectric.buildActivity(UpcomingRidesActivity.class).setup().get();
        ImageView state = activity.findViewById(R.id.ivState);
        // The resource id of the drawable for EMPTY_DATA is read through BindingAdapters, so the
        // test does not hard-code which resource that is.
        int empty = shadowOf(BindingAdapters.INSTANCE.getStateDrawable(DataState.EMPTY_DATA, activity)).getCreatedFromResId();
        // Waits until the state image view shows a drawable created from that same resource id.
        SplashLoginTest.waitFor(() -> shadowOf(state.getDrawable()).getCreatedFromResId() == empty);
        assertEquals(View.VISIBLE, state.getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
