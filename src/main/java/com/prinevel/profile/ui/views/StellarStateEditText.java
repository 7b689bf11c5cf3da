/*
 * A state or province field that works either as free text or as a picker dialog. The mode comes
 * from the text of the mailing country field found elsewhere in the same view tree, or is forced
 * by two resource flags. A country change reloads the code and display-name lists for United
 * States or Canada. The field shows state names, while in modal mode getDataChanges reports codes
 * by mapping the shown name back through the code-to-name map. findCountry must run before the
 * mode or the lists are read, and it runs on focus, click and initialize.
 */
package com.prinevel.profile.ui.views;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.prinevel.profile.core.StellarNewProfile;

import app.util.ViewUtils;

import java.util.List;

public class StellarStateEditText extends ProfileModalEditText {

    private static final String UNITED_STATES = "United States";
    private static final String CANADA = "Canada";

    /**
     * Static, so every instance shares the code-to-name map and the name list; each construction
     * or country reload replaces them for all instances.
     */
    protected static androidx.collection.ArrayMap<String, String> mStateMap;
    private static String[] mStateValues;

    protected List<ProfileFieldView> mCountry;
    protected StellarCountryEditText mCountryPicker;
    public StateEditMode mode;
    private String mOriginalStateCode;
    private String[] stateCodes;

    public StellarStateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The forced-United-States case and the default case both load the US lists; only the
        // Canada flag loads the Canada lists.
        boolean forceUnitedStates = mContext.getResources().getBoolean(R.bool.force_show_united_states_modal);
        boolean forceCanada = mContext.getResources().getBoolean(R.bool.force_show_canada_modal);
        if(forceUnitedStates) {
            stateCodes = context.getResources().getStringArray(R.array.usstate_code_array);
            mStateValues = context.getResources().getStringArray(R.array.usstate_value_array);
            mStateMap = new androidx.collection.ArrayMap<>(stateCodes.length);
        } else if (forceCanada) {
            stateCodes = getContext().getResources().getStringArray(R.array.canadastate_code_array);
            mStateValues = getContext().getResources().getStringArray(R.array.canadastate_value_array);
            mStateMap = new androidx.collection.ArrayMap<>(stateCodes.length);
        } else {
            stateCodes = context.getResources().getStringArray(R.array.usstate_code_array);
            mStateValues = context.getResources().getStringArray(R.array.usstate_value_array);
            mStateMap = new androidx.collection.ArrayMap<>(stateCodes.length);
        }

        // Pairs codes and names by index, so both arrays must be in the same order and the name
        // array at least as long as the code array.
        for (int i = 0; i < stateCodes.length; i++) {
            mStateMap.put(stateCodes[i], mStateValues[i]);
        }

        mEditText.setOnClickListener(mOnClickListener);
        mEditText.setLongClickable(false);
        mEditText.setOnFocusChangeListener(mOnFocusChangeListener);

    }

    /**
     * Gaining focus opens the picker in modal mode or when a country is forced; losing focus only
     * refreshes the mode.
     */
    protected View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            findCountry();

            if (hasFocus && (getMode().equals(StateEditMode.MODAL) || isForcedShowModal()))
                showModal();
        }
    };

    /**
     * A click refreshes the mode, applies its drawable and cursor settings with the cursor shown,
     * and opens the picker in modal mode.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findCountry();
            showModeBehaviour(getMode(), false);
            if (getMode() == StateEditMode.MODAL) {
                showModal();
            }
        }
    };

    protected DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            hideKeyboard(mEditText);
        }
    };

    private void hideKeyboard(final View v) {
        // The keyboard is hidden after a 100 ms delay, posted through a Handler on the calling
        // thread's looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }, 100);
    }

    private void initStateValues(String country) {
        // Any country other than these two names leaves the current lists unchanged.
        switch (country) {
            case UNITED_STATES:
                stateCodes = getContext().getResources().getStringArray(R.array.usstate_code_array);
                mStateValues = getContext().getResources().getStringArray(R.array.usstate_value_array);
                mStateMap = new androidx.collection.ArrayMap<>(stateCodes.length);

                for (int i = 0; i < stateCodes.length; i++) {
                    mStateMap.put(stateCodes[i], mStateValues[i]);
                }
                break;
            case CANADA:
                stateCodes = getContext().getResources().getStringArray(R.array.canadastate_code_array);
                mStateValues = getContext().getResources().getStringArray(R.array.canadastate_value_array);
                mStateMap = new androidx.collection.ArrayMap<>(stateCodes.length);

                for (int i = 0; i < stateCodes.length; i++) {
                    mStateMap.put(stateCodes[i], mStateValues[i]);
                }
                break;
        }

    }

    private boolean isForcedShowModal() {
        boolean forceUnitedStates = mContext.getResources().getBoolean(R.bool.force_show_united_states_modal);
        boolean forceCanada = mContext.getResources().getBoolean(R.bool.force_show_canada_modal);

        // Turning on both flags is a configuration error and throws. Each call also reloads the
        // lists for the forced country, so the picker always shows that country's states.
        if(forceUnitedStates && forceCanada) {
            throw new IllegalStateException("Must only force show one country modal");
        } else if (forceUnitedStates) {
            initStateValues(UNITED_STATES);
        } else if (forceCanada) {
            initStateValues(CANADA);
        }

        return forceUnitedStates || forceCanada;
    }

    /**
     * Example: country text "Canada" loads the Canada lists and selects MODAL; "France" selects
     * EDIT_TEXT and keeps whichever lists were loaded last.
     */
    private void setMode() {
        String selectedCountry = mCountryPicker.mEditText.getText().toString();
        initStateValues(selectedCountry);
        switch (selectedCountry) {
            case UNITED_STATES:
            case CANADA:{
                setMode(StateEditMode.MODAL);
                break;
            }
            default:
                setMode(StateEditMode.EDIT_TEXT);
                break;
        }
    }

    private void showModeBehaviour(StateEditMode mode, boolean state) {
        // showRightDrawable and the drawable fields below are inherited; the XML right-drawable id
        // decides whether any icon handling happens.
        showRightDrawable = getStringProfileFieldViewAttribute().getRightDrawable();

        switch (mode) {
            case MODAL:
                // In modal mode, an editable field with a configured drawable gets the clear icon
                // and the inherited touch listener for it.
                if (mStringProfileFieldViewAttribute.isInEditMode() && showRightDrawable > 0) {
                    mRightDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_clear);
                    mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, mRightDrawable, null);
                    mEditText.setOnTouchListener(mRightDrawableTouchListener);
                }
                break;
            case EDIT_TEXT:
                mEditText.setFocusableInTouchMode(mStringProfileFieldViewAttribute.isInEditMode());
                // Free-text mode drops any icon; state is true when called from initialize, which
                // hides the cursor until the user clicks.
                if (showRightDrawable > 0) {
                    mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mEditText.setOnTouchListener(mRightDrawableTouchListener);
                }
                if (state) {
                    mEditText.setCursorVisible(false);
                } else {
                    mEditText.setCursorVisible(true);
                }
                break;
        }
    }

    public void clearMailingStateText() {
        mEditText.setText(null);
        mEditText.clearFocus();
    }

    protected void findCountry() {
        // The country field is looked up by id from the root view, so it can sit anywhere in the
        // same window.
        mCountryPicker = (StellarCountryEditText) ViewUtils.findViewInView(getRootView(), R.id.mailing_country_edit_text);

        // Forced flags take priority over the country field; without a country field the state is
        // free text.
        if (isForcedShowModal()) {
            setMode(StateEditMode.MODAL);
        } else {
           if (mCountryPicker != null) {
               setMode();
           } else {
               setMode(StateEditMode.EDIT_TEXT);
           }
       }
    }

    @Override
    public String getDataChanges() {
        String editText = mEditText.getText().toString();

        if (getVisibility() == GONE)
            return null;

        // In modal mode the displayed name is first mapped to a code and then compared with the
        // original value; in free-text mode the raw text is compared.
        switch (getMode()) {
            case MODAL:
                editText = getStateCodeChange();
                break;
            case EDIT_TEXT:
                editText = mEditText.getText().toString();
                break;
        }

        // Without an original value nothing counts as a change, unlike StellarProfileEditText.
        if (mOriginalData == null)
            return null;

        String dataChanges = null;

        if (!mOriginalData.equals(editText)) {
            dataChanges = editText;
        }

        return dataChanges;
    }

    public StateEditMode getMode() {
        return this.mode;
    }

    /**
     * Reverse lookup that returns the code whose name equals the text, or the text itself when it
     * is no known name, for example a code typed directly.
     */
    public String getStateCode() {
        String stateText = mEditText.getText().toString();
        if (mStateMap.containsValue(stateText)) {
            for (int i = 0; i < mStateMap.size(); i++) {
                String s = mStateMap.valueAt(i);
                if (s.equals(stateText)) {
                    return mStateMap.keyAt(i);
                }
            }
        }
        return stateText;
    }

    public String getStateCodeChange() {
        String stateText = mEditText.getText().toString();
        // containsValue guards the loop, so the loop always finds a match; a matched name gives
        // its code, or null when that code is the original one.
        if (mStateMap.containsValue(stateText)) {
            for (int i = 0; i < mStateMap.size(); i++) {
                String text = mStateMap.valueAt(i);
                if (text.equals(stateText)) {
                    String stateCode = mStateMap.keyAt(i);
                    return !stateCode.equals(mOriginalStateCode) ? stateCode : null;
                }
            }
        } else {
            // Unmatched text that equals the original code reports no change.
            if (stateText.equals(mOriginalStateCode)) {
                return null;
            }
        }

        return TextUtils.isEmpty(stateText) ? stateText : null;
    }

    @Override
    public void initialize(String profile_data, StellarNewProfile.Model.Datum datum) {

        super.initialize(profile_data, datum);

        // The raw profile value is kept as the original code before the text is swapped for a
        // display name below.
        mOriginalStateCode = profile_data;
        findCountry();
        // findCountry runs before the lookup so the map matches the chosen country; a stored code
        // found in the map is then shown on screen as its name.
        showModeBehaviour(getMode(), true);
        if (!android.text.TextUtils.isEmpty(profile_data) && mStateMap.containsKey(profile_data)) {
            mEditText.setText(mStateMap.get(profile_data));
        }
    }

    public void requestEditTextFocus() {
        // In free-text mode this goes through the click listener, which refreshes the mode and
        // shows the cursor.
        if (getMode().equals(StateEditMode.EDIT_TEXT)) {
            mEditText.performClick();
        }
    }

    @Override
    public void showModal() {
        hideKeyboard(mEditText);
        mEditText.setCursorVisible(false);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.state_dialog_title);
        builder.setOnDismissListener(mOnDismissListener);
        // No item is preselected (-1); choosing one writes the display name, not the code, and
        // closes the dialog, whose dismiss listener hides the keyboard.
        builder.setSingleChoiceItems(mStateValues, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEditText.setText(mStateValues[which]);
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    public void setMode(StateEditMode mode) {
        this.mode = mode;
    }

    /**
     * MODAL fills the field from the picker dialog; EDIT_TEXT lets the user type.
     */
    public enum StateEditMode {
        MODAL,
        EDIT_TEXT
    }
}
