package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.utils.Fonts;
import production.ping.customer.R;

/**
 * The home screen's drawer (layout menu_drawer, in the screen's drawer): the user's name over the
 * menu, whose items are the user's menu entries as the server last sent them.
 */
public class MenuBar {

    private final DrawerLayout drawerLayout;
    private final TextView userNameText;
    private final MenuAdapter menuAdapter;

    public MenuBar(Activity activity, DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        userNameText = activity.findViewById(R.id.textViewMenuUserName);
        userNameText.setTypeface(Fonts.mediumFont(activity));
        RecyclerView menuRecycler = activity.findViewById(R.id.recyclerViewMenu);
        menuRecycler.setLayoutManager(new LinearLayoutManager(activity));
        menuAdapter = new MenuAdapter(activity, Data.userData.getMenuInfoList(), drawerLayout);
        menuRecycler.setAdapter(menuAdapter);
        setUserData();
    }

    /** The user's name as it stands now. */
    public void setUserData() {
        userNameText.setText(Data.userData.userName);
    }

    /** The menu again from the user's menu entries, after they changed. */
    public void updateMenuItems() {
        menuAdapter.setList(Data.userData.getMenuInfoList());
        setUserData();
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }
}
