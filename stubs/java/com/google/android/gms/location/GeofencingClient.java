// Stand-in for Play services location (com.google.android.gms:play-services-location), whose host app
// (Google Play services) isn't here.
// It keeps the geofences registered under each PendingIntent; no host watches them, so no
// transition is ever sent here.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeofencingClient {
    private static final Map<PendingIntent, Map<String, Geofence>> registered = new HashMap<>();

    GeofencingClient() {
    }

    /** A geofence with the request id of a kept one replaces it. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        synchronized (registered) {
            Map<String, Geofence> kept = registered.get(intent);
            if (kept == null) registered.put(intent, kept = new LinkedHashMap<>());
            for (Geofence geofence : request.geofences) kept.put(geofence.getRequestId(), geofence);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent intent) {
        synchronized (registered) {
            registered.remove(intent);
        }
        return Tasks.forResult(null);
    }
}
