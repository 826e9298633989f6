// Stand-in for Google Maps' UiSettings: the map's control switches.
package com.google.android.gms.maps;

/**
 * Settings are only stored, never read, so they change nothing.
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean compassEnabled = true;
    private boolean allGesturesEnabled = true;

    UiSettings() {}

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
