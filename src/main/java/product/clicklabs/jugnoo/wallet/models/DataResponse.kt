/*
 * Holds the payment details and engagement ID that Gson reads from a JSON payload; both are
 * nullable and implement Serializable.
 */
package product.clicklabs.jugnoo.wallet.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DataResponse(

        @SerializedName("payment_object")
        val paymentObj: PaymentObj? = null,

        @SerializedName("engagement_id")
        val pEngagmentID: String? = "") : Serializable {

    /**
     * Produces the same format a data class would generate, nesting PaymentObj's own toString.
     */
    override fun toString(): String {
        return "DataResponse(paymentObj=$paymentObj, pEngagmentID=$pEngagmentID)"
    }
}
