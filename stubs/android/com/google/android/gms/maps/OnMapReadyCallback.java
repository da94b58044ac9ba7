// Stand-in for Google Play services' OnMapReadyCallback (the maps library is not available here).
package com.google.android.gms.maps;

/**
 * Told when a {@link SupportMapFragment}'s map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
