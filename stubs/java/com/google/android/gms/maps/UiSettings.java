// Stand-in for Play services maps (com.google.android.gms:play-services-maps), whose renderer needs the Google Play
// services app, which isn't here. Keeps what is set; only the gestures setting changes what the map does.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean gesturesEnabled = true;
    boolean mapToolbarEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
