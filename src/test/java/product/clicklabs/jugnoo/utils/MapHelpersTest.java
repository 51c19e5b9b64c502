/*
 * Covers map helpers: MapUtils great-circle distance and route decoding, minimum-size bounds from
 * MapLatLngBoundsCreator, LatLngInterpolator.LinearFixed, MarkerAnimation, and how
 * MapStateListener reacts to touch drags on a TouchableMapFragment. The last two need a live map,
 * so mapIn attaches the fragment to an activity and drains the main looper until getMapAsync hands
 * the map back. Timed behaviour is driven with idleFor on the paused main looper, which advances
 * the clock that animations and listener delays run on.
 */
package product.clicklabs.jugnoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapHelpersTest {

    private static final LatLng SECTOR_17 = new LatLng(30.7412, 76.7788);

    @Test
    public void distanceIsGreatCircleMetres() {
        // One degree of latitude on a 6,371 km radius is 6,371,000 × π / 180 ≈ 111,195 m, allowed
        // 10 m either way.
        assertEquals(111195, MapUtils.distance(new LatLng(30, 76), new LatLng(31, 76)), 10);
        // Identical points give exactly zero.
        assertEquals(0, MapUtils.distance(SECTOR_17, SECTOR_17), 0);
        // the short way across the antimeridian: 2 degrees of longitude on the equator
        assertEquals(222390, MapUtils.distance(new LatLng(0, 179), new LatLng(0, -179)), 20);
    }

    @Test
    public void directionsPathIsDecodedAndAnAnswerWithoutRouteGivesNoPoints() {
        // The response is shaped like a directions answer. The encoded string under
        // routes[0].overview_polyline.points is expected to become three points, checked here at
        // the first and the last.
        String answer = "{\"routes\":[{\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}";
        List<LatLng> points = MapUtils.getLatLngListFromPath(answer);
        assertEquals(3, points.size());
        assertEquals(38.5, points.get(0).latitude, 1e-9);
        assertEquals(-120.2, points.get(0).longitude, 1e-9);
        assertEquals(43.252, points.get(2).latitude, 1e-9);
        assertEquals(-126.453, points.get(2).longitude, 1e-9);

        // An answer with no routes and text that is not JSON both give an empty list rather than
        // an exception.
        assertTrue(MapUtils.getLatLngListFromPath("{\"routes\":[],\"status\":\"ZERO_RESULTS\"}").isEmpty());
        assertTrue(MapUtils.getLatLngListFromPath("not json").isEmpty());
    }

    @Test
    public void boundsGetAMinimumDiagonalAroundTheirCentre() {
        // A single point has a zero diagonal, so the bounds are grown to a 100 m diagonal still
        // centred on that point.
        LatLngBounds onePoint = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(
                new LatLngBounds.Builder().include(SECTOR_17), 100.0);
        assertEquals(100, MapUtils.distance(onePoint.southwest, onePoint.northeast), 1);
        assertEquals(0, MapUtils.distance(onePoint.getCenter(), SECTOR_17), 0.01);

        // This point is roughly 9 km from SECTOR_17, far more than the 100 m minimum.
        LatLng far = new LatLng(30.80, 76.85);
        LatLngBounds wide = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(
                new LatLngBounds.Builder().include(SECTOR_17).include(far), 100.0);
        // Bounds already wider than the minimum come back unchanged, equal to the plain bounds
        // with SECTOR_17 as the south-west corner and the far point as the north-east.
        assertEquals(new LatLngBounds(SECTOR_17, far), wide);
    }

    @Test
    public void linearFixedInterpolatesTheShortWayRound() {
        LatLngInterpolator interpolator = new LatLngInterpolator.LinearFixed();
        // Halfway between 30,76 and 31,78 is 30.5,77.
        LatLng mid = interpolator.interpolate(0.5f, new LatLng(30, 76), new LatLng(31, 78));
        assertEquals(30.5, mid.latitude, 1e-9);
        assertEquals(77, mid.longitude, 1e-9);
        // From 179 to -179 the short way is 2 degrees east across 180, so a quarter of it lands at
        // 179.5. Going the long way would give 179 − 0.25 × 358 = 89.5.
        LatLng across = interpolator.interpolate(0.25f, new LatLng(0, 179), new LatLng(0, -179));
        assertEquals(179.5, across.longitude, 1e-9);
    }

    private static GoogleMap mapIn(FragmentActivity activity, TouchableMapFragment fragment) {
        // commitNow attaches the fragment synchronously, so its map view exists before getMapAsync
        // is called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        List<GoogleMap> maps = new ArrayList<>();
        fragment.getMapAsync(maps::add);
        // The map callback is delivered through the main looper, so idling it fills the list,
        // which must then hold exactly one map.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, maps.size());
        return maps.get(0);
    }

    @Test
    public void markerIsAnimatedToItsEndPointFacingWhereItGoes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoogleMap map = mapIn(activity, new TouchableMapFragment());
        Marker driver = map.addMarker(new MarkerOptions().position(SECTOR_17).title("driver position"));
        // The target is 0.01 degrees due north at the same longitude, so the expected bearing is
        // 0.
        LatLng north = new LatLng(30.7512, 76.7788);
        List<Double> bearings = new ArrayList<>();
        boolean[] completed = new boolean[1];

        // The callback records every bearing passed to onTranslate and notes when the animation
        // completes.
        MarkerAnimation.animateMarker("101", driver, north, new LatLngInterpolator.LinearFixed(),
                new MarkerAnimation.CallbackAnim() {
                    @Override public void onAnimComplete() { completed[0] = true; }
                    @Override public void onAnimNotDone() { }
                    @Override public void onPathFound(List<LatLng> latLngs) { }
                    @Override public void onTranslate(LatLng latLng, double bearing) { bearings.add(bearing); }
                }, false, null, 0, 0, 0f, false);
        // After 300 ms the marker sits strictly between the start and the end, which shows it
        // moves gradually rather than jumping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(driver.getPosition().latitude > SECTOR_17.latitude && driver.getPosition().latitude < north.latitude);
        // After a further two seconds the animation is expected to have finished at exactly the
        // target point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(north, driver.getPosition());
        assertTrue(completed[0]);
        assertTrue(bearings.size() > 2);
        // Heading due north gives a bearing of 0 from the first step and leaves the marker's
        // rotation at 0.
        assertEquals(0, bearings.get(0), 0.01);
        assertEquals(0, driver.getRotation(), 0.01);
    }

    @Test
    public void draggingTheMapMovesTheCameraAndSettlesItOnceReleased() {
        // visible() lays the activity out, so the map view has a size that touch events can hit.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        TouchableMapFragment fragment = new TouchableMapFragment();
        GoogleMap map = mapIn(activity, fragment);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(SECTOR_17, 16));
        List<String> events = new ArrayList<>();
        // The listener is not stored; the events it records show that building it hooks it into
        // the map and the fragment.
        new MapStateListener(map, fragment, activity) {
            @Override public void onMapSettled() { events.add("settled"); }
            @Override public void onMapUnsettled() { events.add("unsettled"); }
            @Override public void onCameraMoveStarted() { events.add("started"); }
            @Override public void onCameraMove(CameraPosition cameraPosition) { events.add("move"); }
            @Override public void onCameraMoveCanceled() { }
            @Override public void onMapLoaded() { }
        };
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no touch, one idle second yields a single settled event.
        assertEquals(List.of("settled"), events);
        events.clear();

        View view = fragment.getView();
        assertNotNull(view);
        assertTrue(view.getWidth() > 0);
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A press at the centre, then two moves of 100 px each straight down at the same x.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first touch unsettles the map; then the camera starts and reports one move for each
        // MOVE event.
        assertEquals(List.of("unsettled", "started", "move", "move"), events);

        // Lifting the finger lets the listener report settled again once the looper idles.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("settled", events.get(events.size() - 1));
        // dragging the map down brings the land to the north into the middle
        assertTrue(map.getCameraPosition().target.latitude > SECTOR_17.latitude);
        // A purely vertical drag leaves the longitude exactly where it was.
        assertEquals(SECTOR_17.longitude, map.getCameraPosition().target.longitude, 1e-9);
    }
}
