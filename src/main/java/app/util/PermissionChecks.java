package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Whether the app declares the account permission that Google sign-in asks for; an undeclared
 * permission can never be granted at run time.
 */
public final class PermissionChecks {

    private PermissionChecks() {
    }

    public static boolean hasPermissions(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (Manifest.permission.GET_ACCOUNTS.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
        }
        return false;
    }
}
