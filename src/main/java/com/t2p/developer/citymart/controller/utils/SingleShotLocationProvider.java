/*
 * Requests one location update from the platform LocationManager and passes it on to a callback as
 * float coordinates. The provider is chosen once, before the request is made. The listener is
 * bound to the main looper, so the callback runs on the main thread.
 */
package com.t2p.developer.citymart.controller.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Asks for one location fix, from the network provider when it is on, else from GPS. Nothing is
 * reported when both are off. Callers hold the location permission before calling.
 */
public class SingleShotLocationProvider {

    public interface LocationCallback {
        void onNewLocationAvailable(GPSCoordinates location);
    }

    /**
     * The lint check is suppressed here, so the caller must hold the location permission; without
     * it the platform throws a SecurityException.
     */
    @SuppressLint("MissingPermission")
    public static void requestSingleUpdate(Context context, final LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            return;
        }
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onNewLocationAvailable(new GPSCoordinates(location.getLatitude(), location.getLongitude()));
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
        }, Looper.getMainLooper());
    }

    public static class GPSCoordinates {
        public float latitude;
        public float longitude;

        public GPSCoordinates(double latitude, double longitude) {
            // A float holds about seven significant digits, so a longitude such as 96.173512 keeps
            // only about five decimals.
            this.latitude = (float) latitude;
            this.longitude = (float) longitude;
        }
    }
}
