/*
 * Wraps one private SharedPreferences file with getters and setters for fixed keys: the cipher IV
 * ("FINGERPRINT_DATA"), email, password and the "ENABLE_FINGERPRINT" flag. Missing strings read as
 * "" and missing booleans as false. Writes use apply(), so they are visible in memory at once and
 * saved to disk in the background.
 */
package app.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;

public class FingerprintPrefs {

    public static void removeValue(Context context, String key) {
        context.getSharedPreferences("FINGERPRINT_SHARED_PREFS", Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /**
     * Wipes every key in this file, including credentials, the IV and the enable flag.
     */
    public static void clearAll(Context context) {
        context.getSharedPreferences("FINGERPRINT_SHARED_PREFS", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static String getEmail(Context context) {
        return getString(context, "EMAIL_DATA", "");
    }

    public static String getPassword(Context context) {
        return getString(context, "PASSWORD_DATA", "");
    }

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences("FINGERPRINT_SHARED_PREFS", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("FINGERPRINT_SHARED_PREFS", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * True only when an IV is stored; removeValue on that key or clearAll makes it false again.
     */
    public static boolean hasFingerprintData(Context context) {
        return !getString(context, "FINGERPRINT_DATA", "").isEmpty();
    }

    public static boolean isFingerprintEnabled(Context context) {
        return getBoolean(context, "ENABLE_FINGERPRINT");
    }

    public static void saveFingerprintData(Context context, String data) {
        putString(context, "FINGERPRINT_DATA", data);
    }

    public static void saveEmail(Context context, String email) {
        putString(context, "EMAIL_DATA", email);
    }

    public static void savePassword(Context context, String password) {
        putString(context, "PASSWORD_DATA", password);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("FINGERPRINT_SHARED_PREFS", Context.MODE_PRIVATE).edit();

        editor.putString(key, value);
        editor.apply();
    }
}
