/*
 * Asks the server to avail a campaign at a point and reports the outcome through Callback.
 * availCampaign checks the connection, shows a loading dialog and posts the campaign id and
 * coordinates. The answer first goes through SplashNewActivity.checkIfTrivialAPIErrors, and then
 * its flag decides the outcome. A lost connection, a failed request or an unreadable answer goes
 * through failed, which calls onFailure and offers a retry dialog. A trivial error or a refusal
 * calls onFailure with no retry.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.Campaigns;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Avails a campaign at a point. The availed campaign becomes Data.autoData's current one, and its
 * image (when the answer names one) is handed on to be shown.
 */
public class ApiCampaignAvailRequest {

    private final Activity activity;
    private final Callback callback;

    public ApiCampaignAvailRequest(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void availCampaign(final LatLng latLng, final int campaignId) {
        if (!MyApplication.getInstance().isOnline()) {
            // When offline, no loading dialog has been shown, so failed runs with none to dismiss.
            failed(activity.getString(R.string.connection_lost_please_try_again));
            return;
        }
        HashMap<String, String> params = ApiHelper.params();
        params.put("campaign_id", String.valueOf(campaignId));
        params.put("latitude", String.valueOf(latLng.latitude));
        params.put("longitude", String.valueOf(latLng.longitude));
        DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        RestClient.getApiService().availCampaign(params, new retrofit.Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // The dialog is dismissed before anything else, so it closes whatever the answer
                // holds.
                DialogPopup.dismissLoadingDialog();
                try {
                    JSONObject jObj = ApiHelper.json(result);
                    if (SplashNewActivity.checkIfTrivialAPIErrors(activity, jObj)) {
                        callback.onFailure();
                    } else if (jObj.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        String text = JSONParser.getServerMessage(jObj);
                        // With no campaigns loaded, the current campaign is not recorded, but the
                        // callbacks below still run.
                        if (Data.autoData.getCampaigns() != null) {
                            Data.autoData.getCampaigns().setCurrentCampaign(new Campaigns.Campaign(jObj.getInt("campaign_id"), text));
                        }
                        callback.onCampaignAvailed();
                        // The id passed on is the one in the answer, not campaignId. An answer
                        // with no image, width or height gives an empty url and zeros.
                        callback.onShowCampaignImage(jObj.getInt("campaign_id"), text, jObj.optString("image", ""),
                                jObj.optInt("width", 0), jObj.optInt("height", 0));
                    } else {
                        // A refusal shows the server's message and ends in onFailure, with no
                        // retry offered.
                        DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
                        callback.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed(activity.getString(R.string.connection_lost_please_try_again));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                failed(activity.getString(R.string.connection_lost_please_try_again));
            }
        });
    }

    private void failed(String message) {
        callback.onFailure();
        // onFailure has already run by now. Retry goes to disableAutoSelect, and the choice
        // labelled cancel goes to onNoRetry.
        ApiHelper.retryDialog(activity, message, R.string.cancel, callback::disableAutoSelect, callback::onNoRetry);
    }

    public interface Callback {
        void onCampaignAvailed();

        /** The availed campaign's image to show (an empty url when it has none). */
        void onShowCampaignImage(int index, String text, String imageUrl, int width, int height);

        void onFailure();

        /** Retry was chosen; the caller avails again. */
        void disableAutoSelect(View view);

        void onNoRetry(View view);
    }
}
