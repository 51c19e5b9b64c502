/*
 * Shows the current notes in the shared edit-value layout, so the user can change them, and passes
 * the trimmed text to the callback on save. Cancelling passes nothing back.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;

/**
 * Notes for the driver (or, for other products, for the order): the notes kept so far are shown
 * for editing, and saving hands the new notes back.
 */
public class NotesDialog {

    public interface NotesCallback {
        void onNotesUpdated(String notes);
    }

    private final Activity activity;
    private final String notes;
    private final NotesCallback callback;

    public NotesDialog(Activity activity, String notes, NotesCallback callback) {
        this.activity = activity;
        this.notes = notes;
        this.callback = callback;
    }

    /**
     * The heading reads "notes for the driver" only for ProductType.AUTO. Every other product type
     * gets the plain "notes" heading.
     */
    public void show(ProductType productType) {
        final Dialog dialog = DialogPopup.createDialog(activity, R.layout.dialog_edit_value, true);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(productType == ProductType.AUTO
                ? R.string.notes_for_the_driver : R.string.notes);
        // The layout is shared with other edit dialogs, so its message line and prefix view are
        // hidden here.
        dialog.findViewById(R.id.textMessage).setVisibility(View.GONE);
        dialog.findViewById(R.id.tvPrefix).setVisibility(View.GONE);
        final EditText etValue = (EditText) dialog.findViewById(R.id.etValue);
        etValue.setHint(R.string.add_notes_hint);
        // Null notes become an empty field, which leaves the hint visible.
        etValue.setText(notes == null ? "" : notes);
        TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
        btnOk.setText(R.string.save);
        // Saving closes the dialog first and then calls back with the trimmed text. Notes of only
        // spaces come back as an empty string, not as null.
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            callback.onNotesUpdated(etValue.getText().toString().trim());
        });
        // Cancel only closes the dialog, and the callback never hears about it.
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
