package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;

/**
 * Cancelling a ride that now costs a cancellation charge: the user cancels anyway, keeps the ride,
 * or closes the dialog.
 */
public class CancellationChargesDialog {

    public interface Callback {
        void onCancelConfirmed();

        void onCancelDismissed();

        void onCancelIgnored();
    }

    private final Activity activity;
    private final Callback callback;

    public CancellationChargesDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * With no charge the cancellation goes on at once. The server's text, when it sends one, is
     * shown; else the charge.
     */
    public void show(double cancellationCharges, String cancellationChargesText) {
        if (cancellationCharges <= 0) {
            callback.onCancelConfirmed();
            return;
        }
        final Dialog dialog = DialogPopup.createDialog(activity, R.layout.dialog_custom_two_buttons, true);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(R.string.cancellation_charges);
        ((TextView) dialog.findViewById(R.id.textMessage)).setText(TextUtils.isEmpty(cancellationChargesText)
                ? activity.getString(R.string.cancellation_charges_format, new DecimalFormat("0.##").format(cancellationCharges))
                : cancellationChargesText);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setText(R.string.cancel_ride);
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            callback.onCancelConfirmed();
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setText(R.string.dont_cancel);
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            callback.onCancelIgnored();
        });
        dialog.setOnCancelListener(d -> callback.onCancelDismissed());
        dialog.show();
    }
}
