/*
 * Wires the home screen's sliding bottom panel to a one-page pager that shows a single
 * RequestRideOptionsFragment, to a toggle view and to the navigation drawer. The constructor looks
 * the views up in the activity, so it must run after the activity's layout is set. The panel's
 * state drives the drawer lock: only a collapsed panel lets the drawer be swiped open.
 * showOffersPanel, update and refreshState all act on the fragment built in the constructor, and
 * update touches it only once that fragment has a view.
 */
package product.clicklabs.jugnoo.home;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import product.clicklabs.jugnoo.home.fragments.RequestRideOptionsFragment;
import production.ping.customer.R;

/**
 * The home screen's bottom panel: a sliding-up panel whose pager holds the ride options (vehicle
 * type, offer, payment mode). Its toggle opens and closes it; the drawer can't be swiped open
 * while it is open.
 */
public class SlidingBottomPanelV4 {

    private final FragmentActivity activity;
    private final SlidingUpPanelLayout slidingUpPanelLayout;
    private final ViewPager viewPager;
    private final View panelToggleView;
    private final RequestRideOptionsFragment requestRideOptionsFragment;

    public SlidingBottomPanelV4(FragmentActivity activity, final DrawerLayout drawerLayout) {
        this.activity = activity;
        slidingUpPanelLayout = activity.findViewById(R.id.slidingLayout);
        viewPager = activity.findViewById(R.id.viewPagerRequestRide);
        panelToggleView = activity.findViewById(R.id.imageViewPanelToggle);
        // Built once here; getItem below returns this instance rather than building a new one for
        // each call.
        requestRideOptionsFragment = new RequestRideOptionsFragment();
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return requestRideOptionsFragment;
            }

            @Override
            public int getCount() {
                // A single page, so the pager has no other fragment to move to.
                return 1;
            }
        });
        // Flips between two states: EXPANDED goes to COLLAPSED, and any other state (collapsed,
        // anchored, hidden or dragging) goes to EXPANDED.
        panelToggleView.setOnClickListener(v -> slidingUpPanelLayout.setPanelState(
                slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                        ? SlidingUpPanelLayout.PanelState.COLLAPSED : SlidingUpPanelLayout.PanelState.EXPANDED));
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
                // Only COLLAPSED unlocks the drawer; expanded, anchored, dragging and hidden all
                // lock it closed. Expanding the panel through the toggle or showOffersPanel
                // therefore locks the drawer until the panel collapses again.
                drawerLayout.setDrawerLockMode(newState == SlidingUpPanelLayout.PanelState.COLLAPSED
                        ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });
    }

    public RequestRideOptionsFragment getRequestRideOptionsFragment() {
        return requestRideOptionsFragment;
    }

    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return slidingUpPanelLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public View getPanelToggleView() {
        return panelToggleView;
    }

    /** Opens the panel on the offers, shown in the given view. */
    public void showOffersPanel(View offersView) {
        offersView.setVisibility(View.VISIBLE);
        requestRideOptionsFragment.updateOffersView();
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /** The options shown again from the data. */
    public void update() {
        // getView is null before the fragment has created its view or after it has been destroyed;
        // the refresh is then skipped, not queued for later.
        if (requestRideOptionsFragment.getView() != null) {
            requestRideOptionsFragment.refreshViews();
        }
    }

    /** Back to the closed panel with the options refreshed, as after returning to the screen. */
    public void refreshState() {
        // Collapsing first also fires the state listener above, which unlocks the drawer before
        // the options are redrawn.
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        update();
    }
}
