/*
 * Phone-number variant of the profile text field. When the phone_number_dash_style resource flag
 * is on, initialize shows the stored number as three dash-separated groups and attaches a watcher
 * that formats typing. getPhoneNumber then turns the shown text back into stored form by stripping
 * dashes and adding the default prefix. With the flag off it acts like the plain field, except
 * that changes are read through getPhoneNumber.
 */
package com.prinevel.profile.ui.views;

import it.thun.app.THUN.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.uikit.widget.PhoneNumberDashTextWatcher;


public class StellarPhoneEditText extends StellarProfileEditText {

    public StellarPhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isShowDashStylePhoneEditText() {
        return getResources().getBoolean(R.bool.phone_number_dash_style);
    }

    @Override
    public String getDataChanges() {
        // Checks this whole view's visibility, while the parent checks only the inner EditText.
        if (getVisibility() == GONE) {
            return null;
        }
        String phoneNumber = getPhoneNumber();
        String dataChanges = null;

        if (!phoneNumber.equals(mOriginalData)) {
            dataChanges = phoneNumber;
        }

        return dataChanges;
    }

    public String getDefaultPrefix() {
        return getResources().getString(R.string.default_mobile_phone_prefix);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public String getPhoneNumber() {
        // Example with dash style on: text "555-123-4567" becomes the default prefix followed by
        // "5551234567"; empty text is returned as it is.
        return !TextUtils.isEmpty(mEditText.getText().toString()) && isShowDashStylePhoneEditText() ?
                getDefaultPrefix() + mEditText.getText().toString().replace("-","") : mEditText.getText().toString();
    }

    @Override
    public void initialize(String profile_data, StellarNewProfile.Model.Datum datum) {
        super.initialize(profile_data, datum);
        if (isShowDashStylePhoneEditText()) {
            // Repeats the parent's visibility test so the dash formatting is applied only to a
            // shown field, and resets mOriginalData to the raw profile value.
            int visibility = isViewVisible(datum) ? VISIBLE : GONE;
            if (visibility == VISIBLE) {
                mOriginalData = profile_data;
                setPhoneNumber(profile_data);
            }

            // The watcher is attached directly to mEditText, so removeTextChangedListeners does
            // not detach it.
            mEditText.addTextChangedListener(new PhoneNumberDashTextWatcher(mEditText));
        }
    }

    protected void setPhoneNumber(String profileData) {

        // A leading "+1" is dropped first; for example "+15551234567" becomes "5551234567", which
        // then matches the ten-character case below.
        if (!TextUtils.isEmpty(profileData) && profileData.startsWith("+1")) {

            profileData = profileData.substring(2);

            mEditText.setText(profileData);
        }

        // Only exactly ten characters are split, into groups of 3, 3 and 4 (for example "555",
        // "123", "4567") formatted through dash_string; other lengths keep the text already in the
        // field.
        if (!TextUtils.isEmpty(profileData) && profileData.length() == 10) {

            String first = profileData.substring(0, 3);
            String second = profileData.substring(3, 6);
            String third = profileData.substring(6, 10);

            mEditText.setText(getResources().getString(R.string.dash_string, first, second, third));
        }
    }
}
