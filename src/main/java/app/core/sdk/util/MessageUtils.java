package app.core.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages as toasts, for screens that may have no dialog window.
 */
public final class MessageUtils {

    private MessageUtils() {
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, int messageRes) {
        showMessage(context, context.getString(messageRes));
    }
}
