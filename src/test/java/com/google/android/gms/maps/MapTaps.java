/*
 * Puts a marker in the middle of the map view with a four-event drag, then taps it with a down and
 * an up at its new screen point. Its position is read again after the drag, because the drag moves
 * it.
 */
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/** Drags the map stand-in's view until a marker is in the middle, then taps it, as a finger would. */
public final class MapTaps {

    public static void tap(View mapView, GoogleMap map, Marker marker) {
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        PointF point = map.toScreenLocation(marker.getPosition());
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The drag ends at 2x - point.x, which is the centre moved by (x - point.x). With a centre
        // of 200 and the marker at 300, the finger goes 200 to 150 to 100, and the marker moves
        // 100 left to 200.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + (x - point.x) / 2, y + (y - point.y) / 2, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 2 * x - point.x, 2 * y - point.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 2 * x - point.x, 2 * y - point.y, 0));
        // Read again after the drag; the first point is out of date now.
        point = map.toScreenLocation(marker.getPosition());
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }
}
