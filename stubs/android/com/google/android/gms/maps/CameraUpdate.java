// Stand-in for Google Play services' CameraUpdate (the maps library is not available here): a camera
// move, worked out against the map's size as the real one is.
package com.google.android.gms.maps;

import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move. Made by {@link CameraUpdateFactory}, applied by {@link GoogleMap#moveCamera}.
 */
public final class CameraUpdate {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera after this move, for a map of the given size in px with the given padding. Before
     * the map is laid out (no size) a bounds move only centres and keeps the zoom.
     */
    CameraPosition apply(CameraPosition current, int width, int height, Rect mapPadding, float density) {
        if (position != null) {
            return position;
        }
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude < west ? bounds.northeast.longitude + 360 : bounds.northeast.longitude;
        LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2, (west + east) / 2);
        float zoom = current.zoom;
        double freeWidth = (width - mapPadding.left - mapPadding.right - 2 * padding) / density;
        double freeHeight = (height - mapPadding.top - mapPadding.bottom - 2 * padding) / density;
        // With no size, the stub centres and keeps the zoom. The library throws
        // IllegalStateException for a bounds move before layout.
        if (freeWidth > 0 && freeHeight > 0) {
            // The world is 256 dp wide at zoom 0 and doubles with each zoom level (Web Mercator).
            double lngShare = (east - west) / 360;
            double latShare = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            double fit = Math.min(log2(freeWidth / 256 / lngShare), log2(freeHeight / 256 / latShare));
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fit));
        }
        return new CameraPosition.Builder().target(centre).zoom(zoom).build();
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
