package product.clicklabs.jugnoo.apis

import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import retrofit.mime.TypedByteArray
import java.util.HashMap

/**
 * The map service calls that run off the main thread; answers come back on the main thread.
 */
object GoogleAPICoroutine {

    fun interface GeocodeCallback {
        /** The geocoder's answer (JSON), or null when it could not be had. */
        fun onResponse(response: String?)
    }

    /** The address of a point; read it with MapUtils.parseGeocodeResponse. */
    fun reverseGeocode(latLng: LatLng, callback: GeocodeCallback): Job = GlobalScope.launch(Dispatchers.Main) {
        val response = withContext(Dispatchers.IO) {
            try {
                val params = HashMap<String, String>()
                params["latlng"] = "${latLng.latitude},${latLng.longitude}"
                HomeUtil.putDefaultParams(params)
                String((RestClient.getApiService().geocode(params).body as TypedByteArray).bytes, Charsets.UTF_8)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        callback.onResponse(response)
    }
}
