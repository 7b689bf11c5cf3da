/*
 * Wraps a single country/state selector, inflated from a layout, in one profile row. Of the
 * profile-field methods only bindValues does real work. It shows or hides each half of the
 * selector from the mailing country and state attributes, loads the pick lists, sets the labels
 * and fills in the current values. The country is filled in first so that the state's position can
 * be looked up against it. Callers attach text watchers through the add methods and read the
 * chosen codes back through the getters, and all of these find the selector by id on each call.
 */
package com.prinevel.challenge.ui.profile;

import it.thun.app.THUN.R;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.core.ui.util.CountryUtils;

import com.prinevel.challenge.core.StellarChallenges.Model;
import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.profile.ui.views.ProfileFieldView;
import com.prinevel.uikit.widget.CountryPickerDialog;
import com.prinevel.uikit.widget.StellarCountryStateSelector;

import java.util.List;

public class CountryStateView extends LinearLayout implements ProfileFieldView {
    /**
     * Markup appended to a label when its metadata marks the field as required.
     */
    private String asteriskLabel = "<font color=\"red\">*</font>";

    public CountryStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaching the inflated layout to this view is what lets the later findViewById calls
        // reach the selector.
        inflate(getContext(), R.layout.stellar_layout_country_state_view, this);
    }

    @Override
    public void initialize(String value, StellarNewProfile.Model.Datum metaData) {

    }

    @Override
    public void setInputType(int types) {

    }

    @Override
    public String getFieldName() {
        return null;
    }

    @Override
    public void setMaxLength(StellarNewProfile.Model.Datum metaData) {

    }

    @Override
    public void setIsInEditMode(boolean isEditMode) {

    }

    @Override
    public String getDataChanges() {
        return null;
    }

    @Override
    public void setUseLabelAsHint(boolean useLabelAsHint) {

    }

    public void addCountryWatcher(TextWatcher countrywatcher) {
        StellarCountryStateSelector prompt = (StellarCountryStateSelector) this.findViewById(R.id.challenge_country_state);
        prompt.addCountryTextWatcher(countrywatcher);
    }

    public void addStateWatcher(TextWatcher stateWatcher){
        StellarCountryStateSelector prompt = (StellarCountryStateSelector) this.findViewById(R.id.challenge_country_state);
        prompt.addStateTextWatcher(stateWatcher);
    }

    /**
     * Either attribute may be null, which hides its half of the selector. An attribute that is
     * present but lacks a value or metadata leaves that half as the selector already had it. Pick
     * lists are only replaced when they are non-empty, so a null or empty list keeps the previous
     * one.
     */
    public void bindValues(Model.ProfileAttribute mailingCountry, Model.ProfileAttribute mailingState, List<CountryPickerDialog.Country> countryList,
        List<StellarCountryStateSelector.CountryStateOption> stateList) {
        StellarCountryStateSelector prompt = (StellarCountryStateSelector) this.findViewById(R.id.challenge_country_state);

        StellarNewProfile.Model.Datum stateMetaData = null;
        String stateValue = null;
        if(mailingState != null) {
            stateValue = mailingState.getValue();
            stateMetaData = mailingState.getMetaData();
            if(stateValue != null && stateMetaData != null) {
                prompt.showState(true);
                if(stateList != null && stateList.size() > 0) {
                    prompt.addCountryState(stateList);
                }

                // Only set when the selector has no label yet, so binding again doesn't add a
                // second asterisk.
                if(TextUtils.isEmpty(prompt.getStateLabel())) {
                    String label = stateMetaData.getLabel();
                    prompt.setStateLabel(stateMetaData.isRequired() ? label + asteriskLabel : label);
                }
            }
        } else {
            prompt.showState(false);
        }

        if(mailingCountry != null){
            String countryCode = mailingCountry.getValue();
            StellarNewProfile.Model.Datum countryMetaData = mailingCountry.getMetaData();
            if(countryCode != null && countryMetaData != null) {
                prompt.showCountry(true);
                if(countryList != null && countryList.size() > 0) {
                    prompt.setCountryList(countryList);
                }

                // if a default value exists, it is used and the country is not editable
                String initiatorCountryCode = "";
                if(!TextUtils.isEmpty(countryMetaData.getDefaultValue())){
                    initiatorCountryCode = countryMetaData.getDefaultValue();
                    prompt.enableCountry(false);
                }else{
                    prompt.enableCountry(true);
                    initiatorCountryCode = countryCode;
                }

                // the value can be a code or country name. Hence we need to do the check first
                if (initiatorCountryCode!=null && initiatorCountryCode.length()>2){
                    // The chosen value (default or stored) longer than two characters is treated
                    // as a country name and converted to a code, so "Canada" is
                    // converted while "CA" is used as it is.
                    initiatorCountryCode = CountryUtils.getCountryCodeFromName(initiatorCountryCode);
                }

                // Skipped when the chosen code is empty, which leaves the selector's country as it
                // was.
                if(!TextUtils.isEmpty(initiatorCountryCode)){
                    prompt.setCountryValue(prompt.getCountryNameFromCode(initiatorCountryCode));
                    prompt.setCountryCode(initiatorCountryCode);
                }

                if(TextUtils.isEmpty(prompt.getCountryLabel())){
                    String label = countryMetaData.getLabel();
                    prompt.setCountryLabel(countryMetaData.isRequired() ? label + asteriskLabel : label);
                }
            }
        } else {
            prompt.showCountry(false);
        }

        // Runs after the country block because the position lookup below needs the country code
        // that was just set on the selector.
        if(stateValue != null && stateMetaData != null){
            // When the selector resolves a stored code for the value, the code and the display
            // value are set separately; otherwise the raw value serves as both.
            String defaultStateCode = prompt.getStoredStateCodeFromCountry(stateValue);
            if(!TextUtils.isEmpty(defaultStateCode)){
                prompt.setStateValue(defaultStateCode, stateValue);
            }else{
                prompt.setStateValue(stateValue, stateValue);
            }
            // set state selected properly
            String defaultCountryName = prompt.getCountryNameFromCode(getCountryCode());
            int positionState = prompt.getStatePositionInModal(defaultCountryName, stateValue);
            // -1 means the state wasn't found under that country, so the current selection is
            // kept.
            if(positionState!=-1){
                prompt.setCurrentStateSelected(positionState);
            }
        }

    }

    /**
     * This will return the country code.
     */
    public String getCountryCode() {
       // Reads the code from the selector, so after binding it reflects the user's pick rather
       // than the attribute's value.
       return  ((StellarCountryStateSelector) this.findViewById(R.id.challenge_country_state)).getCountryCode();
    }

    /**
     * This will return the state code.
     */
    public String getStateCode(){
        return  ((StellarCountryStateSelector) this.findViewById(R.id.challenge_country_state)).getStateCode();
    }
}
