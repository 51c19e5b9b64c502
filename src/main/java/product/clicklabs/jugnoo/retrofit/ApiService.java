package product.clicklabs.jugnoo.retrofit;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The app's server calls. Every call posts form fields; answers are JSON.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("/login_using_access_token")
    void loginUsingAccessToken(@FieldMap Map<String, String> params, Callback<Response> callback);

    /** The tutorial pages of a section for a place; a synchronous call. */
    @FormUrlEncoded
    @POST("/get_tutorial_data")
    Response getTutorialData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/get_scheduled_rides")
    void getScheduledRides(@FieldMap Map<String, String> params, Callback<Response> callback);

    /** A call named by its path, for ApiCommon. */
    @FormUrlEncoded
    @POST("/{path}")
    void post(@Path(value = "path", encode = false) String path, @FieldMap Map<String, String> params,
              Callback<Response> callback);
}
