// Stand-in for Play services maps (com.google.android.gms:play-services-maps), whose renderer needs the Google Play
// services app, which isn't here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
