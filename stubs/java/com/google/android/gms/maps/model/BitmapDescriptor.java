// Stand-in for Google Maps' BitmapDescriptor: a marker image (nothing draws it).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
