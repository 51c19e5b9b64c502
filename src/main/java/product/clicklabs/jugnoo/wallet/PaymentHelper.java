package product.clicklabs.jugnoo.wallet;

import androidx.core.content.ContextCompat;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import production.ping.customer.R;

/**
 * Payment-mode rules over the modes that the wallet holds.
 */
public class PaymentHelper {
    private final WalletCore walletCore;

    public PaymentHelper(WalletCore walletCore) {
        this.walletCore = walletCore;
    }

    /**
     * The option itself when the server has it enabled, else cash.
     */
    public int resolvePaymentOption(int paymentOption) {
        for (PaymentModeConfigData data : walletCore.getPaymentModeConfigDatas()) {
            if (data.getPaymentOption() == paymentOption && data.getEnabled() == 1) {
                return paymentOption;
            }
        }
        return PaymentOption.CASH.getOrdinal();
    }

    /**
     * The name shown for a payment option, "" for a number PaymentOption doesn't have.
     */
    public String getPaymentName(int paymentOption) {
        String[] names = MyApplication.getInstance().getResources().getStringArray(R.array.payment_option_names);
        return paymentOption >= 1 && paymentOption <= names.length ? names[paymentOption - 1] : "";
    }

    /** The icon of the payment row: one for cash, one for the online options. */
    public int getPaymentIcon(int paymentOption) {
        return paymentOption == PaymentOption.CASH.getOrdinal() ? R.drawable.ic_payment_cash : R.drawable.ic_payment_online;
    }

    /** The colour of the payment row's text (a colour, not a resource id). */
    public int getPaymentTextColor(int paymentOption) {
        return ContextCompat.getColor(MyApplication.getInstance(), paymentOption == PaymentOption.CASH.getOrdinal()
                ? R.color.payment_text_cash : R.color.payment_text_online);
    }
}
