package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sabkuchfresh.feed.models.FeedCommonResponse;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;

import java.text.DecimalFormat;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import production.ping.customer.R;

/**
 * The tip for the driver of a ride: chosen or changed in its dialog, added to the ride (paid with
 * the fare) or taken off again through the server.
 */
public class DriverTipInteractor {

    public interface Callback {
        void onTipSelected(Double tipValue, String tipValueString);

        void onTipCancelled();
    }

    private final Activity activity;
    private final Callback callback;
    private final String engagementId;
    private Dialog dialog;
    /** The dialog's button that adds the typed tip. */
    public Button payButton;

    public DriverTipInteractor(Activity activity, Callback callback, String engagementId) {
        this.activity = activity;
        this.callback = callback;
        this.engagementId = engagementId;
    }

    /** Opens the tip dialog with the ride's current tip (if any) in the ride's currency. */
    public void updateTip(Double tipAmount, String currency) {
        dismissDialog();
        boolean hasTip = tipAmount != null && tipAmount > 0;
        dialog = DialogPopup.createDialog(activity, R.layout.dialog_edit_value, true);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(hasTip ? R.string.update_tip : R.string.add_tip);
        ((TextView) dialog.findViewById(R.id.textMessage)).setText(R.string.tip_message);
        ((TextView) dialog.findViewById(R.id.tvPrefix)).setText(Utils.getCurrencySymbol(currency));
        final EditText etValue = (EditText) dialog.findViewById(R.id.etValue);
        etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etValue.setText(hasTip ? format(tipAmount) : "");
        payButton = (Button) dialog.findViewById(R.id.btnOk);
        payButton.setText(R.string.add_tip);
        payButton.setOnClickListener(v -> {
            double amount;
            try {
                amount = Double.parseDouble(etValue.getText().toString().trim());
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount > 0) {
                addTip(amount, engagementId);
            } else {
                etValue.setError(activity.getString(R.string.please_select_some_amount));
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> callback.onTipCancelled());
        dialog.show();
    }

    /**
     * Adds the tip to the ride (engagementId; null or empty: the ride this was made for). Once the
     * server has it, the dialog closes and the callback gets the amount.
     */
    public void addTip(final double tipAmount, String engagementId) {
        HashMap<String, String> params = params(engagementId);
        params.put("tip_amount", String.valueOf(tipAmount));
        new ApiCommon<FeedCommonResponse>(activity).execute(params, ApiName.ADD_TIP, new APICommonCallback<FeedCommonResponse>() {
            @Override
            public void onSuccess(FeedCommonResponse response, String message, int flag) {
                dismissDialog();
                callback.onTipSelected(tipAmount, format(tipAmount));
            }

            @Override
            public boolean onError(FeedCommonResponse response, String message, int flag) {
                return false;
            }
        });
    }

    /** Takes the tip off the ride; the callback then gets a tip of 0. */
    public void removeTip() {
        new ApiCommon<FeedCommonResponse>(activity).execute(params(null), ApiName.REMOVE_TIP, new APICommonCallback<FeedCommonResponse>() {
            @Override
            public void onSuccess(FeedCommonResponse response, String message, int flag) {
                callback.onTipSelected(0d, format(0));
            }

            @Override
            public boolean onError(FeedCommonResponse response, String message, int flag) {
                return false;
            }
        });
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private HashMap<String, String> params(String engagementId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData.accessToken);
        params.put("engagement_id", TextUtils.isEmpty(engagementId) ? this.engagementId : engagementId);
        return params;
    }

    private static String format(double amount) {
        return new DecimalFormat("0.##").format(amount);
    }
}
