package app.mobile.sdk.core.geofence;

import android.content.Context;

import app.sdk.ActionIntents;

/**
 * The action that starts the geofence service where job scheduling is not available.
 */
public final class GeofenceIntents {

    private GeofenceIntents() {
    }

    public static String getAction(Context context) {
        return ActionIntents.ServiceIntents.getGeofenceServiceAction(context);
    }
}
