/*
 * Offers a saved place, shown by its name and address, as the ride's pickup. OK returns that place
 * through onOkClick. Cancel, and any other cancel of the dialog, goes to onCancelClick.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;

/**
 * The pickup is away from the user's location but a saved place is near: offers the saved place
 * as the pickup.
 */
public class SavedAddressPickupDialog {

    public interface Callback {
        void onCancelClick();

        void onOkClick(SearchResult result);
    }

    private final Activity activity;
    private final SearchResult result;
    private final Callback callback;

    public SavedAddressPickupDialog(Activity activity, SearchResult result, Callback callback) {
        this.activity = activity;
        this.result = result;
        this.callback = callback;
    }

    /**
     * Each call builds a new dialog. Both callback paths receive or refer to the SearchResult
     * given to the constructor.
     */
    public void showDialog() {
        final Dialog dialog = DialogPopup.createDialog(activity, R.layout.dialog_custom_two_buttons, true);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(R.string.pickup_location_different);
        ((TextView) dialog.findViewById(R.id.textMessage)).setText(activity.getString(R.string.use_saved_place_as_pickup_format,
                result.getName(), result.getAddress()));
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        // OK uses dismiss(), which does not fire the cancel listener, so onCancelClick is not
        // called after a choice.
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            callback.onOkClick(result);
        });
        // The cancel button calls cancel() so that it takes the same path as other cancels of the
        // dialog.
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.cancel());
        // Whatever cancels the dialog ends up in onCancelClick, not only the button.
        dialog.setOnCancelListener(d -> callback.onCancelClick());
        dialog.show();
    }
}
