/*
 * Keeps one shared LocationTracker that registers itself with the system LocationManager, stores
 * the newest fix and forwards each fix to registered LocationCallback listeners. getInstance
 * builds the tracker on first use. Construction reads a fallback location from GuideInfo and
 * starts updates. On later calls getInstance retries startLocationUpdates if an earlier attempt
 * left locationManager null. Callers read getLastLocation, which stays null until the first fix
 * arrives, or getDefaultLocation as a fallback.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.dravedex.guias.alpelupe.api.dto.GuideInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationTracker implements LocationListener {
    private List<LocationCallback> listeners;

    public void addListener(LocationCallback callback) {
        listeners.add(callback);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public Location getDefaultLocation() {
        return defaultLocation;
    }

    public interface LocationCallback {
        public void onLocationUpdated(Location location);
    }

    private Location lastLocation;
    private Location defaultLocation;
    private LocationManager locationManager;
    public static LocationTracker instance;
    /**
     * Evaluated during construction, before the constructor body, so ActivityMain.instance must
     * already be set the first time getInstance is called.
     */
    private Context context = ActivityMain.instance.getContext();

    private LocationTracker() {
        GuideInfo guideInfo = GuideInfo.getInstance();
        // The fallback exists only when both coordinates are nonzero; for example latitude 37.98
        // with longitude 0 leaves defaultLocation null.
        if (guideInfo.longitude != 0 && guideInfo.latitude != 0) {
            // The provider string only labels this hand-built Location.
            Location fallback = new Location("ovit");
            fallback.setLatitude(guideInfo.latitude);
            fallback.setLongitude(guideInfo.longitude);
            defaultLocation = fallback;
        }
        listeners = new ArrayList<>();
        startLocationUpdates();
    }

    public static LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        } else if (instance.locationManager == null) {
            instance.startLocationUpdates();
        }
        return instance;
    }

    @SuppressWarnings("MissingPermission")
    public void startLocationUpdates() {
        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean noFinePermission = ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
            if (noFinePermission && ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without either location permission the manager is dropped, so no updates are
                // requested. The next getInstance call then tries again and picks up a permission
                // granted in the meantime.
                locationManager = null;
            }
        }

        if (locationManager != null) {
            // Interval 0 ms and distance 0 m ask for every fix as it arrives: GPS needs the fine
            // permission, so with the coarse one alone the network provider is used.
            locationManager.requestLocationUpdates(ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 0L, 0.0F, this);
        }
    }

    public void removeListener(LocationCallback callback) {
        listeners.remove(callback);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;

        // Listeners run in registration order and null entries are skipped; a callback must not
        // add or remove listeners, since this list is iterated directly.
        for (LocationCallback listener : this.listeners) {
            if (listener != null) {
                listener.onLocationUpdated(location);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
