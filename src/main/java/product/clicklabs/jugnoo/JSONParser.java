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
        Data.userData = userData;

        JSONObject autos = jObj.getJSONObject("autos");
        Data.autoData = new AutoData("", "", "", "", "", "", autos.optString("region_name", ""), "", "", "",
                autos.optInt("vehicle_id", 0), autos.optString("operator_name", ""), autos.optString("city_name", ""),
                autos.optInt("instant_booking", 0), autos.optString("reference_id", ""),
                autos.optString("currency", ""), autos.optInt("driver_timeout", 0), autos.optString("ride_type", ""),
                "", null, "", "", autos.optInt("city_id", 0), autos.optInt("schedule_enabled", 0),
                autos.optInt("shared_ride", 0), 0, autos.optInt("minimum_seats", 1), autos.optInt("max_bid_count", 0));

        MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas().clear();
        JSONArray modes = jObj.optJSONArray("payment_mode_config_data");
        for (int i = 0; modes != null && i < modes.length(); i++) {
            MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()
                    .add(new Gson().fromJson(modes.getJSONObject(i).toString(), PaymentModeConfigData.class));
        }
        AccessTokenGenerator.saveAccessToken(context, userData.accessToken, userData.userId);
    }
}
