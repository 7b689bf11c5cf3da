package app.sdk.core.base.application;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import app.mobile.sdk.config.Endpoints;
import app.mobile.sdk.core.analytics.TrackableApplication;
import app.sdk.ActivityTracker;
import app.sdk.CoreSdk;
import app.sdk.SdkConfig;
import app.sdk.core.base.AppHolder;
import it.thun.app.THUN.R;
import sdk.platform.core.app.AppRestarter;

/**
 * The app's start: fills AppHolder, initialises the SDK against the endpoints in the resources
 * (api_base_url, client_id, client_secret) and registers the ActivityTracker with the app's
 * upgrade listener, before the first activity is created.
 */
public abstract class BaseApplication extends Application implements TrackableApplication, AppRestarter {

    @Override
    public void onCreate() {
        super.onCreate();
        AppHolder.setApplication(this);
        SdkConfig config = new SdkConfig.SdkConfigBuilder()
                .setEndpoints(new Endpoints(getString(R.string.api_base_url), getString(R.string.client_id), getString(R.string.client_secret)))
                .build();
        CoreSdk.initialize(this, config);
        ActivityTracker.init(this, null, getUpgradeListener());
    }

    /**
     * Called on every first activity start of a foreground stretch, so it must not return null.
     */
    public abstract ActivityTracker.UpgradeListener getUpgradeListener();

    /**
     * Logs out (both callers are the app's logout), then starts the screen that answers the
     * action in a new task, clearing the current one.
     */
    public void restartWithAction(String action) {
        CoreSdk.logout();
        Intent intent = new Intent(action).setPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * No analytics service is joined to the app; the screens it is handed are logged.
     */
    @Override
    public void trackScreen(String screenName) {
        Log.d("Screen", screenName);
    }

    @Override
    public void restart(String action) {
        restartWithAction(action);
    }
}
