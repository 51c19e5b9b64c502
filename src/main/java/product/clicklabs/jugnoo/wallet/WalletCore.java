package product.clicklabs.jugnoo.wallet;

import android.app.Activity;

import java.util.ArrayList;

import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import production.ping.customer.R;

/**
 * The user's wallet: the payment modes the server offers.
 */
public class WalletCore {
    private final ArrayList<PaymentModeConfigData> paymentModeConfigDatas = new ArrayList<>();
    // The mode the user chose as default; null for none.
    private Integer defaultPaymentOption;

    public ArrayList<PaymentModeConfigData> getPaymentModeConfigDatas() {
        return paymentModeConfigDatas;
    }

    public void setDefaultPaymentOption(Integer defaultPaymentOption) {
        this.defaultPaymentOption = defaultPaymentOption;
    }

    /** The last digits of the card saved for that mode, as the server sent them; "" without. */
    public String getCardLastDigits(Activity activity, int paymentOption) {
        for (PaymentModeConfigData data : paymentModeConfigDatas) {
            if (data.getPaymentOption() == paymentOption && data.getLast4() != null) {
                return data.getLast4();
            }
        }
        return "";
    }

    public String getMpesaName(Activity activity) {
        return activity.getString(R.string.mpesa);
    }

    public String getSelcomName(Activity activity) {
        return activity.getString(R.string.selcom_pay);
    }
}
