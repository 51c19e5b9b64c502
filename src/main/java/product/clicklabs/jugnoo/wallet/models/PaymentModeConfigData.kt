package product.clicklabs.jugnoo.wallet.models

import com.google.gson.annotations.SerializedName

/**
 * One payment mode as the server configures it: which option, whether it is on (1), and for a
 * card the last digits of the card saved for it.
 */
data class PaymentModeConfigData @JvmOverloads constructor(
        @SerializedName("payment_option")
        val paymentOption: Int = 0,
        @SerializedName("enabled")
        val enabled: Int = 0,
        @SerializedName("last_4")
        val last4: String? = null)
