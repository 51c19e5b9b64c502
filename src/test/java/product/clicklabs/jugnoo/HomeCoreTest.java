/*
 * Four separate checks over app-wide state. Login parsing fills Data.userData with home settings
 * that later answers update. A saved place is found by distance. Ride path segments are stored and
 * read back. A payment mode is checked against the server's config. Each test sets up the
 * singleton state it reads.
 */
package product.clicklabs.jugnoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.RidePath;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.WalletCore;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

@RunWith(RobolectricTestRunner.class)
public class HomeCoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginSetsTheHomeSettingsAndLaterAnswersChangeOnlyWhatTheyHold() throws Exception {
        // services_enabled is [1,0,1,0,1]; the asserts expect getThirdServiceEnabled to be 1 and
        // delivery to be on.
        JSONParser.parseAccessTokenLoginData(context, new JSONObject("{\"user_data\":{\"access_token\":\"t\","
                + "\"user_name\":\"Asha\",\"fab_enabled\":1,\"services_enabled\":[1,0,1,0,1],"
                + "\"tutorial_data\":{\"new_user_flow\":1}},\"autos\":{}}"));
        assertEquals(1, Data.userData.getFabEnabled());
        assertEquals(1, Data.userData.getThirdServiceEnabled());
        assertTrue(Data.userData.isDeliveryEnabled());
        assertEquals(1, Data.userData.getTutorialData().getNewUserFlow().intValue());
        // a ride's end answer without the settings keeps them; with one, changes it alone
        Data.userData.updateUserData(new JSONObject("{\"rate_app\":1}"), false);
        assertEquals(1, Data.userData.getFabEnabled());
        // rate_app alone is taken from this answer.
        assertEquals(1, Data.userData.getRateAppFlag());
        // a new login without them turns them off
        Data.userData.updateUserData(new JSONObject("{}"), true);
        assertEquals(0, Data.userData.getFabEnabled());
        // The tutorial data is dropped to null along with the flags.
        assertNull(Data.userData.getTutorialData());
    }

    @Test
    public void aSavedPlaceCountsAsThePointWithin20mAndAsNearbyWithin200m() {
        // New user data, so the lookup does not depend on the login test.
        Data.userData = new product.clicklabs.jugnoo.datastructure.UserData("t", "Asha");
        Prefs.with(context).save(ApiFetchUserAddress.SAVED_PLACES,
                "[{\"name\":\"Home\",\"address\":\"1 Main St\",\"latitude\":30.7400,\"longitude\":76.7800}]");
        // A degree of latitude is about 111 km, so 0.00009 is about 10 m, 0.0009 about 100 m, and
        // 30.76 against 30.74 about 2.2 km. 10 m passes both checks, 100 m passes only the nearby
        // one, and 2.2 km passes neither.
        LatLng tenMetresOff = new LatLng(30.74009, 76.7800), hundredMetresOff = new LatLng(30.7409, 76.7800);
        assertEquals("Home", HomeUtil.findSavedPlace(context, tenMetresOff, false).getName());
        assertNull(HomeUtil.findSavedPlace(context, hundredMetresOff, false));
        assertEquals("Home", HomeUtil.findSavedPlace(context, hundredMetresOff, true).getName());
        assertNull(HomeUtil.findSavedPlace(context, new LatLng(30.76, 76.78), true));
    }

    @Test
    public void theRidePathKeepsItsSegmentsInOrderUntilTheRideIsCleared() {
        Database database = MyApplication.getInstance().getDatabase();
        // The higher id is inserted first. The last id is 2, yet the path read first has sequence
        // number 1.
        database.insertRidePaths(new ArrayList<>(Arrays.asList(new RidePath(2, 1, 1, 2, 2), new RidePath(1, 0, 0, 1, 1))));
        // the server sends the segments after the highest one kept
        assertEquals(2, database.getLastRidePathId());
        assertEquals(1, database.getRidePaths().get(0).sequenceNumber);
        MyApplication.getInstance().getRideTrackingManager().clear();
        // -1 means no segments are kept.
        assertEquals(-1, database.getLastRidePathId());
    }

    @Test
    public void aRideIsPaidOnlyByAModeTheServerHasOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WalletCore walletCore = MyApplication.getInstance().getWalletCore();
        // Cleared because the WalletCore singleton outlives each test. Only cash is then enabled.
        walletCore.getPaymentModeConfigDatas().clear();
        // The @JvmOverloads two-argument constructor leaves last4 null.
        walletCore.getPaymentModeConfigDatas().add(new PaymentModeConfigData(PaymentOption.CASH.getOrdinal(), 1));
        assertTrue(walletCore.checkPaymentMode(activity, PaymentOption.CASH.getOrdinal()));
        // M-Pesa is not in the list, so resolvePaymentOption returns the cash ordinal, the check
        // fails, and an alert names the mode.
        assertFalse(walletCore.checkPaymentMode(activity, PaymentOption.MPESA.getOrdinal()));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The message is payment_mode_unavailable_format filled with the name from
        // payment_option_names.
        assertEquals("M-Pesa cannot be used for this ride: choose another way to pay.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
