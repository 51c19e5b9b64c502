/*
 * Stand-in for the Google Maps SDK (play-services-maps): a marker kept in the map's memory.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class Marker {
    /** Told when the marker leaves the map. */
    public interface Owner {
        void onMarkerRemoved(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    /**
     * Anchor and z-index are fixed when the marker is made, and title and snippet can't be
     * changed. The SDK's Marker has setAnchor, setZIndex, setTitle and setSnippet.
     */
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;
    private float rotation;
    private boolean visible = true;
    private boolean removed;

    public Marker(Owner owner, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in the marker options");
        }
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.zIndex = options.zIndex;
        this.rotation = options.rotation;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            owner.onMarkerRemoved(this);
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Stand-in only: what the map view hit-tests a tap against. */
    public Bitmap getIconBitmap() {
        return icon == null ? null : icon.bitmap;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
