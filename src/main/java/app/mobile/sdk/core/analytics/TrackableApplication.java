package app.mobile.sdk.core.analytics;

/**
 * An application that takes screen views; AnalyticsTracker hands it every tracked screen name.
 */
public interface TrackableApplication {

    void trackScreen(String screenName);
}
