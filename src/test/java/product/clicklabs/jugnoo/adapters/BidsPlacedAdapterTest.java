/*
 * Checks BidsPlacedAdapter on a bare RecyclerView. A null list hides the view, and two bids make
 * it visible with one row each. Tapping a row's root hands that very BidInfo to the listener given
 * to the constructor, here a list that records each pick.
 */
package product.clicklabs.jugnoo.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.datastructure.BidInfo;
import production.ping.customer.R;

@RunWith(RobolectricTestRunner.class)
public class BidsPlacedAdapterTest {

    @Test
    public void bidsAreListedAndATappedBidIsHandedOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The fixed 1000×2000 size gives the list room to lay out both rows.
        activity.setContentView(list, new ViewGroup.LayoutParams(1000, 2000));
        List<BidInfo> selected = new ArrayList<>();
        BidsPlacedAdapter adapter = new BidsPlacedAdapter(activity, list, selected::add);
        list.setAdapter(adapter);

        // Null is accepted and sets the list to GONE rather than leaving it visible and empty.
        adapter.setList(null);
        assertEquals(View.GONE, list.getVisibility());

        ArrayList<BidInfo> bids = new ArrayList<>();
        bids.add(new BidInfo(301, 120, "INR", 1.2, "1.2 km away", 4.5, "", "", "Ravi", "Auto", "3 min"));
        bids.add(new BidInfo(302, 110, "INR", 2.0, "2 km away", 4.8, "", "", "Meena", "Auto", "5 min"));
        adapter.setList(bids);
        // Measuring and laying out by hand, then idling the main looper, makes the RecyclerView
        // create its child rows so that getChildAt can find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, list.getVisibility());
        View second = list.getChildAt(1);
        // Row numbers start at 1, so position 1 reads "#2". The bid's INR amount of 110 shows as
        // "₹110".
        assertEquals("#2", ((TextView) second.findViewById(R.id.tvBidNumber)).getText().toString());
        assertEquals("₹110", ((TextView) second.findViewById(R.id.tvBidValue)).getText().toString());
        assertEquals("2 km away", ((TextView) second.findViewById(R.id.tvBidDistance)).getText().toString());
        second.findViewById(R.id.llRoot).performClick();
        assertEquals(1, selected.size());
        // The listener receives the same object that was put in the list, not a copy.
        assertSame(bids.get(1), selected.get(0));
    }
}
