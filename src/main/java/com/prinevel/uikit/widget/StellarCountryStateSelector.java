/*
 * A vertical pair of labelled fields. It keeps the chosen country code and state code as its own
 * state, apart from the text it shows. Tapping the country field opens CountryPickerDialog over
 * countryList, and a pick sets the name and the code and clears the state. The country code
 * selects a CountryStateOption from countryStateList by its lower-case form. When one exists, the
 * state field can't take focus and a tap opens a single-choice list; otherwise the field takes
 * typed text. setCountryCode, not setCountryValue, drives that switch, so code that restores a
 * saved address must call both.
 */
package com.prinevel.uikit.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import it.thun.app.THUN.R;

/**
 * Country and state fields. The country is picked from a list; the state is picked from the
 * country's list when one is known (US and Canada by default) and typed otherwise.
 */
public class StellarCountryStateSelector extends LinearLayout {

    private final TextView countryLabel;
    private final EditText countryEditText;
    private final TextView stateLabel;
    private final EditText stateEditText;

    /**
     * getAllCountries runs for each new selector. The list is used by the picker and by the name
     * lookups below.
     */
    private List<CountryPickerDialog.Country> countryList = CountryPickerDialog.getAllCountries();
    /** Keyed by lower-case country code. */
    private final HashMap<String, CountryStateOption> countryStateList = new HashMap<>();
    /**
     * The case is kept as given. Every lookup lower-cases it first.
     */
    private String countryCode;
    /**
     * Set only through setStateValue. getStateCode returns it only while the country has a state
     * list.
     */
    private String stateCode;
    /**
     * The row checked in the state dialog, where -1 checks none. It is reset when a new country is
     * picked. setStateValue leaves it alone, so callers setting a state from data pair it with
     * getStatePositionInModal.
     */
    private int currentStateSelected = -1;

    public StellarCountryStateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this as root adds the layout's views straight into this LinearLayout.
        inflate(context, R.layout.stellar_layout_country_state_selector, this);
        countryLabel = findViewById(R.id.selector_country_label);
        countryEditText = findViewById(R.id.selector_country_edit_text);
        stateLabel = findViewById(R.id.selector_state_label);
        stateEditText = findViewById(R.id.selector_state_edit_text);

        // A list is added only when its code array is non-empty, so an empty resource leaves that
        // country on typed input.
        addStateOption("us", R.array.usstate_code_array, R.array.usstate_value_array);
        addStateOption("ca", R.array.canadastate_code_array, R.array.canadastate_value_array);

        countryEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPicker();
            }
        });
        stateEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a country without a list the tap does nothing, because the field is
                // focusable and takes typing.
                if (getCurrentStateOption() != null) {
                    showStatePicker();
                }
            }
        });
        // countryCode is still null here, so the state field starts as typed input.
        updateStateInput();
    }

    private void addStateOption(String country, int codesRes, int namesRes) {
        String[] codes = getResources().getStringArray(codesRes);
        if (codes.length > 0) {
            countryStateList.put(country, new CountryStateOption(country, codes, getResources().getStringArray(namesRes)));
        }
    }

    private CountryStateOption getCurrentStateOption() {
        // Lower-casing with the root locale keeps "CI" as "ci" even on a Turkish device, where the
        // default locale would give a dotless i.
        return countryCode == null ? null : countryStateList.get(countryCode.toLowerCase(Locale.ROOT));
    }

    /**
     * A country with a state list takes the state from the list only; others take typed text.
     */
    private void updateStateInput() {
        boolean typed = getCurrentStateOption() == null;
        // Both flags are set so a touch neither focuses the field nor opens the keyboard. Clicks
        // still arrive, which is how showStatePicker is reached.
        stateEditText.setFocusable(typed);
        stateEditText.setFocusableInTouchMode(typed);
    }

    private void showCountryPicker() {
        // The title is the label's text with any markup already dropped by getCountryLabel.
        CountryPickerDialog.create(getContext(), getCountryLabel(), countryList, new CountryPickerDialog.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(CountryPickerDialog.Country country) {
                setCountryValue(country.getName());
                setCountryCode(country.getCode());
                // The state belonged to the previous country.
                setStateValue("", null);
                currentStateSelected = -1;
            }
        }).show();
    }

    private void showStatePicker() {
        // Called only when option is non-null, which the click listener checks first.
        final CountryStateOption option = getCurrentStateOption();
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.state_dialog_title)
                .setSingleChoiceItems(option.getStateNames(), currentStateSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentStateSelected = which;
                        // Names and codes are matched by index. A name past the end of the codes
                        // array gets a null code instead of an out-of-range read.
                        setStateValue(option.getStateNames()[which], which < option.getStateCodes().length ? option.getStateCodes()[which] : null);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void addCountryTextWatcher(TextWatcher watcher) {
        countryEditText.addTextChangedListener(watcher);
    }

    public void addStateTextWatcher(TextWatcher watcher) {
        stateEditText.addTextChangedListener(watcher);
    }

    public void showCountry(boolean show) {
        countryLabel.setVisibility(show ? VISIBLE : GONE);
        countryEditText.setVisibility(show ? VISIBLE : GONE);
    }

    public void showState(boolean show) {
        stateLabel.setVisibility(show ? VISIBLE : GONE);
        stateEditText.setVisibility(show ? VISIBLE : GONE);
    }

    public void enableCountry(boolean enable) {
        countryEditText.setEnabled(enable);
    }

    public void enableState(boolean enable) {
        stateEditText.setEnabled(enable);
    }

    /**
     * Labels may hold simple HTML, e.g. a red asterisk for a required field.
     */
    public void setCountryLabel(String label) {
        countryLabel.setText(Html.fromHtml(label));
    }

    public String getCountryLabel() {
        // The result is plain text; any HTML styling set by setCountryLabel is lost.
        return countryLabel.getText().toString();
    }

    public void setStateLabel(String label) {
        stateLabel.setText(Html.fromHtml(label));
    }

    public String getStateLabel() {
        return stateLabel.getText().toString();
    }

    public List<CountryPickerDialog.Country> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<CountryPickerDialog.Country> countryList) {
        this.countryList = countryList;
    }

    public HashMap<String, CountryStateOption> getCountryStateList() {
        return countryStateList;
    }

    /**
     * A later entry replaces an earlier one for the same code, including the built-in US and
     * Canada lists. The state field's input mode is refreshed for the current country, but a state
     * already shown is left as it is.
     */
    public void addCountryState(List<CountryStateOption> options) {
        for (CountryStateOption option : options) {
            countryStateList.put(option.getCountryCode().toLowerCase(Locale.ROOT), option);
        }
        updateStateInput();
    }

    /**
     * The name shown for a country code; codes missing from the list get the locale's name.
     */
    public String getCountryNameFromCode(String code) {
        // Codes match regardless of case. code must not be null: it matches nothing, and the
        // Locale constructor then throws.
        for (CountryPickerDialog.Country country : countryList) {
            if (country.getCode().equalsIgnoreCase(code)) {
                return country.getName();
            }
        }
        // For example, "FR" missing from a custom list still gives "France" on an English device.
        return new Locale("", code).getDisplayCountry();
    }

    public void setCountryValue(String name) {
        countryEditText.setText(name);
    }

    public void setCountryCode(String code) {
        // This changes neither the shown name nor the state; pair it with setCountryValue.
        countryCode = code;
        updateStateInput();
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * The code of the selected country.
     */
    public String getSelectedCountry() {
        // Same value as getCountryCode.
        return countryCode;
    }

    /**
     * The state as shown in the field.
     */
    public String getSelectedState() {
        return stateEditText.getText().toString();
    }

    public void setStateValue(String name, String code) {
        stateEditText.setText(name);
        // code may be null, and currentStateSelected is left unchanged.
        stateCode = code;
    }

    /**
     * The picked state's code, or the typed text for a country without a state list.
     */
    public String getStateCode() {
        // For a listed country this stays null until a state is picked or set with a code.
        return getCurrentStateOption() != null ? stateCode : stateEditText.getText().toString();
    }

    /**
     * The name stored for a state code of the selected country, or null when the country has no
     * such state.
     */
    public String getStoredStateCodeFromCountry(String code) {
        CountryStateOption option = getCurrentStateOption();
        // Looks only in the selected country's list, not in every list.
        return option == null ? null : option.getStateName(code);
    }

    /**
     * Index of a state (code or name) in the list of the named country; -1 when not there.
     */
    public int getStatePositionInModal(String countryName, String state) {
        for (CountryPickerDialog.Country country : countryList) {
            // Matches the display name exactly, so the name must be in the form
            // getCountryNameFromCode or the picker gives.
            if (country.getName().equals(countryName)) {
                CountryStateOption option = countryStateList.get(country.getCode().toLowerCase(Locale.ROOT));
                if (option == null) {
                    return -1;
                }
                for (int i = 0; i < option.getStateNames().length; i++) {
                    // Either a name or a code match counts, and the first hit wins. Names beyond
                    // the end of the codes array are compared by name only.
                    if (option.getStateNames()[i].equals(state) || (i < option.getStateCodes().length && option.getStateCodes()[i].equals(state))) {
                        return i;
                    }
                }
                return -1;
            }
        }
        // No country in countryList has that name.
        return -1;
    }

    public void setCurrentStateSelected(int position) {
        currentStateSelected = position;
    }

    /**
     * The states of one country: codes and names matched by index.
     */
    public static class CountryStateOption {
        private final String countryCode;
        private final String[] stateCodes;
        private final String[] stateNames;

        public CountryStateOption(String countryCode, String[] stateCodes, String[] stateNames) {
            this.countryCode = countryCode;
            this.stateCodes = stateCodes;
            this.stateNames = stateNames;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String[] getStateCodes() {
            return stateCodes;
        }

        public String[] getStateNames() {
            return stateNames;
        }

        public String getStateName(String code) {
            // Stops at the shorter array. A code in the unmatched tail, or in a different case,
            // gives null.
            for (int i = 0; i < stateCodes.length && i < stateNames.length; i++) {
                if (stateCodes[i].equals(code)) {
                    return stateNames[i];
                }
            }
            return null;
        }
    }
}
