// Stand-in for Play services maps (com.google.android.gms:play-services-maps), whose renderer needs the Google Play
// services app, which isn't here. Bounds are fitted in Web Mercator: the largest zoom that shows them
// inside the view less the padding on each side, centred on them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(latLng, camera.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(camera.target, zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((camera, width, height) -> {
            double west = GoogleMap.worldX(bounds.southwest.longitude, 0);
            double east = GoogleMap.worldX(bounds.northeast.longitude, 0);
            double north = GoogleMap.worldY(bounds.northeast.latitude, 0);
            double south = GoogleMap.worldY(bounds.southwest.latitude, 0);
            double scale = Math.min(Math.max(1, width - 2 * padding) / (east - west),
                    Math.max(1, height - 2 * padding) / (south - north));
            float zoom = (float) (Math.log(scale) / Math.log(2));
            return new CameraPosition(GoogleMap.latLngAt((west + east) / 2, (north + south) / 2, 0), zoom);
        });
    }
}
