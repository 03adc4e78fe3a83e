// Stand-in for Google Maps' Circle: a circle on the recording GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Circle {
    public Circle(CircleOptions options) {
    }
}
