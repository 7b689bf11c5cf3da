// Stand-in for Play services maps (com.google.android.gms:play-services-maps), whose renderer needs the Google Play
// services app, which isn't here. The shown part of the map, as the camera and the view's size give it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
