package product.clicklabs.jugnoo.wallet;

import android.app.Activity;
import android.content.Intent;

import com.sabkuchfresh.analytics.GAUtils;

import java.util.ArrayList;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.utils.DialogPopup;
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

    /**
     * Whether a ride can be paid by that mode: the server has it on (cash always goes). Else the
     * user is told, and it is false.
     */
    public boolean checkPaymentMode(Activity activity, int paymentOption) {
        PaymentHelper paymentHelper = MyApplication.getInstance().getPaymentHelper();
        if (paymentHelper.resolvePaymentOption(paymentOption) == paymentOption) {
            return true;
        }
        DialogPopup.alertPopup(activity, "", activity.getString(R.string.payment_mode_unavailable_format,
                paymentHelper.getPaymentName(paymentOption)));
        return false;
    }

    public void trackPaymentModeSelected(int paymentOption, String screen) {
        GAUtils.trackEvent(screen, "Payment mode selected",
                MyApplication.getInstance().getPaymentHelper().getPaymentName(paymentOption));
    }

    /** The wallet's screen, to add money to the wallet of that mode. */
    public void openAddMoney(Activity activity, int paymentOption) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("add_money_payment_option", paymentOption);
        activity.startActivity(intent);
    }
}
