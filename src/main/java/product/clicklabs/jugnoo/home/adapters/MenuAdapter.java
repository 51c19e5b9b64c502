/*
 * Shows the server's menu entries as single-text rows in the navigation drawer and maps each
 * entry's tag to the screen it starts. Binding sets the row's name and a click that always closes
 * the drawer first, then starts the mapped activity if there is one. setList swaps in a new list
 * and redraws every row. The static onDeepLinkReceived works on any activity and closes the drawer
 * it finds there when that drawer is open.
 */
package product.clicklabs.jugnoo.home.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRidesActivity;
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.clicklabs.jugnoo.support.SupportMailActivity;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import production.ping.customer.R;

/**
 * The drawer's menu: one row per menu entry the server sent; a tap closes the drawer and opens the
 * entry's screen. A deep link that arrives while the drawer is open closes it, so the screen the
 * link opens is not hidden behind the menu.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

	private final Activity activity;
	private final DrawerLayout drawerLayout;
	/**
	 * May be null; getItemCount then reports no rows instead of failing.
	 */
	private ArrayList<MenuInfo> menuInfos;

	public MenuAdapter(Activity activity, ArrayList<MenuInfo> menuInfos, DrawerLayout drawerLayout) {
		this.activity = activity;
		this.menuInfos = menuInfos;
		this.drawerLayout = drawerLayout;
	}

	public void setList(ArrayList<MenuInfo> menuInfos) {
		this.menuInfos = menuInfos;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Uses the platform's one-line list layout; its text view android.R.id.text1 is what
		// ViewHolder binds the name to.
		return new ViewHolder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		final MenuInfo menuInfo = menuInfos.get(position);
		holder.name.setText(menuInfo.getName());
		holder.itemView.setOnClickListener(v -> {
			// Closed on every tap, even when the tag maps to no screen.
			drawerLayout.closeDrawer(GravityCompat.START);
			Class<?> screen = screenFor(menuInfo.getTag());
			if (screen != null) {
				activity.startActivity(new Intent(activity, screen));
			}
		});
	}

	@Override
	public int getItemCount() {
		return menuInfos == null ? 0 : menuInfos.size();
	}

	/** The screen that an entry's tag opens; null for one that opens none. */
	private static Class<?> screenFor(String tag) {
		// Tags match ignoring case, so "Wallet" and "WALLET" both open the payment screen.
		if ("wallet".equalsIgnoreCase(tag)) {
			return PaymentActivity.class;
		} else if ("free_rides".equalsIgnoreCase(tag)) {
			return ShareActivity.class;
		} else if ("email_support".equalsIgnoreCase(tag)) {
			return SupportMailActivity.class;
		} else if ("upcoming_rides".equalsIgnoreCase(tag)) {
			return UpcomingRidesActivity.class;
		}
		return null;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView name;

		ViewHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(android.R.id.text1);
		}
	}

	public static void onDeepLinkReceived(Activity activity) {
		View drawer = activity.findViewById(R.id.drawerLayout);
		// The instanceof test also covers a missing view (null) or a layout where that id is not a
		// DrawerLayout; in both cases nothing happens.
		if (drawer instanceof DrawerLayout && ((DrawerLayout) drawer).isDrawerOpen(GravityCompat.START)) {
			((DrawerLayout) drawer).closeDrawer(GravityCompat.START);
		}
	}
}
