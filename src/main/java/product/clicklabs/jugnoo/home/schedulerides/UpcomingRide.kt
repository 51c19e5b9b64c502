/*
 * Holds one scheduled ride as Gson fills it from the server fields named in each SerializedName,
 * and derives display values from it. The pickup time feeds both the readable time and the past
 * check, and a pickup at or before now overrides the server status: the ride reads as cancelled
 * and cannot be modified.
 */
package product.clicklabs.jugnoo.home.schedulerides

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.utils.DateOperations
import production.ping.customer.R

data class UpcomingRide(@Expose @SerializedName("pickup_id") val engagementId: String? = null,
                        @Expose @SerializedName("pickup_location_address") val pickUpAddress: String? = null,
                        @Expose @SerializedName("drop_location_address") val destinationAddress: String? = null,
                        @Expose @SerializedName("vehicle_name") val vehicleName: String? = null,
                        @Expose @SerializedName("pickup_time") private var pickUpTime: String? = null,
                        @Expose @SerializedName("modifiable") private var isModifiable: Int = 0,
                        @Expose @SerializedName("status") private var status: Int = 0) {

    /**
     * Empty when no pickup time was sent; otherwise the time is converted to local time before it
     * is formatted.
     */
    val formattedPickupTime: String
        get() = pickUpTime?.let { DateOperations.getReadableDateTime(DateOperations.convertToLocalTime(it)) } ?: ""

    // True when the given time is now or already in the past; false if it can't be parsed.
    private fun isPast(dateAsString: String?): Boolean {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            val currentDateandTime = sdf.format(Date())
            // Integer division truncates toward zero, so a pickup less than a minute ahead gives 0
            // minutes and already counts as past.
            val minutesLeft: Long = DateOperations.getTimeDifference(DateOperations.convertToLocalTime(dateAsString), currentDateandTime) / (1000 * 60)
            minutesLeft <= 0
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The past check wins over status, so an overdue ride reads as cancelled even if status is 0;
     * otherwise 0, 1 and 2 map to scheduled, in progress and processed, and any other code maps to
     * cancelled.
     */
    fun getStatusText(): String = when {
        isPast(pickUpTime) -> MyApplication.getInstance().resources.getString(R.string.schedule_status_cancelled)
        else -> when (status) {
            0 -> MyApplication.getInstance().resources.getString(R.string.schedule_status_ride_scheduled)
            1 -> MyApplication.getInstance().resources.getString(R.string.schedule_status_in_Progress)
            2 -> MyApplication.getInstance().resources.getString(R.string.schedule_status_processed)
            else -> MyApplication.getInstance().resources.getString(R.string.schedule_status_cancelled)
        }
    }

    /**
     * Editable only while the pickup is still ahead and the server flag is exactly 1.
     */
    fun canBeModified(): Boolean {
        if (isPast(pickUpTime)) return false
        return isModifiable == 1
    }
}
