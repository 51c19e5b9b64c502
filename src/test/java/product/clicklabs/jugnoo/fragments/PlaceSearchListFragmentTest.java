/*
 * Runs the place search fragment inside a minimal host activity against a local server. The host
 * supplies the container the fragment is added to and records each handler callback, the chosen
 * place and its mode. Each test types into the search field, waits for the list adapter to reach
 * the expected count, then checks rows, the picked result and the callback order, and removing the
 * fragment checks the cancel callback. Setup fixes the signed-in user, clears autoData and sets
 * the device location before the fragment is added.
 */
package product.clicklabs.jugnoo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static product.clicklabs.jugnoo.SplashLoginTest.waitFor;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import pingserver.PingServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserData;
import production.ping.customer.R;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchListFragmentTest {

    /** A screen hosting the search, as the home screen does, noting what it is told. */
    public static class HostActivity extends FragmentActivity implements SearchListAdapter.SearchListActionsHandler {
        /**
         * One entry per callback in arrival order; storeSearchText, dismissal, refresh and reset
         * record nothing.
         */
        final List<String> calls = new ArrayList<>();
        SearchResult picked;
        PlaceSearchListFragment.PlaceSearchMode pickedMode;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The container takes the id openSearch adds the fragment to.
            container.setId(R.id.frameLayoutPanelContent);
            setContentView(container);
        }

        @Override public void onPlaceSearchStart() { calls.add("start"); }
        @Override public void onPlaceSearchPre() { calls.add("pre"); }
        @Override public void onPlaceClick(SearchResult searchResult) { calls.add("click"); }
        /**
         * The pick goes to fields rather than calls, so the callback order check sees only start,
         * pre and click.
         */
        @Override public void onPlaceSearchResult(SearchResult searchResult, PlaceSearchListFragment.PlaceSearchMode mode) {
            picked = searchResult;
            pickedMode = mode;
        }
        @Override public void storeSearchText(String text) { }
        @Override public void clearSearchTexts() { calls.add("clear"); }
        @Override public void onSearchCancelled() { calls.add("cancelled"); }
        @Override public void onSearchDismissed() { }
        @Override public void onSearchRefresh() { }
        @Override public void onSearchReset() { }
    }

    private static PingServer server;
    private HostActivity host;
    private ListView list;
    private EditText search;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PingServer.start(0, "Chandigarh", "INR");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openSearch() {
        // Set per test because the property is process-wide and other test classes point it at
        // their own server.
        System.setProperty("ping.server.url", server.url());
        Data.userData = new UserData(server.addUser("Asha", "+919800000001"), "Asha");
        // Cleared so no ride state from another test reaches the fragment.
        Data.autoData = null;
        // the user stands at Sector 17
        Data.latitude = 30.7412;
        Data.longitude = 76.7788;
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("search_field_hint", "Where to?");
        // The mode is passed as its ordinal and comes back with the picked result.
        bundle.putInt("search_mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.frameLayoutPanelContent, PlaceSearchListFragment.newInstance(bundle), "search").commitNow();
        list = host.findViewById(R.id.listViewSearch);
        search = host.findViewById(R.id.editTextSearch);
    }

    private String row(int position) {
        return ((SearchResult) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void typedTextListsMatchingPlacesNearestFirstAndATapPicksOne() throws Exception {
        assertEquals("Where to?", search.getHint().toString());
        search.setText("garden");
        // "garden" matches two places; from the Sector 17 location Rose Garden is listed before
        // Rock Garden.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Rose Garden", row(0));
        assertEquals("Rock Garden", row(1));

        // Tapping the second row picks Rock Garden, with its address and the DROP mode.
        Shadows.shadowOf(list).performItemClick(1);
        assertEquals("Rock Garden", host.picked.getName());
        assertEquals("Sector 1, Chandigarh", host.picked.getAddress());
        assertEquals(PlaceSearchListFragment.PlaceSearchMode.DROP, host.pickedMode);
        assertEquals(List.of("start", "pre", "click"), host.calls);
    }

    @Test
    public void noMatchOrTooShortTextListsNothingAndClearingTellsTheScreen() throws Exception {
        search.setText("sector 43 isbt");
        // A place query gives one row, then a text with no match empties the list.
        waitFor(() -> list.getAdapter().getCount() == 1);
        search.setText("zzz airport");
        waitFor(() -> list.getAdapter().getCount() == 0);
        search.setText("s");
        // Running the main looper's pending work first means a late search would already have
        // filled the list, so zero rows proves a single letter starts none.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        // Emptying the field calls clearSearchTexts.
        search.setText("");
        assertEquals("clear", host.calls.get(host.calls.size() - 1));

        // Removing the fragment calls onSearchCancelled, and no place is picked.
        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().findFragmentByTag("search")).commitNow();
        assertEquals("cancelled", host.calls.get(host.calls.size() - 1));
        assertNull(host.picked);
    }
}
