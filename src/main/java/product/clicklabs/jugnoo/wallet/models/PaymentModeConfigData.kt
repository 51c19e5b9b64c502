package product.clicklabs.jugnoo.wallet.models

import com.google.gson.annotations.SerializedName

/**
 * One payment mode as the server configures it: which option, and whether it is on (1).
 */
data class PaymentModeConfigData(
        @SerializedName("payment_option")
        val paymentOption: Int = 0,
        @SerializedName("enabled")
        val enabled: Int = 0)
