/*
 * Works out a ride's fare in two network steps: a background thread fetches driving directions
 * between pickup and drop and reads the route points plus the first leg's distance and duration.
 * Back on the UI thread, those figures go to the fare estimate endpoint. Most failures report
 * through the Callback and open a retry dialog that starts again from the directions step. The
 * exceptions are errors the splash screen's check handles, server refusals and malformed answers.
 * A successful estimate reports the route first and then either a pool fare or a fare range.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.Package;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.GoogleRestApis;
import product.clicklabs.jugnoo.utils.MapUtils;
import production.ping.customer.R;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The route from pickup to drop (from the map service) and the fare the server asks for it. A
 * lost connection offers a retry.
 */
public class ApiFareEstimate {

    private final Activity activity;
    /**
     * Receives every outcome of an estimate; the same instance serves all retries.
     */
    private final Callback callback;

    public ApiFareEstimate(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void getDirectionsAndComputeFare(final LatLng pickup, final LatLng drop, final int isPool,
                                            final boolean isOutstation, final Region region,
                                            final PromoCoupon promoCoupon, final Package selectedPackage) {
        // Offline: the call fails at once and offers the retry dialog without touching the
        // network.
        if (!MyApplication.getInstance().isOnline()) {
            callback.onDirectionsFailure();
            offerRetry(pickup, drop, isPool, isOutstation, region, promoCoupon, selectedPackage);
            return;
        }
        // The directions call returns its Response directly, so it runs on a plain thread and the
        // results are carried to the UI thread below.
        new Thread(() -> {
            List<LatLng> points = null;
            // These stay zero unless the leg is read, and they are only used when the route is
            // non-empty.
            double metres = 0, seconds = 0;
            try {
                // Coordinates go as "lat,lng" text in driving mode with metric units; for example,
                // a pickup at 30.7, 76.8 is sent as "30.7,76.8".
                Response response = GoogleRestApis.INSTANCE.getDirections(pickup.latitude + "," + pickup.longitude,
                        drop.latitude + "," + drop.longitude, false, "driving", false, "metric");
                String result = new String(((TypedByteArray) response.getBody()).getBytes());
                points = MapUtils.getLatLngListFromPath(result);
                // Only the first route and its first leg count, so an answer with no routes throws
                // here and ends in the failure path.
                JSONObject leg = new JSONObject(result).getJSONArray("routes").getJSONObject(0)
                        .getJSONArray("legs").getJSONObject(0);
                // The leg's "value" fields are in metres and seconds, which is what computeFare
                // later converts.
                metres = leg.getJSONObject("distance").getDouble("value");
                seconds = leg.getJSONObject("duration").getDouble("value");
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, even one after the points were parsed, discards the route so the
                // UI step treats it as no route.
                points = null;
            }
            // The values are copied into final locals because the lambda below can only capture
            // effectively final values.
            final List<LatLng> route = points;
            final double distance = metres, duration = seconds;
            activity.runOnUiThread(() -> {
                // A null or empty route is handled like a failed request, with a retry offered.
                if (route == null || route.isEmpty()) {
                    callback.onDirectionsFailure();
                    offerRetry(pickup, drop, isPool, isOutstation, region, promoCoupon, selectedPackage);
                } else {
                    computeFare(route, distance, duration, pickup, drop, isPool, isOutstation, region, promoCoupon, selectedPackage);
                }
            });
        }).start();
    }

    private void computeFare(final List<LatLng> route, final double metres, final double seconds, final LatLng pickup,
                             final LatLng drop, final int isPool, final boolean isOutstation, final Region region,
                             final PromoCoupon promoCoupon, final Package selectedPackage) {
        // The base parameters carry the user's access token and the default parameters.
        HashMap<String, String> params = ApiHelper.params();
        params.put("region_id", String.valueOf(region.getRegionId()));
        // The server gets kilometres and minutes: 12500 m and 1500 s are sent as "12.5" and
        // "25.0".
        params.put("ride_distance", String.valueOf(metres / 1000.0));
        params.put("ride_time", String.valueOf(seconds / 60.0));
        params.put("is_pooled", String.valueOf(isPool));
        params.put("is_outstation", isOutstation ? "1" : "0");
        // A promo id of zero or less sends no promo; a CouponInfo goes as coupon_to_apply and any
        // other PromoCoupon as promo_to_apply.
        if (promoCoupon != null && promoCoupon.getPromoId() > 0) {
            params.put(promoCoupon instanceof CouponInfo ? "coupon_to_apply" : "promo_to_apply", String.valueOf(promoCoupon.getPromoId()));
        }
        RestClient.getApiService().getFareEstimate(params, new retrofit.Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject jObj = ApiHelper.json(result);
                    // Errors handled by the splash screen's check end in failure without a retry
                    // dialog.
                    if (SplashNewActivity.checkIfTrivialAPIErrors(activity, jObj)) {
                        callback.onFareEstimateFailure();
                    } else if (jObj.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        // Formats to at most two decimals with trailing zeros dropped and always a
                        // dot, whatever the device locale: 120.456 becomes "120.46" and 120.0
                        // becomes "120".
                        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        String currency = jObj.getString("currency");
                        String range1 = format.format(jObj.getDouble("min_fare"));
                        String range2 = format.format(jObj.getDouble("max_fare"));
                        // Missing charges count as zero, and a missing currency_rate counts as
                        // "1".
                        double convenience = jObj.optDouble("convenience_charge", 0);
                        double toll = jObj.optDouble("toll_charge", 0);
                        // The route is reported before the fare split, so either branch below
                        // follows it.
                        callback.onDirectionsSuccess(route, currency, jObj.optString("currency_rate", "1"), range1, range2,
                                metres, seconds, promoCoupon);
                        // This branch needs both pooling asked for (isPool 1) and a pool_fare in
                        // the answer; a pool request without pool_fare falls back to the plain
                        // range.
                        if (isPool == 1 && jObj.has("pool_fare")) {
                            callback.onPoolSuccess(currency, jObj.getDouble("pool_fare"), jObj.getDouble("max_fare"),
                                    jObj.optString("info", ""), convenience, jObj.optString("fare_detail", ""),
                                    jObj.optInt("estimate_index", 0), jObj.optDouble("capacity", 0),
                                    jObj.optString("fare_message", ""), toll);
                        } else {
                            callback.onFareEstimateSuccess(currency, range1, range2, convenience, toll);
                        }
                    } else {
                        callback.onFareEstimateFailure();
                        // The server refused the request: its message is shown, but no retry is
                        // offered.
                        DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
                    }
                } catch (Exception e) {
                    // A malformed answer fails without a retry; any callbacks made before the
                    // exception, such as onDirectionsSuccess, still stand.
                    e.printStackTrace();
                    callback.onFareEstimateFailure();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A transport failure retries from the directions step, not only the fare call.
                callback.onFareEstimateFailure();
                offerRetry(pickup, drop, isPool, isOutstation, region, promoCoupon, selectedPackage);
            }
        });
    }

    private void offerRetry(final LatLng pickup, final LatLng drop, final int isPool, final boolean isOutstation,
                            final Region region, final PromoCoupon promoCoupon, final Package selectedPackage) {
        // The dialog cannot be cancelled and is skipped if the activity is finishing. Retry calls
        // onRetry and reruns everything with the same arguments, while Cancel only reports
        // onNoRetry.
        ApiHelper.retryDialog(activity, activity.getString(R.string.connection_lost_please_try_again), R.string.cancel, v -> {
            callback.onRetry();
            getDirectionsAndComputeFare(pickup, drop, isPool, isOutstation, region, promoCoupon, selectedPackage);
        }, v -> callback.onNoRetry());
    }

    /**
     * A run ends in a success pair, onDirectionsFailure or onFareEstimateFailure; the two failures
     * may then be followed by onRetry or onNoRetry.
     */
    public interface Callback {
        /** The route's points and the fare range for it; distance in metres, duration in seconds. */
        void onDirectionsSuccess(List<LatLng> points, String currencyCode, String currencyRate, String range1,
                                 String range2, double distanceMeters, double durationSeconds, PromoCoupon promoCoupon);

        /**
         * Gives the plain fare range as formatted strings; both charges default to zero.
         */
        void onFareEstimateSuccess(String currencyCode, String range1, String range2, double convenienceCharge,
                                   double tollCharge);

        /**
         * Gives the pool fare: minFare carries pool_fare and maxFare carries max_fare, both
         * unformatted.
         */
        void onPoolSuccess(String currencyCode, double minFare, double maxFare, String info, double convenienceCharge,
                           String fareDetail, int estimateIndex, double capacity, String fareMessage, double tollCharge);

        /**
         * Called when there is no network or no usable route.
         */
        void onDirectionsFailure();

        /**
         * Called when the fare call failed, was refused or could not be parsed.
         */
        void onFareEstimateFailure();

        void onRetry();

        void onNoRetry();
    }
}
