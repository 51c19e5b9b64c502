/*
 * Asks the server to cancel an availed campaign by id and reports through Callback. cancelCampaign
 * checks the connection, shows a loading dialog and sends the request. The answer goes through
 * SplashNewActivity.checkIfTrivialAPIErrors before its flag is read. An ACTION_COMPLETE answer
 * clears the current campaign and calls onSuccess. A trivial error or a refusal calls onFailure. A
 * lost connection, a failed request or an unreadable answer calls onFailure and then offers a
 * retry dialog.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Cancels the campaign the user availed; Data.autoData then has no current campaign.
 */
public class ApiCampaignRequestCancel {

    private final Activity activity;
    private final Callback callback;

    public ApiCampaignRequestCancel(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void cancelCampaign(final int campaignId) {
        if (!MyApplication.getInstance().isOnline()) {
            // When offline, no loading dialog has been shown, and the retry dialog follows
            // onFailure straight away.
            failed(activity.getString(R.string.connection_lost_please_try_again));
            return;
        }
        HashMap<String, String> params = ApiHelper.params();
        params.put("campaign_id", String.valueOf(campaignId));
        DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        RestClient.getApiService().cancelCampaign(params, new retrofit.Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // The dialog is dismissed first, so it closes whatever the answer holds.
                DialogPopup.dismissLoadingDialog();
                try {
                    JSONObject jObj = ApiHelper.json(result);
                    if (SplashNewActivity.checkIfTrivialAPIErrors(activity, jObj)) {
                        callback.onFailure();
                    } else if (jObj.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        // With no campaigns loaded there is nothing to clear, and onSuccess still
                        // follows.
                        if (Data.autoData.getCampaigns() != null) {
                            Data.autoData.getCampaigns().setCurrentCampaign(null);
                        }
                        callback.onSuccess();
                    } else {
                        // The refusal is shown here; the caller only gets onFailure and no retry.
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
        // Retry goes to disableAutoSelect and the choice labelled cancel goes to onNoRetry, both
        // after onFailure has run.
        ApiHelper.retryDialog(activity, message, R.string.cancel, callback::disableAutoSelect, callback::onNoRetry);
    }

    public interface Callback {
        void onSuccess();

        void onFailure();

        /** Retry was chosen; the caller cancels again. */
        void disableAutoSelect(View view);

        void onNoRetry(View view);
    }
}
