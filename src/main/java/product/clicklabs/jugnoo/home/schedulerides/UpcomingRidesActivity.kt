/*
 * Lists the customer's scheduled rides and shows a state image while there are none. onCreate
 * builds the views, a presenter and an adapter that is given that presenter, then calls start. The
 * presenter reports back through showState and showRides, and its onRideClicked routes a ride back
 * to showRideDetails, which opens a details dialog.
 */
package product.clicklabs.jugnoo.home.schedulerides

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.utils.DialogPopup
import production.ping.customer.R

/**
 * The customer's upcoming (scheduled) rides; a ride's row shows its details.
 */
class UpcomingRidesActivity : AppCompatActivity(), UpcomingRidesContract.View {

    private lateinit var presenter: UpcomingRidesPresenter
    private lateinit var adapter: UpcomingRidesAdapter
    private lateinit var rvUpcomingRides: RecyclerView
    private lateinit var ivState: ImageView

    /**
     * The views and the adapter must be ready before presenter.start, which calls showState
     * straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upcoming_rides)
        rvUpcomingRides = findViewById(R.id.rvUpcomingRides)
        ivState = findViewById(R.id.ivState)
        presenter = UpcomingRidesPresenter(this, this)
        adapter = UpcomingRidesAdapter(this, presenter)
        rvUpcomingRides.layoutManager = LinearLayoutManager(this)
        rvUpcomingRides.adapter = adapter
        presenter.start()
    }

    override fun showState(state: DataState?) {
        // A null state hides the image so the list shows through.
        if (state == null) {
            ivState.visibility = View.GONE
        } else {
            BindingAdapters.setStateImage(ivState, state)
            ivState.visibility = View.VISIBLE
        }
    }

    override fun showRides(rides: List<UpcomingRide>) {
        adapter.submitList(rides)
        // An empty result shows the empty-state image, and any rides hide it.
        showState(if (rides.isEmpty()) DataState.EMPTY_DATA else null)
    }

    override fun showRideDetails(ride: UpcomingRide) {
        // The dialog is titled with the pickup time and fills the format string with the
        // addresses, vehicle and status text.
        DialogPopup.alertPopup(this, ride.formattedPickupTime, getString(R.string.upcoming_ride_details_format,
                ride.pickUpAddress, ride.destinationAddress, ride.vehicleName, ride.getStatusText()))
    }
}
