/*
 * Holds the five text views of an upcoming ride's row, found once in the constructor, and fills
 * them from the ride. setUpcomingRide stores the ride and asks for a rebind, after which
 * executeBindings copies the ride's vehicle, time, addresses and status into the views, blanking
 * them all when the ride is null. The presenter is read only when the row is tapped, so setting it
 * does not rebind.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide;
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRidesPresenter;
import production.ping.customer.R;

/**
 * The binding of layout list_item_upcoming_ride (the code a data-binding build writes for it):
 * the row shows its ride's vehicle, pickup time, addresses and status, and a tap on the row goes
 * to the presenter.
 */
public class ListItemUpcomingRideBinding extends ViewDataBinding {

	public final TextView tvVehicleType;
	public final TextView tvDate;
	public final TextView tvPickupAddress;
	public final TextView tvDropAddress;
	public final TextView tvRideStatus;
	private UpcomingRidesPresenter presenter;
	private UpcomingRide upcomingRide;

	private ListItemUpcomingRideBinding(View root) {
		super(root);
		tvVehicleType = root.findViewById(R.id.tvVehicleType);
		tvDate = root.findViewById(R.id.tvDate);
		tvPickupAddress = root.findViewById(R.id.tvPickupAddress);
		tvDropAddress = root.findViewById(R.id.tvDropAddress);
		tvRideStatus = root.findViewById(R.id.tvRideStatus);
		// The listener reads both fields at tap time, so a presenter or ride set after binding
		// still counts; with either one null the tap does nothing.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (presenter != null && upcomingRide != null) {
					presenter.onRideClicked(upcomingRide);
				}
			}
		});
	}

	public static ListItemUpcomingRideBinding bind(View root) {
		return new ListItemUpcomingRideBinding(root);
	}

	public UpcomingRidesPresenter getPresenter() {
		return presenter;
	}

	public void setPresenter(UpcomingRidesPresenter presenter) {
		this.presenter = presenter;
	}

	public UpcomingRide getUpcomingRide() {
		return upcomingRide;
	}

	public void setUpcomingRide(UpcomingRide upcomingRide) {
		this.upcomingRide = upcomingRide;
		// requestRebind schedules executeBindings rather than running it now, so the texts change
		// on the next binding pass.
		requestRebind();
	}

	@Override
	protected void executeBindings() {
		UpcomingRide ride = upcomingRide;
		tvVehicleType.setText(ride == null ? null : ride.getVehicleName());
		tvDate.setText(ride == null ? null : ride.getFormattedPickupTime());
		tvPickupAddress.setText(ride == null ? null : ride.getPickUpAddress());
		tvDropAddress.setText(ride == null ? null : ride.getDestinationAddress());
		tvRideStatus.setText(ride == null ? null : ride.getStatusText());
	}
}
