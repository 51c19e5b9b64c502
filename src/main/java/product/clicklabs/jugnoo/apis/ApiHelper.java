package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.home.HomeUtil;
import production.ping.customer.R;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * What the apis classes share: the user's parameters, an answer's body as JSON, and the dialog
 * that offers to retry a call that could not reach the server.
 */
final class ApiHelper {

    private ApiHelper() {
    }

    static HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData.accessToken);
        HomeUtil.putDefaultParams(params);
        return params;
    }

    static JSONObject json(Response response) throws JSONException {
        return new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
    }

    /** Retry and the other button each close the dialog and then run their listener. */
    static void retryDialog(Activity activity, String message, int otherText, View.OnClickListener retry,
                            View.OnClickListener other) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.retry, null).setNegativeButton(otherText, null).show();
        listen(dialog, DialogInterface.BUTTON_POSITIVE, retry);
        listen(dialog, DialogInterface.BUTTON_NEGATIVE, other);
    }

    private static void listen(AlertDialog dialog, int which, View.OnClickListener listener) {
        dialog.getButton(which).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClick(v);
        });
    }
}
