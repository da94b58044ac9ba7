// Stand-in for Google Play services' Polyline (the maps renderer is not available here): a line that
// keeps its points and style, and draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on a map. Made by {@link com.google.android.gms.maps.GoogleMap#addPolyline}.
 */
public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
    }
}
