/*
 * Feeds a spinner with the nearby pickup regions' hover texts, one row per item in list order. The
 * item id is the position, so the position is how a chosen row maps back to its item.
 */
package product.clicklabs.jugnoo.home.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.utils.Fonts;
import production.ping.customer.R;

/**
 * The fixed pickup points near the user, for the special-pickup spinner, in the server's order
 * (the screen reads the chosen point by the same position).
 */
public class SpecialPickupItemsAdapter extends BaseAdapter {

	private final Activity activity;
	private ArrayList<NearbyPickupRegions.HoverInfo> items;

	public SpecialPickupItemsAdapter(Activity activity, ArrayList<NearbyPickupRegions.HoverInfo> items) {
		this.activity = activity;
		this.items = items;
	}

	public void setList(ArrayList<NearbyPickupRegions.HoverInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives an empty spinner instead of an exception.
		return items == null ? 0 : items.size();
	}

	@Override
	public NearbyPickupRegions.HoverInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when the spinner has none to recycle; a recycled row gets its
		// font and text set again for the new position.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_special_pickup, parent, false);
		}
		TextView text = convertView.findViewById(R.id.textViewSpecialPickupItem);
		text.setTypeface(Fonts.regularFont(activity));
		text.setText(items.get(position).getText());
		return convertView;
	}
}
