/*
 * Refreshes the user's wallet balance and stamps LAST_CHECK_TIME with the current time. When the
 * server sends payment mode settings, it replaces the wallet's shared list with them. Offline,
 * refused or unreadable attempts go through failed(), which reports onFailure, optionally offers a
 * retry with the same location and the dialog on, and then calls onFinish. A successful answer
 * calls onSuccess and then onFinish.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import production.ping.customer.R;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches the user's wallet balance and payment modes into Data.userData and the wallet, and
 * notes when (LAST_CHECK_TIME).
 */
public class ApiFetchWalletBalance {

    /** When the balance was last fetched (ms); the home screen fetches again after five minutes. */
    public static final String LAST_CHECK_TIME = "checkBalanceLastTime";

    private final Activity activity;
    private final Callback callback;

    public ApiFetchWalletBalance(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** With showDialog, a loader shows while it runs and a failure offers a retry. */
    public void fetchWalletBalance(final boolean showDialog, final LatLng latLng) {
        // Offline: nothing is sent, and the failure path runs at once.
        if (!MyApplication.getInstance().isOnline()) {
            failed(showDialog, latLng, activity.getString(R.string.connection_lost_please_try_again));
            return;
        }
        HashMap<String, String> params = ApiHelper.params();
        // The location is optional; with null, the latitude and longitude keys are left out.
        if (latLng != null) {
            params.put("latitude", String.valueOf(latLng.latitude));
            params.put("longitude", String.valueOf(latLng.longitude));
        }
        if (showDialog) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        }
        RestClient.getApiService().fetchWalletBalance(params, new retrofit.Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                DialogPopup.dismissLoadingDialog();
                try {
                    JSONObject jObj = ApiHelper.json(result);
                    // Errors handled by the splash screen's check end in onFailure and onFinish,
                    // with no retry dialog.
                    if (SplashNewActivity.checkIfTrivialAPIErrors(activity, jObj)) {
                        callback.onFailure();
                    } else if (jObj.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        // A missing wallet_balance throws here, before the timestamp is written,
                        // so that failure leaves LAST_CHECK_TIME unchanged.
                        Data.userData.setJugnooBalance(jObj.getDouble("wallet_balance"));
                        // Milliseconds since the epoch, as System.currentTimeMillis returns them.
                        Prefs.with(activity).putLong(LAST_CHECK_TIME, System.currentTimeMillis());
                        // If the key is absent, the existing payment modes are kept. If it is
                        // present, even as an empty array, the wallet's list is cleared and
                        // refilled in place, so anything holding that list sees the new entries.
                        JSONArray modes = jObj.optJSONArray("payment_mode_config_data");
                        if (modes != null) {
                            ArrayList<PaymentModeConfigData> datas = MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas();
                            datas.clear();
                            for (int i = 0; i < modes.length(); i++) {
                                // Each mode is converted on its own from its JSON text.
                                datas.add(new Gson().fromJson(modes.getJSONObject(i).toString(), PaymentModeConfigData.class));
                            }
                        }
                        callback.onSuccess();
                    } else {
                        // These returns avoid calling onFinish twice, since failed() calls it.
                        failed(showDialog, latLng, JSONParser.getServerMessage(jObj));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed(showDialog, latLng, activity.getString(R.string.connection_lost_please_try_again));
                    return;
                }
                callback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                failed(showDialog, latLng, activity.getString(R.string.connection_lost_please_try_again));
            }
        });
    }

    /**
     * onFinish runs right after the retry dialog opens. Retry calls onRetry and reruns with
     * showDialog true and the same latLng.
     */
    private void failed(final boolean showDialog, final LatLng latLng, String message) {
        callback.onFailure();
        if (showDialog) {
            ApiHelper.retryDialog(activity, message, R.string.cancel, v -> {
                callback.onRetry(v);
                fetchWalletBalance(true, latLng);
            }, callback::onNoRetry);
        }
        callback.onFinish();
    }

    public interface Callback {
        void onSuccess();

        void onFailure();

        void onRetry(View view);

        void onNoRetry(View view);

        void onFinish();
    }
}
