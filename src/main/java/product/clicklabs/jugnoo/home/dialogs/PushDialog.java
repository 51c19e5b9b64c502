package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;
import production.ping.customer.R;

/**
 * The latest in-app push, which the push handler keeps under PUSH_DIALOG_CONTENT as a JSON object
 * (title, message, button_text, and what the button opens: url, or deepindex with restaurant_id).
 */
public class PushDialog {

    public static final String PUSH_DIALOG_CONTENT = "push_dialog_content";

    public interface Callback {
        void onPushAction(int deepIndex, String url, int restaurantId);
    }

    private final Activity activity;
    private final Callback callback;
    private Dialog dialog;

    public PushDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Shows the kept push, if there is one; its button hands on what it opens. */
    public void show() {
        String content = Prefs.with(activity).getString(PUSH_DIALOG_CONTENT, "");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        final JSONObject push;
        try {
            push = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            dismiss(true);
            return;
        }
        dialog = DialogPopup.createDialog(activity, R.layout.dialog_custom_two_buttons, true);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(push.optString("title"));
        ((TextView) dialog.findViewById(R.id.textMessage)).setText(push.optString("message"));
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        if (!TextUtils.isEmpty(push.optString("button_text"))) {
            btnOk.setText(push.optString("button_text"));
        }
        btnOk.setOnClickListener(v -> {
            dismiss(true);
            callback.onPushAction(push.optInt("deepindex", -1), push.optString("url", ""),
                    push.optInt("restaurant_id", 0));
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setText(R.string.close);
        btnCancel.setOnClickListener(v -> dismiss(true));
        dialog.setOnCancelListener(d -> dismiss(true));
        dialog.show();
    }

    /** Closes the dialog; isClear also forgets the push, so that it is not shown again. */
    public void dismiss(boolean isClear) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (isClear) {
            Prefs.with(activity).save(PUSH_DIALOG_CONTENT, "");
        }
    }
}
