// Stand-in for Play services maps (com.google.android.gms:play-services-maps), whose renderer needs the Google Play
// services app, which isn't here. The map is a plain solid colour with its markers on it, placed in Web Mercator: the
// world is 256 x 2^zoom pixels wide. Every camera move reports its start and then the idle camera at once. A tap on a
// marker goes to the marker-click listener, a tap elsewhere to the map-click listener, and a drag pans the camera
// when gestures are enabled.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a map without tiles, with markers as image views on a plain FrameLayout placed in Web
 * Mercator from the camera; camera moves jump rather than animate and report start and idle at
 * once, and a one-finger drag is the only gesture, with no zoom, tilt or rotate gestures as in
 * Play services.
 */
public class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    final Surface surface;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Runnable> whenLaidOut = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    /**
     * Kept but never called, as this map shows no info windows.
     */
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(Context context) {
        surface = new Surface(context);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(surface.getContext());
        Marker marker = new Marker(view, options.getPosition());
        marker.setIcon(options.getIcon());
        view.setTag(options);
        // The listener's result is ignored, so returning false gets none of the default centring
        // or info window that Play services gives.
        view.setOnClickListener(v -> {
            if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
        });
        surface.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void clear() {
        surface.removeAllViews();
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.move.from(camera, surface.getWidth(), surface.getHeight()));
        // Play services reports the start before the camera changes and idle after the move ends;
        // here both come straight after the jump.
        if (cameraMoveStartedListener != null)
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    /**
     * Jumps just like moveCamera, whereas Play services animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(new VisibleRegion(latLngAt(surface.getWidth(), 0)));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stored: no location dot is drawn and no location permission is checked, whereas Play
     * services throws SecurityException without one.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** Runs straight away once the map has been laid out, else after its first layout. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (surface.isLaidOut()) callback.onMapLoaded();
        else whenLaidOut.add(callback::onMapLoaded);
    }

    /** Posts the action once the map has been laid out, so that it has its size. */
    void afterLayout(Runnable action) {
        if (surface.isLaidOut()) surface.post(action);
        else whenLaidOut.add(action);
    }

    private void moveTo(CameraPosition to) {
        camera = new CameraPosition(to.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, to.zoom)));
        surface.placeMarkers();
    }

    static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    static double worldY(double latitude, float zoom) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    static LatLng latLngAt(double worldX, double worldY, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size)))),
                worldX / size * 360 - 180);
    }

    /** The point at the given place on the view. */
    private LatLng latLngAt(float x, float y) {
        return latLngAt(worldX(camera.target.longitude, camera.zoom) + x - surface.getWidth() / 2f,
                worldY(camera.target.latitude, camera.zoom) + y - surface.getHeight() / 2f, camera.zoom);
    }

    final class Surface extends FrameLayout {
        private final int touchSlop;
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        Surface(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(220, 232, 208));
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        /** Stands each marker's anchor on its point. */
        void placeMarkers() {
            double centreX = worldX(camera.target.longitude, camera.zoom) - getWidth() / 2f;
            double centreY = worldY(camera.target.latitude, camera.zoom) - getHeight() / 2f;
            for (int i = 0; i < getChildCount(); i++) {
                View marker = getChildAt(i);
                MarkerOptions options = (MarkerOptions) marker.getTag();
                LatLng point = options.getPosition();
                marker.setTranslationX((float) (worldX(point.longitude, camera.zoom) - centreX)
                        - options.getAnchorU() * marker.getWidth());
                marker.setTranslationY((float) (worldY(point.latitude, camera.zoom) - centreY)
                        - options.getAnchorV() * marker.getHeight());
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            placeMarkers();
            for (Runnable action : whenLaidOut) post(action);
            whenLaidOut.clear();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return drag(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean dragged = drag(event);
            if (!dragged && event.getActionMasked() == MotionEvent.ACTION_UP && mapClickListener != null)
                mapClickListener.onMapClick(latLngAt(event.getX(), event.getY()));
            return true;
        }

        /** Follows a touch and answers whether it is a drag, which pans the camera. */
        private boolean drag(MotionEvent event) {
            boolean wasDragging = dragging;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && uiSettings.gesturesEnabled
                            && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = true;
                        if (cameraMoveStartedListener != null)
                            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                    }
                    if (dragging) {
                        moveTo(new CameraPosition(latLngAt(getWidth() / 2f - event.getX() + lastX,
                                getHeight() / 2f - event.getY() + lastY), camera.zoom));
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (wasDragging && cameraIdleListener != null) cameraIdleListener.onCameraIdle();
                    break;
            }
            return dragging || wasDragging;
        }
    }
}
