/*
 * Shows a dialog with no title on a transparent window. Its heading, subheading, close button,
 * image and text alignment are set from its argument Bundle. The view is inflated in onCreateView
 * and filled in onViewCreated. On dismissal the hosting activity is told if it implements
 * DialogInterface.OnDismissListener.
 */
package com.prinevel.thun.customViews;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import app.util.ViewUtils;

import it.thun.app.THUN.R;

public class InfoDialogFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the inflated layout's own drawing show, in
        // place of the default dialog window background.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        // Passes the same DialogInterface on, so the activity hears of each dismissal however the
        // dialog was closed.
        if(activity != null && activity instanceof DialogInterface.OnDismissListener)
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String header = "", subheading = "";
        boolean showDialogClose = true, showDialogImage = true, alignLeft = false;

        // The argument keys are heading, subheading, cancelable, show_close, show_image and
        // left_align. With no Bundle the texts stay empty, the close button and image stay shown,
        // and cancelable is left as it was.
        if (getArguments() != null) {
            header = getArguments().getString("heading");
            subheading = getArguments().getString("subheading");
            setCancelable(getArguments().getBoolean("cancelable", true));
            showDialogClose = getArguments().getBoolean("show_close", true);
            showDialogImage = getArguments().getBoolean("show_image", true);
            alignLeft = getArguments().getBoolean("left_align", false);
        }

        TextView dialog_header = ViewUtils.findViewInView(view, R.id.dialog_header);
        TextView dialog_subheading = ViewUtils.findViewInView(view, R.id.dialog_subheading);

        ViewUtils.setTextOrHide(dialog_header, header);
        ViewUtils.setTextOrHide(dialog_subheading, subheading);

        if(alignLeft) {
            // Text alignment needs API 17. Older versions fall back to START gravity.
            if (Build.VERSION.SDK_INT >= 17){
                dialog_header.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                dialog_subheading.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            } else {
                dialog_header.setGravity(Gravity.START);
                dialog_subheading.setGravity(Gravity.START);
            }
        }

        View dialog_close = view.findViewById(R.id.dialog_close);
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDialogFragment.this.dismiss();
            }
        });
        dialog_close.setVisibility(showDialogClose ? View.VISIBLE : View.GONE);

        // Without the image, the header is pushed down by a 25dp top margin. The cast needs the
        // header's parent to be a ConstraintLayout.
        if(!showDialogImage) {
            View photoView = ViewUtils.findViewInView(view, R.id.dialog_image);
            int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, getResources().getDisplayMetrics());
            ViewGroup.MarginLayoutParams newMargin = (ConstraintLayout.LayoutParams) dialog_header.getLayoutParams();
            newMargin.topMargin = leftMargin;
            dialog_header.setLayoutParams(newMargin);
            photoView.setVisibility(View.GONE);
        }
    }
}
