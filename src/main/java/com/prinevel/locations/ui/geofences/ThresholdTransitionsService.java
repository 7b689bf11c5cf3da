/*
 * Restarts GeofenceService when the device leaves the threshold fence. Events arrive through the
 * pending intent that GeofenceService builds with getThresholdAction and are handled on the
 * IntentService worker thread. A start with no extras runs GeofenceService in mode 0, which
 * removes the old fences and registers new ones around the new position.
 */
package com.prinevel.locations.ui.geofences;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import app.sdk.ActionIntents;

// receiver for threshold (outer region radius which isn't covered by geofences)
public class ThresholdTransitionsService extends IntentService {

  private static final String logTag = ThresholdTransitionsService.class.getSimpleName();

  public ThresholdTransitionsService() {
    super(logTag);
  }

  public static String getThresholdAction(Context context) {
    return ActionIntents.GeofenceActions.getThresholdAction(context);
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {

    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

    // Null or failed events are logged and dropped without starting anything.
    if (geofencingEvent == null) {
      Log.e(logTag, "Error: geofencingEvent is null");
      return;
    }

    if (geofencingEvent.hasError()) {
      Log.i(logTag, "Error: " + geofencingEvent.getErrorCode());
      return;
    }

    int geofenceTransition = geofencingEvent.getGeofenceTransition();

    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT &&
      geofencingEvent.getTriggeringGeofences().size() > 0) {
      // No args_mode extra is set, so GeofenceService reads mode 0.
      startService(new Intent(getApplicationContext(), GeofenceService.class));
    }

  }
}
