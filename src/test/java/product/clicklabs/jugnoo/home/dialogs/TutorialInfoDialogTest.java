/*
 * Checks the tutorial dialog that TutorialInfoDialog.showAddToll builds from pages held by a local
 * PingServer. One server is started for the whole class with four pages. Only two of them share
 * both the first argument 10 and a location close to the test points, so a nearby point is
 * expected to give a two-page pager and a distant point no tutorial at all. Each test waits for
 * the latest dialog that is not a ProgressDialog, which is how it tells the loading spinner apart
 * from the tutorial itself.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pingserver.PingServer;
import product.clicklabs.jugnoo.SplashLoginTest;
import production.ping.customer.R;

@RunWith(RobolectricTestRunner.class)
public class TutorialInfoDialogTest {

    private static PingServer server;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class because every test reads the same fixed pages.
        server = PingServer.start(0, "Chandigarh", "INR");
        // The first two pages match the test points. The third differs only in its coordinates and
        // the fourth only in its first argument, so together they show that each of these filters
        // the set.
        server.addTutorialPage(10, 30.73, 76.78, 5, "Tolls", "Tolls on the way are added to the fare.");
        server.addTutorialPage(10, 30.73, 76.78, 5, "Paying tolls", "Pay them with the fare at the end.");
        server.addTutorialPage(10, 28.61, 77.20, 5, "Delhi tolls", "Elsewhere.");
        server.addTutorialPage(3, 30.73, 76.78, 5, "Other section", "Not the tolls.");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Points the app at the local server through the ping.server.url property before the
        // activity is created.
        System.setProperty("ping.server.url", server.url());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void thePagesForThePointArePagedAndNextClosesOnTheLast() throws Exception {
        TutorialInfoDialog.INSTANCE.showAddToll(activity, new LatLng(30.74, 76.79));
        // A spinner alone does not satisfy this wait; it passes only once a dialog that is not a
        // ProgressDialog is the latest one shown.
        SplashLoginTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewPager pager = dialog.findViewById(R.id.viewPagerInfo);
        // Only the two matching pages are counted, and the tab dots must show the same number.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((TabLayout) dialog.findViewById(R.id.tabDots)).getTabCount());
        assertEquals("Tolls", ((TextView) pager.getChildAt(0).findViewById(R.id.tvInfoTitle)).getText().toString());

        // The first next moves to index 1 and leaves the dialog open; the second next, on the last
        // page, dismisses it.
        dialog.findViewById(R.id.ivNext).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ivNext).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeClosesTheDialog() throws Exception {
        TutorialInfoDialog.INSTANCE.showAddToll(activity, new LatLng(30.73, 76.78));
        SplashLoginTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.imageViewClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noPagesForThePointShowNoDialog() throws Exception {
        // This point is far from every stored page, so none match it.
        TutorialInfoDialog.INSTANCE.showAddToll(activity, new LatLng(19.07, 72.87));
        // With no pages, the progress dialog is the only dialog shown. The test waits for it to be
        // hidden and then checks that no tutorial dialog has replaced it as the latest.
        SplashLoginTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }
}
