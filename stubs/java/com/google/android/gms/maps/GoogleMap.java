/*
 * Stand-in for the Google Maps SDK (play-services-maps), whose real map only runs inside the
 * Google Play services app of a device. This map keeps its markers, polylines, camera and padding
 * in memory, works out positions with the Web Mercator projection that Google's maps use, and calls
 * its listeners on the main looper as the real map does: camera move started / move / canceled /
 * idle, marker clicks (a tap on a marker's image in the map view), map loaded. Nothing is drawn
 * but the info window views that an InfoWindowAdapter returns.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Owner, Polyline.Owner {
    public static final int MAP_TYPE_NORMAL = 1;

    private static final int DEFAULT_ANIMATION_MS = 300;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final float TILE_DP = 256f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** Where the map shows an info window; the map view of SupportMapFragment. */
    interface InfoWindowHost {
        void showInfoWindow(View view, PointF anchor);

        void hideInfoWindow();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float density;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int width;
    private int height;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private boolean loaded;
    private InfoWindowHost infoWindowHost;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveCanceledListener moveCanceledListener;
    private OnCameraIdleListener idleListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private Runnable pendingAnimation;
    private CancelableCallback pendingCallback;
    private final Runnable idle = () -> {
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    };

    GoogleMap(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    // ---- markers and lines ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        polylines.clear();
    }

    @Override
    public void onMarkerRemoved(Marker marker) {
        markers.remove(marker);
    }

    @Override
    public void onPolylineRemoved(Polyline polyline) {
        polylines.remove(polyline);
    }

    /** What the map shows now (stand-in only: the real map cannot be read back). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** What the map shows now (stand-in only: the real map cannot be read back). */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    // ---- settings ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        moveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            handler.post(callback::onMapLoaded);
        }
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        CameraPosition next = update.target.apply(this, camera);
        moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        moveTo(next);
        postIdle();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelAnimation();
        CameraPosition next = update.target.apply(this, camera);
        moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        pendingCallback = callback;
        // This stub jumps to the target once, when the delay ends, and calls onCameraMove a single
        // time; the real map moves through frames and calls onCameraMove on each of them.
        pendingAnimation = () -> {
            pendingAnimation = null;
            CancelableCallback done = pendingCallback;
            pendingCallback = null;
            moveTo(next);
            if (done != null) {
                done.onFinish();
            }
            postIdle();
        };
        // A duration of zero or less runs the move on the next message here, whereas the real
        // animateCamera throws IllegalArgumentException unless the duration is strictly positive.
        handler.postDelayed(pendingAnimation, Math.max(0, durationMs));
    }

    private void cancelAnimation() {
        if (pendingAnimation != null) {
            handler.removeCallbacks(pendingAnimation);
            pendingAnimation = null;
            CancelableCallback cancelled = pendingCallback;
            pendingCallback = null;
            if (moveCanceledListener != null) {
                moveCanceledListener.onCameraMoveCanceled();
            }
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
    }

    private void moveStarted(int reason) {
        handler.removeCallbacks(idle);
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void moveTo(CameraPosition next) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        if (moveListener != null) {
            moveListener.onCameraMove();
        }
    }

    private void postIdle() {
        handler.removeCallbacks(idle);
        handler.post(idle);
    }

    // ---- projection (Web Mercator, in pixels of the map view) ----

    private double worldSize(float zoom) {
        return TILE_DP * density * Math.pow(2, zoom);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private float centerX() {
        return paddingLeft + (width - paddingLeft - paddingRight) / 2f;
    }

    private float centerY() {
        return paddingTop + (height - paddingTop - paddingBottom) / 2f;
    }

    /**
     * The projection uses only the target and zoom and ignores tilt and bearing, unlike the real
     * map's projection, which accounts for both.
     */
    PointF toScreenLocation(LatLng point) {
        double world = worldSize(camera.zoom);
        double dx = mercatorX(point.longitude) - mercatorX(camera.target.longitude);
        if (dx > 0.5) {
            dx -= 1;
        } else if (dx < -0.5) {
            dx += 1;
        }
        double dy = mercatorY(point.latitude) - mercatorY(camera.target.latitude);
        return new PointF((float) (centerX() + dx * world), (float) (centerY() + dy * world));
    }

    LatLng fromScreenLocation(float x, float y) {
        double world = worldSize(camera.zoom);
        double mx = mercatorX(camera.target.longitude) + (x - centerX()) / world;
        double my = mercatorY(camera.target.latitude) + (y - centerY()) / world;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, mx * 360.0 - 180.0);
    }

    float zoomToFit(LatLngBounds bounds, int padding) {
        double availableWidth = width - paddingLeft - paddingRight - 2.0 * padding;
        double availableHeight = height - paddingTop - paddingBottom - 2.0 * padding;
        if (availableWidth <= 0 || availableHeight <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                    + "Most likely, layout has not yet occured for the map view.");
        }
        double spanX = mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude);
        if (spanX < 0) {
            spanX += 1;
        }
        double spanY = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        double base = TILE_DP * density;
        double zoomX = spanX > 0 ? log2(availableWidth / (spanX * base)) : MAX_ZOOM;
        double zoomY = spanY > 0 ? log2(availableHeight / (spanY * base)) : MAX_ZOOM;
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    // ---- the map view (SupportMapFragment) ----

    void attach(InfoWindowHost host) {
        infoWindowHost = host;
    }

    void setViewSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (!loaded && width > 0 && height > 0) {
            loaded = true;
            if (mapLoadedCallback != null) {
                handler.post(mapLoadedCallback::onMapLoaded);
            }
        }
    }

    void gestureStarted() {
        cancelAnimation();
        moveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
    }

    /** A drag by (dx, dy) pixels moves the map with the finger. */
    void gesturePan(float dx, float dy) {
        moveTo(new CameraPosition(fromScreenLocation(centerX() - dx, centerY() - dy), camera.zoom, camera.tilt, camera.bearing));
    }

    void gestureEnded() {
        postIdle();
    }

    /** A tap at (x, y): the topmost marker under it is clicked, as the real map does. */
    void tap(float x, float y) {
        Marker hit = null;
        for (Marker marker : markers) {
            if (marker.isVisible() && hits(marker, x, y) && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (infoWindowHost != null) {
            infoWindowHost.hideInfoWindow();
        }
        if (hit == null) {
            return;
        }
        if (markerClickListener != null && markerClickListener.onMarkerClick(hit)) {
            return;
        }
        if (infoWindowHost != null && (hit.getTitle() != null || infoWindowAdapter != null)) {
            View window = null;
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(hit);
                if (window == null) {
                    window = infoWindowAdapter.getInfoContents(hit);
                }
            }
            if (window != null) {
                infoWindowHost.showInfoWindow(window, toScreenLocation(hit.getPosition()));
            }
        }
        animateCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
    }

    private boolean hits(Marker marker, float x, float y) {
        Bitmap icon = marker.getIconBitmap();
        float w = icon != null ? icon.getWidth() : 20 * density;
        float h = icon != null ? icon.getHeight() : 40 * density;
        PointF point = toScreenLocation(marker.getPosition());
        float left = point.x - marker.getAnchorU() * w;
        float top = point.y - marker.getAnchorV() * h;
        return x >= left && x <= left + w && y >= top && y <= top + h;
    }
}
