/*
 * Exercises ShareActivity against the server and token fields provided by ServerTestBase. open()
 * builds the activity fresh from an intent whose share_activity_from_deep_link extra is false. The
 * tests cover copying the referral code, the share chooser, the refer-a-driver dialog that posts
 * to the server, and the leaderboard. The leaderboard rows come from rows(), which forces a layout
 * so that each adapter position has a bound view and marks the user's own row by its background
 * colour.
 */
package product.clicklabs.jugnoo.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashLoginTest;
import product.clicklabs.jugnoo.apis.ServerTestBase;
import production.ping.customer.R;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends ServerTestBase {

    private ShareActivity activity;

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("share_activity_from_deep_link", false);
        // Each test calls this first, so no activity state carries over between tests.
        activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void tappingTheCodeCopiesIt() {
        open();
        // The code is taken from the server so that it matches whatever the activity fetched and
        // displays.
        String code = server.referralCode(token);
        assertEquals(code, ((TextView) activity.findViewById(R.id.tvReferralCodeValue)).getText().toString());

        // Tapping the container puts exactly the code on the clipboard as the first item and shows
        // a confirming toast.
        activity.findViewById(R.id.llReferralCode).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Referral code copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreSharingOptionsSharesTheReferralMessage() {
        open();
        activity.findViewById(R.id.tvMoreSharingOptions).performClick();

        // The started activity is the chooser, and the actual SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Asha invites you to ride with Ping", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Ride with Ping: sign up with my code " + server.referralCode(token) + ".",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void referringADriverSendsThemToTheServer() throws Exception {
        open();
        activity.findViewById(R.id.linearLayoutRefer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDriverName)).setText("Ravi");
        ((EditText) dialog.findViewById(R.id.editTextDriverPhone)).setText("+91 98111 22233");
        // The phone is typed with spaces, but the server is checked for +919811122233, so the test
        // expects the number to be stored without them.
        dialog.findViewById(R.id.buttonReferDriver).performClick();

        // The dialog closes once the request completes, and an AlertDialog then thanks the user
        // using the name that was typed.
        SplashLoginTest.waitFor(() -> !dialog.isShowing());
        assertEquals("Thank you! We will get in touch with Ravi.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(server.isDriverReferred("+919811122233"));
    }

    /**
     * Adds count referred users under code, all with the same sign-up time. Each phone is the
     * fixed prefix followed by the loop index.
     */
    private void referrals(String code, int count, long signedUpAt) {
        for (int i = 0; i < count; i++) {
            server.addReferredUser("Friend", "+91700000000" + i, code, signedUpAt);
        }
    }

    /** Each row: rank, name, downloads, and * when it is flagged as the user's. */
    private List<String> rows() {
        // Runs pending main-thread work so the adapter holds the latest data before it is
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerViewLb);
        // The fixed 720 by 2000 layout makes the RecyclerView bind rows; a position that was not
        // laid out would return a null holder at the lookup below.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 720, 2000);
        // The user's row is recognised by a ColorDrawable background equal to lb_current_user,
        // which appends " *" to the row string, for example "6 Name 1 *".
        int flagged = activity.getResources().getColor(R.color.lb_current_user);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            View row = recyclerView.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.textViewRank)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textViewName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textViewNoOfDownloads)).getText()
                    + (((ColorDrawable) row.getBackground()).getColor() == flagged ? " *" : ""));
        }
        return rows;
    }

    @Test
    public void theLeaderboardAddsOrFlagsTheUsersRowDailyAndWeekly() throws Exception {
        long now = System.currentTimeMillis();
        // Five users, U1 to U5, each get two referrals signed up now.
        for (int i = 1; i <= 5; i++) {
            referrals(server.referralCode(server.addUser("U" + i, "+91980000001" + i)), 2, now);
        }
        // The test's own user gets one referral now and five more three days ago.
        referrals(server.referralCode(token), 1, now);
        referrals(server.referralCode(token), 5, now - 3 * 24 * 3600 * 1000L);
        open();

        activity.findViewById(R.id.linearLayoutLeaderBoard).performClick();
        SplashLoginTest.waitFor(() -> activity.findViewById(R.id.recyclerViewLb) != null);
        // The daily view counts only today's sign-ups, so the user has 1 and ranks sixth behind
        // five users with 2. The user's row is added after the top five and flagged.
        assertEquals(List.of("1 U1 2", "2 U2 2", "3 U3 2", "4 U4 2", "5 U5 2", "6 Asha 1 *"), rows());

        activity.findViewById(R.id.textViewWeekly).performClick();
        // The weekly view also counts the three-day-old sign-ups: 1 + 5 = 6 puts the user first,
        // flagged in place. Only five rows show, so U5 drops out.
        assertEquals(List.of("1 Asha 6 *", "2 U1 2", "3 U2 2", "4 U3 2", "5 U4 2"), rows());
        // The selected weekly tab takes the theme colour.
        assertEquals(activity.getResources().getColor(R.color.theme_color),
                ((TextView) activity.findViewById(R.id.textViewWeekly)).getCurrentTextColor());

        // Back removes the leaderboard and brings back the view that holds the referral code.
        activity.findViewById(R.id.imageViewBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.recyclerViewLb) == null && activity.findViewById(R.id.llReferralCode) != null);
    }
}
