package com.sabkuchfresh.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.sabkuchfresh.analytics.GAUtils;
import com.sabkuchfresh.retrofit.model.PlaceOrderResponse;

import production.ping.customer.R;
import product.clicklabs.jugnoo.utils.DialogPopup;

/**
 * After a ride or an order: the referral offer the server sent, with a button that shares the
 * referral message. For an order it also says that the order is complete.
 */
public class OrderCompleteReferralDialog {

    public interface Callback {
        void onDialogDismiss();

        void onConfirm();
    }

    private final Activity activity;
    private final Callback callback;

    public OrderCompleteReferralDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * showOrderComplete: the order's title, message and amount head the dialog. engagementId or
     * orderId (-1 when none) and productType say what it follows.
     */
    public void show(boolean showOrderComplete, String orderTitle, String orderMessage, String orderAmount,
                     final PlaceOrderResponse.ReferralPopupContent content, int engagementId, int orderId, int productType) {
        final Dialog dialog = DialogPopup.createDialog(activity, R.layout.dialog_custom_two_buttons, true);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(showOrderComplete ? orderTitle : content.getTitle());
        ((TextView) dialog.findViewById(R.id.textMessage)).setText(showOrderComplete
                ? orderMessage + " " + orderAmount + "\n\n" + content.getText() : content.getText());
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setText(TextUtils.isEmpty(content.getButtonText()) ? activity.getString(R.string.refer_now) : content.getButtonText());
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, content.getShareMessage());
            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.refer_now)));
            callback.onConfirm();
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setText(R.string.later);
        btnCancel.setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> callback.onDialogDismiss());
        GAUtils.trackEvent("Referral popup", "Shown", productType + " " + (orderId == -1 ? engagementId : orderId));
        dialog.show();
    }
}
