package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;

/**
 * Where no service runs yet: invites the user to partner with the service there.
 */
public class PartnerWithJugnooDialog {

    /** Told each time the dialog comes up (the caller counts how often it was seen). */
    public interface Callback {
        void onDialogShown();
    }

    private Dialog dialog;

    /**
     * While the dialog is up, another call only updates its texts: it is not shown (nor
     * counted) twice.
     */
    public void show(Activity activity, String title, String message, Callback callback) {
        boolean showing = dialog != null && dialog.isShowing();
        if (!showing) {
            dialog = DialogPopup.createDialog(activity, R.layout.dialog_custom_one_button, true);
            dialog.findViewById(R.id.btnOk).setOnClickListener(v -> dialog.dismiss());
        }
        ((TextView) dialog.findViewById(R.id.textHead)).setText(title);
        ((TextView) dialog.findViewById(R.id.textMessage)).setText(message);
        if (!showing) {
            dialog.show();
            callback.onDialogShown();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
