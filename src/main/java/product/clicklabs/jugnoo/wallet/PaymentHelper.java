package product.clicklabs.jugnoo.wallet;

import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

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
}
