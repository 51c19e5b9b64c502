/*
 * Shows a rate-the-app prompt built from server-supplied RateAppDialogContent: title, text,
 * optional button labels and a URL. The positive button opens the URL through an ACTION_VIEW
 * intent. The negative button only closes the prompt.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import product.clicklabs.jugnoo.home.models.RateAppDialogContent;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;

/**
 * Asks a user who rated a ride well to rate the app; rating opens the app's store page.
 */
public class RateAppDialog {

    private final Activity activity;
    private Dialog dialog;

    public RateAppDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any prompt still up is closed first, so repeated calls leave a single dialog that the field
     * points to.
     */
    public void show(final RateAppDialogContent content) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogPopup.createDialog(activity, R.layout.dialog_custom_two_buttons, true);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(content.getTitle());
        ((TextView) dialog.findViewById(R.id.textMessage)).setText(content.getText());
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        // Empty or null button texts from the content fall back to "rate now" and "later".
        btnOk.setText(TextUtils.isEmpty(content.getPositiveButtonText())
                ? activity.getString(R.string.rate_now) : content.getPositiveButtonText());
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            // The dialog closes before the store page opens. The URL is parsed exactly as given in
            // the content.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content.getUrl())));
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setText(TextUtils.isEmpty(content.getNegativeButtonText())
                ? activity.getString(R.string.later) : content.getNegativeButtonText());
        // Choosing later records nothing; the prompt only closes.
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
