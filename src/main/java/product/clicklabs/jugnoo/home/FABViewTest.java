/*
 * Replaces whatever the given parent holds with the inflated fab_menu, wires the button to toggle
 * the menu, and fills the menu from the user's service flags. FabMenu keeps the open or closed
 * state only in the visibility of its items layout, so every open and close, animated or not, goes
 * through its two methods. Hiding the container closes the menu at once, so the menu is not still
 * open when the button comes back.
 */
package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import production.ping.customer.R;

/**
 * The floating button of the home screen (layout fab_menu, put into the view given) and its menu:
 * the user's other services (fresh, meals, menus, delivery) that are enabled for them; choosing one
 * switches to it.
 */
public class FABViewTest {

    private final Activity activity;
    private final ImageView fabButton;
    /** The view holding button and menu; its bottom padding lifts both. */
    public final View fabContainer;
    public final FabMenu fabMenu;

    public FABViewTest(Activity activity, View fabParent) {
        this.activity = activity;
        ViewGroup parent = (ViewGroup) fabParent;
        // Clearing the parent first means that building another instance on the same parent leaves
        // one button, not two.
        parent.removeAllViews();
        fabContainer = LayoutInflater.from(activity).inflate(R.layout.fab_menu, parent, false);
        parent.addView(fabContainer);
        fabButton = fabContainer.findViewById(R.id.imageViewFab);
        // refreshFabView adds and removes the entries directly in this LinearLayout.
        fabMenu = new FabMenu(fabContainer.findViewById(R.id.linearLayoutFabMenu));
        fabButton.setOnClickListener(v -> {
            if (fabMenu.isMenuOpened()) {
                fabMenu.closeMenu(true, false);
            } else {
                fabMenu.open(true);
            }
        });
        // The menu is filled once here, so a later change to the user's service flags needs
        // another call to refreshFabView.
        refreshFabView();
    }

    /** The menu's entries again, one for each service enabled for the user. */
    public void refreshFabView() {
        // Emptying the list first keeps repeated refreshes from adding the same entries twice.
        fabMenu.items.removeAllViews();
        // The order of these calls fixes the order of the menu: fresh, meals, menus, delivery.
        addItem(Data.userData.getSecondServiceEnabled(), R.string.fresh, Config.getFreshClientId());
        addItem(Data.userData.getThirdServiceEnabled(), R.string.meals, Config.getMealsClientId());
        addItem(Data.userData.getFourthServiceEnabled(), R.string.menus, Config.getMenusClientId());
        addItem(Data.userData.getFifthServiceEnabled(), R.string.delivery, Config.getDeliveryClientId());
    }

    private void addItem(int enabled, int nameRes, final String clientId) {
        // Only a flag of exactly 1 adds an entry; 0 or any other value adds nothing.
        if (enabled != 1) {
            return;
        }
        TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.list_item_fab_menu, fabMenu.items, false);
        item.setText(nameRes);
        item.setOnClickListener(v -> {
            // The menu fades shut before the switch. The position passed on is Data.latitude and
            // Data.longitude as they stand at the moment of the click.
            collapseFab();
            MyApplication.getInstance().getAppSwitcher().switchApp(activity, clientId, null,
                    new LatLng(Data.latitude, Data.longitude), null);
        });
        fabMenu.items.addView(item);
    }

    public void setFabVisibility(int visibility) {
        fabContainer.setVisibility(visibility);
        // Both INVISIBLE and GONE close the menu without animation.
        if (visibility != View.VISIBLE) {
            fabMenu.closeMenu(false, false);
        }
    }

    public void showFab() {
        setFabVisibility(View.VISIBLE);
    }

    public void setMenuOpened(boolean opened) {
        if (opened) {
            fabMenu.open(false);
        } else {
            fabMenu.closeMenu(false, false);
        }
    }

    /** Closes the menu, keeping the button. */
    public void collapseFab() {
        fabMenu.closeMenu(true, false);
    }

    /** The button's distance from the bottom, in dp. */
    public void setBottomMargin(float bottomMarginDp) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fabContainer.getLayoutParams();
        // Converts dp to pixels, rounding half up; for example, 13 dp at density 1.5 gives 19.5 +
        // 0.5 = 20.0, which becomes 20 px.
        params.bottomMargin = (int) (bottomMarginDp * activity.getResources().getDisplayMetrics().density + 0.5f);
        fabContainer.setLayoutParams(params);
    }

    public void setBottomPadding(int bottomPadding) {
        // The left, top and right padding are kept as they are; only the bottom padding changes.
        fabContainer.setPadding(fabContainer.getPaddingLeft(), fabContainer.getPaddingTop(),
                fabContainer.getPaddingRight(), bottomPadding);
    }

    /** The services' menu above the button. */
    public static class FabMenu {
        private final LinearLayout items;

        FabMenu(LinearLayout items) {
            this.items = items;
        }

        public boolean isMenuOpened() {
            // Visibility is the only state the menu has, so a menu that is still fading out still
            // counts as open.
            return items.getVisibility() == View.VISIBLE;
        }

        public void open(boolean animate) {
            items.setVisibility(View.VISIBLE);
            // Alpha is reset on both paths, because an animated close leaves it at 0. A
            // non-animated open would otherwise show a menu that can't be seen.
            items.setAlpha(animate ? 0f : 1f);
            if (animate) {
                items.animate().alpha(1f).setDuration(200).start();
            }
        }

        /** Closes the menu, fading it out with animate; hideButton hides the floating button too. */
        public void closeMenu(boolean animate, boolean hideButton) {
            if (animate) {
                // The items turn GONE only when the 200 ms fade ends; until then isMenuOpened
                // still returns true.
                items.animate().alpha(0f).setDuration(200).withEndAction(() -> items.setVisibility(View.GONE)).start();
            } else {
                items.setVisibility(View.GONE);
            }
            // This hides the items' parent view; every call in this class passes false.
            if (hideButton) {
                ((View) items.getParent()).setVisibility(View.GONE);
            }
        }
    }
}
