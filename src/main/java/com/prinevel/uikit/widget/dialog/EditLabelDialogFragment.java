/*
 * Shows a dialog with a custom layout: a title and a text field filled from the arguments, with
 * the edited text passed to a listener when OK is pressed. The caller sets the listener through
 * the setter, and this must happen before the user presses OK. Cancel only dismisses the dialog.
 */
package com.prinevel.uikit.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import it.thun.app.THUN.R.id;
import it.thun.app.THUN.R.layout;

public class EditLabelDialogFragment extends DialogFragment {

    private OnLabelEditedListener listener;

    /**
     * The hint argument is stored under the label key and becomes the field's initial text, not an
     * input hint.
     */
    public static EditLabelDialogFragment newInstance(String title, String hint) {
        EditLabelDialogFragment fragment = new EditLabelDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("label", hint);
        fragment.setArguments(args);

        return fragment;
    }

    public void setOnLabelEditedListener(OnLabelEditedListener l) {
        listener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String label = getArguments().getString("label");

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflated with no parent because the AlertDialog supplies the container through setView
        // below.
        View view = inflater.inflate(layout.stellar_dialog_edit_label, null);

        TextView titleText = (TextView) view.findViewById(id.edit_label_dialog_title);
        titleText.setText(title);

        final EditText labelInput = (EditText) view.findViewById(id.edit_label_dialog_label);
        labelInput.setText(label);

        view.findViewById(id.edit_label_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is read at click time and handed over before the dialog closes.
                listener.onLabelEdited(labelInput.getText().toString());
                dismiss();
            }
        });

        view.findViewById(id.edit_label_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener, so the edited text is dropped.
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view);

        return builder.create();
    }

    public interface OnLabelEditedListener {
        void onLabelEdited(String label);
    }
}
