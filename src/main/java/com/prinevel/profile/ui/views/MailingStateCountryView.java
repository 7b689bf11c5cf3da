/*
 * Shows a mailing country and state picker and reports which of the two values the user changed.
 * The stored country code and state code arrive through separate initializeMailingCountry and
 * initializeMailingState calls, in either order. Whichever call comes second finds both originals
 * set and fills the state picker through setMailingState. On save, getCountryDataChanges and
 * getStateDataChanges compare the current selection with those originals, turning the selected
 * state name back into its code first, and return null when nothing changed.
 */
package com.prinevel.profile.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.uikit.widget.CountryPickerDialog;
import com.prinevel.uikit.widget.StellarCountryStateSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MailingStateCountryView extends StellarCountryStateSelector {

    /**
     * Country code given to initializeMailingCountry, and the state code given to
     * initializeMailingState below; each stays null until its call, which holds back state setup.
     */
    protected String originalCountryData;
    protected String originalStateData;

    public MailingStateCountryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }
    }

    /**
     * Searches the picker's country list for an exact, case-sensitive code match. When nothing
     * matches, it falls back to the JVM locale's display name for that region code, with null
     * treated as an empty code.
     */
    private String getCountryNameFromCountryCode(String countryCode) {
        List<CountryPickerDialog.Country> countryList = new ArrayList<>();
        countryList = getCountryList();

        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).getCode().equals(countryCode)) {
                return countryList.get(i).getName();
            }
        }

        return new Locale("", countryCode == null ? "" : countryCode).getDisplayCountry();
    }

    private String getStateCodeFromStateName(String countryCode, String stateName) {
        HashMap<String, CountryStateOption> countryStateList = getCountryStateList();
        // State tables are keyed by lower-case country code, so countryCode must be non-null; an
        // unknown country skips the search.
        if (countryStateList.get(countryCode.toLowerCase()) != null) {
            CountryStateOption countryStateOption = countryStateList.get(countryCode.toLowerCase());
            for (int i = 0; i < countryStateOption.getStateNames().length; i++) {
                if (countryStateOption.getStateNames()[i].equals(stateName)) {
                    // Names and codes are parallel arrays, so a match on names[2] returns
                    // codes[2]. The bounds check covers a codes array shorter than the names
                    // array.
                    if (i < countryStateOption.getStateCodes().length) {
                        return countryStateOption.getStateCodes()[i];
                    }
                }
            }
        }

        // With no match the name comes back unchanged, and the caller compares that raw text with
        // the original code.
        return stateName;
    }
    private void setMailingState(String countryCode) {
        setStateValue(getStateNameFromStateCode(countryCode, originalStateData), originalStateData);
        // A result of -1 means the state is not in the modal list, so the current selection is
        // left as it is.
        int statePos = getStatePositionInModal(getCountryNameFromCountryCode(countryCode), originalStateData);
        if (statePos != -1) {
            setCurrentStateSelected(statePos);
        }
    }

    public String getCountryDataChanges() {
        String countryCode = getCountryCode();

        if (countryCode.equals(originalCountryData)) {
            return null;
        } else {
            return countryCode;
        }
    }

    public String getStateDataChanges() {
        // The selected state name is turned back into its code before the comparison, because
        // originalStateData holds a code.
        String stateCode = getStateCodeFromStateName(getSelectedCountry(), getSelectedState());

        if (stateCode.equals(originalStateData)) {
            return null;
        } else {
            return stateCode;
        }
    }

    /*
     * Fetch State names from state codes.
     * These state names are then used to populate the state field.
     */
    public String getStateNameFromStateCode(String countryCode, String stateCode) {
        HashMap<String, CountryStateOption> countryStateList = getCountryStateList();
        if (countryStateList.get(countryCode.toLowerCase()) != null) {
            CountryStateOption countryStateOption = countryStateList.get(countryCode.toLowerCase());
            for (String tempStateCode: countryStateOption.getStateCodes()) {
                if (tempStateCode.equals(stateCode)) {
                    return countryStateOption.getStateName(stateCode);
                }

            }
        }
        // An unknown country or code falls through here, and the raw code is shown as the state
        // name.
        return stateCode;
    }

    public void initializeMailingCountry(String data, StellarNewProfile.Model.Datum datum) {
        String countryName = getCountryNameFromCountryCode(data);
        setCountryValue(countryName);
        setCountryCode(data);
        originalCountryData = data;

        // Only the second of the two initialize calls gets past this check and fills the state.
        if (originalStateData != null) {
            setMailingState(data);
        }
    }

    public void initializeMailingState(String data, StellarNewProfile.Model.Datum datum) {
        originalStateData = data;
        if (originalCountryData != null) {
            setMailingState(originalCountryData);
        }
    }

    public void setIsInEditMode(boolean bool) {
        enableCountry(bool);
        enableState(bool);

    }
}
