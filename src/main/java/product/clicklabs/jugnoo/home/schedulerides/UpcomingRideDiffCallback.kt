/*
 * Lets ListAdapter diff ride lists: rows match by engagementId, and a matched row is redrawn when
 * any constructor field differs, private ones included.
 */
package product.clicklabs.jugnoo.home.schedulerides

import androidx.recyclerview.widget.DiffUtil

object UpcomingRideDiffCallback : DiffUtil.ItemCallback<UpcomingRide>() {
    override fun areItemsTheSame(oldItem: UpcomingRide, newItem: UpcomingRide): Boolean =
            oldItem.engagementId == newItem.engagementId

    override fun areContentsTheSame(oldItem: UpcomingRide, newItem: UpcomingRide): Boolean =
            oldItem == newItem
}
