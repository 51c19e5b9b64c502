package product.clicklabs.jugnoo.rentals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;

/**
 * How a rental bike is unlocked, ridden and returned, shown when the customer books one.
 */
public class InstructionDialog {

    public static void show(Activity activity) {
        final Dialog dialog = DialogPopup.createDialog(activity, R.layout.dialog_custom_one_button, true);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(R.string.bike_rental_instructions);
        ((TextView) dialog.findViewById(R.id.textMessage)).setText(R.string.bike_rental_instructions_text);
        dialog.findViewById(R.id.btnOk).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
