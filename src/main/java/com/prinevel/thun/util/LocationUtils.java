package com.prinevel.thun.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Helper methods for location permission and location service checks.
 */
public class LocationUtils {
    /**
     * Checks whether the app has permission to access the user's current location.
     */
    public static boolean hasLocationPermission(Context context) {
        // Only fine location is checked, so a coarse-only grant returns false.
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks whether location service is enabled
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE );

        // Returns true if either the GPS or the network provider is enabled. Either one counts as
        // location being on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

}
