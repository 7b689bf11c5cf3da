/*
 * Watches every activity of the application to tell when the app comes to the foreground and when
 * it goes to the background, and reacts at those two edges. init registers one shared instance as
 * the lifecycle callbacks. onActivityStarted and onActivityStopped keep a count of started
 * activities. The first start of a session with a logged-in user records usage, starts location
 * tracking and schedules geofencing through CoreSdk. The same pair reports shown and hidden to the
 * listener once per visible period and runs the upgrade check once per launch, while
 * onActivityResumed remembers the current activity and reports a screen view.
 */
package app.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import it.thun.app.THUN.R;
import sdk.analytics.tracking.AnalyticsTracker;
import app.mobile.sdk.core.analytics.TrackableApplication;
import app.mobile.sdk.core.geofence.GeofenceIntents;
import app.mobile.sdk.core.location.LocationService;
import app.mobile.sdk.util.LocationPermissions;
import app.mobile.sdk.util.PreferenceStore;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
	private static final String TAG = ActivityTracker.class.getSimpleName();
	/**
	 * Single instance created by init; it is null until then, so getInstance returns null before
	 * init.
	 */
	private static ActivityTracker me;
	public static boolean ready;
	/**
	 * True when the next start should run the upgrade check. It starts true, is cleared once the
	 * check runs, and is set again when the app goes to the background.
	 */
	private static boolean launched = true;
	private ActivityListener activityListener;
	private UpgradeListener upgradeListener;
	private boolean visibleReported;
	/**
	 * Number of activities between onActivityStarted and onActivityStopped. It goes from 0 to 1
	 * when the app becomes visible and from 1 to 0 when it leaves.
	 */
	private int startedCount;
	/**
	 * Set on each stop from isChangingConfigurations and read on the following start, so a
	 * rotation, which stops and restarts the activity, does not count as a new session.
	 */
	private boolean changingConfig;
	private Activity currentActivity;

	private void recordAppUsage(Context context) {
		final PreferenceStore preferenceStorage = new PreferenceStore(context);
		// -1 is the default when nothing was stored, which means usage was never reported.
		final long lastTrackUsage = preferenceStorage.getLong("app_usage_last_call", -1);
		// Example: with a stored time of 1,000,000 ms and now at 4,000,000 ms the gap is
		// 3,000,000, which is under the 3,600,000 ms hour, so nothing is sent.
		long now = System.currentTimeMillis();

		// report usage at most once per hour
		if (lastTrackUsage == -1 || (now - lastTrackUsage) >= 3600000) {
			CoreSdk.trackUsage();
			// The time is stored only after trackUsage is called, so the next one-hour window
			// starts from this report.
			preferenceStorage.putLong("app_usage_last_call", now);
			preferenceStorage.save();
		}
	}

	public static ActivityTracker getInstance() {
		return me;
	}

	/**
	 * Only the first call has effect. Later calls keep the first listeners and do not register
	 * again, which would double every callback.
	 */
	public static void init(Application application, ActivityListener listener, UpgradeListener upgrade) {
		if (me == null) {
			me = new ActivityTracker();
			me.activityListener = listener;
			me.upgradeListener = upgrade;
			// register lifecycle listener
			application.registerActivityLifecycleCallbacks(me);
		}
	}

	public static boolean isReady() {
		return ready;
	}

	/**
	 * Writes the same flag that onActivityStopped sets on going to the background, so true makes
	 * the next start run the upgrade check unless the tracker is ready.
	 */
	public static void setUpgradePending(boolean pending) {
		launched = pending;
	}

	public static void setReady(boolean ready) {
		ActivityTracker.ready = ready;
	}

	private void scheduleGeofenceJob(Context context) {
    	// This resource flag turns the whole step off; when it is false nothing is scheduled on
    	// any API level.
    	final boolean locationEnabled = context.getResources().getBoolean(R.bool.geofencing_enabled);
    	if (locationEnabled) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			    final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			    final ComponentName component = new ComponentName(context, "com.prinevel.locations.ui.geofences.GeofenceJobService");
			    // Fixed job id 1000: scheduling again with the same id replaces the pending job,
			    // so repeated foreground entries keep a single job. The job requires any network
			    // connection.
			    final JobInfo jobInfo = new JobInfo.Builder(1000, component)
					    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
					    .build();

			    jobScheduler.schedule(jobInfo);
		    } else {
			    final Intent intent = new Intent(GeofenceIntents.getAction(context));
			    // Setting the package keeps this action-based intent inside this app.
			    intent.setPackage(context.getPackageName());
			    context.startService(intent);
		    }
	    }
	}

	private void startLocationService(Activity activity) {
		final Context context = activity.getApplicationContext();
		final boolean locationEnabled = context.getResources().getBoolean(R.bool.sdk_location_tracking_enabled);
		if (locationEnabled) {
			// CoreSdk.shouldSendLocation calls Preconditions.requireInitialized, so reaching here
			// before CoreSdk.initialize throws SdkNotInitializedException.
			if (CoreSdk.shouldSendLocation()) {
				if (LocationPermissions.hasLocationPermission(activity.getApplicationContext())
						&& LocationPermissions.isLocationEnabled(activity.getApplicationContext())) {
					activity.startService(new Intent(activity.getBaseContext(), LocationService.class));
				} else {
					// Without permission, or with location turned off, access is requested instead
					// and the service is not started on this pass; it is tried again at the next
					// foreground entry.
					LocationPermissions.requestLocationAccess(activity.getApplicationContext(), null);
				}
			}
		}
	}

	private void stopLocationService(Activity activity) {
		Intent intent = new Intent(activity.getBaseContext(), LocationService.class);
		activity.stopService(intent);
	}

	public Activity getCurrentActivity() {
		return this.currentActivity;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		this.currentActivity = activity;
		Application application = activity.getApplication();
		// Screens are reported only for applications that implement TrackableApplication.
		boolean trackable = application != null && (application instanceof TrackableApplication);

		if(trackable) {
			if (activity instanceof AnalyticsTracker.ActivityScreenListener) {
				AnalyticsTracker.ActivityScreenListener screen = (AnalyticsTracker.ActivityScreenListener) this.currentActivity;
				// Only a positive screen value is tracked. For zero or a negative value nothing is
				// reported, and there is no fallback to the class name.
				if (screen.getScreenName() > 0) {
					AnalyticsTracker.trackScreen(activity, screen);
				}
			} else {
				AnalyticsTracker.trackScreenName(activity, activity.getClass().getSimpleName());
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Because of the pre-increment, only the start that moves the count from 0 to 1 qualifies,
		// and only if the previous stop was not a configuration change and a user is logged in.
		// CoreSdk.trackUsage and shouldSendLocation require the SDK to be initialized before such
		// an activity starts.
		if (++startedCount == 1 && !changingConfig && CoreSdk.checkLoggedIn(activity.getApplicationContext())) {
			recordAppUsage(activity.getApplicationContext());
			startLocationService(activity);
			scheduleGeofenceJob(activity);
		}
		// After a rotation the count reaches 0 with visibleReported true, so hidden is reported on
		// the stop and shown is reported again on the restart.
		if (!visibleReported) {
			visibleReported = true;
			if (activityListener != null) {
				activityListener.onActivityShown(activity);
			}
		}
		// upgradeListener is called without a null check, so init must be given one whenever this
		// branch can run.
		if (launched && !isReady()) {
			Log.d(TAG, "Upgrade Check");
			upgradeListener.runUpgradeCheck();
			launched = false;
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		changingConfig = activity.isChangingConfigurations();
		// Checked before the decrement: a count of 1 means the last started activity is stopping,
		// and the location service is stopped unless this is a configuration change.
		if(startedCount == 1 && !changingConfig) {
			// Reads resources through the activity last resumed, not through the one that is
			// stopping.
			boolean locationEnabled = getCurrentActivity().getApplicationContext().getResources().getBoolean(R.bool.sdk_location_tracking_enabled);
			if(locationEnabled) {
				stopLocationService(activity);
			}
		}

		if (--startedCount == 0 && visibleReported) {
			visibleReported = false;
			if (activityListener != null) {
				activityListener.onActivityHidden(activity);
			}
			// Arms the upgrade check for the next return to the foreground.
			launched = true;
		}
	}

	public interface ActivityListener {
		void onActivityShown(Activity activity);
		void onActivityHidden(Activity activity);
	}

	public interface UpgradeListener {
		void runUpgradeCheck();
	}
}
