/*
 * Shows a one-button confirmation dialog and, on a positive click, reports the fragment's tag to
 * the host activity. The two factory methods store the title, message and button label in the
 * argument bundle. onAttach takes the activity as the listener when it implements the callback
 * interface. onCreateDialog later reads the bundle back to build the dialog, using a message given
 * as a string only when no message resource id is stored.
 */
package com.prinevel.uikit.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {

    private ConfirmDialogListener listener;

    /**
     * All three values are resource ids kept in the arguments, so they are still there when the
     * framework re-creates the fragment.
     */
    public static DialogFragment newInstance(int title, int message, int positive) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("positive", positive);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The message goes under its own key and no message id is stored. getInt then returns 0 for
     * it, which makes onCreateDialog use this string instead.
     */
    public static DialogFragment newInstanceWithStringMessage(int title, String message, int positive) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putString("message_string", message);
        args.putInt("positive", positive);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // When the activity does not implement the interface, the cast fails and the listener
            // stays null, so a click then does nothing.
            listener = (ConfirmDialogListener) activity;
        } catch (ClassCastException e) {
            listener = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("message");
        int positive = getArguments().getInt("positive");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Bundle.getInt returns 0 for a missing key, so 0 is read as no title.
        if (title != 0) {
            builder.setTitle(title);
        }

        if (message != 0) {
            builder.setMessage(message);
        } else {
            builder.setMessage(getArguments().getString("message_string"));
        }

        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The tag lets one activity tell apart several confirmation dialogs it shows.
                    listener.onConfirmed(getTag());
                }
            }
        });

        return builder.create();
    }

    public interface ConfirmDialogListener {
        void onConfirmed(String tag);
    }
}
