// Stand-in for Play services maps (com.google.android.gms:play-services-maps), whose renderer needs the Google Play
// services app, which isn't here. A camera move, worked out from the camera before it and the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition from(CameraPosition camera, int width, int height);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
