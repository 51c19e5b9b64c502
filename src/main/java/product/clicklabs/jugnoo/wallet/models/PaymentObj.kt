/*
 * Describes one payment as amount, currency, checkout ID and payment link, all nullable.
 */
package product.clicklabs.jugnoo.wallet.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * link is filled from either payment_url or returnurl when Gson reads JSON, but is always written
 * back as payment_url.
 */
data class PaymentObj(

        @SerializedName("amount")
        val amount: Double? = null,

        @SerializedName("checkout_id")
        val authOrderId: String? = null,

        @SerializedName(value = "payment_url", alternate = ["returnurl"])
        val link: String? = null,

        @SerializedName("currency")
        val currency: String? = null) : Serializable {

    override fun toString(): String {
        return "PaymentObj(amount=$amount, authOrderId=$authOrderId, link=$link, currency=$currency)"
    }
}
