package app.sdk.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer or the e-mail app for a member's phone or address.
 */
public class ContactUtils {

    public static void callPhone(Context context, String phone) {
        if (phone == null || phone.isEmpty()) return;
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void sendEmail(Context context, String email) {
        if (email == null || email.isEmpty()) return;
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    private static void start(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
