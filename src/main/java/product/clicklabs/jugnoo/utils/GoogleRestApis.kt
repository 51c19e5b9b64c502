package product.clicklabs.jugnoo.utils

import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import retrofit.client.Response
import java.util.HashMap

/**
 * The map service's calls made on the caller's thread.
 */
object GoogleRestApis {

    /**
     * A route from origin to destination (each "lat,lng"): its overview polyline and legs with
     * distance (m) and duration (s), read with MapUtils.getLatLngListFromPath.
     */
    fun getDirections(origin: String, destination: String, sensor: Boolean, mode: String,
                      alternatives: Boolean, units: String): Response {
        val params = HashMap<String, String>()
        params["origin"] = origin
        params["destination"] = destination
        params["sensor"] = sensor.toString()
        params["mode"] = mode
        params["alternatives"] = alternatives.toString()
        params["units"] = units
        HomeUtil.putDefaultParams(params)
        return RestClient.getApiService().getDirections(params)
    }
}
