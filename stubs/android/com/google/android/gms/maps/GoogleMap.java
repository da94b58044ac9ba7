// Stand-in for Google Play services' GoogleMap (the maps renderer is not available here): it keeps
// the markers, lines, camera, map type, padding, settings and listeners set on it, and draws nothing.
package com.google.android.gms.maps;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map, got from {@link SupportMapFragment#getMapAsync}. Camera changes are reported to the
 * camera listener after the fact, on the main thread, as the map reports its first camera once
 * it has loaded.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Rect padding = new Rect();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
    private int mapType;
    private boolean myLocationEnabled;
    private int width;
    private int height;
    private float density = 1;
    private boolean cameraReportPending;

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    /**
     * Hands a marker's info window request to the adapter set at the time, if any.
     */
    private final InfoWindowAdapter infoWindows = new InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            return infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
        }
    };

    GoogleMap(GoogleMapOptions options) {
        this.mapType = options != null ? options.mapType : MAP_TYPE_NORMAL;
    }

    public final Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers, infoWindows);
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Removes every marker and line.
     */
    public final void clear() {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        markers.clear();
        polylines.clear();
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        this.mapType = type;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, width, height, padding, density);
        reportCamera();
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        // This only stores the flag. The library also shows the location dot, and throws
        // SecurityException when no location permission is granted.
        this.myLocationEnabled = enabled;
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    /**
     * The size of the map's view in px, once it is laid out.
     */
    void setSize(int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.density = density;
    }

    /**
     * Tells the camera listener the current camera, once, after the running code is done.
     */
    void reportCamera() {
        if (cameraReportPending) {
            return;
        }
        cameraReportPending = true;
        handler.post(() -> {
            cameraReportPending = false;
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChange(camera);
            }
        });
    }

    /**
     * Gives the views of marker info windows: the whole window, or null for the default frame
     * around {@link #getInfoContents}.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /**
     * Returns true when the click is handled, false for the default (centre and info window).
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
