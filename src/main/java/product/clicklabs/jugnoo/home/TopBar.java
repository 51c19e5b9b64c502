package product.clicklabs.jugnoo.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.Fonts;
import production.ping.customer.R;

/**
 * The home screen's top bar (layout topbar_home, included in the screen): the title, the drawer's
 * menu button or the back button, help, the schedule-a-ride button with its tutorial, and the
 * bidding views (bids, timer), the info line and an action view.
 */
public class TopBar {

    private final FragmentActivity activity;
    public ViewGroup topLayout;
    public View shadowLayout;
    public TextView title;
    public ImageView menuButton, backButton, helpButton, scheduleRideView, actionView;
    public TextView scheduleRideTutorialView, infoView, bidsView, timerView;

    public TopBar(final FragmentActivity activity, final DrawerLayout drawerLayout) {
        this.activity = activity;
        topLayout = activity.findViewById(R.id.relativeLayoutTopBar);
        shadowLayout = activity.findViewById(R.id.viewTopBarShadow);
        title = activity.findViewById(R.id.textViewTitle);
        title.setTypeface(Fonts.mediumFont(activity));
        menuButton = activity.findViewById(R.id.imageViewMenu);
        backButton = activity.findViewById(R.id.imageViewBack);
        helpButton = activity.findViewById(R.id.imageViewHelp);
        scheduleRideView = activity.findViewById(R.id.imageViewScheduleRide);
        scheduleRideTutorialView = activity.findViewById(R.id.textViewScheduleRideTutorial);
        infoView = activity.findViewById(R.id.textViewTopBarInfo);
        bidsView = activity.findViewById(R.id.textViewTopBarBids);
        timerView = activity.findViewById(R.id.textViewTopBarTimer);
        actionView = activity.findViewById(R.id.imageViewTopBarAction);

        menuButton.setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        backButton.setOnClickListener(v -> activity.onBackPressed());
        helpButton.setOnClickListener(v -> ((HomeActivity) activity).showEmergencyDialog(activity));
        scheduleRideView.setOnClickListener(v -> {
            scheduleRideTutorialView.setVisibility(View.GONE);
            openScheduleRide(true);
        });
    }

    /**
     * The bar of the home screen itself (menu button, the given title if any), or of a screen
     * over it (back button and its title).
     */
    public void setTopBarState(boolean homeScreen, String titleText) {
        menuButton.setVisibility(homeScreen ? View.VISIBLE : View.GONE);
        backButton.setVisibility(homeScreen ? View.GONE : View.VISIBLE);
        if (titleText != null && !titleText.isEmpty()) {
            title.setText(titleText);
        }
    }

    /**
     * The service type chosen goes to the screen; a rental or outstation one is then booked on
     * its panel, and with schedule true the ride is scheduled for a later time.
     */
    public void selectServiceType(ServiceType serviceType, boolean schedule) {
        if (serviceType == null) {
            return;
        }
        ((RideTypesAdapter.OnSelectedCallback) activity).onServiceTypeSelected(serviceType);
        List<Integer> rideTypes = serviceType.getSupportedRideTypes();
        boolean rental = rideTypes != null && rideTypes.contains(ServiceTypeValue.RENTAL.getType());
        if (schedule || rental || rideTypes != null && rideTypes.contains(ServiceTypeValue.OUTSTATION.getType())) {
            openScheduleRide(schedule);
            title.setText(schedule ? R.string.schedule_a_ride : rental ? R.string.rentals : R.string.out_station);
        }
    }

    /** The panel opens (as a search of the screen: its title and back button, no menu). */
    private void openScheduleRide(boolean schedule) {
        String tag = ScheduleRideFragment.class.getName();
        if (activity.getSupportFragmentManager().findFragmentByTag(tag) == null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.frameLayoutScheduleRide, ScheduleRideFragment.newInstance(schedule), tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
            title.setText(R.string.schedule_a_ride);
            setTopBarState(false, "");
            ((SearchListAdapter.SearchListActionsHandler) activity).onPlaceSearchStart();
        }
    }
}
