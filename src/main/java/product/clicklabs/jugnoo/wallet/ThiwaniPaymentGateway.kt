/*
 * Runs a Thiwani card payment for either an auto ride or a menus order inside a hosted page.
 * onCreate reads the product type and ids from the launching intent and picks a TelrFactory to
 * build the request parameters. submitPaymentRequest sends them and, on success, keeps the
 * response and opens the payment link in ThiwaniPaymentGatewayFragment. startPayment then either
 * confirms the payment with a callback request or shows a success dialog. finishIfComplete returns
 * result 1001 and closes the screen only when the flag reports completion.
 */
package product.clicklabs.jugnoo.wallet

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.sabkuchfresh.feed.ui.api.APICommonCallback
import com.sabkuchfresh.feed.ui.api.ApiCommon
import com.sabkuchfresh.feed.ui.api.ApiName

import java.io.Serializable
import java.util.HashMap

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.wallet.fragments.ThiwaniPaymentGatewayFragment
import product.clicklabs.jugnoo.wallet.models.TelrPaymentResponse

import production.ping.customer.R

class ThiwaniPaymentGateway : AppCompatActivity() {

    /**
     * Filled by the initiate request's onSuccess; startPayment checks isInitialized first, because
     * it does nothing until this response has arrived.
     */
    lateinit var initiateResponse: TelrPaymentResponse
    /**
     * Every intent key in this class is the class's simple name followed by a suffix, and this
     * field is read from the key ending in "product".
     */
    lateinit var productType: ProductType
    /**
     * Chosen once in onCreate from productType; AUTOS only supports buildEngagementParams and
     * MENUS only supports buildOrderParams.
     */
    lateinit var telrFactory: TelrFactory


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() does not stop the rest of onCreate, so the isInitialized check below is what
        // keeps productType from being read while unset.
        MyApplication.getInstance().registerActivity(this)
        setContentView(R.layout.activity_telr_payment_gateway)
        if (intent.hasExtra("${ThiwaniPaymentGateway::class.java.simpleName}product")) {
            productType =
                intent.getSerializableExtra("${ThiwaniPaymentGateway::class.java.simpleName}product")!! as ProductType
        } else finish()

        if (::productType.isInitialized) {
            when (productType) {
                ProductType.AUTOS -> {
                    telrFactory = AutoTelrFactoryImpl()
                    // Without the engagement id no request is sent and the activity stays open
                    // with an empty container.
                    if (intent.hasExtra("${ThiwaniPaymentGateway::class.java.simpleName}engagementId")) {
                        val params = telrFactory.buildEngagementParams(
                            intent.getStringExtra(
                                "${ThiwaniPaymentGateway::class.java.simpleName}engagementId"
                            )!!
                        )
                        // The !! holds because AutoTelrFactoryImpl always returns a map from
                        // buildEngagementParams.
                        submitPaymentRequest(params!!, ApiName.INITIATE_THIWANI_END_PAYMENT)
                    }
                }
                ProductType.MENUS -> {
                    telrFactory = MenusTelrFactoryImpl()
                    // All three extras must be present or nothing is sent; amount still falls back
                    // to 0.0 in getDoubleExtra.
                    if (intent.hasExtra("${ThiwaniPaymentGateway::class.java.simpleName}engagementId") &&
                        intent.hasExtra("${ThiwaniPaymentGateway::class.java.simpleName}feedbackClientId") &&
                        intent.hasExtra("${ThiwaniPaymentGateway::class.java.simpleName}amount")) {

                        // The menus client pays through its own endpoint, every other client through the feed one
                        val apiName =
                            if (Config.getMenusClientId() == intent.getStringExtra("${ThiwaniPaymentGateway::class.java.simpleName}feedbackClientId")) ApiName.THIWANI_MENUS_PAY_FOR_ORDER
                            else ApiName.THIWANI_FEED_PAY_FOR_ORDER

                        val params = telrFactory.buildOrderParams(
                            intent.getStringExtra(
                                "${ThiwaniPaymentGateway::class.java.simpleName}engagementId"
                            )!!,
                            intent.getStringExtra(
                                "${ThiwaniPaymentGateway::class.java.simpleName}feedbackClientId"
                            )!!,
                            intent.getDoubleExtra(
                                "${ThiwaniPaymentGateway::class.java.simpleName}amount", 0.0
                            )
                        )
                        submitPaymentRequest(params!!, apiName)
                    }
                }
            }
        } else finish()
    }

    /**
     * Shows a loader while the call runs. Any error closes the activity, and only a successful
     * response moves the flow on to the payment page.
     */
    private fun submitPaymentRequest(params: HashMap<String, String>, apiName: ApiName) {
        val apiCommon = ApiCommon<TelrPaymentResponse>(this)
        apiCommon.showLoader(true)
        apiCommon.execute(params, apiName,
            object : APICommonCallback<TelrPaymentResponse>() {
                override fun onError(
                    response: TelrPaymentResponse,
                    message: String,
                    flag: Int
                ): Boolean {
                    this@ThiwaniPaymentGateway.finish()
                    return false
                }

                override fun onSuccess(
                    initiateResponse: TelrPaymentResponse,
                    message: String,
                    flag: Int
                ) {
                    this@ThiwaniPaymentGateway.initiateResponse = initiateResponse
                    // A null link or payment object throws here, because of the !!.
                    openPaymentFragment(initiateResponse.paymentObj?.paymentObj?.link!!)
                }

                override fun onException(e: Exception): Boolean {
                    return false
                }

                override fun onFinish() {
                }

                override fun onNotConnected(): Boolean {
                    return false
                }
            })
    }

    /**
     * commitAllowingStateLoss lets the transaction go through even when the network callback
     * arrives after the activity state has been saved; a plain commit would throw in that case.
     * The fragment is tagged with its class name.
     */
    private fun openPaymentFragment(paymentUrl: String) {
        supportFragmentManager.beginTransaction().let {
            it.replace(
                R.id.fragLayout,
                ThiwaniPaymentGatewayFragment.newInstance(paymentUrl),
                ThiwaniPaymentGatewayFragment::class.java.name
            ).commitAllowingStateLoss()

        }
    }

    /**
     * Does nothing unless startCallback is true and the initiate response has been stored. Both
     * products use authOrderId as the checkout id. AUTOS sends the confirming callback request;
     * MENUS only shows the success dialog.
     */
    fun startPayment(startCallback: Boolean) {
        if (startCallback && ::initiateResponse.isInitialized) {
            when (productType) {
                ProductType.AUTOS -> completePayment(
                    initiateResponse.paymentObj?.paymentObj?.authOrderId!!.toString(), "", true)
                ProductType.MENUS -> completePayment(
                    initiateResponse.paymentObj?.paymentObj?.authOrderId!!.toString(),
                    intent.getStringExtra("${ThiwaniPaymentGateway::class.java.simpleName}feedbackClientId")!!,
                    false)
            }
        }
    }

    /**
     * When startCallback is false, no request is made and the dialog's OK button passes
     * ACTION_COMPLETE to finishIfComplete, which always closes the activity. Otherwise the
     * checkout is reported to PAYMENT_INITIATE_THIWANI_CALLBACK.
     */
    private fun completePayment(
        checkoutId: String,
        feedbackClientId: String?,
        startCallback: Boolean
    ) {
        if (!startCallback) {
            DialogPopup.showAlertDialog(
                this, "",
                "Payment completed Successfully!",
                getString(android.R.string.ok),
                View.OnClickListener { finishIfComplete(ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) },
                false)

        } else {
            val params = HashMap<String, String>()
            params["checkout_id"] = checkoutId
            params["access_token"] = Data.userData.accessToken
            params["login_type"] = "0"
            // client_id is added only for a non-empty feedbackClientId, and its value is the autos
            // client id rather than the argument. startPayment passes "" for AUTOS, so that path
            // never adds client_id.
            if (!feedbackClientId.isNullOrEmpty())
                params["client_id"] = Config.getAutosClientId()
            val apiCommon = ApiCommon<TelrPaymentResponse>(this)
            apiCommon.showLoader(true)
            apiCommon.execute(params,
                ApiName.PAYMENT_INITIATE_THIWANI_CALLBACK,
                object : APICommonCallback<TelrPaymentResponse>() {

                    override fun onError(
                        response: TelrPaymentResponse,
                        message: String,
                        flag: Int
                    ): Boolean {
                        // This finish() closes the activity without setting a result.
                        finish()
                        return false
                    }

                    override fun onSuccess(
                        initiateResponse: TelrPaymentResponse,
                        message: String,
                        flag: Int
                    ) {
                        // MENUS waits for the user to dismiss the server message before the flag
                        // is checked. AUTOS checks the flag at once, so a flag that is not a
                        // completion leaves the screen open with no message.
                        when (productType) {
                            ProductType.MENUS -> {
                                DialogPopup.showAlertDialog(
                                    this@ThiwaniPaymentGateway, "",
                                    message,
                                    getString(android.R.string.ok),
                                    View.OnClickListener { finishIfComplete(flag) },
                                    false)

                            }
                            ProductType.AUTOS -> {
                                finishIfComplete(flag)
                            }
                        }
                    }

                    override fun onException(e: Exception): Boolean {
                        return false
                    }

                    override fun onFinish() {
                    }

                    override fun onNotConnected(): Boolean {
                        return false
                    }
                })
        }
    }


    /**
     * Only ACTION_COMPLETE or TELR_PAYMENT_SUCCESS count as success; any other flag returns
     * without closing. The payment_complete extra is put on the launching intent itself, so the
     * result intent also keeps the original extras.
     */
    private fun finishIfComplete(flag: Int) {
        if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal() ||
            flag == ApiResponseFlags.TELR_PAYMENT_SUCCESS.getOrdinal()
        ) {
            val intent = this.intent
            intent.putExtra("${ThiwaniPaymentGateway::class.java.simpleName}payment_complete", true)
            setResult(1001, intent)
            this@ThiwaniPaymentGateway.finish()
        }
    }

    /**
     * Serializable so it can be passed as an intent extra and read back with getSerializableExtra.
     */
    enum class ProductType : Serializable {
        AUTOS, MENUS
    }

    /**
     * Each implementation returns null for the build method its product does not use, and onCreate
     * applies !! to the result. Calling the wrong builder for a product therefore throws.
     */
    abstract class TelrFactory {
        abstract fun buildOrderParams(
            engagementId: String,
            feedbackClientId: String,
            amount: Double
        ): HashMap<String, String>?

        abstract fun buildEngagementParams(engagementId: String): HashMap<String, String>?
    }

    class AutoTelrFactoryImpl : TelrFactory() {

        override fun buildOrderParams(
            pEngagementId: String,
            pClientId: String,
            amount: Double
        ): HashMap<String, String>? {
            // AUTOS payments start from an engagement, so this builder has no order parameters to
            // give.
            return null
        }

        override fun buildEngagementParams(pEngagementId: String): HashMap<String, String>? {
            val params = HashMap<String, String>()
            params["engagement_id"] = pEngagementId
            // The payment mode is sent as the ordinal's decimal string; the key name differs from
            // the payment_mode key used by the menus builder.
            params["preferred_payment_mode"] = PaymentOption.THIWANI.getOrdinal().toString()
            return params
        }
    }

    class MenusTelrFactoryImpl : TelrFactory() {
        override fun buildOrderParams(
            pEngagementId: String,
            pClientId: String,
            amount: Double
        ): HashMap<String, String>? {
            // Builds the body for the MENUS pay-for-order call, with the engagement id sent as
            // order_id.
            val params = HashMap<String, String>()
            params["payment_mode"] = PaymentOption.THIWANI.getOrdinal().toString()
            params["access_token"] = Data.userData.accessToken
            params["order_id"] = pEngagementId
            params["client_id"] = pClientId
            // Double.toString keeps the decimal part, so an amount of 25 is sent as "25.0".
            params["amount"] = amount.toString()
            return params
        }

        override fun buildEngagementParams(pEngagementId: String): HashMap<String, String>? {
            // MENUS payments are built from an order, so this builder has no engagement parameters
            // to give.
            return null
        }
    }
}
