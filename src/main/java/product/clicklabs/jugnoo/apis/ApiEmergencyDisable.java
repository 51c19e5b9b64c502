/*
 * Asks the server to turn emergency mode off for one engagement and reports through Callback.
 * After the connection check and the loading dialog, the answer goes through
 * SplashNewActivity.checkIfTrivialAPIErrors and then its flag. ACTION_COMPLETE calls onSuccess;
 * any other flag shows the server's message and calls onCancel.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

import java.util.HashMap;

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
 * Turns the ride's emergency mode off. A refusal is shown and cancels; a lost connection offers
 * retry or skip.
 */
public class ApiEmergencyDisable {

    private final Activity activity;
    private final Callback callback;

    public ApiEmergencyDisable(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void disableEmergencyMode(String engagementId) {
        if (!MyApplication.getInstance().isOnline()) {
            // When offline, the call goes straight to the retry dialog, with no loading dialog
            // shown.
            failed();
            return;
        }
        HashMap<String, String> params = ApiHelper.params();
        params.put("engagement_id", engagementId);
        DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        RestClient.getApiService().emergencyDisable(params, new retrofit.Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // The dialog is dismissed first, so it closes whatever the answer holds.
                DialogPopup.dismissLoadingDialog();
                try {
                    JSONObject jObj = ApiHelper.json(result);
                    if (SplashNewActivity.checkIfTrivialAPIErrors(activity, jObj)) {
                        // checkIfTrivialAPIErrors has already handled the trivial error, so the
                        // caller only gets onCancel.
                        callback.onCancel();
                    } else if (jObj.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        callback.onSuccess();
                    } else {
                        DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
                        callback.onCancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unreadable answer is treated the same as a lost connection.
                    failed();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                failed();
            }
        });
    }

    /**
     * Unlike the other outcomes, this path calls neither onSuccess nor onCancel. The dialog's
     * choices go to onRetry and, for the one labelled skip, to onSkip.
     */
    private void failed() {
        ApiHelper.retryDialog(activity, activity.getString(R.string.connection_lost_please_try_again), R.string.skip,
                callback::onRetry, callback::onSkip);
    }

    public interface Callback {
        void onSuccess();

        void onCancel();

        /** Retry was chosen; the caller disables again. */
        void onRetry(View view);

        void onSkip(View view);
    }
}
