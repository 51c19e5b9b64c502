/*
 * Checks, without the home screen, that the bottom panel's ride options refuse a request when the
 * selected region does not take the chosen payment mode, and when there are no regions at all. The
 * Before step builds an AutoData by hand, stores it in the static Data.autoData and gives it two
 * regions: Auto with a restricted payment mode list, and Bike with none. It also registers a
 * payment mode in the wallet config and selects it. The test then builds a host activity that
 * inflates the panel layout, and reads each refusal from the latest alert dialog.
 */
package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.fragments.RequestRideOptionsFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import production.ping.customer.R;

@RunWith(RobolectricTestRunner.class)
public class SlidingBottomPanelV4Test {

    /** A screen holding the bottom panel as the home screen does. */
    public static class HostActivity extends FragmentActivity {
        /**
         * Built in onCreate after setContentView, so the panel layout is already inflated when the
         * panel is made.
         */
        SlidingBottomPanelV4 panel;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_sliding_bottom_panel);
            panel = new SlidingBottomPanelV4(this, new DrawerLayout(this));
        }
    }

    private static String lastAlert() {
        // Reads the message of the most recent alert, which is how the refusals are told apart.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private AutoData data;

    @Before
    public void offerTwoRegions() {
        Gson gson = new Gson();
        data = new AutoData("", "", "", "", "", "", "Chandigarh", "", "", "", 1, "Ping", "Chandigarh",
                0, "", "USD", 30, "1", "", null, "", "", 1, 1, 0, 0, 1, 3);
        // The panel reads this same object, so clearRegions at 508 is seen without building the
        // panel again.
        Data.autoData = data;
        data.setServiceType(new ServiceType("Daily", "", "", 1, new ArrayList<>(List.of(ServiceTypeValue.NORMAL.getType())),
                new ArrayList<>(), null, "", 0, true));
        // Regions come from JSON through Gson, using the snake_case names of the server's answer.
        data.addRegion(gson.fromJson("{\"ride_type\":1,\"region_name\":\"Auto\",\"restricted_payment_modes\":[7]}", Region.class));
        data.addRegion(gson.fromJson("{\"ride_type\":1,\"region_name\":\"Bike\"}", Region.class));
        // The mode is added to the wallet's config list before it is set as this user's payment
        // option.
        MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()
                .add(new PaymentModeConfigData(PaymentOption.THIWANI.getOrdinal(), 1));
        data.setPaymentOption(PaymentOption.THIWANI.getOrdinal());
    }

    @Test
    public void aRideIsRequestedOnlyWithARegionThatTakesThePaymentMode() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Runs the work the panel posted while being set up, such as selecting its first region.
        shadowOf(Looper.getMainLooper()).idle();
        RequestRideOptionsFragment options = host.panel.getRequestRideOptionsFragment();
        assertEquals("Auto", options.getRegionSelected().getRegionName());
        // Auto is selected first and the test expects it to refuse this payment mode, with an
        // alert naming the reason.
        assertFalse(options.canRequestRide());
        assertTrue(lastAlert().endsWith("can't be used for this vehicle. Please choose another payment mode."));

        // Index 1 is Bike, which restricts no payment mode, so the request may go ahead.
        options.selectRegion(1);
        assertTrue(options.canRequestRide());

        // With no regions left, the refusal changes to the no-driver message.
        data.clearRegions();
        assertFalse(options.canRequestRide());
        assertEquals(host.getString(R.string.no_driver_nearby_try_again), lastAlert());
    }
}
