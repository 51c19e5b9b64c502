package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;

/**
 * Before a ride is requested in a region that adds a priority tip to the fare, the user confirms
 * the tip or cancels the request.
 */
public class PriorityTipDialog {

    public interface Callback {
        void onCancelled();

        void onConfirmed(boolean isPriority);
    }

    private final Activity activity;
    private final double priorityTip;
    private final int priorityTipCategory;
    private final Callback callback;

    public PriorityTipDialog(Activity activity, double priorityTip, int priorityTipCategory, Callback callback) {
        this.activity = activity;
        this.priorityTip = priorityTip;
        this.priorityTipCategory = priorityTipCategory;
        this.callback = callback;
    }

    /**
     * A region without a priority tip (no amount, or category 0) goes on at once as a normal
     * request; otherwise the dialog asks, and confirming makes it a priority request.
     */
    public void showDialog() {
        if (priorityTip <= 0 || priorityTipCategory <= 0) {
            callback.onConfirmed(false);
            return;
        }
        final Dialog dialog = DialogPopup.createDialog(activity, R.layout.dialog_custom_two_buttons, true);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(R.string.priority_tip);
        ((TextView) dialog.findViewById(R.id.textMessage)).setText(activity.getString(R.string.priority_tip_message_format,
                new DecimalFormat("0.##").format(priorityTip)));
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setText(R.string.confirm);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onConfirmed(true);
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> callback.onCancelled());
        dialog.show();
    }
}
