package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import it.thun.app.THUN.R;

/**
 * Asks the member to rate the app; "rate" opens the app's store page.
 */
public final class RatingDialog {

    private RatingDialog() {
    }

    public static AlertDialog show(final Activity activity, DialogInterface.OnDismissListener onDismiss) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_title)
                .setMessage(R.string.rating_message)
                .setPositiveButton(R.string.rating_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName()));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No store app on this device.
                        }
                    }
                })
                .setNegativeButton(R.string.rating_later, null)
                .setOnDismissListener(onDismiss)
                .show();
    }
}
