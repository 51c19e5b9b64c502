package product.clicklabs.jugnoo.wallet;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    /** The colour of the payment row's text (a colour, not a resource id). */
    public int getPaymentTextColor(int paymentOption) {
        return ContextCompat.getColor(MyApplication.getInstance(), paymentOption == PaymentOption.CASH.getOrdinal()
                ? R.color.payment_text_cash : R.color.payment_text_online);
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

    /** Cash shows the cash icon, every other mode the card icon. */
    public int getPaymentOptionIcon(int paymentOption) {
        return paymentOption == PaymentOption.CASH.getOrdinal() ? R.drawable.ic_payment_cash : R.drawable.ic_payment_card;
    }
}
