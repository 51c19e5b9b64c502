/*
 * A call runs in a fixed order: the connectivity check, the default parameters, the loader, then
 * the answer's type read from the callback's class, and only then the asynchronous post. The two
 * flags are the only state an instance keeps. Set them before execute, because the answer handler
 * reads showLoader again when it dismisses the loader.
 */
package com.sabkuchfresh.feed.ui.api;

import android.app.Activity;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Posts a call's parameters to its path and hands the answer, parsed into T, to the callback:
 * onSuccess, or onError for the failure flags; an ended session (401) logs out. The callback's
 * answers say whether ApiCommon shows its own message. onFinish comes last in every case.
 */
public class ApiCommon<T> {

    private final Activity activity;
    private boolean showLoader = true;
    private boolean putDefaultParams = true;

    public ApiCommon(Activity activity) {
        this.activity = activity;
    }

    public void showLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    public void putDefaultParams(boolean putDefaultParams) {
        this.putDefaultParams = putDefaultParams;
    }

    public void execute(HashMap<String, String> params, ApiName apiName, final APICommonCallback<T> callback) {
        // Offline, nothing is posted and no loader shows, yet onFinish still runs so the caller
        // can reset its screen.
        if (!MyApplication.getInstance().isOnline()) {
            if (!callback.onNotConnected()) {
                DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
            }
            callback.onFinish();
            return;
        }
        if (putDefaultParams) {
            // Called on the same map that is then posted, so a caller that turns this off sends
            // only the keys it put in itself.
            HomeUtil.putDefaultParams(params);
        }
        if (showLoader) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        }
        // The callback must be a subclass that names T concretely, as in new
        // APICommonCallback<FeedCommonResponse>() {...}; a raw or still-generic subclass gives no
        // usable type argument here.
        final Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        RestClient.getApiService().post(apiName.getPath(), params, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                dismissLoader();
                try {
                    String body = new String(((TypedByteArray) result.getBody()).getBytes());
                    JSONObject jObj = new JSONObject(body);
                    // A body that is not JSON or has no flag throws here and reaches exception, so
                    // the callback hears onException.
                    int flag = jObj.getInt("flag");
                    String message = JSONParser.getServerMessage(jObj);
                    // Gson reads the whole body, so T's fields match the answer's top-level keys.
                    T t = new Gson().fromJson(body, type);
                    if (flag == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                        // the session has ended: logged out as the screen's other calls do
                        SplashNewActivity.checkIfTrivialAPIErrors(activity, jObj);
                    } else if (flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()
                            || flag == ApiResponseFlags.SHOW_ERROR_MESSAGE.getOrdinal()) {
                        if (!callback.onError(t, message, flag)) {
                            DialogPopup.alertPopup(activity, "", message);
                        }
                    } else {
                        // Every flag other than the three checked above lands here, so onSuccess
                        // must check flag itself.
                        callback.onSuccess(t, message, flag);
                    }
                } catch (Exception e) {
                    // This also catches whatever onSuccess or onError throw, since they run inside
                    // the try.
                    exception(e);
                }
                callback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                dismissLoader();
                // Transport and HTTP failures take the same path as parse errors.
                exception(error);
                callback.onFinish();
            }

            private void exception(Exception e) {
                if (!callback.onException(e)) {
                    DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
                }
            }
        });
    }

    private void dismissLoader() {
        if (showLoader) {
            DialogPopup.dismissLoadingDialog();
        }
    }
}
