/*
 * Runs the change-password screen. A submit click validates the three fields locally, and only a
 * clean, matching entry shows a progress dialog and hands the strings to the presenter, which
 * calls CoreSdk. The presenter answers through onChangedPassword or onFailure, and both close the
 * non-cancelable dialog. Success shows an alert whose OK button clears the SDK's reset-password
 * flag, opens the home action and finishes the screen. Failure puts the returned message in the
 * error text view.
 */
package app.changepassword;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.thun.app.THUN.R;
import app.sdk.CoreSdk;
import app.util.ViewUtils;
import app.mvp.base.MvpActivity;
import app.common.core.util.AlertUtils;

public class ChangePasswordActivity extends MvpActivity<ChangePasswordView, ChangePasswordPresenter<ChangePasswordView>> implements ChangePasswordView, View.OnClickListener {

    /**
     * Set to true once success is reported; nothing in this class sets it back.
     */
    protected boolean isSuccessful = false;
    protected ProgressDialog mProgressDialog;
    /**
     * Minimum new-password length; 0 or less turns the length check off, and nothing in this class
     * assigns another value.
     */
    protected int mMinimumCharacters = 0;
    private EditText mEditTextCurrent;
    private EditText mEditTextNew;
    private EditText mEditTextConfirm;
    private TextView mTextViewError;
    private Button mButtonSubmit;

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_activity_change_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEditTextCurrent = ViewUtils.findView(this, R.id.edit_text_current_password);
        mEditTextNew = ViewUtils.findView(this, R.id.edit_text_new_password);
        mEditTextConfirm = ViewUtils.findView(this, R.id.edit_text_confirm);
        mTextViewError = ViewUtils.findView(this, R.id.text_view_error_message);
        mButtonSubmit = ViewUtils.findView(this, R.id.button_submit);
        mButtonSubmit.setOnClickListener(this);
    }

    @Override
    protected ChangePasswordPresenter<ChangePasswordView> createPresenter() {
        return new ChangePasswordPresenter<>();
    }

    @Override
    public void onChangedPassword() {
        isSuccessful=true;
        showProgressDialog(false);
        AlertUtils.showAlertDialog(this,
                getString(R.string.change_successful),
                getString(R.string.change_message),
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       // Cleared only after the user acknowledges the success alert, not when
                       // success first arrives.
                       CoreSdk.setResetPassword(false);
                        // Opens the home screen through the "<package>.HOME" action
                        Intent intent = new Intent();
                        intent.setAction(String.format("%s.%s", ChangePasswordActivity.this.getString(R.string.package_name), "HOME"));
                        startActivity(intent);


                        finish();
                    }
                }, false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_submit) {
            // Hides any banner from an earlier attempt before checking again.
            mTextViewError.setVisibility(View.GONE);
            String current = mEditTextCurrent.getText().toString();
            String newPass = mEditTextNew.getText().toString();
            String confirm = mEditTextConfirm.getText().toString();
            // Collects every failed check so all empty fields get marked in one pass instead of
            // stopping at the first.
            boolean error = false;
            if (TextUtils.isEmpty(current)) {
                mEditTextCurrent.setError(getString(R.string.error_field_required));
                error = true;
            }
            if (TextUtils.isEmpty(newPass)) {
                mEditTextNew.setError(getString(R.string.error_field_required));
                error = true;
            }

            if (TextUtils.isEmpty(confirm)) {
                mEditTextConfirm.setError(getString(R.string.error_field_required));
                error = true;
            }

            if(mMinimumCharacters > 0){
                // Verify password length
                if (newPass.length() < mMinimumCharacters) {
                    mEditTextNew.setError(getString(R.string.error_password_length));
                    error = true;
                }
            }

            // Submit only when the new password matches its confirmation and no field has an error

            if (newPass.equals(confirm) && !error) {
                // Reached only with no field error and matching values; the dialog stays up until
                // a presenter callback closes it.
                showProgressDialog(true);
                getPresenter().changePassword(current, newPass, confirm);
            } else if (!newPass.equals(confirm)) {
                // A mismatch shows this banner even when other fields are also flagged.
                mTextViewError.setVisibility(View.VISIBLE);
                mTextViewError.setText(getString(R.string.confirm_error));
            } else if (newPass.equals(confirm)) {
                // Here the values match but a field failed, e.g. empty current with "abcd" twice,
                // so only the per-field errors show.
                mTextViewError.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onFailure(String error) {
        // Field contents stay as entered, so the user can correct them and submit again.
        showProgressDialog(false);
        mTextViewError.setVisibility(View.VISIBLE);
        mTextViewError.setText(error);
    }

    /**
     * true shows a new indeterminate, non-cancelable dialog and keeps it in mProgressDialog; false
     * dismisses that dialog only if one exists and is still showing, and otherwise does nothing.
     */
    protected void showProgressDialog(boolean flag) {
        if (flag) {
            mProgressDialog = ProgressDialog.show(this, "",
                    getString(R.string.submitting_new_password), true, false);
        } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
