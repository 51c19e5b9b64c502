/*
 * Collects a pickup, an optional drop, a vehicle type, a package, the payment mode and, when
 * scheduling, a pickup time, then either posts a scheduled ride to the server or hands the choices
 * to the host activity. onAttach takes the listener from the host, and onCreateView wires the
 * views, reads the "schedule" argument, seeds the pickup from Data.autoData and calls updateUi.
 * The place search runs as a child fragment; the host passes its pick back through
 * applySearchResult, which stores it, removes the search and redraws. The regions list and the
 * region spinner share positions, and the package spinner is rebuilt from the selected region,
 * which is how book maps both spinners back to model objects.
 */
package product.clicklabs.jugnoo.home.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.model.Package;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;
import production.ping.customer.R;

/**
 * A ride of the service type chosen (rental, outstation, …) booked now or ahead: its pickup and drop
 * (each picked through the place search; a rental needs no drop), the vehicle type (region) and
 * package, the payment mode;
 * "Book" hands them to the screen's InteractionListener.
 */
public class ScheduleRideFragment extends Fragment {

    /** What the screen hosting this panel is told. */
    public interface InteractionListener {
        /**
         * Called by book only when not scheduling. pickupAddress is always the pickup result's own
         * address. subscriptionPackage is null when the region has no package at the selected
         * position. destinationSearchResult is null only when the service type supports rental
         * rides.
         */
        void onRideRequested(ServiceType serviceType, Region subRegion, Package subscriptionPackage,
                             SearchResult destinationSearchResult, SearchResult pickupSearchResult, String pickupAddress);

        /** The vehicle type (panel) chosen changed to the one at the position. */
        void onPanelChanged(int position);

        /** The package chosen changed to the one at the position. */
        void onPageScrolled(int position);

        /**
         * Called from onDestroyView each time this panel's view is torn down.
         */
        void onPanelDismissed();
    }

    /**
     * Set in onAttach by casting the host context, so a host that does not implement
     * InteractionListener fails there with a ClassCastException.
     */
    private InteractionListener interactionListener;
    /**
     * Both stay null until a place is picked, except that the pickup is seeded from Data.autoData
     * in onCreateView. book refuses to proceed without a pickup.
     */
    private SearchResult pickupSearchResult, destinationSearchResult;
    private TextView serviceText, pickupText, dropText, paymentText, timeText;
    /**
     * Read once from the arguments in onCreateView. It picks between posting to the server and
     * calling onRideRequested, and it decides whether the time row shows.
     */
    private boolean schedule;
    /**
     * Pickup time in epoch milliseconds, sent as-is as "pickup_time". It defaults to one hour from
     * when the view is created.
     */
    private long pickupTime;
    private Spinner regionSpinner, packageSpinner;
    /**
     * Holds the regions in the same order as the region spinner's names, so selectedRegion can
     * turn a spinner position back into a Region. It is refilled only in updateUi.
     */
    private final List<Region> regions = new ArrayList<>();

    /** schedule: the ride is booked for a later time; else now (a rental or outstation ride). */
    public static ScheduleRideFragment newInstance(boolean schedule) {
        ScheduleRideFragment fragment = new ScheduleRideFragment();
        Bundle bundle = new Bundle();
        // onCreateView reads this back; without arguments the flag counts as false.
        bundle.putBoolean("schedule", schedule);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        interactionListener = (InteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_schedule_ride, container, false);
        serviceText = rootView.findViewById(R.id.textViewScheduleService);
        serviceText.setTypeface(Fonts.mediumFont(getActivity()));
        pickupText = rootView.findViewById(R.id.textViewSchedulePickup);
        dropText = rootView.findViewById(R.id.textViewScheduleDrop);
        paymentText = rootView.findViewById(R.id.textViewSchedulePayment);
        regionSpinner = rootView.findViewById(R.id.spinnerScheduleRegion);
        packageSpinner = rootView.findViewById(R.id.spinnerSchedulePackage);
        Button bookButton = rootView.findViewById(R.id.buttonScheduleBook);

        // Both rows open the same search fragment, and the mode decides whether the pick becomes
        // the pickup or the drop.
        pickupText.setOnClickListener(v -> openSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP));
        dropText.setOnClickListener(v -> openSearch(PlaceSearchListFragment.PlaceSearchMode.DROP));
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Packages belong to the selected region, so the package spinner is rebuilt before
                // the host hears of the change.
                updatePackages();
                interactionListener.onPanelChanged(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        packageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The host receives the package position, which indexes the selected region's
                // package list.
                interactionListener.onPageScrolled(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        bookButton.setOnClickListener(v -> book());
        // The host must be a HomeActivity for this cast; the chosen mode comes back through
        // Data.autoData, and refreshPaymentView redraws the label.
        paymentText.setOnClickListener(v -> ((HomeActivity) getActivity()).getPaymentOptionDialog().show(-1, null));
        // Null arguments count as not scheduling.
        schedule = getArguments() != null && getArguments().getBoolean("schedule");
        // timeText has to be found before setPickupTime below, which writes into it.
        timeText = rootView.findViewById(R.id.textViewScheduleTime);
        timeText.setVisibility(schedule ? View.VISIBLE : View.GONE);
        timeText.setOnClickListener(v -> pickTime());
        // 60 * 60 * 1000 = 3,600,000 ms, so the default pickup is one hour from now.
        setPickupTime(System.currentTimeMillis() + 60 * 60 * 1000);

        // Starts from the pickup already chosen on the home screen, which may be null.
        pickupSearchResult = Data.autoData.getPickupSearchResult();
        // This runs last, because updateUi touches every view found above.
        updateUi();
        return rootView;
    }

    /**
     * Puts the place search into the panel's frame, replacing any search already open there.
     * commitAllowingStateLoss lets this run even after the host's state is saved.
     */
    private void openSearch(PlaceSearchListFragment.PlaceSearchMode mode) {
        Bundle bundle = new Bundle();
        // The search starts with an empty query; only the hint differs between pickup and drop.
        bundle.putString("search_field_text", "");
        bundle.putString("search_field_hint", getString(mode == PlaceSearchListFragment.PlaceSearchMode.PICKUP
                ? R.string.enter_pickup : R.string.enter_destination));
        // The mode travels as its own ordinal number.
        bundle.putInt("search_mode", mode.getOrdinal());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frameLayoutScheduleSearch, PlaceSearchListFragment.newInstance(bundle))
                .commitAllowingStateLoss();
    }

    /** A place picked in the search (the screen hands it on) becomes the pickup or the drop. */
    public void applySearchResult(SearchResult searchResult, PlaceSearchListFragment.PlaceSearchMode placeSearchMode) {
        // Any mode other than PICKUP sets the drop.
        if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
            pickupSearchResult = searchResult;
        } else {
            destinationSearchResult = searchResult;
        }
        // Closes the search child so the panel's fields show again.
        Fragment search = getChildFragmentManager().findFragmentById(R.id.frameLayoutScheduleSearch);
        if (search != null) {
            getChildFragmentManager().beginTransaction().remove(search).commitAllowingStateLoss();
        }
        updateUi();
    }

    /** The texts, vehicle types and packages again for the service type chosen now. */
    public void updateUi() {
        // A null service type leaves the service text empty rather than failing.
        ServiceType serviceType = Data.autoData.getServiceType();
        serviceText.setText(serviceType == null ? "" : serviceType.getName());
        pickupText.setText(pickupSearchResult == null ? getString(R.string.enter_pickup) : pickupSearchResult.getAddress());
        dropText.setText(destinationSearchResult == null ? getString(R.string.enter_destination) : destinationSearchResult.getAddress());
        // Clearing and refilling the list, rather than replacing it, keeps it the same object
        // whose positions line up with the names built next.
        regions.clear();
        regions.addAll(Data.autoData.getFilteredRegions());
        List<String> names = new ArrayList<>();
        for (Region region : regions) {
            names.add(region.getRegionName());
        }
        // A fresh adapter resets the selection, so the package list is rebuilt right after for
        // whatever region is now selected.
        regionSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        updatePackages();
        refreshPaymentView();
    }

    /**
     * Builds one formatted fare label per package of the selected region, in the region's currency
     * and in package order, so a package's spinner position equals its index in
     * region.getPackages(). A package with a null fare shows as 0; for example, fares 500 and null
     * give two labels, 500 and 0. With no region or no package list, the spinner gets no items and
     * is hidden.
     */
    private void updatePackages() {
        Region region = selectedRegion();
        List<String> fares = new ArrayList<>();
        if (region != null && region.getPackages() != null) {
            for (Package subscriptionPackage : region.getPackages()) {
                fares.add(Utils.formatCurrencyAmount(region.getFareStructure().getCurrency(),
                        subscriptionPackage.getFare() == null ? 0 : subscriptionPackage.getFare()));
            }
        }
        packageSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, fares));
        packageSpinner.setVisibility(fares.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The position is -1 when nothing is selected, and it can also fall outside the list after
     * regions shrink. Either case returns null, which book turns into the no-driver message.
     */
    private Region selectedRegion() {
        int position = regionSpinner.getSelectedItemPosition();
        return position >= 0 && position < regions.size() ? regions.get(position) : null;
    }

    /** The payment mode chosen, in a form the server has enabled. */
    public void updatePaymentOption() {
        // Only replaces the stored option with the helper's resolved one. The label changes only
        // when refreshPaymentView runs.
        Data.autoData.setPaymentOption(MyApplication.getInstance().getPaymentHelper()
                .resolvePaymentOption(Data.autoData.getPaymentOption()));
    }

    public void refreshPaymentView() {
        paymentText.setText(MyApplication.getInstance().getPaymentHelper().getPaymentName(Data.autoData.getPaymentOption()));
    }

    /** The pickup time is chosen on the clock: its next occurrence from now. */
    private void pickTime() {
        // The clock opens at the current pickup time's hour and minute.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(pickupTime);
        new TimePickerDialog(getActivity(), (picker, hour, minute) -> {
            // Starts from now, so the chosen time first lands on today's date.
            Calendar chosen = Calendar.getInstance();
            chosen.set(Calendar.HOUR_OF_DAY, hour);
            chosen.set(Calendar.MINUTE, minute);
            chosen.set(Calendar.SECOND, 0);
            // A time already past moves to the next day. For example, at 18:30 a pick of 09:00
            // becomes tomorrow 09:00. Picking the current minute usually moves a day as well,
            // since the seconds are zeroed while now's are not.
            if (chosen.getTimeInMillis() < System.currentTimeMillis()) {
                chosen.add(Calendar.DAY_OF_MONTH, 1);
            }
            setPickupTime(chosen.getTimeInMillis());
        }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true).show();
    }

    private void setPickupTime(long time) {
        pickupTime = time;
        // Shows only the weekday and the 24-hour time, for example "Mon, 09:00", in English
        // whatever the device language.
        timeText.setText(new SimpleDateFormat("EEE, HH:mm", Locale.ENGLISH).format(new Date(time)));
    }

    /** The ride is booked with the server for the pickup time; the panel closes once it is. */
    private void scheduleRide(Region region, Package subscriptionPackage) {
        // Expects a non-null pickup and region, which book checks before calling. The drop and the
        // package are sent only when present.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData.accessToken);
        params.put("latitude", String.valueOf(pickupSearchResult.getLatLng().latitude));
        params.put("longitude", String.valueOf(pickupSearchResult.getLatLng().longitude));
        params.put("pickup_location_address", pickupSearchResult.getAddress());
        if (destinationSearchResult != null) {
            params.put("op_drop_latitude", String.valueOf(destinationSearchResult.getLatLng().latitude));
            params.put("op_drop_longitude", String.valueOf(destinationSearchResult.getLatLng().longitude));
            params.put("drop_location_address", destinationSearchResult.getAddress());
        }
        params.put("region_id", String.valueOf(region.getRegionId()));
        // Epoch milliseconds, either the one-hour default or the time picked on the clock.
        params.put("pickup_time", String.valueOf(pickupTime));
        params.put("preferred_payment_mode", String.valueOf(Data.autoData.getPaymentOption()));
        if (subscriptionPackage != null) {
            params.put("package_id", String.valueOf(subscriptionPackage.getPackageId()));
        }
        // On success the server's message is toasted and the activity's back handling closes the
        // panel.
        new ApiCommon<JsonObject>(getActivity()).execute(params, ApiName.SCHEDULE_RIDE, new APICommonCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response, String message, int flag) {
                Utils.showToast(getActivity(), message);
                getActivity().onBackPressed();
            }

            @Override
            public boolean onError(JsonObject response, String message, int flag) {
                return false;
            }
        });
    }

    /**
     * The checks run in order: a pickup is required, then a drop unless the service type's
     * supported ride types include rental, then a selected region. Only the first failing check
     * shows its message.
     */
    private void book() {
        Region region = selectedRegion();
        if (pickupSearchResult == null) {
            Utils.showToast(getActivity(), getString(R.string.enter_pickup));
        } else if (destinationSearchResult == null
                && !Data.autoData.getServiceType().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())) {
            Utils.showToast(getActivity(), getString(R.string.destination_required));
        } else if (region == null) {
            Utils.showToast(getActivity(), getString(R.string.no_driver_nearby_try_again));
        } else {
            // The package spinner was built from this same region's package list in order, so its
            // position indexes that list directly. The result is null when the region has no
            // packages or nothing is selected.
            int packagePosition = packageSpinner.getSelectedItemPosition();
            Package subscriptionPackage = region.getPackages() != null && packagePosition >= 0
                    && packagePosition < region.getPackages().size() ? region.getPackages().get(packagePosition) : null;
            // Scheduled rides go straight to the server; rides for now are handed to the host.
            if (schedule) {
                scheduleRide(region, subscriptionPackage);
            } else {
                interactionListener.onRideRequested(Data.autoData.getServiceType(), region, subscriptionPackage,
                        destinationSearchResult, pickupSearchResult, pickupSearchResult.getAddress());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The host is told each time the view goes, whichever way the panel was closed.
        interactionListener.onPanelDismissed();
    }
}
