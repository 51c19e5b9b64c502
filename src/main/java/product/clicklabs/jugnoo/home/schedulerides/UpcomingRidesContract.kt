/*
 * Defines the two sides of the upcoming-rides screen: a View that shows a ride list or one ride's
 * details, and a Presenter that is started and told of ride clicks.
 */
package product.clicklabs.jugnoo.home.schedulerides

import product.clicklabs.jugnoo.home.BaseView

interface UpcomingRidesContract {
    interface View : BaseView<Presenter> {

        fun showRides(rides: List<UpcomingRide>)

        fun showRideDetails(ride: UpcomingRide)
    }

    interface Presenter {

        fun start()

        fun onRideClicked(ride: UpcomingRide)
    }
}
