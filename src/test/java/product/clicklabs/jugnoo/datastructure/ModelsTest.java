/*
 * Checks the app's model classes without a server: fare texts, coupon and promotion rules,
 * end-ride totals, driver info, ride path equality, Gson parsing of history and payment answers,
 * and booking state in AutoData. Objects are built either through long positional constructors,
 * wrapped in helpers that vary only the arguments under test, or by Gson from JSON strings. The
 * last test also sets Data.autoData and adds to the wallet's payment mode list, state that
 * outlives the object under test.
 */
package product.clicklabs.jugnoo.datastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.VehicleIconSet;
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import product.clicklabs.jugnoo.wallet.models.TelrPaymentResponse;
import production.ping.customer.R;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    /**
     * Only the threshold, convenience charge, fare text, extra message and currency vary; the
     * first argument, 25, is the amount formatFare shows.
     */
    private static FareStructure fare(double threshold, double convenience, String fareText, String extraMessage, String currency) {
        return new FareStructure(25, threshold, 10, 1, 0, 0, 0, convenience, true, fareText, extraMessage, 0, currency, null);
    }

    @Test
    public void fareTextsUseTheDefaultCurrencyAndTheThresholdMessage() {
        // no currency from the server: the default currency applies to every text
        assertEquals("$25", fare(0, 0, null, null, null).formatFare(context));
        // A fare text from the server is returned unchanged, with no currency added.
        assertEquals("Fare after ride", fare(0, 0, "Fare after ride", null, "INR").formatFare(context));
        // The convenience line comes first, and 2.46 is shown to one decimal as 2.5.
        assertEquals("Convenience charge: $5.5\nFare applies after 2.5 km",
                fare(2.46, 5.5, null, null, null).buildFareMessage(context));
        // With "Miles" as the last argument the unit becomes miles, and 3.0 prints as "3" with no
        // decimal.
        assertEquals("Fare applies after 3 miles", new FareStructure(25, 3.0, 10, 1, 0, 0, 0, 0, true,
                null, null, 0, "USD", "Miles").buildFareMessage(context));
        // a threshold of 1 or less is not mentioned; an extra message replaces everything
        assertEquals("", fare(1, 0, null, null, "USD").buildFareMessage(context));
        assertEquals("Night fares apply", fare(2, 5, null, "Night fares apply", "USD").buildFareMessage(context));
    }

    @Test
    public void couponsAreValidForTheirOperatorAndVehiclesAndDescribeThemselves() {
        CouponInfo coupon = gson.fromJson("{\"coupon_id\":7,\"account_id\":70,\"title\":\"Flat 50\",\"operator_id\":1,"
                + "\"allowed_vehicles\":[1,2],\"discount\":50,\"applicable_on\":\"Weekdays only\"}", CouponInfo.class);
        // Vehicle 2 is in allowed_vehicles [1,2] and operator 1 matches; vehicle 3 is not allowed,
        // and operator 4 differs.
        assertTrue(coupon.isApplicable(2, 1));
        assertFalse(coupon.isApplicable(3, 1));
        assertFalse(coupon.isApplicable(2, 4));
        // The description is the can_be_used_format string filled with the discount value, a
        // newline, then applicable_on.
        assertEquals(context.getString(R.string.can_be_used_format, String.valueOf(coupon.getDiscountValue()))
                + "\nWeekdays only", coupon.getDescription(context));

        PromotionInfo promotion = gson.fromJson("{\"promo_id\":9,\"title\":\"Rainy day\",\"operator_id\":1,"
                + "\"promo_text\":\"20% off in the rain\"}", PromotionInfo.class);
        // The promotion has no allowed_vehicles, yet vehicle 5 with operator 1 is accepted.
        assertTrue(promotion.isApplicable(5, 1));
        assertEquals("20% off in the rain", promotion.getDescription(context));
    }

    /**
     * Only total fare, discount, payment mode and discount list vary; the parts 50, 10, 5, 5 and
     * 30 are the ones grandTotal sums below.
     */
    private static EndRideData endRide(double totalFare, double discount, int paymentMode, ArrayList<DiscountType> discounts) {
        return new EndRideData("11", "Ravi", "pb10ab1234", "Sector 17", "Airport", "", "PAID", "",
                50, 10, 5, 5, 0, 0, 0, totalFare, discount, 0, 0, discounts, paymentMode, 0, "",
                "", "", 3, "erickshaw", 1, 0, "cash", 0, 0, 0, 0, 0, "", 0, 1, "", "", "", "",
                new ArrayList<>(), 0, 5, 1, "", "", "", 30, 0, 0, 0, 0, 5, 1, "", 1, 0, new ArrayList<>());
    }

    @Test
    public void endRideTotalsAddTheDiscountBackAndSumTheFareParts() {
        ArrayList<DiscountType> discounts = new ArrayList<>();
        discounts.add(new DiscountType());
        EndRideData data = endRide(90, 10, 0, discounts);
        // The total 90 plus the discount 10 gives 100.
        assertEquals(100, data.totalFare, 0);
        // The mode passed as 0 reads back as 1 here, but stays 0 below, where the discount is -1
        // and the list empty.
        assertEquals(1, data.paymentMode);
        assertEquals(50 + 10 + 5 + 5 + 30, data.grandTotal, 0);
        // The plate is upper-cased on the way in.
        assertEquals("PB10AB1234", data.vehicleNumber);
        assertEquals(VehicleIconSet.ERICKSHAW, data.getVehicleIconSet());
        // The discounts move into the object: it holds one entry while the list passed in is left
        // empty.
        assertEquals(1, data.appliedDiscounts.size());
        assertTrue(discounts.isEmpty());

        EndRideData noDiscount = endRide(90, -1, 0, new ArrayList<>());
        // A discount of -1 is not added, so the total stays 90.
        assertEquals(90, noDiscount.totalFare, 0);
        assertEquals(0, noDiscount.paymentMode);
    }

    /**
     * Only id, promo code, ETA, icon set and tip vary; the card id "card_1" passed here is what
     * the prefs check reads back.
     */
    private DriverInfo driver(String id, String promoCode, String eta, String iconSet, Double tipAmount) {
        return new DriverInfo(context, id, 30.74, 76.78, "Ravi", "9876543210", "", "Maruti", "4.8", "pb10ab1234",
                1, promoCode, eta, 2.0, 1, null, 0, iconSet, "", 4, 12, "", new ArrayList<>(), 1.5, 3, 1,
                "Ping", "Ping Autos", tipAmount, 0, "card_1", 3, 4, "Blue", "Bajaj");
    }

    @Test
    public void driverInfoIsBuiltFromTheServersFields() {
        DriverInfo info = driver("D1", "", "", "erickshaw", 0.0);
        // An empty promo code becomes "No Promo Code applied" and an empty ETA reads as "10".
        assertEquals("No Promo Code applied", info.promoCode);
        assertEquals("10", info.getEta());
        assertEquals("PB10AB1234", info.plateNumber);
        assertEquals(VehicleIconSet.ERICKSHAW, info.getVehicleIconSet());
        // A tip of 0.0 reads back as null, while 1.5 below is kept.
        assertNull(info.getTipAmount());
        // the ride type and the preferred payment mode each read from their own slot
        assertEquals(3, info.getRideType());
        assertEquals(1, info.getPreferredPaymentMode());
        // Building a DriverInfo writes the card id into prefs as a side effect.
        assertEquals("card_1", Prefs.with(context).getString("selected_stripe_card", ""));

        DriverInfo other = driver("d1", "SAVE10", "4", "no such set", 1.5);
        assertEquals("SAVE10", other.promoCode);
        assertEquals("4", other.getEta());
        // An unknown icon set name falls back to ORANGE_AUTO.
        assertEquals(VehicleIconSet.ORANGE_AUTO, other.getVehicleIconSet());
        assertEquals(1.5, other.getTipAmount(), 0);
        // The two differ in promo code, ETA, icon set, tip and the id's case, yet are equal; an id
        // of D2 is not.
        assertEquals(info, other);
        assertNotEquals(info, new DriverInfo("D2"));
    }

    @Test
    public void ridePathsAreEqualWhenBothEndsLieWithinTenMetres() {
        // At this latitude 0.00005 degrees is about 5.6 m north or 4.8 m east, inside ten metres;
        // 0.0002 is about 22 m, outside; a different first argument, 3 against 4, is never equal.
        RidePath path = new RidePath(3, 30.74, 76.78, 30.75, 76.79);
        assertEquals(path, new RidePath(3, 30.74005, 76.78, 30.75, 76.79005));
        assertNotEquals(path, new RidePath(3, 30.7402, 76.78, 30.75, 76.79));
        assertNotEquals(path, new RidePath(4, 30.74, 76.78, 30.75, 76.79));
    }

    @Test
    public void historyAndPaymentAnswersAreParsed() {
        HistoryResponse history = gson.fromJson("{\"flag\":143,\"history_size\":1,\"data\":[{\"job_status\":9,"
                + "\"job_description\":\"Plumbing\",\"fields\":{\"custom_field\":[{\"label\":\"product_name\","
                + "\"data\":\"Tap repair\"},{\"label\":\"job_amount\",\"display_value\":\"$12\"}]}}]}", HistoryResponse.class);
        HistoryResponse.Datum order = history.getOrders().get(0);
        // Job status 9 maps to the red status colour.
        assertEquals(R.color.red_status, order.getJobStatusColor());
        // The name comes from the product_name field's data, the amount from the job_amount
        // field's display_value.
        assertEquals("Tap repair", order.getProductNameAndAmount().first);
        assertEquals("$12", order.getProductNameAndAmount().second);

        TelrPaymentResponse payment = gson.fromJson("{\"flag\":143,\"message\":\"ok\",\"data\":{\"engagement_id\":\"55\","
                + "\"payment_object\":{\"amount\":12.5,\"checkout_id\":\"CHK1\",\"returnurl\":\"https://pay.example/1\"}}}",
                TelrPaymentResponse.class);
        assertEquals(143, payment.getFlag());
        assertEquals("55", payment.getPaymentObj().getPEngagmentID());
        // checkout_id is read through getAuthOrderId and returnurl through getLink, two levels
        // down in the nested objects.
        assertEquals("CHK1", payment.getPaymentObj().getPaymentObj().getAuthOrderId());
        assertEquals("https://pay.example/1", payment.getPaymentObj().getPaymentObj().getLink());
    }

    /**
     * Only the instant booking flag varies: 1 reads as instant, 0 as not.
     */
    private static AutoData autoData(int instantBooking) {
        return new AutoData("", "", "", "", "", "", "Chandigarh", "", "", "", 1, "Ping", "Chandigarh",
                instantBooking, "", "USD", 30, "1", "", null, "", "", 1, 1, 0, 0, 1, 3);
    }

    @Test
    public void bookingStateFiltersRegionsAndResolvesThePaymentOption() {
        assertTrue(autoData(1).isInstantBooking());
        assertFalse(autoData(0).isInstantBooking());

        AutoData data = autoData(0);
        // The object is also installed as Data.autoData, where it stays after the test.
        Data.autoData = data;
        ArrayList<Integer> rideTypes = new ArrayList<>(List.of(ServiceTypeValue.NORMAL.getType()));
        data.setServiceType(new ServiceType("Daily", "", "", 1, rideTypes, new ArrayList<>(), null, "", 0, true));
        data.addRegion(gson.fromJson("{\"ride_type\":1,\"vehicle_icon_set\":\"erickshaw\"}", Region.class));
        data.addRegion(gson.fromJson("{\"ride_type\":2}", Region.class));
        // The service type allows only NORMAL's ride type, so of the two regions only the
        // erickshaw one with ride_type 1 passes the filter.
        assertEquals(1, data.getFilteredRegions().size());
        data.setSeatCount(1);
        assertTrue(data.isSingleSeat());
        assertEquals(VehicleIconSet.ERICKSHAW, data.getFilteredRegions().get(0).getVehicleIconSet());

        data.setPaymentOption(PaymentOption.THIWANI.getOrdinal());
        // THIWANI has no entry in the wallet's payment mode configs yet, so the choice falls back
        // to cash.
        assertEquals(PaymentOption.CASH.getOrdinal(), data.getPaymentOption());
        MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()
                .add(new PaymentModeConfigData(PaymentOption.THIWANI.getOrdinal(), 1));
        // Once a config entry for THIWANI exists, the same choice is kept.
        data.setPaymentOption(PaymentOption.THIWANI.getOrdinal());
        assertEquals(PaymentOption.THIWANI.getOrdinal(), data.getPaymentOption());
    }
}
