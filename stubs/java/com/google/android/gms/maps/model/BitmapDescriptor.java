// Stand-in for Play services maps (com.google.android.gms:play-services-maps), whose renderer needs the Google Play
// services app, which isn't here. A marker icon: a drawable resource or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resource;
    final Bitmap bitmap;

    BitmapDescriptor(int resource, Bitmap bitmap) {
        this.resource = resource;
        this.bitmap = bitmap;
    }
}
