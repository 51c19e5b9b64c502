/*
 * Wraps the payment data under the JSON key data, on top of the common response fields inherited
 * from FeedCommonResponse.
 */
package product.clicklabs.jugnoo.wallet.models

import com.google.gson.annotations.SerializedName
import com.sabkuchfresh.feed.models.FeedCommonResponse
import java.io.Serializable

data class TelrPaymentResponse(

        @SerializedName("data")
        val paymentObj: DataResponse? = null) : FeedCommonResponse(), Serializable {

    /**
     * Prints only paymentObj, so inherited FeedCommonResponse fields are left out.
     */
    override fun toString(): String {
        return "TelrPaymentResponse(paymentObj=$paymentObj)"
    }
}
