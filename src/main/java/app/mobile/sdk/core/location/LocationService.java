package app.mobile.sdk.core.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the app is in the foreground with location tracking on; ActivityTracker starts and
 * stops it.
 */
public class LocationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
