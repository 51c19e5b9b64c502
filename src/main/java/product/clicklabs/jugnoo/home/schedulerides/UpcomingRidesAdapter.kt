/*
 * Shows upcoming rides in a RecyclerView through ListAdapter, which diffs each submitted list with
 * UpcomingRideDiffCallback. Each row is inflated through data binding and gets the shared
 * presenter and default fonts once, at creation. On every bind it is then given a ride.
 */
package product.clicklabs.jugnoo.home.schedulerides

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.databinding.ListItemUpcomingRideBinding
import product.clicklabs.jugnoo.utils.Fonts
import production.ping.customer.R

class UpcomingRidesAdapter(private val context: Context, private val presenter: UpcomingRidesPresenter)
    : ListAdapter<UpcomingRide, UpcomingRidesAdapter.ViewHolder>(UpcomingRideDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), R.layout.list_item_upcoming_ride, parent, false).apply {
                // The inflated binding is cast to the generated row binding, so the layout must
                // stay list_item_upcoming_ride or the cast throws.
                this as ListItemUpcomingRideBinding
                this.presenter = this@UpcomingRidesAdapter.presenter
                // Fonts are set here rather than in onBindViewHolder, so recycled rows keep them
                // without the work being repeated.
                tvVehicleType.setTypeface(Fonts.defaultTypeface(context))
                tvDate.setTypeface(Fonts.defaultTypeface(context))
                tvDropAddress.setTypeface(Fonts.defaultTypeface(context))
                tvPickupAddress.setTypeface(Fonts.defaultTypeface(context))
                tvRideStatus.setTypeface(Fonts.defaultTypeface(context))
            } as ListItemUpcomingRideBinding)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position).let { rideData ->
            with(holder.itemView) {
                // The ride is also stored as the row view's tag, so code that holds only the view
                // can get its ride.
                tag = rideData
            }
            holder.bind(rideData)
        }
    }

    class ViewHolder(private val binding: ListItemUpcomingRideBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(upcomingRide: UpcomingRide) {
            binding.upcomingRide = upcomingRide
            // Applies the new ride at once instead of on the next frame, so a recycled row doesn't
            // briefly show the previous ride.
            binding.executePendingBindings()
        }
    }
}
