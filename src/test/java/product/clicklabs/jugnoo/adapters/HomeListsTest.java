/*
 * Checks four list widgets used on the home screen, each built in a bare activity and driven by
 * taps or direct calls. RideTypesAdapter keeps exactly one ride type selected.
 * SpecialPickupItemsAdapter in a MySpinner lists pickup gates and reports repeated picks.
 * FeedbackReasonsAdapter collects ticked reasons into one string. RentalStationAdapter turns a
 * tapped station into a SearchResult for its activity. The RecyclerView tests set the content to a
 * fixed size and idle the main looper so that rows exist before getChildAt is used.
 */
package product.clicklabs.jugnoo.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import product.clicklabs.jugnoo.datastructure.FeedbackReason;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.adapters.SpecialPickupItemsAdapter;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.utils.LinearLayoutManagerForResizableRecyclerView;
import product.clicklabs.jugnoo.widgets.MySpinner;
import production.ping.customer.R;

@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    /** The home screen's part that lists rental stations and hears which one is tapped. */
    public static class StationsActivity extends AppCompatActivity implements RentalStationAdapter.RentalStationAdapterOnClickHandler {
        /**
         * Null until a station is tapped; the test reads it after performClick.
         */
        SearchResult clicked;

        @Override
        public void onStationClick(SearchResult searchResult) {
            clicked = searchResult;
        }
    }

    /**
     * Wraps the adapter in a vertical RecyclerView that fills a 1000×2000 content area. It then
     * idles the main looper so the first layout pass runs and rows can be read with getChildAt.
     */
    private static RecyclerView showList(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManagerForResizableRecyclerView(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView, new ViewGroup.LayoutParams(1000, 2000));
        shadowOf(Looper.getMainLooper()).idle();
        return recyclerView;
    }

    /**
     * Builds a ServiceType in which only the name and the starting selection vary; every other
     * argument is a fixed empty, null or zero value.
     */
    private static ServiceType serviceType(String name, boolean selected) {
        return new ServiceType(name, "", "", 1, new ArrayList<>(), null, null, "", 0, selected);
    }

    @Test
    public void tappingAnotherRideTypeSelectsItAloneAndTellsTheScreenOnce() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<ServiceType> types = new ArrayList<>(Arrays.asList(serviceType("On demand", true), serviceType("Rental", false)));
        List<ServiceType> told = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        // The third argument is null, and the last one records each ServiceType the adapter
        // reports.
        RideTypesAdapter adapter = new RideTypesAdapter(types, list, null, told::add);
        list.setLayoutManager(new LinearLayoutManagerForResizableRecyclerView(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(1000, 200));
        shadowOf(Looper.getMainLooper()).idle();

        TextView rental = list.getChildAt(1).findViewById(R.id.textViewRideType);
        assertEquals("Rental", rental.getText().toString());
        assertFalse(rental.isSelected());
        // The tap reaches the adapter through the row's text view. Afterwards the model flags and
        // the row view must both have moved to Rental.
        rental.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(types.get(1).isSelected());
        assertFalse(types.get(0).isSelected());
        assertTrue(list.getChildAt(1).isSelected());
        // There is exactly one report, for Rental, and none for the On demand type that lost its
        // selection.
        assertEquals(Arrays.asList(types.get(1)), told);

        // the selected one again: nothing changes, nobody is told
        list.getChildAt(1).performClick();
        assertEquals(1, told.size());
    }

    @Test
    public void specialPickupSpinnerListsThePointsInOrderAndReportsEvenAnUnchangedPick() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<NearbyPickupRegions.HoverInfo> points = new Gson().fromJson(
                "[{\"text\":\"Gate 1\",\"latitude\":\"30.70\",\"longitude\":\"76.70\"},{\"text\":\"Gate 2\",\"latitude\":\"30.71\",\"longitude\":\"76.71\"}]",
                new TypeToken<ArrayList<NearbyPickupRegions.HoverInfo>>() {}.getType());
        // The adapter starts with an empty list and gets the two parsed gates through setList, so
        // the spinner count of 2 shows that setList replaced the constructor's list.
        SpecialPickupItemsAdapter adapter = new SpecialPickupItemsAdapter(activity, new ArrayList<>());
        MySpinner spinner = new MySpinner(activity);
        spinner.setAdapter(adapter);
        activity.setContentView(spinner);
        adapter.setList(points);
        assertEquals(2, spinner.getCount());
        // getView with a null convertView inflates a fresh row, so the text read here is what the
        // adapter binds for position 1.
        assertEquals("Gate 2", ((TextView) adapter.getView(1, null, spinner).findViewById(R.id.textViewSpecialPickupItem)).getText().toString());

        List<Integer> picked = new ArrayList<>();
        spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                picked.add(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Position 1 is selected twice in a row, and the listener set this way hears both, giving
        // [1, 1].
        spinner.setSelection(1);
        spinner.setSelection(1);
        assertEquals(Arrays.asList(1, 1), picked);
        assertEquals(1, spinner.getSelectedItemPosition());
    }

    @Test
    public void feedbackReasonsTickedAreSentTogetherAndClearedAfter() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<FeedbackReason> reasons = new ArrayList<>(Arrays.asList(
                new FeedbackReason("Late"), new FeedbackReason("Rude"), new FeedbackReason("Dirty car")));
        List<String> told = new ArrayList<>();
        FeedbackReasonsAdapter adapter = new FeedbackReasonsAdapter(activity, reasons,
                (checked, reason) -> told.add(checked + " " + reason));
        // Each getView call below builds a new CheckBox from a null convertView. The fourth click
        // still turns Late back on, which shows the adapter keeps the ticked state, not the view.
        FrameLayout parent = new FrameLayout(activity);

        ((CheckBox) adapter.getView(0, null, parent)).performClick();
        ((CheckBox) adapter.getView(2, null, parent)).performClick();
        ((CheckBox) adapter.getView(0, null, parent)).performClick();
        ((CheckBox) adapter.getView(0, null, parent)).performClick();
        // The clicks tick Late, tick Dirty car, untick Late and tick it again. The result lists
        // reasons in list order, so Late comes first even though it was ticked last.
        assertEquals("Late,Dirty car", adapter.getSelectedReasons());
        assertEquals(Arrays.asList("true Late", "true Dirty car", "false Late", "true Late"), told);

        // resetSelection unticks every reason: the string becomes empty, and a freshly built row
        // for Dirty car comes up unchecked.
        adapter.resetSelection();
        assertEquals("", adapter.getSelectedReasons());
        assertFalse(((CheckBox) adapter.getView(2, null, parent)).isChecked());
    }

    @Test
    public void tappedRentalStationIsHandedOnAsAPlace() {
        StationsActivity activity = Robolectric.buildActivity(StationsActivity.class).setup().get();
        // The stations come from a Region parsed from JSON with Gson. Each station has a
        // station_id, a name, an address and coordinates.
        Region region = new Gson().fromJson("{\"ride_type\":3,\"stations\":["
                + "{\"station_id\":\"s1\",\"name\":\"Plaza\",\"address\":\"Sector 17\",\"latitude\":30.74,\"longitude\":76.78},"
                + "{\"station_id\":\"s2\",\"name\":\"Lake\",\"address\":\"Sector 6\",\"latitude\":30.75,\"longitude\":76.81}]}", Region.class);
        RecyclerView list = showList(activity, new RentalStationAdapter(activity, region.getStations()));
        assertNull(activity.clicked);

        View lake = list.getChildAt(1);
        assertEquals("Sector 6", ((TextView) lake.findViewById(R.id.textViewStationAddress)).getText().toString());
        // Tapping the row hands the activity, through its RentalStationAdapterOnClickHandler, a
        // SearchResult. Its place id is the station_id and its position is the station's exact
        // coordinates.
        lake.performClick();
        assertEquals("Lake", activity.clicked.getName());
        assertEquals("s2", activity.clicked.getPlaceId());
        assertEquals(30.75, activity.clicked.getLatLng().latitude, 0);
        assertEquals(76.81, activity.clicked.getLatLng().longitude, 0);
    }
}
