// Stand-in for Google Play services' Marker (the maps renderer is not available here): a marker
// that keeps its settings and its info window state, and draws nothing.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

/**
 * A marker on a map. Made by {@link GoogleMap#addMarker}.
 */
public class Marker {
    private final MarkerOptions options;
    private final List<Marker> markers;
    private final GoogleMap.InfoWindowAdapter infoWindows;
    private View infoWindow;
    private boolean infoWindowShown;

    /**
     * @param options     the settings, copied
     * @param markers     the map's markers, which this one joins and leaves on remove()
     * @param infoWindows where the map's info window adapter is asked for this marker's window
     */
    public Marker(MarkerOptions options, List<Marker> markers, GoogleMap.InfoWindowAdapter infoWindows) {
        this.options = options.copy();
        this.markers = markers;
        this.infoWindows = infoWindows;
        markers.add(this);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public String getTitle() {
        return options.title;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
    }

    public void setVisible(boolean visible) {
        options.visible = visible;
    }

    /**
     * Takes the marker off its map; a removed marker shows no info window.
     */
    public void remove() {
        hideInfoWindow();
        markers.remove(this);
    }

    /**
     * Builds the info window as the map does: the adapter's whole window, else its contents, else
     * the default window, which needs a title. Only one info window is shown at a time.
     */
    public void showInfoWindow() {
        if (!markers.contains(this)) {
            return;
        }
        View view = infoWindows.getInfoWindow(this);
        if (view == null) {
            view = infoWindows.getInfoContents(this);
        }
        if (view == null && options.title == null) {
            return;
        }
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        infoWindow = view;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindow = null;
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
