package app.sdk.core.base;

import android.app.Application;

/**
 * Holds the running Application for code that has no Context at hand; filled first thing in
 * BaseApplication.onCreate.
 */
public final class AppHolder {
    private static Application application;

    private AppHolder() {
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        AppHolder.application = application;
    }
}
