/*
 * Tests several home-screen widgets and helpers under Robolectric, each built directly on a
 * freshly set-up AppCompatActivity or on the application. Each test drives its subject through
 * public calls, clicks and shadows of system services. It then checks what the subject leaves
 * behind: padding, reported scores, values saved in preferences, and the child views left in a
 * container.
 */
package product.clicklabs.jugnoo.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sabkuchfresh.home.TransactionUtils;
import com.sabkuchfresh.utils.RatingBarMenuFeedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.LocationFetcher;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogHelper;
import product.clicklabs.jugnoo.permission.PermissionCommon;
import product.clicklabs.jugnoo.utils.Prefs;
import production.ping.customer.R;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {

    @Test
    public void prefixStandsBeforeTheTypedAmountWithoutBeingPartOfIt() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PrefixedEditText tip = new PrefixedEditText(activity);
        // The padding before any prefix is the baseline that each prefixed width is compared with.
        int plainStart = tip.getCompoundPaddingLeft();
        tip.setPrefix("INR");
        int withPrefix = tip.getCompoundPaddingLeft();
        assertTrue(withPrefix > plainStart);
        tip.setText("50");
        // The typed text parses on its own as 50, which shows the prefix is drawn in the padding
        // and is not part of the text.
        assertEquals(50.0, Double.parseDouble(tip.getText().toString()), 0);
        // a shorter prefix takes less room: the start is measured from the plain padding each time
        tip.setPrefix("$");
        assertTrue(tip.getCompoundPaddingLeft() < withPrefix);
        assertTrue(tip.getCompoundPaddingLeft() > plainStart);
    }

    @Test
    public void tappedStarGivesTheScoreAndAResetIsNotReported() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RatingBarMenuFeedback ratingBar = new RatingBarMenuFeedback(activity);
        List<Float> told = new ArrayList<>();
        // Every score the bar reports is collected in told.
        ratingBar.setOnScoreChanged(told::add);
        // Clicking the child at index 2, the third star, is expected to give a score of 3.
        ratingBar.getChildAt(2).performClick();
        assertEquals(3f, ratingBar.getScore(), 0);
        // With false as the second argument, the reset to 0 is not reported, so told still holds
        // only the 3 from the click.
        ratingBar.setScore(0, false);
        assertEquals(0f, ratingBar.getScore(), 0);
        assertEquals(List.of(3f), told);
    }

    @Test
    public void locationIsFollowedAndSavedOnlyOnceThePermissionIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled for the shadow location manager to deliver the
        // simulated fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.7412);
        fix.setLongitude(76.7788);

        // The application starts without the fine location permission under Robolectric.
        assertFalse(PermissionCommon.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, app));
        new LocationFetcher().connect(app, 10000L);
        shadowOf(locationManager).simulateLocation(fix);
        // Idling the main looper delivers the fix; a saved latitude of 0 means nothing was stored
        // without the permission.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, LocationFetcher.getSavedLatitude(app), 0);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionCommon.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, app));
        // A new fetcher is connected after the grant, so the check does not depend on the first
        // fetcher picking up the permission later.
        new LocationFetcher().connect(app, 10000L);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30.7412, LocationFetcher.getSavedLatitude(app), 1e-9);
        assertEquals(76.7788, LocationFetcher.getSavedLongitude(app), 1e-9);
    }

    @Test
    public void trackingLogKeepsEachChangeOfStateUntilReset() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TrackingLogHelper helper = new TrackingLogHelper(activity);
        helper.update(PassengerScreenMode.P_REQUEST_FINAL, "7");
        // The second update repeats the same mode and id, and the two-line check below expects it
        // not to add a line.
        helper.update(PassengerScreenMode.P_REQUEST_FINAL, "7");
        helper.update(PassengerScreenMode.P_IN_RIDE, "7");
        String[] lines = Prefs.with(activity).getString("tracking_log", "").split("\n");
        assertEquals(2, lines.length);
        // Each line starts with the id and then a mode code; the checks expect 3 for
        // P_REQUEST_FINAL and 5 for P_IN_RIDE.
        assertTrue(lines[0].startsWith("7,3,"));
        assertTrue(lines[1].startsWith("7,5,"));

        helper.reset();
        // The reset empties the stored log.
        assertEquals("", Prefs.with(activity).getString("tracking_log", ""));
        helper.update(PassengerScreenMode.P_IN_RIDE, "7");
        // After the reset, the same mode that was logged last is written again, so the reset also
        // clears the last state the helper remembers.
        assertTrue(Prefs.with(activity).getString("tracking_log", "").startsWith("7,5,"));
    }

    @Test
    public void tutorialShowsItsStepsOverTheContainerThenCloses() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The tutorial is opened with two steps into an empty container.
        new TransactionUtils().openTutorial(activity, container, 2);
        TextView text = container.findViewById(R.id.textViewTutorial);
        Button next = container.findViewById(R.id.buttonTutorialNext);
        assertEquals(activity.getResources().getStringArray(R.array.home_tutorial_steps)[0], text.getText().toString());
        // Every step before the last offers "Next".
        assertEquals("Next", next.getText().toString());
        next.performClick();
        assertEquals(activity.getResources().getStringArray(R.array.home_tutorial_steps)[1], text.getText().toString());
        // The last step's button reads "Got it", and clicking it removes the tutorial, leaving the
        // container with no children.
        assertEquals("Got it", next.getText().toString());
        next.performClick();
        assertEquals(0, container.getChildCount());
    }
}
