/*
 * Follows a store offer from fencing to notification to screen. It runs the geofence job, moves
 * the device to Bolzano, delivers an enter transition for fence 401 through the fences'
 * PendingIntent, runs the notification job that transition scheduled, and opens the notification's
 * target. The job services are started directly with JobParameters built by run rather than by the
 * scheduler. Each step waits on the state the next needs: the first job finishing, the pending
 * job's id, then the notification's id.
 */
package com.prinevel.thun.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.PersistableBundle;

import com.google.android.gms.location.Geofence;
import com.prinevel.locations.ui.geofences.GeofenceJobService;
import com.prinevel.locations.ui.geofences.GeofenceNotificationJobService;
import com.prinevel.locations.ui.geofences.GeofenceTransitionReceiver;
import com.prinevel.thun.vouchers.events.StoreVouchersActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import it.thun.app.THUN.testing.AppTest;

/**
 * Store offers: the geofence job (which login schedules) fences the shops around the member;
 * entering the Bolzano shop posts a notification of its two offers that opens the store vouchers.
 */
public class StoreOffersScreenTest extends AppTest {

    /** What the job scheduler hands a job when it runs it. */
    private static JobParameters run(int id, PersistableBundle extras) {
        // Only the job id and extras carry values; the other arguments are null, zero or false.
        return new JobParameters(null, null, id, extras, null, null, 0, false, false, false, null, null, null);
    }

    @Test
    public void enteringAShopPostsItsOffersThatOpenTheStoreVouchers() {
        assertNull(login(EMAIL, PASSWORD));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GeofenceJobService fences = Robolectric.setupService(GeofenceJobService.class);
        // The geofence job is run directly under id 1000 with empty extras.
        fences.onStartJob(run(1000, new PersistableBundle()));
        // Idling the main looper lets the job's posted work run before the location arrives.
        ShadowLooper.idleMainLooper();
        Location bolzano = new Location(LocationManager.GPS_PROVIDER);
        bolzano.setLatitude(46.4983);
        bolzano.setLongitude(11.3548);
        bolzano.setTime(System.currentTimeMillis());
        // The location is simulated after the job has started, and its finish is waited for only
        // after that.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(bolzano);
        waitFor(() -> shadowOf(fences).getIsJobFinished());

        // Play services sends the fences' PendingIntent with the transition and the ids of the fences entered.
        Intent enter = new Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putStringArrayListExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<>(List.of("401")));
        // The intent must match the registered one in component and action for FLAG_NO_CREATE to
        // find the existing PendingIntent; with no match, getBroadcast returns null.
        Intent fenced = new Intent(app, GeofenceTransitionReceiver.class).setAction("com.prinevel.locations.ui.geofences.action.CHECK_EVENTS");
        try {
            // FLAG_MUTABLE lets send fill the transition extras from enter into the broadcast.
            PendingIntent.getBroadcast(app, 0, fenced, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).send(app, 0, enter);
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent fails the test.
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        // The notification job is looked up under 1001 plus the fence id, so fence 401 gives job
        // 1402.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1001 + 401);
        // The pending job's own id and extras are passed, as the scheduler would hand them over.
        Robolectric.setupService(GeofenceNotificationJobService.class).onStartJob(run(job.getId(), job.getExtras()));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification is posted under the fence id, 401.
        waitFor(() -> shadowOf(notifications).getNotification(401) != null);

        Notification offers = shadowOf(notifications).getNotification(401);
        assertEquals("2 offers are waiting for you", String.valueOf(offers.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The content intent is read from the PendingIntent's saved intent and resolved to check
        // that it opens StoreVouchersActivity.
        Intent opened = shadowOf(offers.contentIntent).getSavedIntent();
        assertEquals(StoreVouchersActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        String texts = shownTexts(Robolectric.buildActivity(StoreVouchersActivity.class, opened).setup().get(), "Free gift wrap");
        assertTrue(texts, texts.contains("10 percent off angels"));
    }
}
