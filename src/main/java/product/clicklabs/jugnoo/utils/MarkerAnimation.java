package product.clicklabs.jugnoo.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Moves map markers smoothly: to a new point, or along a path. Moves are queued and run one after
 * another on the main thread, turning the marker to face where it goes.
 */
public class MarkerAnimation {

	private static final long FRAME_MS = 16;
	/** How long one move to a point takes; a path takes this per leg, at the most PATH_MS in all. */
	private static final long LEG_MS = 1000;
	private static final long PATH_MS = 3000;

	public interface CallbackAnim {
		void onAnimComplete();

		void onAnimNotDone();

		void onPathFound(List<LatLng> latLngs);

		void onTranslate(LatLng latLng, double bearing);
	}

	/** One run of the marker along one or more points. */
	private static class Run {
		String engagementId;
		Marker marker;
		List<LatLng> points;
		LatLngInterpolator interpolator;
		CallbackAnim callback;
		Polyline remaining, travelled;
		int next;
	}

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final ArrayDeque<Run> runs = new ArrayDeque<>();
	private static Runnable frame;

	/**
	 * Moves the marker from where it is to finalPosition. With drawPath and a map, the part still
	 * to go is drawn in pathColor and the part gone in travelledColor, width wide. immediate puts the
	 * marker there at once. A move for another engagement than the queued ones drops those.
	 */
	public static void animateMarker(String engagementId, Marker marker, LatLng finalPosition,
									 LatLngInterpolator interpolator, CallbackAnim callback, boolean drawPath,
									 GoogleMap map, int pathColor, int travelledColor, float width, boolean immediate) {
		if (engagementId != null && !runs.isEmpty() && !engagementId.equals(runs.peekLast().engagementId)) {
			clearAnimations();
		}
		start(engagementId, marker, Collections.singletonList(finalPosition), interpolator, callback,
				drawPath, map, pathColor, travelledColor, width, immediate);
	}

	/**
	 * Moves the marker through each point of path in turn; the callback first gets the path.
	 */
	public static void animateMarkerAlongPath(Marker marker, List<LatLng> path, LatLngInterpolator interpolator,
											  boolean drawPath, GoogleMap map, int travelledColor, int pathColor,
											  float width, CallbackAnim callback, boolean immediate) {
		if (callback != null) {
			callback.onPathFound(path);
		}
		start(null, marker, path, interpolator, callback, drawPath, map, pathColor, travelledColor, width, immediate);
	}

	/**
	 * Stops every move; callers of unfinished ones get onAnimNotDone, and drawn paths go.
	 */
	public static void clearAnimations() {
		if (frame != null) {
			handler.removeCallbacks(frame);
			frame = null;
		}
		while (!runs.isEmpty()) {
			finish(runs.poll(), false);
		}
	}

	private static void start(String engagementId, Marker marker, List<LatLng> points, LatLngInterpolator interpolator,
							  CallbackAnim callback, boolean drawPath, GoogleMap map, int pathColor,
							  int travelledColor, float width, boolean immediate) {
		if (marker == null || points == null || points.isEmpty()) {
			if (callback != null) {
				callback.onAnimNotDone();
			}
			return;
		}
		Run run = new Run();
		run.engagementId = engagementId;
		run.marker = marker;
		run.points = new ArrayList<>(points);
		run.interpolator = interpolator;
		run.callback = callback;
		if (immediate) {
			LatLng last = run.points.get(run.points.size() - 1);
			LatLng from = marker.getPosition();
			if (from != null && !from.equals(last)) {
				marker.setRotation((float) bearing(from, last));
			}
			marker.setPosition(last);
			if (callback != null) {
				callback.onAnimComplete();
			}
			return;
		}
		if (drawPath && map != null) {
			List<LatLng> route = new ArrayList<>();
			route.add(marker.getPosition());
			route.addAll(run.points);
			run.remaining = map.addPolyline(new PolylineOptions().addAll(route).color(pathColor).width(width));
			run.travelled = map.addPolyline(new PolylineOptions().add(marker.getPosition()).color(travelledColor).width(width));
		}
		runs.add(run);
		if (runs.size() == 1) {
			nextLeg();
		}
	}

	private static void nextLeg() {
		final Run run = runs.peek();
		if (run == null) {
			return;
		}
		final LatLng from = run.marker.getPosition();
		final LatLng to = run.points.get(run.next);
		final double bearing = bearing(from, to);
		final long duration = run.points.size() == 1 ? LEG_MS : Math.min(LEG_MS, PATH_MS / run.points.size());
		final long startTime = SystemClock.uptimeMillis();
		if (!from.equals(to)) {
			run.marker.setRotation((float) bearing);
		}
		frame = new Runnable() {
			@Override
			public void run() {
				float fraction = Math.min(1f, (float) (SystemClock.uptimeMillis() - startTime) / duration);
				LatLng position = fraction >= 1f ? to : run.interpolator.interpolate(fraction, from, to);
				run.marker.setPosition(position);
				if (run.callback != null) {
					run.callback.onTranslate(position, bearing);
				}
				if (fraction < 1f) {
					handler.postDelayed(this, FRAME_MS);
					return;
				}
				frame = null;
				run.next++;
				if (run.remaining != null) {
					List<LatLng> left = new ArrayList<>(run.points.subList(run.next, run.points.size()));
					left.add(0, to);
					run.remaining.setPoints(left);
					List<LatLng> gone = run.travelled.getPoints();
					gone.add(to);
					run.travelled.setPoints(gone);
				}
				if (run.next >= run.points.size()) {
					finish(runs.poll(), true);
				}
				nextLeg();
			}
		};
		handler.post(frame);
	}

	private static void finish(Run run, boolean done) {
		if (run.remaining != null) {
			run.remaining.remove();
			run.travelled.remove();
		}
		if (run.callback != null) {
			if (done) {
				run.callback.onAnimComplete();
			} else {
				run.callback.onAnimNotDone();
			}
		}
	}

	/** Degrees clockwise from north, from a towards b. */
	private static double bearing(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double y = Math.sin(dLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}
}
