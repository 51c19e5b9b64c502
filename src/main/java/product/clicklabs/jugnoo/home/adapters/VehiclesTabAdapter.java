/*
 * Lists the regions as vehicle tabs and keeps one selected index, starting at 0. A tap on another
 * tab moves the selection, redraws the tabs and asks HomeActivity to apply the ride type at that
 * position, passing on the refreshRides flag given to the constructor. setList keeps the current
 * selection unless the new list is too short to hold it.
 */
package product.clicklabs.jugnoo.home.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.utils.Fonts;
import production.ping.customer.R;

/**
 * The vehicle types of the confirm screen as tabs: tapping one applies it on the home screen
 * (HomeActivity.applyRideType) and marks it as the chosen tab.
 */
public class VehiclesTabAdapter extends RecyclerView.Adapter<VehiclesTabAdapter.ViewHolder> {

	private final Activity activity;
	private ArrayList<Region> regions;
	private final boolean refreshRides;
	private int selectedIndex;

	public VehiclesTabAdapter(Activity activity, ArrayList<Region> regions, boolean refreshRides) {
		this.activity = activity;
		this.regions = regions;
		this.refreshRides = refreshRides;
	}

	public void setList(ArrayList<Region> regions) {
		this.regions = regions;
		// Example: with tab 3 selected, a new list of 2 regions resets selectedIndex to 0; an
		// empty list also gives 0, with no tab to show it.
		if (selectedIndex >= getItemCount()) {
			selectedIndex = 0;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return regions == null ? 0 : regions.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.list_item_vehicle_tab, parent, false);
		final ViewHolder holder = new ViewHolder(view);
		view.setOnClickListener(v -> {
			int position = holder.getAdapterPosition();
			// NO_POSITION means the row is being removed or is not laid out yet. Tapping the tab
			// that is already selected does nothing, so the ride type is not applied a second
			// time.
			if (position != RecyclerView.NO_POSITION && position != selectedIndex) {
				selectedIndex = position;
				notifyDataSetChanged();
				((HomeActivity) activity).applyRideType(position, refreshRides, false);
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Region region = regions.get(position);
		holder.name.setText(region.getRegionName());
		holder.icon.setImageResource(region.getVehicleIconSet().getIconMarker());
		// Set on every bind, so a recycled row never keeps an earlier tab's selected state.
		holder.itemView.setSelected(position == selectedIndex);
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView name;
		final ImageView icon;

		ViewHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.textViewVehicleName);
			name.setTypeface(Fonts.mediumFont(itemView.getContext()));
			icon = itemView.findViewById(R.id.imageViewVehicle);
		}
	}
}
