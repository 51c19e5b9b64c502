/*
 * Shows a pending Paytm transfer (sender, phone and amount) with Recharge and Cancel buttons.
 * Recharge posts the transfer id with the user's access token to the PAYTM_RECHARGE API. Only a
 * successful reply closes the dialog and calls onRecharge. The transfer fields are mutable because
 * updateContent swaps in a newer transfer while the dialog is up. That means a later Recharge tap
 * sends whichever transfer id is current at that moment.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.sabkuchfresh.feed.models.FeedCommonResponse;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;

/**
 * Someone has sent money to recharge the user's Paytm wallet: the user takes the recharge (the
 * server makes the transfer) or declines it.
 */
public class PaytmRechargeDialog {

    public interface Callback {
        void onRecharge();

        void onCancel();
    }

    private final Activity activity;
    private final Callback callback;
    /**
     * These fields are read at click time, not at show time. Both the message text and the id sent
     * with a recharge follow the latest updateContent call.
     */
    private String transferId, transferAmount, senderName, senderPhone;
    private Dialog dialog;

    public PaytmRechargeDialog(Activity activity, String transferId, String transferAmount, String senderName,
                               String senderPhone, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.transferId = transferId;
        this.transferAmount = transferAmount;
        this.senderName = senderName;
        this.senderPhone = senderPhone;
    }

    /**
     * Returns null until show() has run.
     */
    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        dialog = DialogPopup.createDialog(activity, R.layout.dialog_custom_two_buttons, false);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(R.string.paytm_recharge);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setText(R.string.recharge);
        // Recharge does not close the dialog itself; only the API success callback does.
        btnOk.setOnClickListener(v -> recharge());
        // Declining closes the dialog and calls onCancel. No API call is made.
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            dialog.dismiss();
            callback.onCancel();
        });
        showContent();
        dialog.show();
    }

    /** A newer transfer while the dialog is up replaces the one it shows. */
    public void updateContent(String transferId, String transferAmount, String senderName, String senderPhone) {
        this.transferId = transferId;
        this.transferAmount = transferAmount;
        this.senderName = senderName;
        this.senderPhone = senderPhone;
        showContent();
    }

    /**
     * Fills the message format with the sender's name, the sender's phone and the amount, in that
     * order. It reads views of the dialog, so it needs show() to have run first, including when
     * called from updateContent.
     */
    private void showContent() {
        ((TextView) dialog.findViewById(R.id.textMessage)).setText(activity.getString(R.string.paytm_recharge_message_format,
                senderName, senderPhone, transferAmount));
    }

    /**
     * The access token is read from Data.userData when the button is tapped, together with the
     * current transfer id.
     */
    private void recharge() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData.accessToken);
        params.put("transfer_id", transferId);
        new ApiCommon<FeedCommonResponse>(activity).execute(params, ApiName.PAYTM_RECHARGE,
                new APICommonCallback<FeedCommonResponse>() {
                    @Override
                    public void onSuccess(FeedCommonResponse response, String message, int flag) {
                        // The dialog closes before onRecharge, so the callback runs with the
                        // dialog already gone.
                        dialog.dismiss();
                        callback.onRecharge();
                    }

                    @Override
                    public boolean onError(FeedCommonResponse response, String message, int flag) {
                        return false;
                    }
                });
    }
}
