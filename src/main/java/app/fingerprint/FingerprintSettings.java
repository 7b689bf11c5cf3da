/*
 * Decides whether fingerprint login can be offered, and asks the user to turn it on. isEnabled
 * checks the app-level flag first and then isFingerprintReady checks the device: API level, a
 * secure lock screen, a fingerprint sensor and the runtime permission. Some failed checks show a
 * message and some only log. showEnableDialog passes the user's answer to the FingerprintListener
 * given to the constructor.
 */
package app.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.common.core.util.AlertUtils;
import it.thun.app.THUN.R;

public class FingerprintSettings {

    private static final String TAG = "b";

    /**
     * Receives the dialog answer, so it must be non-null before a dialog button is pressed.
     */
    private FingerprintListener listener;

    public FingerprintSettings(Context context, FingerprintListener listener) {
        this.listener = listener;
    }

    /**
     * The app flag is checked first, so the device checks and their toasts run only when the user
     * has turned the feature on.
     */
    public static boolean isEnabled(Context context) {
        if (!FingerprintPrefs.isFingerprintEnabled(context)) {
            Log.d(TAG, "Testing Fingerprint Settings");
            Log.d(TAG, "Fingerprint authentication disabled on app");
            return false;
        }

        return isFingerprintReady(context);

    }

    public interface FingerprintListener {
        public void onAccept();

        public void onDecline();
    }

    /**
     * Returns true only if every check passes. Below API 23 it shows an alert, a missing secure
     * lock screen or permission shows a toast, and a missing sensor only logs.
     */
    public static boolean isFingerprintReady(Context context) {
        Log.d(TAG, "Testing Fingerprint Settings");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d(TAG, "This Android version does not support secured fingerprint authentication.");
            AlertUtils.showMessage(context, R.string.fingerprint_secured_not_supported);
            return false;
        }

        // Check if user has enabled lock screen security
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A null KeyguardManager skips this check instead of failing it.
        if (keyguardManager != null && !keyguardManager.isKeyguardSecure()) {
            Log.d(TAG, "User hasn't enabled Lock Screen");
            Toast.makeText(context, context.getString(R.string.fingerprint_not_enable_lock_screen), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Check if device has Fingerprint Sensor
        PackageManager packageManager = context.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            Log.d(TAG, "Device has no fingerprint feature");
            return false;
        }
        // Check if user has granted permission for Fingerprint authentication
        else {
            // From API 28 the USE_BIOMETRIC permission is checked; below that, USE_FINGERPRINT is
            // checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "User hasn't granted permission to use Biometrics");
                    Toast.makeText(context, context.getString(R.string.fingerprint_not_granted_permission), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "User hasn't granted permission to use Fingerprint");
                    Toast.makeText(context, context.getString(R.string.fingerprint_not_granted_permission), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        Log.d(TAG, "Fingerprint authentication is set.\n");
        return true;
    }

    /**
     * "Yes" calls onAccept. "No" clears all fingerprint prefs before calling onDecline, so stored
     * credentials and the IV are gone by the time the listener runs.
     */
    public void showEnableDialog(final Activity activity) {
        AlertUtils.showConfirmDialog(activity, activity.getString(R.string.fingerprint_login_title), activity.getString(R.string.fingerprint_login_message), activity.getString(R.string.yes), activity.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onAccept();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FingerprintPrefs.clearAll(activity);
                        listener.onDecline();
                    }
                }, false);
    }
}
