/*
 * Stand-in for the Google Maps SDK (play-services-maps): the fragment that holds a map. Its view is
 * a plain frame that tells the map its size, turns drags into camera pans and taps into marker
 * clicks, and shows the info window that the map hands it.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        if (map == null) {
            map = new GoogleMap(context);
        }
        MapSurface surface = new MapSurface(context, map);
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return surface;
    }

    /** The map is handed to the callback on the main looper once the fragment has its view. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    private static final class MapSurface extends FrameLayout implements GoogleMap.InfoWindowHost {
        private final GoogleMap map;
        private final int touchSlop;
        private View infoWindow;
        private float lastX, lastY, downX, downY;
        private boolean dragging;

        MapSurface(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setClickable(true);
            map.attach(this);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            map.setViewSize(w, h);
        }

        /**
         * Only one-finger drags, which pan once past the touch slop, and taps reach the map. The
         * SDK's map view also zooms on pinch and double tap, and rotates and tilts with two
         * fingers.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = true;
                        map.gestureStarted();
                    }
                    if (dragging) {
                        map.gesturePan(event.getX() - lastX, event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        map.gestureEnded();
                    } else {
                        map.tap(event.getX(), event.getY());
                    }
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        map.gestureEnded();
                    }
                    dragging = false;
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        /**
         * The view is added as a live child with its bottom centre on the anchor. The SDK instead
         * draws an info window as a snapshot image of the view, so its widgets never react there.
         */
        @Override
        public void showInfoWindow(View view, PointF anchor) {
            hideInfoWindow();
            infoWindow = view;
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            view.setTranslationX(anchor.x - view.getMeasuredWidth() / 2f);
            view.setTranslationY(anchor.y - view.getMeasuredHeight());
        }

        @Override
        public void hideInfoWindow() {
            if (infoWindow != null) {
                removeView(infoWindow);
                infoWindow = null;
            }
        }
    }
}
