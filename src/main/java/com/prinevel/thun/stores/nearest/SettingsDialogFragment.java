/*
 * Builds an alert dialog from resource ids stored as arguments and, when the positive button is
 * pressed, starts a settings screen chosen by mode. Modes 0 and 1 are started for a result through
 * the parent fragment when one exists, otherwise through the activity. Any other mode just starts
 * notification settings with no result.
 */
package com.prinevel.thun.stores.nearest;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Asks the user to open a settings screen. Mode 0 opens the location settings (result 1111),
 * mode 1 this app's details (result 2222), both reported to the parent fragment; mode 2 opens the
 * app's notification settings.
 */
public class SettingsDialogFragment extends DialogFragment {

    /**
     * Implemented by the parent fragments whose onActivityResult handles 1111 and 2222.
     */
    public interface SettingsDialogListener {
    }

    /**
     * All four ints are stored as fragment arguments so they survive recreation. Title, message
     * and positive must be string resource ids, because onCreateDialog passes them to the
     * builder's resource-id setters.
     */
    public static SettingsDialogFragment newInstance(int mode, int title, int message, int positive) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("positive", positive);
        SettingsDialogFragment fragment = new SettingsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The mode is read from these arguments only when the button is tapped, not when the
        // dialog is built.
        final Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getInt("title"))
                .setMessage(args.getInt("message"))
                .setPositiveButton(args.getInt("positive"), (dialog, which) -> openSettings(args.getInt("mode")))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void openSettings(int mode) {
        String packageName = requireContext().getPackageName();
        Fragment parent = getParentFragment();
        if (mode == 0) {
            startForResult(parent, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1111);
        } else if (mode == 1) {
            startForResult(parent, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)), 2222);
        } else {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // ACTION_APP_NOTIFICATION_SETTINGS is only available from Android O. Older versions
            // fall back to the app details page, which still receives the package extra.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
            startActivity(intent);
        }
    }

    private void startForResult(Fragment parent, Intent intent, int requestCode) {
        if (parent != null) {
            parent.startActivityForResult(intent, requestCode);
        } else {
            requireActivity().startActivityForResult(intent, requestCode);
        }
    }
}
