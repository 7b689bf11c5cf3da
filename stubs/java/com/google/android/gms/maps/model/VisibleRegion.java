// Stand-in for Play services maps (com.google.android.gms:play-services-maps), whose renderer needs the Google Play
// services app, which isn't here. Only the far right (top right) corner of the shown map is kept.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng farRight;

    public VisibleRegion(LatLng farRight) {
        this.farRight = farRight;
    }
}
