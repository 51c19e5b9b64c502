package product.clicklabs.jugnoo.wallet;

import java.util.ArrayList;

import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

/**
 * The user's wallet: the payment modes the server offers.
 */
public class WalletCore {
    private final ArrayList<PaymentModeConfigData> paymentModeConfigDatas = new ArrayList<>();

    public ArrayList<PaymentModeConfigData> getPaymentModeConfigDatas() {
        return paymentModeConfigDatas;
    }
}
