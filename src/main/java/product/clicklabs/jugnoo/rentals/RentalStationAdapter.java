/*
 * Lists Region.Stations by name and address. A tap turns the station into a SearchResult and
 * passes it to the hosting activity. The SearchResult carries the name, the address, the station
 * id in the place-id slot, and the latitude and longitude. The station list is held by reference,
 * so its size and items are read live.
 */
package product.clicklabs.jugnoo.rentals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.utils.Fonts;
import production.ping.customer.R;

/**
 * The drop stations of a bike rental. Tapping one hands it, as a place, to the screen that shows
 * the list (it implements RentalStationAdapterOnClickHandler).
 */
public class RentalStationAdapter extends RecyclerView.Adapter<RentalStationAdapter.ViewHolder> {

	private final Activity activity;
	private final List<Region.Stations> stations;

	public RentalStationAdapter(Activity activity, List<Region.Stations> stations) {
		this.activity = activity;
		this.stations = stations;
	}

	@Override
	public int getItemCount() {
		return stations.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.list_item_rental_station, parent, false);
		final ViewHolder holder = new ViewHolder(view);
		// The listener is set once per created holder and reads the position at tap time, because
		// the holder is rebound to other stations as rows are recycled.
		view.setOnClickListener(v -> {
			int position = holder.getAdapterPosition();
			// NO_POSITION comes back when the row was removed, or the adapter changed before the
			// next layout; the tap is then ignored.
			if (position != RecyclerView.NO_POSITION) {
				// The activity is cast at tap time; an activity that does not implement
				// RentalStationAdapterOnClickHandler throws ClassCastException here.
				Region.Stations station = stations.get(position);
				((RentalStationAdapterOnClickHandler) activity).onStationClick(new SearchResult(station.getName(),
						station.getAddress(), station.getStationId(), station.getLatitude(), station.getLongitude()));
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Region.Stations station = stations.get(position);
		holder.name.setText(station.getName());
		holder.address.setText(station.getAddress());
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView name, address;

		ViewHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.textViewStationName);
			name.setTypeface(Fonts.mediumFont(itemView.getContext()));
			address = itemView.findViewById(R.id.textViewStationAddress);
			address.setTypeface(Fonts.regularFont(itemView.getContext()));
		}
	}

	public interface RentalStationAdapterOnClickHandler {
		void onStationClick(SearchResult searchResult);
	}
}
