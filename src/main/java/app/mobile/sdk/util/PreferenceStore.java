package app.mobile.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Key-value store over SharedPreferences: the app's default file, or a named one. Writes collect
 * in one editor until save() (synchronous) or apply() (in the background); reads see saved values.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {
        this(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public PreferenceStore(Context context, String fileName) {
        this(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    private PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
        this.editor = preferences.edit();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void remove(String key) {
        editor.remove(key);
    }

    /**
     * Removes every value of the file at once, without waiting for save().
     */
    public void clear() {
        editor.clear().commit();
    }

    public void save() {
        editor.commit();
    }

    public void apply() {
        editor.apply();
    }
}
