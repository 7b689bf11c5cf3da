/*
 * Shows a profile country field whose text is a country name while a separate country code is kept
 * for the server. The constructor builds one picker dialog, attaches its selection listener and
 * reads an optional default country from XML attributes. showModal opens that picker through the
 * hosting activity's support fragment manager. Picking a country or clearing the field also
 * empties a sibling state field found in the same view tree. initialize records the server value,
 * and getDataChanges later compares the current text against the name derived there.
 */
package com.prinevel.profile.ui.views;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import shared.loyalty.common.util.CountryCodes;
import app.util.ViewUtils;
import shared.picker.country.dialog.RewardsCountryPickerDialog;
import shared.picker.country.listener.CountryPickerListener;

import com.prinevel.profile.core.StellarNewProfile;


import java.util.Locale;

public class StellarCountryEditText extends ProfileModalEditText {
    private static final String TAG = "CountryEditText";

    private Context mContext;
    /**
     * Null when the context is not an AppCompatActivity; showModal passes it to the picker as it
     * is.
     */
    protected FragmentManager mFragmentManager;
    protected RewardsCountryPickerDialog mCountryPicker;

    protected String mCountryCode;
    /**
     * Display name built once in initialize; getDataChanges compares the text against it, and
     * picks from the dialog never update it.
     */
    protected String mCountryName;
    protected CountryProfileFieldViewAttribute mCountryProfileFieldViewAttribute;

    public StellarCountryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mFragmentManager = getFragmentManagerFromContext(context);
        mCountryPicker = RewardsCountryPickerDialog.newInstance(context.getString(R.string.select_country));
        // The listener field is already set here, because field initializers run after super() and
        // before the rest of the constructor body.
        mCountryPicker.setListener(mCountryPickerListener);
        mCountryProfileFieldViewAttribute = new CountryProfileFieldViewAttribute(context, attrs);
    }

    /**
     * Clears the state field looked up by id from the root view; a missing view or a view of
     * another type is ignored. A pick passes true, so the state field also runs findCountry and
     * takes focus; the clear button passes false.
     */
    private void clearMailingState(boolean focusEditText) {
        View view = ViewUtils.findViewInView(getRootView(), R.id.mailing_state_edit_text);
        if (!(view instanceof StellarStateEditText)) {
            return;
        }
        StellarStateEditText stellarStateEditText = (StellarStateEditText) view;
        stellarStateEditText.clearMailingStateText();
        if(focusEditText) {
            stellarStateEditText.findCountry();
            stellarStateEditText.requestEditTextFocus();
        }
    }

    private CountryPickerListener mCountryPickerListener = new CountryPickerListener() {
        @Override
        public void onSelectCountry(String country, String countryCode, String dialCode, int flagDrawableResID) {
            mEditText.setText(country);
            // Only the code changes; mCountryName keeps the initial name, so the new text differs
            // from it and getDataChanges counts it as a change.
            mCountryCode = countryCode;

            clearMailingState(true);
            mCountryPicker.dismiss();
        }
    };

    private FragmentManager getFragmentManagerFromContext(Context context) {
        FragmentManager fragmentManager = null;

        try {
            // A context that is not an AppCompatActivity throws here, so the method returns null.
            fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        } catch (ClassCastException e) {
            Log.e(TAG, "ERROR: Unable to cast Context to FragmentActivity!");
        }

        return fragmentManager;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    @Override
    public String getDataChanges() {
        if(getVisibility() == View.GONE) {
            return null;
        }
        String newData = mEditText.getText().toString();
        // Text cleared while an original code existed is reported as an empty string, meaning the
        // value was removed.
        if(newData.isEmpty() && !mCountryCode.equals("")){
            return "";
        }
        else if (newData != null && !newData.equals(mCountryName)) {
            // Any text other than the initial name is sent as the code CountryCodes derives from
            // it.
            return CountryCodes.toCode(newData);
        }

        return null;
    }

    @Override
    public void initialize(String data, StellarNewProfile.Model.Datum datum) {
        super.initialize(data, datum);

        mCountryCode = data;
        // Values longer than two characters are taken as names and converted, so "IT" stays a code
        // while a full name goes through CountryCodes.toCode.
        if(data != null && data.length() > 2){
            mCountryCode = CountryCodes.toCode(data);
        }
        // A null code becomes an empty region so the Locale constructor does not get null; the
        // name is in the default locale's language.
        mCountryName = new Locale("", mCountryCode == null ? "" : mCountryCode).getDisplayCountry();
        mEditText.setText(mCountryName);

        // A default country from XML replaces the shown text but not mCountryCode or mCountryName,
        // so getDataChanges reports it unless it matches the name from the server.
        if(!TextUtils.isEmpty(mCountryProfileFieldViewAttribute.getDefaultCountry())){
            mEditText.setText(mCountryProfileFieldViewAttribute.getDefaultCountry());
        }
    }

    @Override
    public void onRightDrawableClick() {
        // Clearing works only in edit mode, and the state field is emptied without taking focus.
        if(getStringProfileFieldViewAttribute().isInEditMode()) {
            mEditText.setText(null);
            clearMailingState(false);
        }
    }

    public void setCountry(String country) {
        mEditText.setText(country);
        // The code is derived from the given name; mCountryName is left as it was.
        mCountryCode = CountryCodes.toCode(country);
    }

    @Override
    public void showModal() {
        mCountryPicker.show(mFragmentManager, "CountryEditText");
    }

    public class CountryProfileFieldViewAttribute extends StellarProfileEditText.StringProfileFieldAttributes {
        protected String mDefaultCountry;

        public CountryProfileFieldViewAttribute(Context context, AttributeSet attrs) {
            super(context, attrs);

            // Reads the attribute through the outer view's theme. The TypedArray is recycled in
            // finally even if reading fails, and without the attribute mDefaultCountry stays null.
            TypedArray a = StellarCountryEditText.this.getContext().getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.CountryProfileFieldView, 0, 0);

            try {
                if (a.hasValue(R.styleable.CountryProfileFieldView_defaultCountry)) {
                    mDefaultCountry = a.getString(R.styleable.CountryProfileFieldView_defaultCountry);
                }
            } finally {
                a.recycle();
            }
        }

        public String getDefaultCountry() {
            return mDefaultCountry;
        }

        public void setDefaultCountry(String defaultCountry) {
            mDefaultCountry = defaultCountry;
        }
    }
}
