package product.clicklabs.jugnoo.config;

/**
 * Where the app's server is, read from the setting "ping.server.url" (a system property, or the
 * environment variable PING_SERVER_URL), e.g. http://127.0.0.1:8080.
 */
public class Config {

    private static final String AUTOS_CLIENT_ID = "ping_autos";
    private static final String MENUS_CLIENT_ID = "ping_menus";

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
}
