// Stand-in for Google Maps' BitmapDescriptor: a marker image, kept as the bitmap or the default marker's hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /**
     * Host hook: the bitmap given to fromBitmap, or null for a default marker.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Host hook: the hue given to defaultMarker (0 for a bitmap or the plain default marker).
     */
    public float getHue() {
        return hue;
    }
}
