/*
 * Shows a campaign bitmap with an optional message in a dialog and tells the callback when that
 * dialog closes.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;

/**
 * A map campaign's image and text, shown once the campaign is availed.
 */
public class InAppCampaignDialog {

    public interface Callback {
        void onClose();
    }

    private final Activity activity;
    private final Callback callback;

    public InAppCampaignDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show(String message, Bitmap bitmap) {
        final Dialog dialog = DialogPopup.createDialog(activity, R.layout.dialog_in_app_campaign, true);
        ((ImageView) dialog.findViewById(R.id.ivCampaign)).setImageBitmap(bitmap);
        TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
        textMessage.setText(message);
        // A null or empty message hides the text view, leaving only the image.
        textMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        dialog.findViewById(R.id.btnOk).setOnClickListener(v -> dialog.dismiss());
        // A dismiss listener runs on any close, including a cancel, since Dialog.cancel also
        // dismisses; onClose therefore runs once for each close.
        dialog.setOnDismissListener(d -> callback.onClose());
        dialog.show();
    }
}
