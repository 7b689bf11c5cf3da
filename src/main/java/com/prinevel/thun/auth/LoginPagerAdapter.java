/*
 * Builds the six pages of a ViewPager login flow: email, password, birthdate, create password,
 * card number, and birthdate plus password. instantiateItem inflates one layout per position, tags
 * the view and wires its fields and buttons, while InputTextWatcher instances turn buttons on or
 * off and clear field errors as the user types. Every proceed button funnels into one onClick that
 * maps the button id to a page constant and reports it through LoginClickListener. The host can
 * later pass a page view back to showLoading, which picks the page by its tag and swaps that
 * page's button label for a spinner.
 */
package com.prinevel.thun.auth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.textfield.TextInputLayout;
import com.prinevel.thun.customViews.DateEditText;
import com.prinevel.uikit.widget.StellarEditText;

import app.util.ViewUtils;

import it.thun.app.THUN.R;

import java.util.ArrayList;

public class LoginPagerAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * View tags set on each page in instantiateItem; showLoading and getTagPosition rely on these
     * exact strings to recognise a page.
     */
    public static final String LOGIN_EMAIL_TAG = "login_email";
    public static final String LOGIN_PASSWORD_TAG = "login_password";
    public static final String LOGIN_BIRTHDATE_TAG = "login_birthdate";
    public static final String LOGIN_CREATE_PASSWORD_TAG = "login_create_password";
    public static final String LOGIN_CARD_NUMBER_TAG = "login_card_number";
    public static final String LOGIN_BIRTHDATE_PASSWORD_TAG = "login_birthdate_password";

    /**
     * Page positions, which also serve as the values passed to onProceedClick so the listener
     * knows which page's button was pressed.
     */
    public static final int LOGIN_EMAIL = 0;
    public static final int LOGIN_PASSWORD = 1;
    public static final int LOGIN_BIRTHDATE = 2;
    public static final int LOGIN_CREATE_PASSWORD = 3;
    public static final int LOGIN_CARD_NUMBER = 4;
    public static final int LOGIN_BIRTHDATE_PASSWORD = 5;
    /**
     * Page count returned by getCount; it must stay equal to the number of cases in
     * instantiateItem, or a position would inflate nothing.
     */
    private final int MAX_PAGE = 6;

    /**
     * Used only by showLoading to read button label strings.
     */
    private Context mContext;
    private LoginClickListener mListener;

    private String mIdentifyToken;
    /**
     * When null, the create-password page runs in new-account mode with an email field; otherwise
     * it runs in password-reset mode.
     */
    private String mResetToken;
    private String mUsername;

    public LoginPagerAdapter(Context context, LoginClickListener listener) {
        mListener = listener;
        mContext = context;
    }

    public LoginPagerAdapter(Context context, String identifyToken, String resetToken, String username, LoginClickListener listener) {
        mListener = listener;
        mContext = context;
        mIdentifyToken = identifyToken;
        mResetToken = resetToken;
        mUsername = username;
    }

    @Override
    public int getCount() {
        return MAX_PAGE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough
        // here.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view returned by instantiateItem, so it can be cast back and detached
        // directly.
        container.removeView((View) object);
    }

    /**
     * Returns the same tag instantiateItem gives the page at this position; any position outside 0
     * to 5 yields an empty string, which matches no page.
     */
    public String getTagPosition(int position) {
        switch (position) {
            case 0:
                return LOGIN_EMAIL_TAG;
            case 1:
                return LOGIN_PASSWORD_TAG;
            case 2:
                return LOGIN_BIRTHDATE_TAG;
            case 3:
                return LOGIN_CREATE_PASSWORD_TAG;
            case 4:
                return LOGIN_CARD_NUMBER_TAG;
            case 5:
                return LOGIN_BIRTHDATE_PASSWORD_TAG;
        }
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View v = null;

        // Each case inflates with attachToRoot false so the view can be tagged and wired before
        // the single addView below attaches it.
        switch (position) {
            case 0:
                v = LayoutInflater.from(container.getContext()).inflate(R.layout.content_login_email, container, false);
                v.findViewById(R.id.login_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onLoginInformationClick();
                    }
                });
                initLogin(container.getContext(), v);
                v.setTag(LOGIN_EMAIL_TAG);
                break;
            case 1:
                v = LayoutInflater.from(container.getContext()).inflate(R.layout.content_login_password, container, false);
                initPassword(container.getContext(), v);
                v.setTag(LOGIN_PASSWORD_TAG);
                break;
            case 2:
                v = LayoutInflater.from(container.getContext()).inflate(R.layout.content_birthdate, container, false);
                initBirthdate(container.getContext(), v);
                v.setTag(LOGIN_BIRTHDATE_TAG);
                break;
            case 3:
                v = LayoutInflater.from(container.getContext()).inflate(R.layout.content_create_password, container, false);
                initCreatePassword(container.getContext(), v);
                v.setTag(LOGIN_CREATE_PASSWORD_TAG);
                break;

            case 4:
                v = LayoutInflater.from(container.getContext()).inflate(R.layout.content_card_number, container, false);
                initCardNumber(container.getContext(), v);
                v.setTag(LOGIN_CARD_NUMBER_TAG);
                break;

            case 5:
                v = LayoutInflater.from(container.getContext()).inflate(R.layout.content_birthdate_login, container, false);
                initBirthdateLogin(container.getContext(), v);
                v.setTag(LOGIN_BIRTHDATE_PASSWORD_TAG);
                break;
        }

        // A position outside 0 to 5 leaves v null here; getCount keeps the pager within that
        // range.
        container.addView(v);
        return v;
    }

    private void initLogin(Context context, View v) {

        AppCompatButton proceedButton = v.findViewById(R.id.proceed_button);

        EditText mEmailEditText = v.findViewById(R.id.email);
        TextInputLayout mEmailTextInputLayout = v.findViewById(R.id.email_text_input_layout);
        ProgressBar spinner = v.findViewById(R.id.loading_view);

        // The email field is both the watched field and the only field the button depends on, so
        // the button is enabled exactly while the email is not empty.
        mEmailEditText.addTextChangedListener(new InputTextWatcher(context, proceedButton, mEmailEditText, mEmailTextInputLayout, mEmailEditText));
        // Starts disabled because the watcher only runs after the first text change.
        proceedButton.setEnabled(false);
        proceedButton.setOnClickListener(this);
        // SRC_IN tints the indeterminate spinner drawable solid white.
        spinner.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);

    }

    private void initPassword(Context context, View v) {
        TextInputLayout inputLayout = v.findViewById(R.id.password_text_input_layout);
        StellarEditText mPasswordEditText = v.findViewById(R.id.password);
        TextView forgotPasswordTextView = v.findViewById(R.id.login_forgot_password_text_view);
        AppCompatButton signInButton = v.findViewById(R.id.password_sign_in_button);
        signInButton.setEnabled(false);

        // Sets the font to sans-serif, which password inputs may otherwise not use.
        mPasswordEditText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        mPasswordEditText.addTextChangedListener(new InputTextWatcher(context, signInButton, mPasswordEditText, inputLayout, mPasswordEditText));
        signInButton.setOnClickListener(this);
        forgotPasswordTextView.setOnClickListener(this);
        // A view keeps only the last click listener set, so this anonymous listener is what
        // handles forgot-password taps, not the adapter's onClick.
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onForgotPasswordClick();
                }
            }
        });
    }

    private void initBirthdate(Context context, View v) {
        TextInputLayout inputLayout = v.findViewById(R.id.birthdate_edit_text_input_layout);
        DateEditText mBirthdateEditText = v.findViewById(R.id.birthdate_edit_text);
        AppCompatButton proceedButton = v.findViewById(R.id.birthdate_password_button);
        ProgressBar spinner = v.findViewById(R.id.loading_view);

        proceedButton.setOnClickListener(this);
        proceedButton.setEnabled(false);
        // No fields are passed after the layout, so the watcher's emptiness loop checks nothing
        // and any text change, even clearing the field, enables the button.
        mBirthdateEditText.addTextChangedListener(new InputTextWatcher(context, proceedButton, mBirthdateEditText, inputLayout));
        // With a null button this second watcher only performs the error-reset part of
        // afterTextChanged.
        mBirthdateEditText.addTextChangedListener(new InputTextWatcher(context, null, mBirthdateEditText, inputLayout));
        spinner.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);

    }

    private void initBirthdateLogin(Context context, View v) {
        TextInputLayout mBirthdateTextInputLayout = v.findViewById(R.id.birthdate_login_edit_text_input_layout);
        DateEditText mBirthdateEditText = v.findViewById(R.id.birthdate_login_edit_text);
        TextInputLayout inputLayout = v.findViewById(R.id.birthdate_login_password_text_input_layout);
        StellarEditText mPasswordEditText = v.findViewById(R.id.birthdate_login_password_edit_text);
        TextView forgotPasswordTextView = v.findViewById(R.id.birthdate_login_forgot_password_text_view);
        AppCompatButton proceedButton = v.findViewById(R.id.birthdate_login_password_password_button);

        // This button is never disabled, and both watchers below get a null button, so they only
        // clear field errors as the user types.
        proceedButton.setOnClickListener(this);
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onForgotPasswordClick();
                }
            }
        });
        mBirthdateEditText.addTextChangedListener(new InputTextWatcher(context, null, mBirthdateEditText, mBirthdateTextInputLayout));
        mPasswordEditText.addTextChangedListener(new InputTextWatcher(context, null, mPasswordEditText, inputLayout));
    }

    private void initCreatePassword(Context context, View v) {
        TextInputLayout mEmailTextInputLayout = v.findViewById(R.id.birthdate_email_text_input_layout);
        StellarEditText mEmailEditText = v.findViewById(R.id.birthdate_email_edit_text);

        TextInputLayout mPasswordTextInputLayout = v.findViewById(R.id.create_password_text_input_layout);
        StellarEditText mPasswordEditText = v.findViewById(R.id.create_password_edit_text);
        TextInputLayout mConfirmPasswordTextInputLayout = v.findViewById(R.id.create_password_confirm_text_input_layout);
        StellarEditText mConfirmPasswordEditText = v.findViewById(R.id.create_password_confirm_edit_text);
        AppCompatButton confirmButton = v.findViewById(R.id.confirm_password_button);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);

        TextView titleTextView = v.findViewById(R.id.create_password_title_text_view);
        TextView descriptionTextView = v.findViewById(R.id.create_password_description_text_view);

        // New-account mode requires all three fields to be non-empty; for example, email filled,
        // password empty and confirmation filled keeps the button disabled until the password gets
        // text.
        if (mResetToken == null) {
            titleTextView.setText(R.string.create_account);
            descriptionTextView.setText(R.string.account_description);

            mEmailEditText.addTextChangedListener(new InputTextWatcher(context, confirmButton, mEmailEditText, mEmailTextInputLayout, mEmailEditText, mPasswordEditText, mConfirmPasswordEditText));
            mPasswordEditText.addTextChangedListener(new InputTextWatcher(context, confirmButton, mPasswordEditText, mPasswordTextInputLayout, mEmailEditText, mPasswordEditText, mConfirmPasswordEditText));
            mConfirmPasswordEditText.addTextChangedListener(new InputTextWatcher(context, confirmButton, mConfirmPasswordEditText, mConfirmPasswordTextInputLayout, mEmailEditText, mPasswordEditText, mConfirmPasswordEditText));
        } else {
            titleTextView.setText(R.string.create_password);
            descriptionTextView.setText(R.string.password_description);

            mPasswordEditText.addTextChangedListener(new InputTextWatcher(context, confirmButton, mPasswordEditText, mPasswordTextInputLayout, mPasswordEditText, mConfirmPasswordEditText));
            mConfirmPasswordEditText.addTextChangedListener(new InputTextWatcher(context, confirmButton, mConfirmPasswordEditText, mConfirmPasswordTextInputLayout, mPasswordEditText, mConfirmPasswordEditText));

            // In reset mode the email field is hidden and left out of the watchers' field lists,
            // so it never blocks the button.
            mEmailTextInputLayout.setVisibility(View.GONE);
        }

    }

    private void initCardNumber(Context context, View v) {
        TextInputLayout inputLayout = v.findViewById(R.id.card_number_text_input_layout);
        StellarEditText mCardNumberEditText = v.findViewById(R.id.card_number_edit_text);
        AppCompatButton proceedButton = v.findViewById(R.id.card_number_password_button);
        // Unlike the other proceed buttons it is not disabled up front; its watcher has no field
        // list, so any edit enables it.
        proceedButton.setOnClickListener(this);

        mCardNumberEditText.addTextChangedListener(new InputTextWatcher(context, proceedButton, mCardNumberEditText, inputLayout));
    }

    @Override
    public void onClick(View view) {
        // Maps the clicked button id to its page constant; the forgot-password and info links use
        // their own listeners and are not handled here.
        switch (view.getId()) {
            case R.id.proceed_button: {
                mListener.onProceedClick(LOGIN_EMAIL);
                break;
            }
            case R.id.password_sign_in_button: {
                mListener.onProceedClick(LOGIN_PASSWORD);
                break;
            }
            case R.id.birthdate_password_button: {
                mListener.onProceedClick(LOGIN_BIRTHDATE);
                break;
            }
            case R.id.confirm_password_button: {
                mListener.onProceedClick(LOGIN_CREATE_PASSWORD);
                break;
            }
            case R.id.card_number_password_button: {
                mListener.onProceedClick(LOGIN_CARD_NUMBER);
                break;
            }
            case R.id.birthdate_login_password_password_button: {
                mListener.onProceedClick(LOGIN_BIRTHDATE_PASSWORD);
                break;
            }
        }
    }

    /**
     * Only the email and birthdate pages react; for any other tag the call does nothing. v must
     * carry a tag, as every page from instantiateItem does, or getTag().equals throws.
     */
    public void showLoading(boolean show, View v) {
        int visibility = show ? View.VISIBLE : View.GONE;
        if (v.getTag().equals(LOGIN_EMAIL_TAG)) {

            // While loading, the button text is blanked and the button disabled so the spinner
            // shows in its place and the request cannot be sent twice; hiding the spinner restores
            // the label.
            ViewUtils.setTextAllInView(v, show ? "" : mContext.getResources().getString(R.string.login_proceed),
                    R.id.proceed_button);
            ViewUtils.setVisibilityAllInView(v, visibility, R.id.loading_view);
            ViewUtils.setEnabledAllInView(v, !show, R.id.proceed_button);

        } else if (v.getTag().equals(LOGIN_BIRTHDATE_TAG)) {

            ViewUtils.setTextAllInView(v, show ? "" : mContext.getResources().getString(R.string.birthdate_proceed),
                    R.id.birthdate_password_button);
            ViewUtils.setVisibilityAllInView(v, visibility, R.id.loading_view);
            ViewUtils.setEnabledAllInView(v, !show, R.id.birthdate_password_button);
        }
    }

    /**
     * Watches one input field, optionally keeps a button enabled only while every listed field has
     * text, and removes a visible error from the watched field on the next edit.
     */
    private class InputTextWatcher implements TextWatcher {

        private Context mContext;
        /**
         * Fields whose emptiness decides the button state; an empty list leaves the button enabled
         * after any change.
         */
        private ArrayList<EditText> mEditTexts = new ArrayList<>();
        private AppCompatButton mProceedButton;
        private StellarEditText mEditText;
        private DateEditText mDateEditText;
        private TextInputLayout mInputLayout;

        /**
         * o is the watched field and is stored only if it is a StellarEditText or DateEditText;
         * any other type leaves both fields null and the error reset never runs. Each vararg is
         * cast to EditText, so a non-EditText argument throws ClassCastException here.
         */
        private InputTextWatcher(Context context, AppCompatButton button, Object o, TextInputLayout inputLayout, Object... editTexts) {
            mContext = context;
            mProceedButton = button;
            mInputLayout = inputLayout;
            if (o instanceof StellarEditText) {
                mEditText = (StellarEditText) o;
            } else if (o instanceof DateEditText) {
                mDateEditText = (DateEditText) o;
            }
            for (Object obj : editTexts) {
                mEditTexts.add((EditText) obj);
            }
        }


        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A null button means this watcher only handles error reset.
            if (mProceedButton != null) {
                boolean enabled = true;
                for (EditText editText : mEditTexts) {
                    // A single empty field is enough to disable; the loop does not stop early but
                    // the result is the same.
                    if (TextUtils.isEmpty(editText.getText())) {
                        enabled = false;
                    }
                }
                mProceedButton.setEnabled(enabled);
            }

            // Runs only if an error is currently shown on the watched field, so the style is reset
            // once per error instead of on every keystroke.
            if (mInputLayout != null
                    && ((mEditText != null && !TextUtils.isEmpty(mEditText.getError()))
                    || (mDateEditText != null && !TextUtils.isEmpty(mDateEditText.getError())))) {
                // Set original style
                mInputLayout.setHintTextAppearance(R.style.LoginInputSelectedAppearance);
                // Restores the normal gray border and the password toggle that an error state may
                // have replaced.
                mInputLayout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_gray_border));
                mInputLayout.setPasswordVisibilityToggleEnabled(true);

                // Clearing the error does not change the text, so it does not trigger this watcher
                // again.
                if (mEditText != null) {
                    mEditText.setError(null);
                } else {
                    mDateEditText.setError(null);
                }
            }
        }
    }
}
