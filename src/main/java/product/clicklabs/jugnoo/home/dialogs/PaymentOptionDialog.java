/*
 * Lists the payment modes that are both enabled in the wallet's config data and known to
 * PaymentOption as radio buttons. Tapping one hands it to the selector, closes the dialog and
 * tells the callback. A second show() replaces any dialog still up. refreshPaymentOptions()
 * rebuilds the buttons in place while the dialog shows. The callback has two paths:
 * onPaymentModeUpdated after a pick, and onDialogDismissed only when the dialog is cancelled.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sabkuchfresh.home.CallbackPaymentOptionSelector;

import java.util.Locale;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;

/**
 * Choose how to pay (e.g. for the tip at ride end) among the payment modes the server has
 * enabled; the choice goes to the screen's payment option selector.
 */
public class PaymentOptionDialog {

    public interface Callback {
        void onPaymentModeUpdated();

        void onDialogDismissed();
    }

    private final Activity activity;
    private final CallbackPaymentOptionSelector selector;
    private final Callback callback;
    /**
     * Holds the latest dialog. refreshPaymentOptions and the group's listener both act on whatever
     * this field holds at the time they run.
     */
    private Dialog dialog;

    public PaymentOptionDialog(Activity activity, CallbackPaymentOptionSelector selector, Callback callback) {
        this.activity = activity;
        this.selector = selector;
        this.callback = callback;
    }

    /** paymentMode: the option checked at first (-1: the selector's); title: null for the default. */
    public void show(int paymentMode, String title) {
        // The old dialog is closed before this field is overwritten, so an earlier dialog is never
        // left up where no later call could reach it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogPopup.createDialog(activity, R.layout.dialog_payment_option, true);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(TextUtils.isEmpty(title)
                ? activity.getString(R.string.choose_payment_mode) : title);
        // The cancel button calls cancel() rather than dismiss() so that the cancel listener
        // fires. Dismissing after a pick does not fire it, so onDialogDismissed means no pick was
        // made.
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> callback.onDialogDismissed());
        // A paymentMode of -1 checks the selector's current option. For example, show(-1, null)
        // opens on the selector's mode under the default heading.
        fillOptions(paymentMode == -1 ? selector.getSelectedPaymentOption() : paymentMode);
        dialog.show();
    }

    /** The options again, as the selector now has them. */
    public void refreshPaymentOptions() {
        if (dialog != null && dialog.isShowing()) {
            fillOptions(selector.getSelectedPaymentOption());
        }
    }

    private void fillOptions(int checkedMode) {
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rgPaymentOptions);
        // The listener is cleared before the buttons are rebuilt. Otherwise checking the
        // preselected button below would look like a user pick and close the dialog at once.
        group.setOnCheckedChangeListener(null);
        group.removeAllViews();
        for (PaymentModeConfigData data : MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()) {
            PaymentOption option = find(data.getPaymentOption());
            // Config entries whose payment option matches no PaymentOption, and entries whose
            // enabled value is not exactly 1, get no button.
            if (option == null || data.getEnabled() != 1) {
                continue;
            }
            RadioButton button = new RadioButton(activity);
            // Each button's view id is the option's ordinal, so the checked id the group reports
            // can be mapped back with find().
            button.setId(option.getOrdinal());
            button.setText(name(option));
            // The button joins the group before it is checked, so the group tracks it and keeps a
            // single checked button.
            group.addView(button);
            button.setChecked(option.getOrdinal() == checkedMode);
        }
        // Ids that match no option are ignored. For any other id, the dialog closes and
        // onPaymentModeUpdated is called even when the selector refuses the change.
        group.setOnCheckedChangeListener((g, checkedId) -> {
            PaymentOption option = find(checkedId);
            if (option == null) {
                return;
            }
            if (selector.isPaymentModeChangeAllowed()) {
                selector.onPaymentOptionSelected(option);
            }
            dialog.dismiss();
            callback.onPaymentModeUpdated();
        });
    }

    /**
     * This is a linear search by the option's ordinal value, not by enum position. It returns null
     * when no option has that value.
     */
    private static PaymentOption find(int ordinal) {
        for (PaymentOption option : PaymentOption.values()) {
            if (option.getOrdinal() == ordinal) {
                return option;
            }
        }
        return null;
    }

    /** e.g. STRIPE_CARDS: "Stripe cards" */
    private static String name(PaymentOption option) {
        // Locale.ENGLISH keeps the lower-casing the same on every device locale. The first letter
        // is then upper-cased again.
        String name = option.name().replace('_', ' ').toLowerCase(Locale.ENGLISH);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
