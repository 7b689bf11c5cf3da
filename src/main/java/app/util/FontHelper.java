/*
 * Reads and writes an app-wide ignore_device_font preference, and can reset an activity's
 * resources to the default font scale.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import it.thun.app.THUN.R;
import app.mobile.sdk.util.PreferenceStore;

public class FontHelper {
    public static boolean isDeviceFontIgnored(Context context){
        PreferenceStore preferenceStore = new PreferenceStore(context, "app_settings");
        // True only when the ignore_device_font_setting resource is true and the stored
        // ignore_device_font preference is false or absent.
        return context.getResources().getBoolean(R.bool.ignore_device_font_setting) && !preferenceStore.getBoolean("ignore_device_font", false);
    }

    public static void applyDefaultFontScale(Activity activity, Configuration configuration){
        // A fresh Configuration supplies the default font scale, which then replaces the device's
        // scale in the base context's resources.
        configuration.fontScale = new Configuration().fontScale;
        activity.getBaseContext().getResources().updateConfiguration(configuration, activity.getBaseContext().getResources().getDisplayMetrics());
    }
    public static void setIgnoreDeviceFont(Context context, boolean ignoreFont){
        PreferenceStore preferenceStore = new PreferenceStore(context, "app_settings");
        preferenceStore.putBoolean("ignore_device_font", ignoreFont);
        preferenceStore.save();
    }
}
