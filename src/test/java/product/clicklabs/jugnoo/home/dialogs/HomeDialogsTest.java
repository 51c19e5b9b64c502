/*
 * Each test shows one home-screen dialog on a bare Activity or a small FragmentActivity host. It
 * presses the dialog's buttons and records every callback as a string in calls, then compares the
 * whole list, which also checks their order. The tip, wallet recharge and T20 tests go through a
 * local PingServer, whose url is set as a system property, and wait for their callbacks with
 * SplashLoginTest.waitFor. ShadowDialog is reset before each test. The helpers latest, text, click
 * and type all act on the most recently shown dialog, so they must follow the show they mean.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sabkuchfresh.dialogs.OrderCompleteReferralDialog;
import com.sabkuchfresh.retrofit.model.PlaceOrderResponse;

import androidx.fragment.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pingserver.PingServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashLoginTest;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.emergency.EmergencyDialog;
import product.clicklabs.jugnoo.home.models.RateAppDialogContent;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.t20.T20Dialog;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.utils.Prefs;
import production.ping.customer.R;

@RunWith(RobolectricTestRunner.class)
public class HomeDialogsTest {

    private static PingServer server;
    private Activity activity;
    /**
     * A new user per test. Its token goes into Data.userData so the dialogs' server calls run as
     * that user.
     */
    private String token;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = PingServer.start(0, "Chandigarh", "INR");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Set before any dialog can make a server call.
        System.setProperty("ping.server.url", server.url());
        token = server.addUser("Asha", "+919800000001");
        Data.userData = new UserData(token, "Asha");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears dialogs left by earlier tests, so latest() returns null when a test's own dialog
        // is not shown.
        ShadowDialog.reset();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(int id) {
        // The cast also covers etValue, since an EditText is a TextView (used at 660).
        return ((TextView) latest().findViewById(id)).getText().toString();
    }

    /** Clicks, then runs what the click posted (a cancel's listener comes by the main looper). */
    private static void click(int id) {
        latest().findViewById(id).performClick();
        // Idling runs what the click posted, so callbacks delivered through the main looper are
        // recorded before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(String value) {
        ((EditText) latest().findViewById(R.id.etValue)).setText(value);
    }

    @Test
    public void aBidBelowTheFloorOffersTheRaiseAndAboveTheCeilingAsksForTheAmount() {
        // The raise dialog hides the input and puts the raise text on its button. Pressing OK
        // reports the floor, 99, as the bid.
        EnterBidDialog.INSTANCE.showRaiseDialog(activity, "Bids start at ₹99", "Raise to ₹99", 99.0, false,
                bid -> calls.add("raise " + bid));
        assertEquals(View.GONE, latest().findViewById(R.id.etValue).getVisibility());
        assertEquals("Raise to ₹99", text(R.id.btnOk));
        click(R.id.btnOk);

        // This dialog has an input with the currency prefix. OK on an empty field keeps the dialog
        // open and reports nothing, and 500 typed in is confirmed.
        EnterBidDialog.INSTANCE.showConfirmDialog(activity, null, "That is a lot", "Suggested fare: ₹99", "₹", "Confirm", true,
                bid -> calls.add("confirm " + bid));
        assertEquals("₹", text(R.id.tvPrefix));
        click(R.id.btnOk);
        assertTrue(latest().isShowing());
        type("500");
        click(R.id.btnOk);

        assertEquals(List.of("raise 99", "confirm 500"), calls);
        assertFalse(latest().isShowing());
    }

    /**
     * Records each outcome as a string, so the final list shows which outcome came in which order.
     */
    private PriorityTipDialog.Callback priorityRecorder() {
        return new PriorityTipDialog.Callback() {
            @Override
            public void onCancelled() {
                calls.add("cancelled");
            }

            @Override
            public void onConfirmed(boolean isPriority) {
                calls.add("confirmed " + isPriority);
            }
        };
    }

    @Test
    public void aPriorityTipIsConfirmedOrCancelledAndWithoutOneTheRequestGoesOn() {
        // With zero arguments no dialog appears, yet the callback reports "confirmed false" at
        // once, so the request goes on without priority.
        new PriorityTipDialog(activity, 0, 0, priorityRecorder()).showDialog();
        assertEquals(null, latest());

        // A tip of 20 appears in the message. OK reports confirmed true, and Cancel on a second
        // dialog reports cancelled.
        new PriorityTipDialog(activity, 20, 1, priorityRecorder()).showDialog();
        assertTrue(text(R.id.textMessage).contains("20"));
        click(R.id.btnOk);
        new PriorityTipDialog(activity, 20, 1, priorityRecorder()).showDialog();
        click(R.id.btnCancel);

        assertEquals(List.of("confirmed false", "confirmed true", "cancelled"), calls);
    }

    @Test
    public void notesAreShownForEditingAndTheSavedOnesHandedBack() {
        // The dialog opens with the existing notes. Typed text with spaces around it comes back
        // trimmed.
        new NotesDialog(activity, "Gate 2", notes -> calls.add(notes)).show(ProductType.AUTO);
        assertEquals("Notes for the driver", text(R.id.textHead));
        assertEquals("Gate 2", text(R.id.etValue));
        type("  Gate 2, blue door ");
        click(R.id.btnOk);
        assertEquals(List.of("Gate 2, blue door"), calls);
    }

    @Test
    public void aTipChosenIsAddedToTheRideAndCanBeRemoved() throws Exception {
        // Built with the id string "321", under which the server keeps the tip that tipOf(321)
        // reads.
        DriverTipInteractor interactor = new DriverTipInteractor(activity, new DriverTipInteractor.Callback() {
            @Override
            public void onTipSelected(Double tipValue, String tipValueString) {
                calls.add("tip " + tipValueString);
            }

            @Override
            public void onTipCancelled() {
                calls.add("cancelled");
            }
        }, "321");
        // A null tip opens the dialog with an empty field and the currency prefix taken from
        // "INR".
        interactor.updateTip(null, "INR");
        assertEquals("₹", text(R.id.tvPrefix));
        Dialog tipDialog = latest();
        // Paying with an empty field leaves the server's tip at 0.
        interactor.payButton.performClick();
        assertEquals(0d, server.tipOf(321), 0);
        type("50");
        interactor.payButton.performClick();
        // The callback comes after the server's answer, so the test waits for it.
        SplashLoginTest.waitFor(() -> calls.contains("tip 50"));
        assertEquals(50d, server.tipOf(321), 0);
        assertFalse(tipDialog.isShowing());

        // Removing the tip sets it back to 0 on the server and reports "tip 0".
        interactor.removeTip();
        SplashLoginTest.waitFor(() -> calls.contains("tip 0"));
        assertEquals(0d, server.tipOf(321), 0);

        // An existing tip of 50 fills the field. Cancelling reports "cancelled" and changes
        // nothing.
        interactor.updateTip(50d, "INR");
        assertEquals("50", text(R.id.etValue));
        click(R.id.btnCancel);
        assertEquals(List.of("tip 50", "tip 0", "cancelled"), calls);
    }

    @Test
    public void aPaytmRechargeTakenIsMadeOnTheServer() throws Exception {
        // The server creates a pending recharge for this user and returns its id, which the dialog
        // confirms.
        String transferId = server.sendPaytmRecharge(token);
        PaytmRechargeDialog dialog = new PaytmRechargeDialog(activity, transferId, "₹200", "Ravi", "+919800000002",
                new PaytmRechargeDialog.Callback() {
                    @Override
                    public void onRecharge() {
                        calls.add("recharged");
                    }

                    @Override
                    public void onCancel() {
                        calls.add("cancelled");
                    }
                });
        dialog.show();
        assertEquals("Ravi (+919800000002) has sent ₹200 to recharge your Paytm wallet.", text(R.id.textMessage));
        // OK makes the server call. After the callback, the server shows the transfer as done and
        // the dialog is closed.
        click(R.id.btnOk);
        SplashLoginTest.waitFor(() -> calls.contains("recharged"));
        assertTrue(server.isPaytmRecharged(transferId));
        assertFalse(dialog.getDialog().isShowing());
    }

    @Test
    public void cancellingWithAChargeAsksFirstAndWithoutOneGoesOn() {
        CancellationChargesDialog.Callback recorder = new CancellationChargesDialog.Callback() {
            @Override
            public void onCancelConfirmed() {
                calls.add("confirmed");
            }

            @Override
            public void onCancelDismissed() {
                calls.add("dismissed");
            }

            @Override
            public void onCancelIgnored() {
                calls.add("ignored");
            }
        };
        // A charge of 0 shows no dialog and reports "confirmed" at once. The same charge with a
        // reason is what 745 and 748 go on to try.
        new CancellationChargesDialog(activity, recorder).show(0, "");
        new CancellationChargesDialog(activity, recorder).show(50, "");
        assertEquals("Cancelling now costs a charge of 50.", text(R.id.textMessage));
        // Cancel in the charge dialog reports "ignored".
        click(R.id.btnCancel);
        new CancellationChargesDialog(activity, recorder).show(50, "Driver is on the way");
        // Cancelling the dialog itself reports "dismissed" through a listener that runs only after
        // the looper is idled.
        latest().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        new CancellationChargesDialog(activity, recorder).show(50, "");
        // OK in the charge dialog reports "confirmed".
        click(R.id.btnOk);
        assertEquals(List.of("confirmed", "ignored", "dismissed", "confirmed"), calls);
    }

    @Test
    public void thePartnerDialogIsShownAndCountedOnceWhileUp() {
        // The same instance is shown twice while up: the second show only updates the text and is
        // not counted. After dismiss, the next show counts again, giving two "shown".
        PartnerWithJugnooDialog partner = new PartnerWithJugnooDialog();
        partner.show(activity, "Partner", "Drive with us", () -> calls.add("shown"));
        partner.show(activity, "Partner", "Drive with us here", () -> calls.add("shown"));
        assertEquals("Drive with us here", text(R.id.textMessage));
        partner.dismiss();
        partner.show(activity, "Partner", "Drive with us", () -> calls.add("shown"));
        assertEquals(List.of("shown", "shown"), calls);
    }

    @Test
    public void aKeptPushOpensItsDeepLinkOnceAndIsForgotten() {
        // The push content is kept in Prefs as JSON, and the dialog reads it from there.
        Prefs.with(activity).save(PushDialog.PUSH_DIALOG_CONTENT,
                "{\"title\":\"Offer\",\"message\":\"20% off\",\"deepindex\":3,\"restaurant_id\":7}");
        // The callback joins its three values with spaces. No url in the content gives "3  7",
        // with an empty string between the two values, not "null".
        PushDialog.Callback recorder = (deepIndex, url, restaurantId) -> calls.add(deepIndex + " " + url + " " + restaurantId);
        new PushDialog(activity, recorder).show();
        assertEquals("20% off", text(R.id.textMessage));
        click(R.id.btnOk);
        // After reset, a second dialog would show up in latest(). It does not appear, so the
        // content was forgotten after the first OK.
        ShadowDialog.reset();
        new PushDialog(activity, recorder).show();
        assertEquals(null, latest());
        assertEquals(List.of("3  7"), calls);
    }

    /** The screen that asks to save a place; it records what the dialog tells it. */
    public static class SaveHost extends FragmentActivity implements SaveLocationDialog.SaveLocationListener {
        final List<String> results = new ArrayList<>();

        @Override
        public void onSaveLocationResult(boolean isPickup) {
            results.add("save " + isPickup);
        }

        @Override
        public void onSkipLocationSaveChanged(boolean isPickup) {
            results.add("skip " + isPickup);
        }
    }

    @Test
    public void theSaveLocationDialogTellsItsScreenToSaveOrNeverAskAgain() {
        SaveHost host = Robolectric.buildActivity(SaveHost.class).setup().get();
        // The first pass passes true and presses OK, the second passes false and presses Skip. The
        // results "save true" and "skip false" show that isPickup follows that flag.
        for (int button : new int[]{R.id.btnOk, R.id.btnSkip}) {
            SaveLocationDialog.newInstance(30.74, 76.78, "", button == R.id.btnOk, 120f)
                    .show(host.getSupportFragmentManager(), "dialog");
            // Runs the pending show, so the dialog exists before its text is read.
            host.getSupportFragmentManager().executePendingTransactions();
            assertEquals("30.74, 76.78", text(R.id.textMessage));
            click(button);
        }
        assertEquals(List.of("save true", "skip false"), host.results);
    }

    @Test
    public void theSavedPlaceNearbyCanBeTakenAsThePickup() {
        SearchResult home = new SearchResult("Home", "12 Sector 17", "", 30.74, 76.78);
        new SavedAddressPickupDialog(activity, home, new SavedAddressPickupDialog.Callback() {
            @Override
            public void onCancelClick() {
                calls.add("cancel");
            }

            @Override
            public void onOkClick(SearchResult result) {
                // The dialog hands back the same SearchResult it was given, not a copy.
                assertSame(home, result);
                calls.add("ok");
            }
        }).showDialog();
        // The message names the place with its address in parentheses.
        assertTrue(text(R.id.textMessage).contains("Home (12 Sector 17)"));
        click(R.id.btnOk);
        assertEquals(List.of("ok"), calls);
    }

    @Test
    public void theEmergencyDialogCallsTheKeptNumberAndHidesEnablingWhenOn() {
        Dialog dialog = new EmergencyDialog(activity, "321", new EmergencyDialog.CallBack() {
            @Override
            public void onEnableEmergencyModeClick(View v) {
                calls.add("enable");
            }

            @Override
            public void onChatClick(View v) {
            }

            @Override
            public void onInAppSupportClick(View v) {
            }

            @Override
            public void onCallClick(String phoneNumber) {
                calls.add("call " + phoneNumber);
            }

            @Override
            public void onSendRideStatusClick(View v) {
            }

            @Override
            public void onDismiss() {
                calls.add("dismiss");
            }
        }).show(1);
        // show(1) opens the dialog with emergency mode already on, so the enable button is hidden
        // and the heading says it is enabled.
        assertEquals(View.GONE, dialog.findViewById(R.id.bEnableEmergency).getVisibility());
        assertEquals("Emergency mode enabled", text(R.id.textHead));
        // Calling the police closes the dialog and passes the dialog's number to onCallClick.
        click(R.id.bCallPolice);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("call 112"), calls);
    }

    @Test
    public void aT20PickGoesToTheServer() throws Exception {
        // The schedule comes from JSON. The second team's name is put on the cancel button.
        Schedule schedule = new Gson().fromJson("{\"schedule_id\":4,\"team_1\":\"Lions\",\"team_2\":\"Tigers\"}", Schedule.class);
        new T20Dialog(activity, "654", schedule, new T20Dialog.T20DialogCallback() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onDismiss() {
            }
        }).show();
        assertEquals("Tigers", text(R.id.btnCancel));
        // Pressing it sends that team to the server, which keeps it under id 654, and then calls
        // onConfirm.
        click(R.id.btnCancel);
        SplashLoginTest.waitFor(() -> calls.contains("confirm"));
        assertEquals("Tigers", server.t20PickOf(654));
    }

    @Test
    public void theFareDialogBreaksTheRegionsFareDownAndRatingTheAppOpensItsPage() {
        // The fare comes from the region's fare structure. The message gives the base fare, the
        // per-km rate and the per-minute rate on three lines, with 1.5 kept and 30 and 12 shown
        // without decimals.
        Region region = new Gson().fromJson("{\"region_name\":\"Auto\",\"fare_structure\":{\"baseFare\":30,"
                + "\"perKmRate\":12,\"perMinRate\":1.5,\"currency\":\"INR\"}}", Region.class);
        new VehicleFareEstimateDialog().show(activity, region);
        assertEquals("Auto", text(R.id.textHead));
        assertEquals("Base fare: ₹30\n₹12 per km\n₹1.5 per minute", text(R.id.textMessage));

        new RateAppDialog(activity).show(new Gson().fromJson("{\"url\":\"https://store.example/ping\"}", RateAppDialogContent.class));
        // OK starts an ACTION_VIEW intent for the url given in the content.
        click(R.id.btnOk);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://store.example/ping", page.getDataString());
    }

    @Test
    public void theReferralDialogSharesTheReferralMessage() {
        PlaceOrderResponse.ReferralPopupContent content = new Gson().fromJson(
                "{\"title\":\"Invite\",\"text\":\"Get 50 off\",\"share_message\":\"Use code ASHA\"}",
                PlaceOrderResponse.ReferralPopupContent.class);
        new OrderCompleteReferralDialog(activity, new OrderCompleteReferralDialog.Callback() {
            @Override
            public void onDialogDismiss() {
            }

            @Override
            public void onConfirm() {
                calls.add("confirm");
            }
        }).show(false, "", "", "", content, 321, -1, ProductType.AUTO.getOrdinal());
        click(R.id.btnOk);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share);
        assertEquals("Use code ASHA", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(List.of("confirm"), calls);
    }
}
