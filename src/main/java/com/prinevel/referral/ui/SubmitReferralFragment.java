/*
 * Form for entering a referral code received from someone else. The submit button sends the typed
 * text to the presenter. The presenter answers through the ReferralView methods here with a
 * success dialog, an error dialog carrying a given message, or a duplicate-code dialog. The button
 * is enabled only while the field holds non-blank text, and confirming the success dialog can open
 * a rating prompt.
 */
package com.prinevel.referral.ui;

import it.thun.app.THUN.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.RatingDialog;
import app.mvp.loading.LoadingFragment;
import app.util.ViewUtils;
import com.prinevel.uikit.widget.dialog.ConfirmDialogFragment;

public class SubmitReferralFragment extends LoadingFragment<ReferralView, SubmitReferralPresenter<ReferralView>> implements ReferralView, ConfirmDialogFragment.ConfirmDialogListener {

    protected EditText codeEditText;
    protected Button submitButton;
    public static String prefsName = "prefs_referral";
    public static String showDialogKey = "show_referral_dialog";

    @Override
    protected SubmitReferralPresenter<ReferralView> createPresenter() {
        return new SubmitReferralPresenter<>(getActivity());
    }

    /**
     * Only the submit_success tag, the one used in showSubmitSuccess, triggers anything, and only
     * when the enable_referral_rating flag is true.
     */
    @Override
    public void onConfirmed(String tag) {
        switch (tag) {
            case "submit_success":
                if (getResources().getBoolean(R.bool.enable_referral_rating)) {
                    RatingDialog.show(getActivity(), null);
                }
        }
    }

    protected View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onSubmitClicked(v);
        }

    };

    public void onSubmitClicked(View v) {
        // The text is sent as typed, without trimming. The watcher blocks only blank input.
        getPresenter().submitCode(codeEditText.getText().toString());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_fragment_referral_submit_code;
    }

    @Override
    public int getScreenName() {
        return R.string.screen_submit_referral;
    }

    @Override
    public void showSubmitSuccess() {
        // Added under the submit_success tag that onConfirmed matches.
        DialogFragment alertDialog = ConfirmDialogFragment.newInstance(R.string.referral_dialog_title, R.string.referral_dialog_message_submitted, R.string.ok);
        alertDialog.setCancelable(false);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(alertDialog, "submit_success");
        // commitAllowingStateLoss does not throw when the result arrives after the activity has
        // saved its state, but the dialog may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showSubmitError(String message) {
        DialogFragment alertDialog = ConfirmDialogFragment.newInstanceWithStringMessage(R.string.referral_dialog_title, message, R.string.ok);
        alertDialog.setCancelable(false);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Empty tag, so onConfirmed takes no action for this dialog.
        ft.add(alertDialog, "");
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showDuplicateCodeError() {
        DialogFragment alertDialog = ConfirmDialogFragment.newInstance(R.string.referral_dialog_title, R.string.referral_dialog_message_rejected, R.string.ok);
        alertDialog.setCancelable(false);
        // show() commits normally rather than allowing state loss as the other two dialogs do.
        alertDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        codeEditText = (EditText) root.findViewById(R.id.referral_code_edit_text);
        submitButton = (Button) root.findViewById(R.id.submit_code_button);
        submitButton.setOnClickListener(submitClickListener);

        codeEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                // Text of only spaces, such as three blanks, trims to empty and disables the
                // button.
                boolean shouldEnable = (!TextUtils.isEmpty(code) && !code.trim().isEmpty());
                submitButton.setEnabled(shouldEnable);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeEditText.setHint("");
                } else {
                    codeEditText.setHint(R.string.referral_submit_code_hint);
                }
            }
        });


        View starImage = ViewUtils.findViewInView(root, R.id.star_icon);
        starImage.setContentDescription(getString(R.string.referral_submit_code_image_description));

        return root;
    }

}
