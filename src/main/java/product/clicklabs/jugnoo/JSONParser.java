package product.clicklabs.jugnoo;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.ReferralMessages;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

// the home screen's answers
import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.EndRideData;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PaytmRechargeInfo;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.VehicleIconSet;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Reads the server's JSON answers into the app's data.
 */
public class JSONParser {

    /**
     * The answer's message, or its error when it has no message; "" when it has neither.
     */
    public static String getServerMessage(JSONObject jObj) {
        String message = jObj.optString("message", "");
        return message.isEmpty() ? jObj.optString("error", "") : message;
    }

    /**
     * Fills Data.userData, Data.autoData and the wallet's payment modes from a login answer.
     */
    public static void parseAccessTokenLoginData(Context context, JSONObject jObj) throws JSONException {
        JSONObject user = jObj.getJSONObject("user_data");
        UserData userData = new UserData(user.getString("access_token"), user.getString("user_name"));
        userData.userId = user.optString("user_id", "");
        userData.setReferralData(user.optString("referral_code", ""),
                new ReferralMessages(user.optString("short_message", ""), user.optString("details_message", ""),
                        user.optString("sharing_message", "")),
                user.optString("logo_url", ""), user.optInt("referral_leaderboard_enabled", 0),
                user.optInt("refer_driver_enabled", 0));
        userData.updateUserData(user, true);
        Data.userData = userData;

        JSONObject autos = jObj.getJSONObject("autos");
        // whether rides can be booked ahead, read (as schedule_ride_enabled) by the default service type and the home screen
        Prefs.with(context).save("schedule_ride_enabled", autos.optInt("schedule_enabled", 0) == 1);
        Data.autoData = new AutoData("", "", "", "", "", "", autos.optString("region_name", ""), "", "", "",
                autos.optInt("vehicle_id", 0), autos.optString("operator_name", ""), autos.optString("city_name", ""),
                autos.optInt("instant_booking", 0), autos.optString("reference_id", ""),
                autos.optString("currency", ""), autos.optInt("driver_timeout", 0), autos.optString("ride_type", ""),
                "", null, "", "", autos.optInt("city_id", 0), autos.optInt("schedule_enabled", 0),
                autos.optInt("shared_ride", 0), 0, autos.optInt("minimum_seats", 1), autos.optInt("max_bid_count", 0));
        Data.autoData.setReferral(autos.optString("referral_text", ""), autos.optString("referral_sub_text", ""),
                autos.optInt("referral_deep_link_index", 0));
        Prefs.with(context).save("customer_tutorial_banner_text", autos.optString("customer_tutorial_banner_text", ""));
        Prefs.with(context).save("customer_show_save_location_dialog", autos.optInt("customer_show_save_location_dialog", 0));
        Prefs.with(context).save("customer_bid_increment", autos.optString("customer_bid_increment", "0"));
        if (autos.has("regions")) {
            ArrayList<Region> regions = new Gson().fromJson(autos.getJSONArray("regions").toString(),
                    new TypeToken<ArrayList<Region>>() {
                    }.getType());
            for (Region region : regions) {
                region.update();
            }
            Data.autoData.setRegions(regions);
            // the city's fare structure (its currency), for the ride-end invoice
            Data.autoData.setFareStructure(regions.isEmpty() ? null : regions.get(0).getFareStructure());
        }

        MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas().clear();
        JSONArray modes = jObj.optJSONArray("payment_mode_config_data");
        for (int i = 0; modes != null && i < modes.length(); i++) {
            MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()
                    .add(new Gson().fromJson(modes.getJSONObject(i).toString(), PaymentModeConfigData.class));
        }
        // the default payment mode holds only where the server has it on (else cash)
        Data.autoData.setPaymentOption(Data.autoData.getPaymentOption());
        AccessTokenGenerator.saveAccessToken(context, userData.accessToken, userData.userId);
    }

    // ---- the home screen's answers ----

    /**
     * Asks the server for the customer's current state (blocking: call it off the main thread)
     * and applies it: Data.autoData's session, engagement, assigned driver, drop and ride-end
     * data, and the home screen's mode. With no ride, the drivers near latLng are searched again
     * (on the main thread). The answer is the mode found, or "reject_api" when the state could
     * not be had and the screen should stay as it is.
     */
    public String getUserStatus(final Context context, final String accessToken, int currentUserStatus,
                                final ApiFindADriver apiFindADriver, final LatLng latLng) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", accessToken);
            params.put("current_user_status", String.valueOf(currentUserStatus));
            HomeUtil.putDefaultParams(params);
            Response response = RestClient.getApiService().getCurrentUserStatus(params);
            final JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
            int flag = jObj.getInt("flag");
            if (flag == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() || flag == ApiResponseFlags.SHOW_ERROR_MESSAGE.getOrdinal()
                    || flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()) {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> {
                        if (!SplashNewActivity.checkIfTrivialAPIErrors((Activity) context, jObj)) {
                            DialogPopup.alertPopup((Activity) context, "", getServerMessage(jObj));
                        }
                    });
                }
                return "reject_api";
            }
            PassengerScreenMode mode;
            Data.autoData.setSessionId(jObj.optString("session_id", ""));
            Data.autoData.setEngagementId(jObj.optString("engagement_id", ""));
            if (jObj.has("pickup_latitude")) {
                Data.autoData.setPickupLatLng(new LatLng(jObj.getDouble("pickup_latitude"), jObj.getDouble("pickup_longitude")));
            }
            parseDropLocation(jObj);
            if (flag == ApiResponseFlags.RIDE_ACCEPTED.getOrdinal() || flag == ApiResponseFlags.RIDE_ARRIVED.getOrdinal()
                    || flag == ApiResponseFlags.RIDE_STARTED.getOrdinal()) {
                Data.autoData.setAssignedDriverInfo(parseAssignedDriver(context, jObj));
                parseAssignedRide(jObj);
                // the ride's emergency mode, as the title and the help dialog read it
                Prefs.with(context).save("sp_emergency_mode_enabled", jObj.optInt("emergency_mode", 0));
                mode = flag == ApiResponseFlags.RIDE_ACCEPTED.getOrdinal() ? PassengerScreenMode.P_REQUEST_FINAL
                        : flag == ApiResponseFlags.RIDE_ARRIVED.getOrdinal() ? PassengerScreenMode.P_DRIVER_ARRIVED
                        : PassengerScreenMode.P_IN_RIDE;
            } else if (flag == ApiResponseFlags.RIDE_ENDED.getOrdinal()) {
                // the ride-end screen reads the ride's driver and vehicle too
                Data.autoData.setAssignedDriverInfo(parseAssignedDriver(context, jObj));
                parseCommonRideEndFields(context instanceof Activity ? (Activity) context : null, jObj);
                Data.autoData.setEndRideData(parseEndRideData(jObj, jObj.getString("engagement_id"), jObj.optString("currency")));
                mode = PassengerScreenMode.P_RIDE_END;
            } else if (!Data.autoData.getSessionId().isEmpty()) {
                Data.autoData.setBidInfos(parseBids(context, "bids", jObj));
                mode = PassengerScreenMode.P_ASSIGNING;
            } else {
                Data.autoData.setAssignedDriverInfo(null);
                mode = PassengerScreenMode.P_INITIAL;
                if (apiFindADriver != null && latLng != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> apiFindADriver.findADriverNetworkCall(accessToken, latLng,
                            Data.autoData.getDropLatLng(), 0, 0, null, false, false, false, null));
                }
            }
            HomeActivity.passengerScreenMode = mode;
            return mode.name();
        } catch (Exception e) {
            e.printStackTrace();
            return "reject_api";
        }
    }

    /** The driver of the user's ride, as the status gives them. */
    private static DriverInfo parseAssignedDriver(Context context, JSONObject jObj) throws JSONException {
        // The slots as the home screen reads them: the photo in phone, the number in vehicleModel.
        DriverInfo driver = new DriverInfo(context, jObj.getString("driver_id"), jObj.getDouble("latitude"),
                jObj.getDouble("longitude"), jObj.optString("user_name"), jObj.optString("user_image"), "",
                jObj.optString("phone_no"), jObj.optString("rating"), jObj.optString("driver_car_no"), 0,
                getDriverCarDetail(context, jObj), jObj.optString("eta", "5"), 0,
                jObj.optInt("preferred_payment_mode", PaymentOption.CASH.getOrdinal()), parseSchedule(jObj),
                jObj.optInt("vehicle_type", 1), jObj.optString("icon_set", VehicleIconSet.ORANGE_AUTO.getName()),
                jObj.optString("cancel_ride_threshold_time", ""), jObj.optInt("cancellation_charge", 0),
                jObj.optInt("is_pooled", 0), "", new ArrayList<>(), jObj.optDouble("bearing", 0),
                jObj.optInt("chat_enabled", 0), jObj.optInt("operator_id", 0), jObj.optString("currency"),
                jObj.optString("marker_icon"), jObj.optDouble("tip_amount"), jObj.optInt("is_corporate_ride", 0),
                jObj.optString("card_id", "0"), jObj.optInt("ride_type", RideTypeValue.NORMAL.getOrdinal()),
                jObj.optInt("gps_lock_status", GpsLockStatus.UNLOCK.getOrdinal()), jObj.optString("vehicle_image"),
                getDriverCarDetail(context, jObj));
        driver.setTipStatus(jObj.optInt("tip_status", 0));
        return driver;
    }

    /**
     * What the status tells of a ride with a driver: the driver's id, the tip, the charge for
     * cancelling now, the ride's chat channel, a rental's lock and the ride shown on the map.
     */
    private static void parseAssignedRide(JSONObject jObj) throws JSONException {
        Gson gson = new Gson();
        Data.autoData.setDriverId(jObj.getString("driver_id"));
        Data.autoData.setTipEnabled(jObj.optInt("tip_enabled", 0) == 1);
        Data.autoData.setCancellationCharges(jObj.optDouble("cancellation_charges", 0),
                jObj.optString("cancellation_charges_text", ""));
        FuguChannelData chat = new FuguChannelData();
        parseFuguChannelDetails(jObj, chat);
        Data.autoData.setChatChannelId(chat.getFuguChannelId());
        Data.autoData.setChatChannelName(chat.getFuguChannelName());
        Data.autoData.setChatTags(chat.getFuguTags());
        JSONObject rentals = jObj.optJSONObject("rentals_data");
        Data.autoData.setRentalsData(rentals == null ? null : gson.fromJson(rentals.toString(), AutoData.RentalsData.class));
        JSONObject rideInfo = jObj.optJSONObject("ride_info");
        Data.autoData.setRideInfo(rideInfo == null ? null : gson.fromJson(rideInfo.toString(), AutoData.RideInfo.class));
        Data.autoData.setSpecialPickupId(jObj.optString("special_pickup_id", ""));
        JSONObject pendingPayment = jObj.optJSONObject("pending_payment");
        Data.autoData.setPendingPayment(pendingPayment == null ? null
                : gson.fromJson(pendingPayment.toString(), AutoData.PendingPayment.class));
    }

    /** The drivers' bids listed under key (empty when there are none). */
    public static ArrayList<BidInfo> parseBids(Context context, String key, JSONObject jObj) {
        JSONArray bids = jObj.optJSONArray(key);
        if (bids == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(bids.toString(), new TypeToken<ArrayList<BidInfo>>() {
        }.getType());
    }

    /** A wallet transfer waiting for the user, or null when the answer holds none. */
    public static PaytmRechargeInfo parsePaytmRechargeInfo(JSONObject jObj) {
        return jObj.has("transfer_id") ? new Gson().fromJson(jObj.toString(), PaytmRechargeInfo.class) : null;
    }

    /** The driver's vehicle as one line: brand and model, then the plate number. */
    public static String getDriverCarDetail(Context context, JSONObject jObj) {
        StringBuilder detail = new StringBuilder();
        for (String key : new String[]{"vehicle_brand", "vehicle_model", "driver_car_no"}) {
            String part = jObj.optString(key, "");
            if (!part.isEmpty()) {
                detail.append(detail.length() == 0 ? "" : " ").append(part);
            }
        }
        return detail.toString();
    }

    /** Sets Data.autoData's drop from the answer's op_drop_latitude/longitude and drop_address, when it has them. */
    public static void parseDropLocation(JSONObject jObj) {
        if (jObj.has("op_drop_latitude") && jObj.has("op_drop_longitude")) {
            Data.autoData.setDropLatLng(new LatLng(jObj.optDouble("op_drop_latitude"), jObj.optDouble("op_drop_longitude")));
            Data.autoData.setDropAddress(jObj.optString("drop_address", ""));
        }
    }

    /** The driver's schedule, or null when the answer has none. */
    public static Schedule parseSchedule(JSONObject jObj) {
        JSONObject schedule = jObj.optJSONObject("schedule");
        return schedule == null ? null : new Gson().fromJson(schedule.toString(), Schedule.class);
    }

    /** The ride's support chat channel: its id, name and tags. */
    public static void parseFuguChannelDetails(JSONObject jObj, FuguChannelData data) {
        data.fuguChannelId = jObj.optString("fugu_channel_id", "");
        data.fuguChannelName = jObj.optString("fugu_channel_name", "");
        data.fuguTags = new ArrayList<>();
        JSONArray tags = jObj.optJSONArray("fugu_tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            data.fuguTags.add(tags.optString(i));
        }
    }

    public static class FuguChannelData {
        private String fuguChannelId = "";
        private String fuguChannelName = "";
        private ArrayList<String> fuguTags = new ArrayList<>();

        public String getFuguChannelId() {
            return fuguChannelId;
        }

        public String getFuguChannelName() {
            return fuguChannelName;
        }

        public ArrayList<String> getFuguTags() {
            return fuguTags;
        }
    }

    /** What every ride-end answer carries: the ride's engagement, what is to pay and the user's wallet balance. */
    public static void parseCommonRideEndFields(Activity activity, JSONObject jObj) {
        Data.autoData.setEngagementId(jObj.optString("engagement_id", Data.autoData.getEngagementId()));
        JSONObject paymentInfo = jObj.optJSONObject("payment_info");
        Data.autoData.setPaymentInfo(paymentInfo == null ? null : new Gson().fromJson(paymentInfo.toString(), AutoData.PaymentInfo.class));
        if (jObj.has("wallet_balance")) {
            Data.userData.setJugnooBalance(jObj.optDouble("wallet_balance"));
        }
    }

    /** The ended ride's invoice: fare and its parts, discount, what is left to pay, driver, pickup and drop. */
    public static EndRideData parseEndRideData(JSONObject jObj, String engagementId, String currency) {
        double fare = jObj.optDouble("fare", 0);
        String drop = jObj.has("drop_latitude") ? jObj.optDouble("drop_latitude") + "," + jObj.optDouble("drop_longitude") : "";
        EndRideData endRideData = new EndRideData(engagementId, jObj.optString("driver_name"), jObj.optString("driver_car_no"),
                jObj.optString("pickup_address"), jObj.optString("drop_address"), "", jObj.optString("payment_status"), "",
                jObj.optDouble("base_fare", fare), jObj.optDouble("time_fare", 0), 0, 0, 0, 0, 0, fare,
                jObj.optDouble("discount", 0), 0, 0, new ArrayList<>(),
                jObj.optInt("preferred_payment_mode", PaymentOption.CASH.getOrdinal()), 0, drop, "", "", 0, "", 0, 0, "",
                0, 0, 0, jObj.optDouble("to_pay", fare), 0, "", 0, 0, "", "", "", "", new ArrayList<>(), 0, 0, 0, "", "", "",
                jObj.optDouble("distance_fare", 0), 0, 0, 0, 0, 0, 0, "", 1, fare, new ArrayList<>());
        endRideData.currency = currency;
        endRideData.iconUrl = jObj.optString("icon_url");
        endRideData.setDriverTipAmount(jObj.optDouble("tip_amount", 0));
        endRideData.setFlags(jObj.optInt("show_pay_online", 0), jObj.optInt("tip_status", 0),
                jObj.optInt("tip_enabled", 0), jObj.optInt("is_pooled", 0));
        return endRideData;
    }
}
