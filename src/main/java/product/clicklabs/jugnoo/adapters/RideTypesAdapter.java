/*
 * Lists service types in a RecyclerView, drawing the selected one bold and in the selected state.
 * A tap on a name goes through select, which makes the tapped type the only selected one, redraws,
 * scrolls to it and reports it to the callback. setList swaps in a whole new list.
 */
package product.clicklabs.jugnoo.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import production.ping.customer.R;

/**
 * The service types offered at the pickup (on demand, rental, outstation, …), one of them
 * selected. Tapping another one selects it alone and tells the callback.
 */
public class RideTypesAdapter extends RecyclerView.Adapter<RideTypesAdapter.ViewHolder> {

	private ArrayList<ServiceType> serviceTypes;
	private final RecyclerView recyclerView;
	private final Typeface typeface;
	private final OnSelectedCallback callback;

	public RideTypesAdapter(ArrayList<ServiceType> serviceTypes, RecyclerView recyclerView, Typeface typeface,
							OnSelectedCallback callback) {
		this.serviceTypes = serviceTypes;
		this.recyclerView = recyclerView;
		this.typeface = typeface;
		this.callback = callback;
	}

	public void setList(ArrayList<ServiceType> serviceTypes) {
		this.serviceTypes = serviceTypes;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A null list, from the constructor or setList, counts as empty, so no row is bound.
		return serviceTypes == null ? 0 : serviceTypes.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ride_type, parent, false);
		final ViewHolder holder = new ViewHolder(view);
		// The listener is set once per holder, so the row's position is looked up at tap time.
		// NO_POSITION means the row is no longer in the adapter, and the tap is ignored.
		holder.name.setOnClickListener(v -> {
			int position = recyclerView.getChildAdapterPosition(view);
			if (position != RecyclerView.NO_POSITION) {
				select(position);
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		ServiceType serviceType = serviceTypes.get(position);
		holder.name.setText(serviceType.getName());
		holder.name.setTypeface(typeface, serviceType.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
		holder.name.setSelected(serviceType.isSelected());
	}

	private void select(int position) {
		ServiceType chosen = serviceTypes.get(position);
		// Tapping the type that is already selected changes nothing and does not call back.
		if (chosen.isSelected()) {
			return;
		}
		for (ServiceType serviceType : serviceTypes) {
			// Types are compared by reference. With index 0 selected and a tap on 2, index 0 is
			// cleared, 2 is set, and every other type is cleared.
			serviceType.setSelected(serviceType == chosen);
		}
		notifyDataSetChanged();
		recyclerView.smoothScrollToPosition(position);
		callback.onServiceTypeSelected(chosen);
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView name;

		ViewHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.textViewRideType);
		}
	}

	public interface OnSelectedCallback {
		void onServiceTypeSelected(ServiceType serviceType);
	}
}
