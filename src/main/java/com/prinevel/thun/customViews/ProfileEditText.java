/*
 * A profile text field that validates its value by comparing the field's name with localized label
 * strings. initialize records the name and shows the email field as read-only. Focus changes run
 * the checks: invalid input gets an error and a red border, valid input gets a check icon, and any
 * typing resets the border to gray.
 */
package com.prinevel.thun.customViews;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.profile.ui.views.StellarProfileEditText;

import it.thun.app.THUN.R;

public class ProfileEditText extends StellarProfileEditText implements View.OnFocusChangeListener, TextWatcher {

    private String fieldName;
    private View containerView;

    /**
     * These initializers run after the superclass constructor returns, so they rely on mContext
     * having been set there.
     */
    private String firstNameLabel = mContext.getString(R.string.field_first_name);
    private String lastNameLabel = mContext.getString(R.string.field_last_name);
    private String emailLabel = mContext.getString(R.string.field_email);
    private String postalCodeLabel = mContext.getString(R.string.field_mailing_postal_code);

    public ProfileEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        containerView = findViewById(R.id.profile_edit_text_linear_layout);
        mEditText.setOnFocusChangeListener(this);
        mEditText.addTextChangedListener(this);
    }

    /**
     * An empty value is never invalid, and a null or unmatched name accepts everything. For
     * example, "abc3" fails as a first name, and "1234" fails as a postal code while "12345"
     * passes.
     */
    private boolean isValueInvalid(String fieldName, String value) {
        return fieldName != null &&
                (fieldName.equals(firstNameLabel) && containsDigit(value) ||
                        fieldName.equals(lastNameLabel) && containsDigit(value) ||
                        fieldName.equals(emailLabel) && isInvalidEmail(value) ||
                        fieldName.equals(postalCodeLabel)  && isShortPostalCode(value));
    }

    /**
     * fieldName must already be set by initialize. The email field never gets a check icon, and an
     * empty value clears all compound drawables.
     */
    private void updateCheckIcon(String value) {
        if (!TextUtils.isEmpty(value) && !fieldName.equals(emailLabel)){
            mEditText.setCompoundDrawablesWithIntrinsicBounds(null,null, ContextCompat.getDrawable(mContext, R.drawable.ic_check),null);
        } else {
            mEditText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
    }

    private void setCustomErrorMessage(String fieldName){
        if (fieldName != null && fieldName.equals(firstNameLabel)){
            String errorMessage = mContext.getResources().getString(R.string.error_invalid_name);
            mEditText.setError(errorMessage);
        } else if (fieldName != null && fieldName.equals(lastNameLabel)){
            String errorMessage = mContext.getResources().getString(R.string.error_invalid_surname);
            mEditText.setError(errorMessage);
        } else if (fieldName != null && fieldName.equals(emailLabel)){
            String errorMessage = mContext.getResources().getString(R.string.error_invalid_email);
            mEditText.setError(errorMessage);
        } else if (fieldName != null && fieldName.equals(postalCodeLabel)){
            String errorMessage = mContext.getResources().getString(R.string.error_invalid_zip_code);
            mEditText.setError(errorMessage);
        }
    }

    public boolean isInvalidEmail(String requestEmail) {
        return !TextUtils.isEmpty(requestEmail) && !Patterns.EMAIL_ADDRESS.matcher(requestEmail).matches();
    }

    public boolean isCurrentValueInvalid(){
        return isValueInvalid(fieldName, mEditText.getText().toString());
    }

    public boolean containsDigit(String string) {
        // matches() needs the whole string to match, so the surrounding .* lets a single digit
        // anywhere make the result true.
        return !TextUtils.isEmpty(string) && string.matches(".*\\d+.*");
    }

    public boolean isShortPostalCode(String postalCode){
        // Only the length is checked: any five or more characters pass, letters included.
        return !TextUtils.isEmpty(postalCode) && postalCode.length()  < 5;
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void initialize(String data, StellarNewProfile.Model.Datum fieldDetails) {
        super.initialize(data, fieldDetails);
        // The name is stored before the checks below, because updateCheckIcon reads it.
        fieldName = fieldDetails.getName();
        if (!isValueInvalid(fieldDetails.getName(), mEditText.getText().toString())){
            updateCheckIcon(mEditText.getText().toString());
        }
        // Unlike the other name comparisons, this one ignores case. The email field is forced
        // visible, disabled and gray, with the server value as its text.
        if (fieldName.equalsIgnoreCase(emailLabel)){
            mLinearLayout.setVisibility(VISIBLE);
            mLinearLayout.setEnabled(false);
            mEditText.setVisibility(VISIBLE);
            mEditText.setText(data);
            mEditText.setEnabled(false);
            mEditText.setTextColor(ContextCompat.getColor(getContext(),R.color.thunDarkGray));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String value = mEditText.getText().toString();
        // Losing focus validates the value and always hides the keyboard. Gaining focus only
        // refreshes the icon and clears an earlier error when the value is valid.
        if (!hasFocus){
            if (isValueInvalid(fieldName,value)){
                setCustomErrorMessage(fieldName);
                containerView.setBackgroundResource(R.drawable.bg_red_border);
            } else {
                updateCheckIcon(value);
            }
            hideKeyboard(v);
        } else if (!isValueInvalid(fieldName, value)){
            updateCheckIcon(value);
            mEditText.setError(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit restores the gray border, which is how the red border set on an invalid blur
        // goes away.
        containerView.setBackgroundResource(R.drawable.bg_gray_border);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
