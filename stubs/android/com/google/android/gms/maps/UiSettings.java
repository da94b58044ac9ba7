// Stand-in for Google Play services' UiSettings (the maps renderer is not available here): keeps the
// map's on-screen control settings; nothing is drawn.
package com.google.android.gms.maps;

/**
 * The map's controls. Got from {@link GoogleMap#getUiSettings()}.
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }
}
