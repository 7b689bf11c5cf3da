/*
 * Turns a geofence broadcast into background jobs. Each fence in an enter, exit or dwell event
 * becomes one JobScheduler job for a job service named by class string, and the job's extras carry
 * the fence's request id and the transition as enter, exit or dwell. Events with an error are
 * logged and dropped, and other transition types are ignored.
 */
package com.prinevel.locations.ui.geofences;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;


/**
 * JobScheduler, JobInfo and PersistableBundle need API 21.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GeofenceTransitionReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {

    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

    if (geofencingEvent.hasError()) {
      Log.i("GeofenceJob", "Error: " + geofencingEvent.getErrorCode());
      return;
    }

    int geofenceTransition = geofencingEvent.getGeofenceTransition();

    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
      geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT ||
      geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {

      for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {

        Log.i("GeofenceJob", "triggered: " + geofence.getRequestId());

        PersistableBundle extras = new PersistableBundle();
        extras.putString("geofence_request_id", geofence.getRequestId());

        switch (geofenceTransition) {
          case Geofence.GEOFENCE_TRANSITION_ENTER:
            extras.putString("geofence_action", "enter");
            break;
          case Geofence.GEOFENCE_TRANSITION_EXIT:
            extras.putString("geofence_action", "exit");
            break;
          case Geofence.GEOFENCE_TRANSITION_DWELL:
            extras.putString("geofence_action", "dwell");
            break;
        }

        // The job id is the place id (the request id) past the refresh job's id 1000, so each
        // fence of one event gets its own job; a later event of the same place replaces its
        // pending job.
        try {
          // Example: request id 42 gives job id 1043. A request id that isn't an integer is logged
          // and that fence gets no job, while the loop goes on to the next fence.
          int geofenceId = 1001 + Integer.parseInt(geofence.getRequestId());

          JobScheduler jobScheduler =
            (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
          // The job waits until some network connection is available.
          JobInfo jobInfo = new JobInfo.Builder(geofenceId,
            new ComponentName(context,
              "com.prinevel.locations.ui.geofences.GeofenceNotificationJobService"))
            .setExtras(extras)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build();
          jobScheduler.schedule(jobInfo);
        } catch (NumberFormatException e) {
          Log.e("GeofenceJob", "Error parsing the request id");
        }
      }
    }
  }
}
