/*
 * Collects a new account's name, birth date, email and password, checks them on the device, and
 * hands them to the inherited registration presenter. onCreate binds the layouts and gives each
 * text field a watcher that removes the red error border once the user types. The birth date can
 * only be entered through the picker opened by showDatePicker, which stores the chosen Date in
 * mBirthDate and writes its text into the field. onRegisterButtonClicked validates every field,
 * and only if all pass does it show a progress dialog and send the sign-up request. onLogin and
 * onSignUpFailure are overrides that react to the outcome.
 */
package com.prinevel.thun.auth;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputLayout;
import com.prinevel.content.ui.ContentPageActivity;
import com.prinevel.thun.referrals.ThunSubmitReferralActivity;

import app.registration.RegistrationActivity;
import app.registration.RegistrationPresenter;
import app.common.core.util.AlertUtils;
import app.util.DateHelper;

import it.thun.app.THUN.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Reuses mFirstNameEditText, mEmailEditText and the other edit fields, mProgressDialog and the
 * presenter from RegistrationActivity rather than declaring its own.
 */
public class RegisterActivity extends RegistrationActivity
{
    private TextInputLayout mFirstNameTil;

    private TextInputLayout mLastNameTil;

    private TextInputLayout mBirthdayTil;

    private TextInputLayout mEmailTil;

    private TextInputLayout mPasswordTil;

    private TextInputLayout mConfirmPasswordTil;

    private NestedScrollView mScrollView;

    private TextView mPrivacyDescriptionTextView;

    /**
     * The date that is actually sent to the server, not the field's text. It survives recreation
     * through onSaveInstanceState, stored under STATE_BIRTH_DATE as epoch milliseconds.
     */
    private Date mBirthDate;

    /**
     * Pattern for the text shown in the birth date field, so day 5 of the third month shows as
     * 05/03/ followed by the four-digit year.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    private static final String STATE_BIRTH_DATE = "state_birth_date";

    private EditText mBirthDateEditText;

    private SwitchCompat mMarketingSwitch, mProfilingSwitch, mThirdPartySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        // The default title is hidden because the title text is placed in the toolbar's own
        // toolbar_title view just below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitleView = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitleView.setText(getTitle());
        mFirstNameTil = findViewById(R.id.first_name_text_input_layout);
        mLastNameTil = findViewById(R.id.last_name_text_input_layout);
        mBirthdayTil = findViewById(R.id.birthday_til);
        mEmailTil = findViewById(R.id.email_text_input_layout);
        mPasswordTil = findViewById(R.id.password_text_input);
        mConfirmPasswordTil = findViewById(R.id.confirm_password_text_input);
        mScrollView = findViewById(R.id.registration_scroll_view);
        mPrivacyDescriptionTextView = findViewById(R.id.privacy_description_text_view);
        // Each watcher resets its layout's border and hint style on any edit, so a red border set
        // by validation goes away as soon as that field is changed.
        mFirstNameEditText.addTextChangedListener(new BackgroundSetter(mFirstNameTil));
        mLastNameEditText.addTextChangedListener(new BackgroundSetter(mLastNameTil));
        mEmailEditText.addTextChangedListener(new BackgroundSetter(mEmailTil));
        mPasswordEditText.addTextChangedListener(new BackgroundSetter(mPasswordTil));
        mConfirmPasswordEditText.addTextChangedListener(new BackgroundSetter(mConfirmPasswordTil));
        mMarketingSwitch = findViewById(R.id.registration_marketing_switch);
        mProfilingSwitch = findViewById(R.id.registration_profiling_switch);
        mThirdPartySwitch = findViewById(R.id.registration_third_party_switch);
        mBirthDateEditText = findViewById(R.id.birth_date_edit_text);
        mBirthDateEditText.addTextChangedListener(new BackgroundSetter(mBirthdayTil));
        // Restores the picked date after recreation, so the picker reopens on it and registration
        // can still send it.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_BIRTH_DATE))
        {
            mBirthDate = new Date(savedInstanceState.getLong(STATE_BIRTH_DATE));
        }
        // This class gives the field no other input path: tapping it opens the date picker.
        mBirthDateEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDatePicker(view);
            }
        });
        setClickableText();
    }

    private void clearFocus()
    {
        View view = getCurrentFocus();
        if (view != null)
        {
            view.clearFocus();
        }
    }

    /**
     * Checks for a focused view because hideSoftInputFromWindow needs that view's window token.
     */
    private void hideKeyboard()
    {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive() && getCurrentFocus() != null)
        {
            inputMethodManager
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mBirthDate != null)
        {
            outState.putLong(STATE_BIRTH_DATE, mBirthDate.getTime());
        }
    }

    /**
     * Opens the referral screen as the root of a new task. Clearing the task removes this screen
     * and those below it, so Back cannot return to the form.
     */
    @Override
    public void onLogin()
    {
        Intent intent = new Intent(this, ThunSubmitReferralActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Turns two phrases of the privacy description into links: the fixed phrase opens the privacy
     * policy page through CustomClickableSpan, and the register_regulation string opens the terms
     * page.
     */
    private void setClickableText()
    {
        String text = getResources().getString(R.string.registration_privacy_description);
        String privacySpan = getResources().getString(R.string.register_regulation);
        SpannableString ss = new SpannableString(text);
        // The span covers exactly the 25 characters of the searched phrase. A phrase that is
        // absent (index -1) or found at index 0 gets no link.
        int start = text.indexOf("Informativa sulla Privacy");
        if (start > 0)
        {
            ss.setSpan(new CustomClickableSpan(), start, start + 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Reuses start for the second phrase, whose span length comes from the resource string
        // instead of a fixed count.
        start = text.indexOf(privacySpan);
        if (start > 0)
        {
            ss.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    ContentPageActivity.loadContentPageinActivity(RegisterActivity.this, getString(R.string.terms_condition_title), getString(R.string.terms_content_page_name), false, false);
                }
            }, start, start + privacySpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mPrivacyDescriptionTextView.setText(ss);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not react to
        // taps.
        mPrivacyDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Checks run from the bottom of the form to the top, and each failure overwrites focusView, so
     * the topmost invalid field gets the scroll and focus. For example, with a bad email and an
     * empty first name, both are marked but the first name field is focused. A later check on the
     * same field also replaces that field's error message.
     */
    @Override
    protected void onRegisterButtonClicked()
    {
        String firstName = mFirstNameEditText.getText().toString();
        String lastName = mLastNameEditText.getText().toString();
        String birthDate = mBirthDateEditText.getText().toString();
        String email = mEmailEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        String confirmPassword = mConfirmPasswordEditText.getText().toString();
        View focusView = null;
        boolean cancel = false;
        // If both passwords are empty, the mismatch check below passes and the required message
        // stays. If only the confirmation is empty, the mismatch message replaces it.
        if (TextUtils.isEmpty(confirmPassword))
        {
            setPasswordVisibilityToggleEnabled(R.id.confirm_password_text_input, false);
            mConfirmPasswordEditText.setError(getString(R.string.error_field_required));
            mConfirmPasswordTil.setBackgroundResource(R.drawable.bg_red_border);
            focusView = mConfirmPasswordEditText;
            cancel = true;
        }
        if (!password.equals(confirmPassword))
        {
            setPasswordVisibilityToggleEnabled(R.id.confirm_password_text_input, false);
            mConfirmPasswordEditText.setError(getString(R.string.error_password_mismatch));
            mConfirmPasswordTil.setBackgroundResource(R.drawable.bg_red_border);
            focusView = mConfirmPasswordEditText;
            cancel = true;
        }

        // An empty password also fails this length check, but the emptiness check after it
        // replaces the message with the required-field error. A 5-character password keeps the
        // length error.
        if (password.length() < 6)
        {
            setPasswordVisibilityToggleEnabled(R.id.password_text_input, false);
            mPasswordEditText.setError(getString(R.string.error_password_length));
            mPasswordTil.setBackgroundResource(R.drawable.bg_red_border);
            focusView = mPasswordEditText;
            cancel = true;
        }
        if (TextUtils.isEmpty(password))
        {
            setPasswordVisibilityToggleEnabled(R.id.password_text_input, false);
            mPasswordEditText.setError(getString(R.string.error_field_required));
            mPasswordTil.setBackgroundResource(R.drawable.bg_red_border);
            focusView = mPasswordEditText;
            cancel = true;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            mEmailEditText.setError(getString(R.string.error_invalid_email));
            mEmailTil.setBackgroundResource(R.drawable.bg_red_border);
            focusView = mEmailEditText;
            cancel = true;
        }
        // The text is only checked for presence here; the date sent with the request comes from
        // mBirthDate.
        if (TextUtils.isEmpty(birthDate))
        {
            mBirthDateEditText.setError(getString(R.string.error_field_required));
            mBirthdayTil.setBackgroundResource(R.drawable.bg_red_border);
            focusView = mBirthDateEditText;
            cancel = true;
        }
        if (TextUtils.isEmpty(lastName))
        {
            mLastNameEditText.setError(getString(R.string.error_field_required));
            mLastNameTil.setBackgroundResource(R.drawable.bg_red_border);
            focusView = mLastNameEditText;
            cancel = true;
        }
        // Rejects any surname that contains a digit anywhere. Because this runs after the
        // emptiness check, its message is the one shown for such input.
        if (lastName.matches(".*\\d+.*"))
        {
            mLastNameEditText.setError(getString(R.string.error_invalid_surname));
            mLastNameTil.setBackgroundResource(R.drawable.bg_red_border);
            focusView = mLastNameEditText;
            cancel = true;
        }
        if (TextUtils.isEmpty(firstName))
        {
            mFirstNameEditText.setError(getString(R.string.error_field_required));
            mFirstNameTil.setBackgroundResource(R.drawable.bg_red_border);
            focusView = mFirstNameEditText;
            cancel = true;
        }
        if (firstName.matches(".*\\d+.*"))
        {
            mFirstNameEditText.setError(getString(R.string.error_invalid_name));
            mFirstNameTil.setBackgroundResource(R.drawable.bg_red_border);
            focusView = mFirstNameEditText;
            cancel = true;
        }
        // scrollTo uses the field's top offset so the failing field is brought into view before it
        // takes focus.
        if (cancel)
        {
            mScrollView.scrollTo(0, focusView.getTop());
            focusView.requestFocus();
        }
        else
        {
            // The dialog cannot be cancelled by the user, so it stays until
            // showProgressDialog(false) runs, as onSignUpFailure does.
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.progress_create_account_message), true, false);
            // Profile fields go into a map under the server's key names, while the email and both
            // passwords are passed to signUpWithBirthday separately. The three switches send their
            // checked state as booleans.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("first_name", firstName);
            map.put("last_name", lastName);
            map.put("birthdate", DateHelper.formatIsoDate(mBirthDate));
            map.put("customer_optin_marketing", mMarketingSwitch.isChecked());
            map.put("customer_optin_profiling", mProfilingSwitch.isChecked());
            map.put("customer_optin_3rd_partes", mThirdPartySwitch.isChecked());
            ((RegistrationPresenter) getPresenter()).signUpWithBirthday(email, password, confirmPassword, map);
        }
    }

    @Override
    public void onSignUpFailure(String message)
    {
        // Shows the server's message in an alert, then turns off the progress dialog so the form
        // can be used again.
        AlertUtils.showAlert(this, getString(R.string.registration_failed), message, true);
        showProgressDialog(false);
    }

    /**
     * Static, so it holds no reference to the activity. It ignores the text itself and only
     * restyles its layout.
     */
    private static class BackgroundSetter implements TextWatcher
    {

        private TextInputLayout mLayout;

        private BackgroundSetter(TextInputLayout layout)
        {
            mLayout = layout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Runs on every change, including the setText done by the date picker, so choosing a
            // date also clears the birthday border.
            mLayout.setHintTextAppearance(R.style.LoginInputSelectedAppearance);
            mLayout.setBackgroundResource(R.drawable.bg_gray_border);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * Opens a picker that starts on the saved date, or on January 1 eighteen years back if none
     * was picked. It is capped at today's month and day eighteen years back. The view argument is
     * not used.
     */
    public void showDatePicker(final View view)
    {
        clearFocus();
        hideKeyboard();
        Calendar calendarDefault = Calendar.getInstance();
        Calendar calendarMax = Calendar.getInstance();
        int currentYear = calendarDefault.get(Calendar.YEAR);
        if (mBirthDate != null) // Restore previous birthdate
        {
            calendarDefault.setTime(mBirthDate);
        }
        else // there's no birthdate, set January 1 of current Year -18 as default date
        {
            calendarDefault.set(Calendar.DAY_OF_MONTH, 1);
            calendarDefault.set(Calendar.MONTH, 0);
            calendarDefault.set(Calendar.YEAR, currentYear - 18);
        }
        // The maximum keeps today's month, day and time but moves the year back 18. If today falls
        // in year Y, the latest selectable birth date is the same day in year Y-18.
        currentYear = currentYear - 18;
        calendarMax.set(Calendar.YEAR, currentYear);

        DateHelper.showDatePicker(this, calendarDefault.get(Calendar.YEAR),
                calendarDefault.get(Calendar.MONTH),
                calendarDefault.get(Calendar.DAY_OF_MONTH),
                calendarMax.getTimeInMillis(),
                new DatePickerDialog.OnDateSetListener()
                {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int month,
                                          int day)
                    {
                        // DatePicker months are zero-based, as GregorianCalendar's constructor
                        // expects, so no adjustment is needed. The result is midnight in the
                        // default time zone.
                        long time = new GregorianCalendar(year, month, day)
                                .getTimeInMillis();
                        mBirthDate = new Date(time);
                        SimpleDateFormat simpleDateFormat = new
                                SimpleDateFormat(DATE_FORMAT);
                        mBirthDateEditText.setText(simpleDateFormat.format(mBirthDate));
                        // Clears errors left by an earlier failed submit, on both the field and
                        // its layout.
                        mBirthDateEditText.setError(null);
                        mBirthdayTil.setError(null);
                        mBirthdayTil.setErrorEnabled(false);
                    }
                });
    }

    /**
     * Inner, not static, because it needs RegisterActivity.this to open the privacy policy page.
     */
    private class CustomClickableSpan extends ClickableSpan
    {

        @Override
        public void onClick(View widget)
        {
            ContentPageActivity.loadContentPageinActivity(RegisterActivity.this, getString(R.string.privacy_policy_title), getString(R.string.privacy_policy_content_page_name), false, false);
        }
    }

}
