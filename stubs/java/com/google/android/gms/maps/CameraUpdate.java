/*
 * Stand-in for the Google Maps SDK (play-services-maps): a camera move, worked out against the
 * map it is applied to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Target {
        CameraPosition apply(GoogleMap map, CameraPosition current);
    }

    final Target target;

    CameraUpdate(Target target) {
        this.target = target;
    }
}
