package product.clicklabs.jugnoo.wallet;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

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

    /** The wallet's modes from an answer's payment_mode_config_data, when it has them. */
    public void parsePaymentModeConfig(JSONObject jObj) throws JSONException {
        JSONArray modes = jObj.optJSONArray("payment_mode_config_data");
        if (modes == null) {
            return;
        }
        walletCore.getPaymentModeConfigDatas().clear();
        for (int i = 0; i < modes.length(); i++) {
            walletCore.getPaymentModeConfigDatas()
                    .add(new Gson().fromJson(modes.getJSONObject(i).toString(), PaymentModeConfigData.class));
        }
    }

    /** e.g. STRIPE_CARDS: "Stripe cards"; "" for a number no option has. */
    public String getPaymentName(int paymentOption) {
        for (PaymentOption option : PaymentOption.values()) {
            if (option.getOrdinal() == paymentOption) {
                String name = option.name().replace('_', ' ').toLowerCase(Locale.ENGLISH);
                return Character.toUpperCase(name.charAt(0)) + name.substring(1);
            }
        }
        return "";
    }

    /** Cash shows the cash icon, every other mode the card icon. */
    public int getPaymentOptionIcon(int paymentOption) {
        return paymentOption == PaymentOption.CASH.getOrdinal() ? R.drawable.ic_payment_cash : R.drawable.ic_payment_card;
    }
}
