/*
 * Gives the app's fixed client ids and its support number, and finds the server's address at run
 * time. getServerUrl looks first at the system property and then at the environment variable,
 * treating an empty value as unset, and throws when neither gives one, so there is no built-in
 * address to fall back on. Each client id getter returns a constant, and the support number is
 * read from the string resources of the Context passed in.
 */
package product.clicklabs.jugnoo.config;

import android.content.Context;

import production.ping.customer.R;

/**
 * Where the app's server is, read from the setting "ping.server.url" (a system property, or the
 * environment variable PING_SERVER_URL), e.g. http://127.0.0.1:8080.
 */
public class Config {

    /**
     * Nine fixed ids, each returned unchanged by its own getter below.
     */
    private static final String AUTOS_CLIENT_ID = "ping_autos";
    private static final String MENUS_CLIENT_ID = "ping_menus";
    private static final String FRESH_CLIENT_ID = "ping_fresh";
    private static final String MEALS_CLIENT_ID = "ping_meals";
    private static final String DELIVERY_CLIENT_ID = "ping_delivery";
    private static final String SIXTH_CLIENT_ID = "ping_sixth";
    private static final String SEVENTH_CLIENT_ID = "ping_seventh";
    private static final String EIGHTH_CLIENT_ID = "ping_eighth";
    private static final String NINTH_CLIENT_ID = "ping_ninth";

    /**
     * Checked on each call, with nothing cached: a property set to "" falls through to the
     * variable, and with both unset the caller gets an IllegalStateException.
     */
    public static String getServerUrl() {
        String url = System.getProperty("ping.server.url");
        if (url == null || url.isEmpty()) {
            url = System.getenv("PING_SERVER_URL");
        }
        if (url == null || url.isEmpty()) {
            throw new IllegalStateException("no server set: give ping.server.url or PING_SERVER_URL");
        }
        return url;
    }

    public static String getAutosClientId() {
        return AUTOS_CLIENT_ID;
    }

    public static String getMenusClientId() {
        return MENUS_CLIENT_ID;
    }

    public static String getFreshClientId() {
        return FRESH_CLIENT_ID;
    }

    public static String getMealsClientId() {
        return MEALS_CLIENT_ID;
    }

    public static String getDeliveryClientId() {
        return DELIVERY_CLIENT_ID;
    }

    public static String getSixthClientId() {
        return SIXTH_CLIENT_ID;
    }

    public static String getSeventhClientId() {
        return SEVENTH_CLIENT_ID;
    }

    public static String getEighthClientId() {
        return EIGHTH_CLIENT_ID;
    }

    public static String getNinthClientId() {
        return NINTH_CLIENT_ID;
    }

    /** The number that the app's support answers on. */
    public static String getSupportNumber(Context context) {
        return context.getString(R.string.support_number);
    }
}
