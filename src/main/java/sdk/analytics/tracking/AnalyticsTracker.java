package sdk.analytics.tracking;

import android.content.Context;

import app.mobile.sdk.core.analytics.TrackableApplication;

/**
 * Screen tracking. A screen name goes to the application when it is a {@link TrackableApplication};
 * otherwise nothing is tracked.
 */
public final class AnalyticsTracker {

    /** A screen that names itself for tracking: a string resource id, 0 or less for none. */
    public interface ActivityScreenListener {
        int getScreenName();
    }

    private AnalyticsTracker() {
    }

    public static void trackScreen(Context context, ActivityScreenListener screen) {
        trackScreen(context, screen.getScreenName());
    }

    public static void trackScreen(Context context, int screenNameRes) {
        if (screenNameRes > 0) {
            trackScreen(context, context.getString(screenNameRes));
        }
    }

    public static void trackScreen(Context context, String screenName) {
        Context app = context.getApplicationContext();
        if (app instanceof TrackableApplication && screenName != null && !screenName.isEmpty()) {
            ((TrackableApplication) app).trackScreen(screenName);
        }
    }

    public static void trackScreenName(Context context, String screenName) {
        trackScreen(context, screenName);
    }
}
