/*
 * Broadcast counterpart of ThresholdTransitionsService. When an event reports an exit from at
 * least one fence, it schedules job 1000 on a job service named by class string, which waits for
 * any network; null or failed events are dropped. Scheduling id 1000 again replaces any pending
 * job with that id, and the place jobs start at 1001, so the two never collide.
 */
package com.prinevel.locations.ui.geofences;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

public class ThresholdTransitionReceiver extends BroadcastReceiver {

  /**
   * The tag comes from ThresholdTransitionsService, so both log under the same name.
   */
  private static final String logTag = ThresholdTransitionsService.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {

    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

    if (geofencingEvent == null) {
      return;
    }

    if (geofencingEvent.hasError()) {
      Log.i(logTag, "Error: " + geofencingEvent.getErrorCode());
      return;
    }

    int geofenceTransition = geofencingEvent.getGeofenceTransition();

    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT &&
      geofencingEvent.getTriggeringGeofences().size() > 0) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        JobScheduler jobScheduler =
          (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(1000,
          new ComponentName(context, "com.prinevel.locations.ui.geofences.GeofenceJobService"))
          .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
          .build();
        jobScheduler.schedule(jobInfo);
      }
    }
  }
}
