// Stand-in for Google Play services' CameraUpdateFactory (the maps library is not available here):
// makes the camera moves a map applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Camera move factory.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * A move to the given position.
     */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition, null, 0);
    }

    /**
     * A move that centres the bounds and zooms as close as they fit, padding px from each edge.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, bounds, padding);
    }
}
