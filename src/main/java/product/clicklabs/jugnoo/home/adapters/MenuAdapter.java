package product.clicklabs.jugnoo.home.adapters;

import android.app.Activity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import production.ping.customer.R;

/**
 * The drawer's menu. A deep link that arrives while the drawer is open closes it, so the screen
 * the link opens is not hidden behind the menu.
 */
public class MenuAdapter {

	public static void onDeepLinkReceived(Activity activity) {
		View drawer = activity.findViewById(R.id.drawerLayout);
		if (drawer instanceof DrawerLayout && ((DrawerLayout) drawer).isDrawerOpen(GravityCompat.START)) {
			((DrawerLayout) drawer).closeDrawer(GravityCompat.START);
		}
	}
}
