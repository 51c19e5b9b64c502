package product.clicklabs.jugnoo;

import android.content.Context;
import android.util.Pair;

import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The access token that the server gave at sign-in, kept in the app's settings with the user's id.
 */
public class AccessTokenGenerator {

    private static final String ACCESS_TOKEN = "access_token";
    private static final String USER_ID = "user_id";

    /**
     * The saved access token and user id; "" for each when none is saved.
     */
    public static Pair<String, String> getAccessTokenPair(Context context) {
        Prefs prefs = Prefs.with(context);
        return new Pair<>(prefs.getString(ACCESS_TOKEN, ""), prefs.getString(USER_ID, ""));
    }

    public static void saveAccessToken(Context context, String accessToken, String userId) {
        Prefs.with(context).save(ACCESS_TOKEN, accessToken);
        Prefs.with(context).save(USER_ID, userId);
    }

    public static void clearAccessToken(Context context) {
        saveAccessToken(context, "", "");
    }
}
