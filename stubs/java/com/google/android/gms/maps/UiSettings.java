/*
 * Stand-in for the Google Maps SDK (play-services-maps): which gestures and buttons the map offers.
 * The stand-in's map view pans by dragging unless scroll gestures are off; it draws no buttons.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomGesturesEnabled = true;
    boolean zoomControlsEnabled = true;
    boolean tiltGesturesEnabled = true;
    boolean myLocationButtonEnabled = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
