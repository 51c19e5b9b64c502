/*
 * Cancels the ride request whose session id Data.autoData holds, through one static call. The
 * Callback can stop the call with isCancelAllowed, and can take over showing a refusal by
 * returning true from onError. A lost connection, a failed request, an unreadable answer and a
 * trivial error all end in onFailure, and no retry is offered.
 */
package product.clicklabs.jugnoo.apis

import android.app.Activity
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.JSONParser
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.SplashNewActivity
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.utils.DialogPopup
import production.ping.customer.R
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Cancels the customer's pending ride request (Data.autoData's session). A refusal goes to
 * onError (shown unless it says it handled it) and then onFailure, as does a lost connection.
 */
class ApiCancelRequest {

    abstract class Callback {
        abstract fun onSuccess()

        abstract fun onFailure()

        /**
         * By default a refusal is shown and cancelling is allowed; subclasses override these only
         * to change that.
         */
        open fun onError(): Boolean = false

        open fun isCancelAllowed(): Boolean = true
    }

    companion object {
        fun cancelRequest(activity: Activity, callback: Callback) {
            // A vetoed cancel returns silently, with no dialog and no callback.
            if (!callback.isCancelAllowed()) {
                return
            }
            if (!MyApplication.getInstance().isOnline) {
                DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again))
                callback.onFailure()
                return
            }
            val params = ApiHelper.params()
            params["session_id"] = Data.autoData.sessionId
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading))
            RestClient.getApiService().cancelTheRequest(params, object : retrofit.Callback<Response> {
                override fun success(result: Response, response: Response) {
                    DialogPopup.dismissLoadingDialog()
                    try {
                        val jObj = ApiHelper.json(result)
                        if (SplashNewActivity.checkIfTrivialAPIErrors(activity, jObj)) {
                            callback.onFailure()
                        } else if (jObj.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                            // The session id is cleared before onSuccess, so the callback already
                            // sees no pending request.
                            Data.autoData.sessionId = ""
                            callback.onSuccess()
                        } else {
                            // onError returning true means the caller has dealt with the refusal,
                            // so the server message is not shown.
                            if (!callback.onError()) {
                                DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj))
                            }
                            callback.onFailure()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // An unreadable answer is handled like a failed request: the dialog is
                        // dismissed, the connection-lost message is shown and onFailure is called.
                        failure(null)
                    }
                }

                override fun failure(error: RetrofitError?) {
                    DialogPopup.dismissLoadingDialog()
                    DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again))
                    callback.onFailure()
                }
            })
        }
    }
}
