// Stand-in for Google Maps' UiSettings: keeps the settings; there is nothing to draw.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean allGesturesEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    /**
     * Host hook: the last value given to setAllGesturesEnabled (true at first).
     */
    public boolean isAllGesturesEnabled() {
        return allGesturesEnabled;
    }
}
