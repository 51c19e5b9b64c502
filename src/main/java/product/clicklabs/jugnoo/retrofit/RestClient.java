package product.clicklabs.jugnoo.retrofit;

import product.clicklabs.jugnoo.config.Config;
import retrofit.RestAdapter;

/**
 * The app's server, at the address that Config gives.
 */
public class RestClient {

    private static ApiService apiService;
    private static String serverUrl;

    public static synchronized ApiService getApiService() {
        String url = Config.getServerUrl();
        if (apiService == null || !url.equals(serverUrl)) {
            serverUrl = url;
            // FULL keeps each answer's body in memory (a TypedByteArray), which callers read
            // beside the typed answer
            apiService = new RestAdapter.Builder().setEndpoint(url).setLogLevel(RestAdapter.LogLevel.FULL)
                    .build().create(ApiService.class);
        }
        return apiService;
    }
}
