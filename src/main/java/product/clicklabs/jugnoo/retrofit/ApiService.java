/*
 * Declares Retrofit 1 endpoints, all POSTs with form-encoded field maps, so every parameter goes
 * into params as a string pair. Two styles are mixed. Methods taking a Callback run asynchronously
 * and deliver their result to it. Methods returning Response block on the calling thread, so they
 * must be called off Android's main thread. Answers come back as a raw Response, or are parsed by
 * Gson into SettleUserDebt or ShowPanelResponse.
 */
package product.clicklabs.jugnoo.retrofit;

import java.util.Map;

import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.support.models.ShowPanelResponse;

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

    /**
     * Raw Response: the caller reads and parses the JSON body itself.
     */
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

    // ---- the home screen's calls ----

    @FormUrlEncoded
    @POST("/find_a_driver")
    void findADriverCall(@FieldMap Map<String, String> params, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/get_fare_estimate")
    void getFareEstimate(@FieldMap Map<String, String> params, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/cancel_the_request")
    void cancelTheRequest(@FieldMap Map<String, String> params, Callback<Response> callback);

    /**
     * Synchronous, like the other Response-returning calls here; on a network or HTTP failure it
     * throws RetrofitError instead of returning.
     */
    @FormUrlEncoded
    @POST("/get_current_user_status")
    Response getCurrentUserStatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/get_driver_current_location")
    Response getDriverCurrentLocation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/get_ongoing_ride_path")
    Response getOngoingRidePath(@FieldMap Map<String, String> params);

    /**
     * Typed callback: Gson parses the JSON answer into SettleUserDebt, as for rateDriver and
     * skipRatingByCustomer.
     */
    @FormUrlEncoded
    @POST("/add_drop_location")
    void addDropLocation(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/rate_the_driver")
    void rateDriver(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/skip_rating_by_customer")
    void skipRatingByCustomer(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);

    /**
     * Parsed into ShowPanelResponse rather than read raw.
     */
    @FormUrlEncoded
    @POST("/get_ride_summary")
    void getRideSummary(@FieldMap Map<String, String> params, Callback<ShowPanelResponse> callback);

    @FormUrlEncoded
    @POST("/get_wallet_balance")
    void fetchWalletBalance(@FieldMap Map<String, String> params, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/fetch_user_address")
    void fetchUserAddress(@FieldMap Map<String, String> params, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/avail_campaign")
    void availCampaign(@FieldMap Map<String, String> params, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/cancel_campaign")
    void cancelCampaign(@FieldMap Map<String, String> params, Callback<Response> callback);

    /**
     * The two-segment path is fixed in the annotation, unlike the post method's path, which is
     * inserted without URL encoding.
     */
    @FormUrlEncoded
    @POST("/emergency/disable")
    void emergencyDisable(@FieldMap Map<String, String> params, Callback<Response> callback);

    /** The map services: a route between two points, an address for a point. */
    @FormUrlEncoded
    @POST("/maps/directions")
    Response getDirections(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/maps/geocode")
    Response geocode(@FieldMap Map<String, String> params);
}
