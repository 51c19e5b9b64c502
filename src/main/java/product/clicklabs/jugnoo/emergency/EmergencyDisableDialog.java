/*
 * Shows a one-button notice: show builds a new dialog from the one-button layout each time it is
 * called, fills its title and message from string resources, and closes it when OK is tapped.
 */
package product.clicklabs.jugnoo.emergency;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;

/**
 * Tells the user that the emergency mode of their ride has been turned off.
 */
public class EmergencyDisableDialog {

    private final Activity activity;

    public EmergencyDisableDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        final Dialog dialog = DialogPopup.createDialog(activity, R.layout.dialog_custom_one_button, true);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(R.string.emergency_mode_disabled);
        ((TextView) dialog.findViewById(R.id.textMessage)).setText(R.string.emergency_mode_disabled_message);
        // Only OK dismisses here, and no callback tells the caller.
        dialog.findViewById(R.id.btnOk).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
