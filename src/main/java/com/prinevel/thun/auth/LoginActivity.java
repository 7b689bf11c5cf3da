/*
 * Drives a login flow whose steps are pages of a pager that the user cannot swipe, so only code
 * moves between them. The user first enters an email or a digits-only card number on page 0. A
 * member-status lookup then sends them to password sign-in on page 1, sends a reset-password
 * email, or opens birthdate verification on page 2. A successful verification saves an identify
 * token and opens page 3, where a new password is set and then used to log in through the
 * presenter. A launch URI carrying a reset token opens page 3 directly, and the token also changes
 * how the email check and a failed login are handled.
 */
package com.prinevel.thun.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.prinevel.thun.customViews.DateEditText;
import com.prinevel.thun.customViews.InfoDialogFragment;
import com.prinevel.thun.home.HomeActivity;
import com.prinevel.thun.onboarding.OnboardingActivity;
import com.prinevel.uikit.widget.StellarEditText;
import com.prinevel.uikit.widget.StellarViewPager;

import app.login.BaseLoginActivity;
import app.login.LoginPresenter;
import app.util.DisplayUtils;
import app.common.core.util.AlertUtils;

import it.thun.app.THUN.R;

public class LoginActivity extends BaseLoginActivity implements View.OnClickListener, LoginClickListener {

    private static final String EMAIL_INFO_TAG = "email_info_dialog";
    /**
     * Query parameter names read from the launching intent's data URI in onCreate.
     */
    private static final String DATA_EMAIL = "email";
    private static final String DATA_RESET_TOKEN = "reset_password_token";

    /**
     * Boolean extra, set to true, on the intent that opens the home screen after a successful
     * login.
     */
    public static final String FLAG_LOGIN = "intent_login";

    protected StellarViewPager mLoginPager;
    protected LoginPagerAdapter mLoginPagerAdapter;
    protected Toolbar mToolbar;
    protected StellarEditText mPasswordEditText;

    /**
     * Set only by a successful birthdate verification and later sent as the card-number argument
     * of updateMember on page 3; it is still null when onCreate builds the adapter.
     */
    private String mIdentifyToken = null;
    /**
     * Set only from the launch URI. When it is non-empty the activity is in reset-link mode: page
     * 3 opens at start, the email check on page 3 is skipped, and a failed login goes to
     * onboarding.
     */
    private String mResetToken = null;
    /**
     * Email sent with the password update: it comes from the launch URI in reset-link mode, and
     * otherwise it is overwritten with the typed email each time page 3 is submitted.
     */
    private String mUsername = null;

    /**
     * Asks the backend which credentials the contact has and routes on the flags. Email plus
     * password goes to sign-in on page 1. Email without a password triggers the reset email. No
     * email at all goes to birthdate verification on page 2.
     */
    private void checkMemberStatus(final String username) {
        showLoading(true);

        ThunAuthentication.getMemberStatus(username, new ThunAuthentication.StatusReceivedListener() {
            @Override
            public void success(ThunAuthentication.Model.Status status) {
                // showLoading picks its indicator from the current page, so it is hidden here,
                // before any page change, to reach the same indicator that was shown.
                showLoading(false);

                // When no contact is found, the not-found message is shown whatever the other
                // flags say.
                if (status.isContactFound()) {
                    if (status.hasEmail() && status.hasPassword()) {
                        mLoginPager.setCurrentItem(1, true);
                    } else if (status.hasEmail() && !status.hasPassword()) {
                        // onForgotPasswordClick reads the page 0 field again, which holds the same
                        // text as username.
                        onForgotPasswordClick();
                    } else if (!status.hasEmail()) {
                        mLoginPager.setCurrentItem(2, true);
                    }
                } else {
                    AlertUtils.showMessageRes(LoginActivity.this, R.string.username_not_found);
                }
            }

            @Override
            public void failure(String message) {
                showLoading(false);
                AlertUtils.showMessage(LoginActivity.this, message);
            }
        });
    }

    /**
     * Uses its own modal, non-cancelable dialog instead of showLoading. The identifier goes as the
     * email if it matches the email pattern, else as the card number if it is all digits; for
     * example "12345" is sent with a null email.
     */
    private void forgotPassword(final String identifier) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loading));
        pd.setCancelable(false);
        pd.show();

        String email = null;
        String cardNumber = null;

        if (isValidEmail(identifier)) {
            email = identifier;
        } else if (isValidCardId(identifier)) {
            cardNumber = identifier;
        }

        ThunAuthentication.forgotPassword(email, cardNumber, new ThunAuthentication.ResultReceivedListener() {
            @Override
            public void success(ThunAuthentication.Model.Result result) {
                pd.dismiss();
                // Only a successful result opens the check-email dialog; a failed result shows the
                // server's error description.
                if (result.isSuccess()) {
                    launchCheckEmailDialog();
                } else {
                    AlertUtils.showMessage(LoginActivity.this, result.getError_description());
                }
            }

            @Override
            public void failure(String message) {
                pd.dismiss();
                AlertUtils.showMessage(LoginActivity.this, message);
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = this.getCurrentFocus();
        // The window token comes from the focused view, so with nothing focused the keyboard is
        // left as it is.
        if (view != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Accepts any non-empty run of digits, such as "0042", with no length check.
     */
    private boolean isValidCardId(String cardNumber) {
        return (!TextUtils.isEmpty(cardNumber) && TextUtils.isDigitsOnly(cardNumber));
    }

    /**
     * Empty or null input returns false before the pattern is tried.
     */
    private boolean isValidEmail(String email) {
        return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * Confirms that the reset email was sent; the dialog gets a heading, a subheading and a false
     * show_close flag as arguments.
     */
    private void launchCheckEmailDialog() {
        String heading = getResources().getString(R.string.email_heading);
        String subheading = getResources().getString(R.string.email_sent);
        Bundle data = new Bundle();
        data.putString("heading", heading);
        data.putString("subheading", subheading);
        data.putBoolean("show_close", false);

        FragmentManager fm = getSupportFragmentManager();
        InfoDialogFragment feedbackDialogFragment = new InfoDialogFragment();
        feedbackDialogFragment.setArguments(data);
        feedbackDialogFragment.show(fm, "check_email");
    }

    private void setPasswordVisibilityToggleEnabled(TextInputLayout textInputLayout, boolean enabled){
        textInputLayout.setPasswordVisibilityToggleEnabled(enabled);
        textInputLayout.setPasswordVisibilityToggleEnabled(enabled);
    }

    /**
     * Does nothing until both the pager and the adapter exist. Pages tagged login_email or
     * login_birthdate get their own indicator through the adapter, and every other page uses the
     * shared progress dialog.
     */
    private void showLoading(boolean showLoading) {
        if(mLoginPager!= null && mLoginPagerAdapter!=null) {

            //Get the tag of the current page
            String tag = mLoginPagerAdapter.getTagPosition(mLoginPager.getCurrentItem());

            //Pages with their own loading view show it, others use the progress dialog
            if(tag.equals("login_email")) {
                mLoginPagerAdapter.showLoading(showLoading, mLoginPager.findViewWithTag("login_email"));
            }else if(tag.equals("login_birthdate")){
                mLoginPagerAdapter.showLoading(showLoading, mLoginPager.findViewWithTag("login_birthdate"));
            }else{
                // A show request opens the dialog only if it is hidden; otherwise, if the dialog
                // is visible, it is dismissed.
                if(showLoading && !mProgressDialog.isShowing()){
                    mProgressDialog.show();
                }else if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    /**
     * On success the indicator stays on while the presenter logs in with the same email and new
     * password; only the two failure paths hide it here.
     */
    private void updateMember(String cardNumber, String resetToken, final String email, final String newPassword, String confirmPassword) {
        hideKeyboard();
        showLoading(true);

        ThunAuthentication.updateMember(cardNumber, resetToken, email, newPassword, confirmPassword, new ThunAuthentication.UpdateResultReceivedListener() {
            @Override
            public void success(ThunAuthentication.Model.UpdateResult result) {
                if (result.isSuccess()) {
                    ((LoginPresenter) getPresenter()).login(email, newPassword);
                }else {
                    showLoading(false);
                    AlertUtils.showMessage(LoginActivity.this, result.getError_description());
                }
            }

            @Override
            public void failure(String message) {
                showLoading(false);
                AlertUtils.showMessage(LoginActivity.this, message);
            }
        });
    }

    /**
     * Empty or malformed input gets an error message, the error hint style and a red border, and
     * the method returns false; valid input returns true and leaves the field's styling untouched.
     */
    private boolean validateEmail(String email, EditText emailEditText, TextInputLayout emailTextInputLayout) {
        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getResources().getString(R.string.error_field_required));
            emailTextInputLayout.setHintTextAppearance(R.style.LoginInputErrorAppearance);
            emailTextInputLayout.setBackground(getResources().getDrawable(R.drawable.bg_red_border));
            return false;
        } else if (!isValidEmail(email)) {
            emailEditText.setError(getResources().getString(R.string.error_invalid_email));
            emailTextInputLayout.setHintTextAppearance(R.style.LoginInputErrorAppearance);
            emailTextInputLayout.setBackground(getResources().getDrawable(R.drawable.bg_red_border));
            return false;
        }

        return true;
    }

    /**
     * Checks only that the two texts are exactly equal, so two empty fields pass. On a mismatch
     * both fields are marked and both visibility toggles are turned off.
     */
    private boolean validatePassword(TextInputLayout newPasswordInputLayout, EditText newPassword, TextInputLayout confirmPasswordInputLayout, EditText confirmPassword){
        // Check for password if it is the same
        if(!newPassword.getText().toString().equals(confirmPassword.getText().toString())){
            setPasswordVisibilityToggleEnabled(confirmPasswordInputLayout, false);
            setPasswordVisibilityToggleEnabled(newPasswordInputLayout, false);

            newPasswordInputLayout.setHintTextAppearance(R.style.LoginInputErrorAppearance);
            newPasswordInputLayout.setBackground(getResources().getDrawable(R.drawable.bg_red_border));
            newPassword.setError(getString(R.string.confirm_error));

            confirmPasswordInputLayout.setHintTextAppearance(R.style.LoginInputErrorAppearance);
            confirmPasswordInputLayout.setBackground(getResources().getDrawable(R.drawable.bg_red_border));
            confirmPassword.setError(getString(R.string.confirm_error));
            return false;
        }

        return true;
    }

    /**
     * Input passes if it is either an email or a digits-only card number; anything else, e.g.
     * "abc", gets the invalid-email message.
     */
    private boolean validateUsername(String username, EditText usernameEditText, TextInputLayout usernameInputLayout) {
        // Check for a valid email address or card number.
        if (TextUtils.isEmpty(username)) {
            usernameEditText.setError(getResources().getString(R.string.error_field_required));
            usernameInputLayout.setHintTextAppearance(R.style.LoginInputErrorAppearance);
            usernameInputLayout.setBackground(getResources().getDrawable(R.drawable.bg_red_border));
            return false;
        } else if (!isValidEmail(username) && !isValidCardId(username)) {
            usernameEditText.setError(getResources().getString(R.string.error_invalid_email));
            usernameInputLayout.setHintTextAppearance(R.style.LoginInputErrorAppearance);
            usernameInputLayout.setBackground(getResources().getDrawable(R.drawable.bg_red_border));
            return false;
        }

        return true;
    }

    /**
     * An empty birthdate fails locally without a network call. On success the identify token is
     * stored before page 3 opens, because updateMember sends it from there.
     */
    private void verifyMember(String email, String birthdate){
        if (TextUtils.isEmpty(birthdate)) {
            AlertUtils.showMessageRes(this, R.string.verification_failed);
        } else {
            showLoading(true);
            ThunAuthentication.verifyMember(email, birthdate, new ThunAuthentication.ResultReceivedListener() {
                @Override
                public void success(ThunAuthentication.Model.Result result) {
                    showLoading(false);
                    if (result.isSuccess()) {
                        mIdentifyToken = result.getIdentifyToken();
                        mLoginPager.setCurrentItem(3);
                    } else {
                        AlertUtils.showMessageRes(LoginActivity.this, R.string.verification_failed);
                    }
                }

                @Override
                public void failure(String message) {
                    showLoading(false);
                    AlertUtils.showMessage(LoginActivity.this, message);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Pages 1 to 3 jump straight back to the username page rather than one step; page 0 and
        // pages above 3 use the default back handling.
        if (mLoginPager.getCurrentItem() == 1 || mLoginPager.getCurrentItem() == 2 || mLoginPager.getCurrentItem() == 3 ) {
            mLoginPager.setCurrentItem(0, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoginPager = (StellarViewPager) findViewById(R.id.pager_login);
        mPasswordEditText = (StellarEditText) findViewById(R.id.password);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.login));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Setup progress dialog
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setCancelable(false);

        // Without data on the intent, the token and the email both stay null.
        Uri param = getIntent().getData();
        if(param!=null){
            mResetToken = param.getQueryParameter(DATA_RESET_TOKEN);
            mUsername = param.getQueryParameter(DATA_EMAIL);
        }

        // The adapter gets the tokens and the username as they are now, so the identify token
        // passed here is always null.
        mLoginPagerAdapter = new LoginPagerAdapter(this, mIdentifyToken, mResetToken, mUsername, this);

        mLoginPager.setAdapter(mLoginPagerAdapter);
        int pageMargin = DisplayUtils.dpToPx(12.0F, this);
        mLoginPager.setPageMargin(pageMargin);
        mLoginPager.setPagingEnabled(false);
        // Three pages on each side stay alive, so from any page 0 to 3 the fields of pages 0 to 3
        // can be found by findViewById.
        mLoginPager.setOffscreenPageLimit(3);

        // A reset link goes straight to the new-password page.
        if(mResetToken!=null){
            mLoginPager.setCurrentItem(3);
        }
    }

    @Override
    public void onForgotPasswordClick() {
        // Reads the page 0 field by id, so it works both from a click and when checkMemberStatus
        // calls it.
        String email = ((StellarEditText) findViewById(R.id.email)).getText().toString();
        forgotPassword(email);
    }

    @Override
    public void onLogin() {
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        // Clearing the task keeps back from returning to the login pages.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(FLAG_LOGIN, true);
        startActivity(intent);
    }

    @Override
    public void onLoginAttemptFailure(String message, int errorCode) {
        // Outside reset-link mode the base handling applies. With a reset token, a failed login
        // hides the progress dialog and restarts at onboarding in a new, cleared task with an EXIT
        // extra.
        if(TextUtils.isEmpty(mResetToken)) {
            super.onLoginAttemptFailure(message, errorCode);
        }else{
            showProgressDialog(false);

            Intent intent = new Intent(LoginActivity.this, OnboardingActivity.class);
            intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TASK|intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXIT", true);
            startActivity(intent);
        }
    }

    @Override
    public void onLoginInformationClick() {
        Bundle data = new Bundle();
        data.putString("heading", getString(R.string.login_email));
        data.putString("subheading", getString(R.string.login_info));
        // The info dialog gets left-aligned text and no image.
        data.putBoolean("show_image", false);
        data.putBoolean("left_align", true);

        FragmentManager fm = getSupportFragmentManager();
        InfoDialogFragment feedbackDialogFragment = new InfoDialogFragment();
        feedbackDialogFragment.setArguments(data);
        feedbackDialogFragment.show(fm, EMAIL_INFO_TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow runs the same back logic, so it also returns pages 1 to 3 to
            // page 0.
            case android.R.id.home:
                onBackPressed();
                return false;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProceedClick(int currentPage) {
        switch (currentPage){
            case 0:
                // Card number or email entry
                StellarEditText stellarEditText =(StellarEditText) findViewById(R.id.email);
                TextInputLayout emailTextInputLayout = (TextInputLayout)findViewById(R.id.email_text_input_layout);
                String username = stellarEditText.getText().toString();
                if(validateUsername(username, stellarEditText, emailTextInputLayout)){
                    hideKeyboard();
                    checkMemberStatus(username);
                }
                break;
            case 1:
                // Email and password sign in
                hideKeyboard();
                // Page 1 reuses the base class click handling by passing it the sign-in button's
                // view.
                super.onClick(findViewById(R.id.email_sign_in_button));
                break;
            case 2:
                // Birthdate verification
                StellarEditText emailEditTextLayout =(StellarEditText) findViewById(R.id.email);
                DateEditText dateEditText = (DateEditText) findViewById(R.id.birthdate_edit_text);
                verifyMember(emailEditTextLayout.getText().toString(), dateEditText.getCurrentDate());
                break;
            case 4:
                hideKeyboard();
                mLoginPager.setCurrentItem(4);
                break;
            case 3:
                // New password creation
                StellarEditText emailEditText =(StellarEditText) findViewById(R.id.birthdate_email_edit_text);
                StellarEditText newPasswordEditText =(StellarEditText) findViewById(R.id.create_password_edit_text);
                StellarEditText confirmPasswordEditText =(StellarEditText) findViewById(R.id.create_password_confirm_edit_text);

                TextInputLayout newPasswordTextInputLayout = (TextInputLayout)findViewById(R.id.create_password_text_input_layout);
                TextInputLayout confirmPasswordTextInputLayout = (TextInputLayout)findViewById(R.id.create_password_confirm_text_input_layout);
                TextInputLayout emailTextInputLayout2 = (TextInputLayout)findViewById(R.id.birthdate_email_text_input_layout);
                boolean isEmailValid;

                // Without a reset link the typed email is read on every attempt.
                if(TextUtils.isEmpty(mResetToken)){
                    mUsername = emailEditText.getText().toString();
                }

                boolean isPasswordValid = validatePassword(newPasswordTextInputLayout, newPasswordEditText, confirmPasswordTextInputLayout, confirmPasswordEditText);

                if(TextUtils.isEmpty(mResetToken)) {
                    isEmailValid = validateEmail(mUsername, emailEditText, emailTextInputLayout2);
                }else{
                    // With a reset token, the email from the link is used without a check.
                    isEmailValid = true;
                }

                // Both checks have already run, so one attempt marks every invalid field, not only
                // the first one.
                if(isEmailValid && isPasswordValid){
                    // The identify token fills the card-number parameter; in reset-link mode it
                    // stays null unless a birthdate verification succeeded first.
                    updateMember(mIdentifyToken, mResetToken, mUsername, newPasswordEditText.getText().toString(), confirmPasswordEditText.getText().toString());
                }
                break;
            case 5:
                hideKeyboard();
                break;
        }
    }

    @Override
    public void onRegisterButtonClicked() {
        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
    }

    /**
     * Lets through more than isValidCardId does: any non-empty text without an @ passes, letters
     * included, e.g. "12ab". Empty text and text containing @ go to the base check.
     */
    @Override
    protected boolean validateEmailTextField(CharSequence email) {
        //Input without an @ is accepted here as a card number
        if(!TextUtils.isEmpty(email) && !email.toString().contains("@")){
            return true;
        }
        else {
            return super.validateEmailTextField(email);
        }
    }

}
