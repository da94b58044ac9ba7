// Stand-in for Google Play services' MarkerOptions (the maps library is not available here): the
// settings of a marker to add to a map.
package com.google.android.gms.maps.model;

/**
 * Marker settings, with the library's defaults (anchor at the bottom centre, visible).
 */
public class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    boolean draggable;
    boolean flat;
    boolean visible = true;
    float zIndex;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * A copy, so that a marker keeps its settings when these options are reused.
     */
    MarkerOptions copy() {
        return new MarkerOptions()
                .position(position).title(title).snippet(snippet).icon(icon).anchor(anchorU, anchorV)
                .draggable(draggable).flat(flat).visible(visible).zIndex(zIndex);
    }
}
