/*
 * Loads the user's saved places from the server and stores them in preferences under SAVED_PLACES,
 * converted to SearchResult objects and serialized with Gson. Every attempt ends with onFinish,
 * and a success calls onSuccess first. Failures go through failed(), which reports onFailure and,
 * when a dialog was asked for, offers a retry that repeats the fetch with the dialog on.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;
import production.ping.customer.R;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches the user's saved places and keeps them, as SearchResults, in the preference
 * "saved_places" (JSON), where the home screen reads them.
 */
public class ApiFetchUserAddress {

    /**
     * Preference key shared with the code that reads the saved list.
     */
    public static final String SAVED_PLACES = "saved_places";

    private final Activity activity;
    private final Callback callback;

    public ApiFetchUserAddress(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** With showDialog, a loader shows while it runs and a failure offers a retry. */
    public void fetchAddresses(final boolean showDialog) {
        if (!MyApplication.getInstance().isOnline()) {
            failed(showDialog, activity.getString(R.string.connection_lost_please_try_again));
            return;
        }
        if (showDialog) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        }
        RestClient.getApiService().fetchUserAddress(ApiHelper.params(), new retrofit.Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // Dismissed on every answer, whether or not this fetch showed the loader.
                DialogPopup.dismissLoadingDialog();
                try {
                    JSONObject jObj = ApiHelper.json(result);
                    // Errors handled by the splash screen's check end in onFailure and onFinish,
                    // but no retry dialog.
                    if (SplashNewActivity.checkIfTrivialAPIErrors(activity, jObj)) {
                        callback.onFailure();
                    } else if (jObj.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        // The stored list is replaced outright, so an empty array saves an empty
                        // list and clears earlier places.
                        JSONArray addresses = jObj.getJSONArray("addresses");
                        ArrayList<SearchResult> places = new ArrayList<>();
                        for (int i = 0; i < addresses.length(); i++) {
                            JSONObject place = addresses.getJSONObject(i);
                            // Takes type, addr, an empty string and lat/lng in that order; a
                            // missing key throws and fails the whole fetch.
                            places.add(new SearchResult(place.getString("type"), place.getString("addr"), "",
                                    place.getDouble("lat"), place.getDouble("lng")));
                        }
                        Prefs.with(activity).save(SAVED_PLACES, new Gson().toJson(places));
                        callback.onSuccess();
                    } else {
                        // These returns skip the trailing onFinish, since failed() already calls
                        // it.
                        failed(showDialog, JSONParser.getServerMessage(jObj));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed(showDialog, activity.getString(R.string.connection_lost_please_try_again));
                    return;
                }
                callback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                failed(showDialog, activity.getString(R.string.connection_lost_please_try_again));
            }
        });
    }

    /**
     * onFinish runs right after the dialog opens, so a caller sees one onFinish per attempt even
     * while Retry is still pending.
     */
    private void failed(boolean showDialog, String message) {
        callback.onFailure();
        if (showDialog) {
            // Retry always reruns with the dialog on, whatever the first call asked for.
            ApiHelper.retryDialog(activity, message, R.string.cancel, v -> {
                callback.disableAutoSelect(v);
                fetchAddresses(true);
            }, callback::onNoRetry);
        }
        callback.onFinish();
    }

    public interface Callback {
        void onSuccess();

        void onFailure();

        /** Retry was chosen; the fetch runs again. */
        void disableAutoSelect(View view);

        void onNoRetry(View view);

        void onFinish();
    }
}
