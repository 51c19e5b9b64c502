/*
 * Fetches the customer's scheduled rides and turns each outcome into a call on the view. start
 * checks connectivity, shows LOADING, and posts the access token plus the default params through
 * Retrofit. The raw body is parsed by hand: trivial API errors and non-complete flags show the
 * empty state (the latter with the server's message), and a complete flag turns "data" into
 * UpcomingRide objects via Gson. Failed requests and parse exceptions both show NO_INTERNET.
 */
package product.clicklabs.jugnoo.home.schedulerides

import android.app.Activity
import com.google.gson.Gson
import org.json.JSONObject
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.JSONParser
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.SplashNewActivity
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.utils.DialogPopup
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray
import java.util.HashMap

/**
 * Gets the customer's scheduled rides from the server and hands them to the screen.
 */
class UpcomingRidesPresenter(private val activity: Activity, private val view: UpcomingRidesContract.View)
    : UpcomingRidesContract.Presenter {

    override fun start() {
        // When offline, no request is made and the no-connection state is shown.
        if (!MyApplication.getInstance().isOnline) {
            view.showState(DataState.NO_INTERNET)
            return
        }
        view.showState(DataState.LOADING)
        val params = HashMap<String, String>()
        params["access_token"] = Data.userData.accessToken
        // Adds the app's shared request params on top of the access token.
        HomeUtil.putDefaultParams(params)
        RestClient.getApiService().getScheduledRides(params, object : Callback<Response> {
            override fun success(result: Response, response: Response) {
                try {
                    // The body is read as raw bytes; a failed cast or malformed JSON throws into
                    // the catch below.
                    val jObj = JSONObject(String((result.body as TypedByteArray).bytes))
                    // When the shared trivial-error check returns true, the list only shows empty.
                    if (SplashNewActivity.checkIfTrivialAPIErrors(activity, jObj)) {
                        view.showState(DataState.EMPTY_DATA)
                    } else if (jObj.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        val rides = Gson().fromJson(jObj.getJSONArray("data").toString(), Array<UpcomingRide>::class.java)
                        view.showRides(rides.toList())
                    } else {
                        view.showState(DataState.EMPTY_DATA)
                        DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    view.showState(DataState.NO_INTERNET)
                }
            }

            override fun failure(error: RetrofitError) {
                // Any Retrofit failure is shown as no connection.
                view.showState(DataState.NO_INTERNET)
            }
        })
    }

    /**
     * Opens the details of the ride the adapter reports.
     */
    override fun onRideClicked(ride: UpcomingRide) {
        view.showRideDetails(ride)
    }
}
