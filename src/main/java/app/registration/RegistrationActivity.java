/*
 * Base registration screen that validates a sign-up form and picks a sign-up call on its
 * RegistrationPresenter based on which fields are visible, then logs the new user in. A successful
 * sign-up comes back as onSignUpSuccess or onSignUpUsingMobilePhoneSuccess, which start an email
 * or username login on the same presenter. That login's outcome returns as onLoginAttemptSuccess
 * or onLoginAttemptFailure. A progress dialog opened when the form is submitted stays up across
 * both steps and is dismissed by whichever callback ends the flow. Subclasses supply onLogin,
 * which runs after a successful login.
 */
package app.registration;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import it.thun.app.THUN.R;
import app.common.core.util.AlertUtils;
import app.sdk.ActionIntents;
import app.mvp.base.MvpActivity;
import app.util.FontHelper;
import app.util.ViewUtils;

import java.util.Map;

/**
 * Acts as its own view and click listener; the only click it handles is the sign-up button, wired
 * in onCreate.
 */
public abstract class RegistrationActivity extends MvpActivity<RegistrationView, RegistrationPresenter> implements RegistrationView, View.OnClickListener {

    /**
     * Hook run after a successful login, once finish() has already been requested for this screen.
     */
    public abstract void onLogin();

    /**
     * Set when the form passes validation or by showProgressDialog(true);
     * showProgressDialog(false) dismisses whichever dialog is stored here.
     */
    protected ProgressDialog mProgressDialog;

    protected EditText mEmailEditText;
    protected EditText mPasswordEditText;
    protected EditText mConfirmPasswordEditText;
    protected EditText mFirstNameEditText;
    protected EditText mLastNameEditText;
    protected EditText mMobilePhoneEditText;
    protected EditText mCardNumberEditText;
    protected EditText mMailingAddress;
    protected EditText mMailingCity;
    protected TextView mMailingState;
    protected EditText mMailingZipCode;
    protected CheckBox mAgreementCheckBox;
    /**
     * Taken from the launching intent's referral_code extra and passed to every sign-up call; null
     * when the extra is absent.
     */
    protected String mReferralCode;
    protected Button mSignupButton;

    /**
     * Required card number length from resources, checked only when a card number is entered and
     * the field is shown.
     */
    private int mCardNumberDigitCount;
    /**
     * Read in createPresenter and passed to the presenter, where it decides whether the phone or
     * the email becomes the login username.
     */
    private boolean mIsMobilePhoneEnabled;
    /**
     * Set from the BIRTHDAY_STRING extra; a non-empty value routes the no-argument
     * onRegisterButtonClicked to the mailing-address sign-up.
     */
    private String birthday;
    /**
     * When true the phone must match Patterns.PHONE; when false it only has to be non-blank.
     */
    private boolean isMobilePhoneValidationEnabled;

    /**
     * True if any of the eleven form fields holds text, read fresh by view id; decides whether
     * going back needs a discard confirmation.
     */
    protected boolean hasChanges() {
        String emailEdit = ViewUtils.getTextOf(this, R.id.email_edit_text).toString();
        String passwordEdit = ViewUtils.getTextOf(this, R.id.password_edit_text).toString();
        String confPpasswordEdit = ViewUtils.getTextOf(this, R.id.confirm_password_edit_text).toString();
        String firstNameEdit = ViewUtils.getTextOf(this, R.id.first_name_edit_text).toString();
        String lastNameEdit = ViewUtils.getTextOf(this, R.id.last_name_edit_text).toString();
        String mobileEdit = ViewUtils.getTextOf(this, R.id.mobile_phone_edit_text).toString();
        String cardNumberEdit = ViewUtils.getTextOf(this, R.id.card_number_edit_text).toString();
        String addressEdit = ViewUtils.getTextOf(this, R.id.mailing_street_edit_text).toString();
        String cityEdit = ViewUtils.getTextOf(this, R.id.mailing_city_edit_text).toString();
        String stateEdit = ViewUtils.getTextOf(this, R.id.mailing_state_edit_text).toString();
        String zipEdit = ViewUtils.getTextOf(this, R.id.mailing_postal_code_edit_text).toString();

        return !TextUtils.isEmpty(emailEdit) || !TextUtils.isEmpty(passwordEdit)
                || !TextUtils.isEmpty(confPpasswordEdit) || !TextUtils.isEmpty(firstNameEdit)
                || !TextUtils.isEmpty(lastNameEdit) || !TextUtils.isEmpty(mobileEdit)
                || !TextUtils.isEmpty(cardNumberEdit) || !TextUtils.isEmpty(addressEdit)
                || !TextUtils.isEmpty(cityEdit) || !TextUtils.isEmpty(stateEdit)
                || !TextUtils.isEmpty(zipEdit);
    }

    /**
     * With the agreement enabled, the sign-up button starts disabled and follows the checkbox
     * state, and the checkbox label gets a tappable span that opens the agreement content page.
     * Otherwise the checkbox is hidden and the button keeps its layout state.
     */
    public void initAgreement() {
        final String title = getString(R.string.agreement_content_title);
        final String fileName = getString(R.string.agreement_content_file_name);
        boolean enabledAgreement = getResources().getBoolean(R.bool.enable_agreement);
        String tac = getString(R.string.terms_and_condition);
        if (enabledAgreement) {
            mSignupButton.setEnabled(false);
            mAgreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    mSignupButton.setEnabled(b);
                }
            });
            SpannableString spannableString = new SpannableString(tac);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the agreement file as an in-app content page with zoom off, titled
                    // from resources.
                    Intent intent = new Intent(new Intent(ActionIntents.contentPage(RegistrationActivity.this)));
                    intent.putExtra("content_page_title", title);
                    intent.putExtra("content_page_name", fileName);
                    intent.putExtra("content_page_open_url_externally", false);
                    intent.putExtra("content_page_allow_zoom", false);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Runs after super so this colour replaces the default link colour while
                    // keeping the rest of the link styling.
                    ds.setColor(getResources().getColor(R.color.agreement_color));
                }
            };
            // The span runs from the first "Term" to the end of the label, so the label must
            // contain "Term"; otherwise indexOf gives -1 and setSpan rejects a negative start.
            spannableString.setSpan(clickableSpan, tac.indexOf("Term"), tac.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAgreementCheckBox.setText(spannableString);
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            mAgreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            mAgreementCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (hasChanges()) {
            // Confirming runs the activity's normal back handling; the cancel button is given no
            // listener and only closes the dialog.
            AlertUtils.showConfirmDialog(this, R.string.empty, R.string.discard_changes,
                    R.string.yes, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The qualified super is needed because plain super inside the
                            // anonymous listener would refer to the listener's own superclass.
                            RegistrationActivity.super.onBackPressed();
                        }
                    }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sign_up_button) {
            onRegisterButtonClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEmailEditText = (EditText) ViewUtils.findView(this, R.id.email_edit_text);
        mPasswordEditText = (EditText) ViewUtils.findView(this, R.id.password_edit_text);
        mConfirmPasswordEditText = (EditText) ViewUtils.findView(this, R.id.confirm_password_edit_text);
        mFirstNameEditText = (EditText) ViewUtils.findView(this, R.id.first_name_edit_text);
        mLastNameEditText = (EditText) ViewUtils.findView(this, R.id.last_name_edit_text);
        mMobilePhoneEditText = (EditText) ViewUtils.findView(this, R.id.mobile_phone_edit_text);
        mCardNumberEditText = (EditText) ViewUtils.findView(this, R.id.card_number_edit_text);
        mMailingAddress = (EditText) ViewUtils.findView(this, R.id.mailing_street_edit_text);
        mMailingCity = (EditText) ViewUtils.findView(this, R.id.mailing_city_edit_text);
        mMailingState = (TextView) ViewUtils.findView(this, R.id.mailing_state_edit_text);
        mMailingZipCode = (EditText) ViewUtils.findView(this, R.id.mailing_postal_code_edit_text);
        mAgreementCheckBox = (CheckBox) ViewUtils.findView(this, R.id.checkbox_terms_condition);
        mSignupButton = (Button) ViewUtils.findView(this, R.id.sign_up_button);

        // Registers this activity as click listener for the sign-up button only; onClick checks
        // the same id.
        ViewUtils.setOnClickAll(this, this, R.id.sign_up_button);

        mCardNumberDigitCount = getResources().getInteger(R.integer.card_number_digit_count);
        isMobilePhoneValidationEnabled = getResources().getBoolean(R.bool.enable_mobile_phone_validation);
        mReferralCode = getIntent().getStringExtra("referral_code");

        // The constructor that takes a country code exists only from API 21, so older devices fall
        // back to the locale-based formatter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMobilePhoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher(getDefaultCountryCode()));
        } else {
            mMobilePhoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, in which case birthday stays
        // null.
        if (extras != null) {
            birthday = extras.getString("BIRTHDAY_STRING");
        }
        // Typing in either password field turns its visibility toggle back on after validation has
        // turned it off.
        setPasswordTextChangeListener(R.id.password_edit_text, R.id.password_text_input);
        setPasswordTextChangeListener(R.id.confirm_password_edit_text, R.id.confirm_password_text_input);
        // Runs last because it needs mSignupButton and mAgreementCheckBox, which are looked up
        // above.
        initAgreement();
    }

    @Override
    public void onInfoReceive(Map<String, Object> settings) {
        // Applied only when the key is present; the value is unboxed as a Boolean.
        if (settings.get("dynamicFontSize") != null) {
            FontHelper.setIgnoreDeviceFont(getApplicationContext(), (boolean) settings.get("dynamicFontSize"));
        }

    }

    @Override
    public void onLoginAttemptFailure(String error, int s) {
        // Shows the SDK's reason under the login title and closes the progress dialog left open
        // since sign-up.
        AlertUtils.showAlert(this, getString(R.string.login), error, true);
        showProgressDialog(false);
    }

    @Override
    public void onLoginAttemptSuccess(boolean isFacebookLogin) {
        // The dialog is dismissed before finish so it does not outlive the activity; onLogin runs
        // once finish has been requested.
        showProgressDialog(false);
        finish();
        onLogin();
    }

    /**
     * Attaches a watcher that re-enables the given layout's visibility toggle on every text
     * change.
     */
    private void setPasswordTextChangeListener(final int editTextId, final int inputTextLayoutId) {
        EditText editText = (EditText) ViewUtils.findView(this, editTextId);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setPasswordVisibilityToggleEnabled(inputTextLayoutId, true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onSignUpFailure(String reason) {
        AlertUtils.showAlert(this, getString(R.string.sign_up), reason, true);
        showProgressDialog(false);
    }

    @Override
    public void onSignUpSuccess(String email, String password) {
        // An email-based sign-up chains straight into an email login so the new account is signed
        // in at once.
        getPresenter().login(email, password);
    }

    @Override
    public void onSignUpUsingMobilePhoneSuccess(String mobilePhone, String password) {
        // A phone-based sign-up logs in by username, using the phone number.
        getPresenter().loginWithMobilePhone(mobilePhone, password);
    }

    /**
     * Variant for subclasses that collect names and birthday themselves; those names are not
     * validated here. Unlike the no-argument version, focus goes to the first failing field,
     * because each later check sets focusView only while it is still null. Example: an invalid
     * email plus a short password marks both fields and leaves focus on email.
     */
    protected void onRegisterButtonClicked(boolean hasBirthdayField, String birthday, String firstName, String lastName) {
        String email = mEmailEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        String confirmPassword = mConfirmPasswordEditText.getText().toString();
        String mobilePhone = mMobilePhoneEditText.getText().toString();
        String cardNumber = mCardNumberEditText.getText().toString();

        String mailAddress = mMailingAddress.getText().toString();
        String mailCity = mMailingCity.getText().toString();
        String mailState = mMailingState.getText().toString();
        String mailZip = mMailingZipCode.getText().toString();

        boolean hasCardNumberField = mCardNumberEditText.isShown();
        boolean hasMobilePhoneField = mMobilePhoneEditText.isShown();

        View focusView = null;
        boolean cancel = false;

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailEditText.setError(getString(R.string.error_invalid_email));
            focusView = mEmailEditText;
            cancel = true;
        }

        // Phone checks apply only while the phone field is shown.
        if (isMobilePhoneValidationEnabled) {
            if (!Patterns.PHONE.matcher(mobilePhone).matches() && mMobilePhoneEditText.isShown()) {
                mMobilePhoneEditText.setError(getString(R.string.error_phone_number));
                if (focusView == null) {
                    focusView = mMobilePhoneEditText;
                }
                cancel = true;
            }
        } else {
            if (TextUtils.isEmpty(mobilePhone.trim()) && mMobilePhoneEditText.isShown()) {
                mMobilePhoneEditText.setError(getString(R.string.error_field_required));
                if (focusView == null) {
                    focusView = mMobilePhoneEditText;
                }
                cancel = true;
            }
        }

        // Each mailing field is required only when it is shown on screen.
        if (TextUtils.isEmpty(mailAddress.trim()) && mMailingAddress.isShown()) {
            mMailingAddress.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = mMailingAddress;
            }
            cancel = true;
        }

        if (TextUtils.isEmpty(mailCity.trim()) && mMailingCity.isShown()) {
            mMailingCity.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = mMailingCity;
            }
            cancel = true;
        }

        if (TextUtils.isEmpty(mailState.trim()) && mMailingState.isShown()) {
            mMailingState.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = mMailingState;
            }
            cancel = true;
        }

        if (TextUtils.isEmpty(mailZip.trim()) && mMailingZipCode.isShown()) {
            mMailingZipCode.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = mMailingZipCode;
            }
            cancel = true;
        }

        // An empty password fails this check and the next; the later setError replaces this
        // message, so the user sees the required-field error.
        if (password.length() < 8) {
            mPasswordEditText.setError(getString(R.string.error_password_length));
            if (focusView == null) {
                focusView = mPasswordEditText;
            }
            cancel = true;
        }

        if (TextUtils.isEmpty(password)) {
            mPasswordEditText.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = mPasswordEditText;
            }
            cancel = true;
        }

        if (TextUtils.isEmpty(confirmPassword)) {
            mConfirmPasswordEditText.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = mConfirmPasswordEditText;
            }
            cancel = true;
        }

        // With a filled password and an empty confirmation, this mismatch message replaces the
        // required-field one set just above.
        if (!password.equals(confirmPassword)) {
            mConfirmPasswordEditText.setError(getString(R.string.error_password_mismatch));
            if (focusView == null) {
                focusView = mConfirmPasswordEditText;
            }
            cancel = true;
        }

        // there was an error, cancel start.
        if (cancel) {
            // focusView cannot be null here, since every branch that sets cancel also ensures
            // focusView is set.
            focusView.requestFocus();
        } else {
            //make call to stellar sdk
            mProgressDialog = ProgressDialog.show(this,
                    "",
                    getString(R.string.progress_create_account_message), true, false);
            // With the birthday flag, the full mailing-address sign-up is used; otherwise only
            // email, password, names and referral code are sent.
            if (hasBirthdayField) {
                getPresenter().signUpWithMailingAddress(email, password, firstName, lastName, mobilePhone, birthday, mailAddress, mailCity, mailState, mailZip, mReferralCode);
            } else {
                getPresenter().signUpWithEmail(email, password, firstName, lastName, mReferralCode);
            }
        }
    }

    /**
     * Looks the layout up by id on each call; callers pass the password or confirm-password
     * TextInputLayout id.
     */
    protected void setPasswordVisibilityToggleEnabled(int textInputLayoutId, boolean visibilityToggleEnabled) {
        TextInputLayout tilPassword = (TextInputLayout) findViewById(textInputLayoutId);

        tilPassword.setPasswordVisibilityToggleEnabled(visibilityToggleEnabled);
        tilPassword.setPasswordVisibilityToggleEnabled(visibilityToggleEnabled);
    }

    /**
     * Only the show path uses the logging-in message; dismissal is guarded, so passing false with
     * no dialog open does nothing.
     */
    protected void showProgressDialog(boolean show) {
        if (show) {
            mProgressDialog = ProgressDialog.show(this,
                    "",
                    getString(R.string.logging_in), true, false);
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_fragment_registration;
    }

    @Override
    protected RegistrationPresenter createPresenter() {
        // Stores the flag and hands it to the presenter, which uses it after sign-up to choose the
        // login username and callback.
        mIsMobilePhoneEnabled = getResources().getBoolean(R.bool.enable_mobile_phone_login);
        return new RegistrationPresenter(this, mIsMobilePhoneEnabled);
    }

    @Override
    public int getScreenName() {
        return R.string.screen_registration;
    }

    /**
     * Country code given to the phone formatter on API 21 and above.
     */
    protected String getDefaultCountryCode() {
        return getResources().getString(R.string.default_mobile_phone_code);
    }

    @Override
    public void onSignUpSuccess() {
        showProgressDialog(false);
    }

    /**
     * Default submit path. Every failing check overwrites focusView, so focus ends on the last
     * failing field in check order: phone, card, email, password, confirmation, first name, last
     * name. Example: a bad email and an empty last name mark both fields, and focus lands on last
     * name.
     */
    protected void onRegisterButtonClicked() {
        String email = mEmailEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        String confirmPassword = mConfirmPasswordEditText.getText().toString();
        String firstName = mFirstNameEditText.getText().toString();
        String lastName = mLastNameEditText.getText().toString();
        String mobilePhone = mMobilePhoneEditText.getText().toString();
        String cardNumber = mCardNumberEditText.getText().toString();

        String mailAddress = mMailingAddress.getText().toString();
        String mailCity = mMailingCity.getText().toString();
        String mailZip = mMailingZipCode.getText().toString();
        String mailState = mMailingState.getText().toString();


        boolean hasCardNumberField = mCardNumberEditText.isShown();
        boolean hasMobilePhoneField = mMobilePhoneEditText.isShown();

        View focusView = null;
        boolean cancel = false;

        if (isMobilePhoneValidationEnabled) {
            if (!Patterns.PHONE.matcher(mobilePhone).matches() && mMobilePhoneEditText.isShown()) {
                mMobilePhoneEditText.setError(getString(R.string.error_phone_number));
                focusView = mMobilePhoneEditText;
                cancel = true;
            }
        } else {
            if (TextUtils.isEmpty(mobilePhone.trim()) && mMobilePhoneEditText.isShown()) {
                mMobilePhoneEditText.setError(getString(R.string.error_field_required));
                focusView = mMobilePhoneEditText;
                cancel = true;
            }
        }

        // Checked only for non-blank input on a visible field, and counted on the untrimmed text;
        // e.g. with a configured count of 12, an 11-character entry gets the plural length error.
        if (!TextUtils.isEmpty(cardNumber.trim())) {
            if (cardNumber.length() != mCardNumberDigitCount && mCardNumberEditText.isShown()) {
                String cardNumberError = getResources().getQuantityString(R.plurals.error_card_number_length,
                        mCardNumberDigitCount, mCardNumberDigitCount);
                mCardNumberEditText.setError(cardNumberError);
                focusView = mCardNumberEditText;
                cancel = true;
            }
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailEditText.setError(getString(R.string.error_invalid_email));
            focusView = mEmailEditText;
            cancel = true;
        }

        if (password.length() < 8) {
            // The toggle stays off while the error shows; the watcher from
            // setPasswordTextChangeListener turns it back on at the next edit.
            setPasswordVisibilityToggleEnabled(R.id.password_text_input, false);
            mPasswordEditText.setError(getString(R.string.error_password_length));
            focusView = mPasswordEditText;
            cancel = true;
        }

        // For an empty password this message replaces the length message set just above.
        if (TextUtils.isEmpty(password)) {
            setPasswordVisibilityToggleEnabled(R.id.password_text_input, false);
            mPasswordEditText.setError(getString(R.string.error_field_required));
            focusView = mPasswordEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(confirmPassword)) {
            setPasswordVisibilityToggleEnabled(R.id.confirm_password_text_input, false);
            mConfirmPasswordEditText.setError(getString(R.string.error_field_required));
            focusView = mConfirmPasswordEditText;
            cancel = true;
        }

        if (!password.equals(confirmPassword)) {
            setPasswordVisibilityToggleEnabled(R.id.confirm_password_text_input, false);
            mConfirmPasswordEditText.setError(getString(R.string.error_password_mismatch));
            focusView = mConfirmPasswordEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(firstName)) {
            mFirstNameEditText.setError(getString(R.string.error_field_required));
            focusView = mFirstNameEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(lastName)) {
            mLastNameEditText.setError(getString(R.string.error_field_required));
            focusView = mLastNameEditText;
            cancel = true;
        }

        // there was an error, cancel start.
        if (cancel) {
            focusView.requestFocus();
        } else {
            //make call to stellar sdk
            mProgressDialog = ProgressDialog.show(this,
                    "",
                    getString(R.string.progress_create_account_message), true, false);

            // The sign-up call is chosen by priority: card and phone both shown, then card alone,
            // then a birthday from the intent, then phone alone, and plain email last. Each branch
            // returns, so only one call is made.
            if (hasCardNumberField && hasMobilePhoneField) {
                getPresenter().signUpWithFullProfile(email, password, firstName, lastName, mobilePhone, cardNumber, mReferralCode);
                return;
            }
            if (hasCardNumberField) {
                getPresenter().signUpWithCardNumber(email, password, firstName, lastName, cardNumber, mReferralCode);
                return;
            }

            // This route sends the mailing fields as typed, since this variant does not validate
            // them.
            if (!TextUtils.isEmpty(birthday)) {
                getPresenter().signUpWithMailingAddress(email, password, firstName, lastName, mobilePhone, birthday, mailAddress, mailCity, mailState, mailZip, mReferralCode);
                return;
            }

            if (hasMobilePhoneField) {
                getPresenter().signUpWithMobilePhone(email, password, firstName, lastName, mobilePhone, mReferralCode);
            } else {
                getPresenter().signUpWithEmail(email, password, firstName, lastName, mReferralCode);
            }
        }
    }
}
