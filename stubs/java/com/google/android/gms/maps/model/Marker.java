// Stand-in for Play services maps (com.google.android.gms:play-services-maps), whose renderer needs the Google Play
// services app, which isn't here. A marker is a view on the map that shows its icon, or a plain red pin without one.
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

public final class Marker {
    private final ImageView view;
    private final LatLng position;

    public Marker(ImageView view, LatLng position) {
        this.view = view;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        if (icon == null) {
            GradientDrawable pin = new GradientDrawable();
            pin.setColor(Color.rgb(211, 47, 47));
            pin.setStroke(2, Color.WHITE);
            int size = Math.round(24 * view.getResources().getDisplayMetrics().density);
            pin.setSize(size, size);
            pin.setShape(GradientDrawable.OVAL);
            view.setImageDrawable(pin);
        } else if (icon.bitmap != null) {
            view.setImageBitmap(icon.bitmap);
        } else {
            view.setImageResource(icon.resource);
        }
    }
}
