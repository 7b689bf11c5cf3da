package app.lib.base.util;

import android.content.Context;

/**
 * The signed-in member's contact details, kept for the session's screens.
 */
public final class SessionStorage {

    private static final String FILE = "session_storage";

    private SessionStorage() {
    }

    public static void savePhone(Context context, String phone) {
        save(context, "phone", phone);
    }

    public static void saveEmail(Context context, String email) {
        save(context, "email", email);
    }

    private static void save(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
