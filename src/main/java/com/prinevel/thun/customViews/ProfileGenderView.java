/*
 * A profile field that edits a gender value with two radio buttons, "m" and "f". initialize stores
 * the server value, fills the allowed options from the field's domain and checks the matching
 * button. The checked-change listener tracks the selection and notifies an optional listener.
 * getDataChanges returns the selection only when it differs from the initial value.
 */
package com.prinevel.thun.customViews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.profile.ui.views.ProfileFieldAttributes;
import com.prinevel.profile.ui.views.ProfileFieldView;

import it.thun.app.THUN.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileGenderView extends LinearLayout implements ProfileFieldView {

    public interface OnGenderChangedListener {
        void onGenderChanged(String gender);
    }

    /**
     * The map is static, so all instances share it, and each new instance replaces it with an
     * empty one.
     */
    private static LinkedHashMap<String, String> genderOptions;
    private OnGenderChangedListener genderChangedListener;
    private final ProfileFieldAttributes fieldView;
    private RadioGroup radioGroup;
    private String initialValue;
    private String currentValue;

    public ProfileGenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.profile_gender_view, this);

        fieldView = new ProfileFieldAttributes(context, attrs);
        radioGroup = findViewById(R.id.gender_radio_group);
        genderOptions = new LinkedHashMap<>(3);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Each map's entries are merged in. A repeated key keeps its first position but takes the
     * later value.
     */
    private void addOptions(List<Map<String, String>> theOptions) {
        int i = 0;
        while (i < theOptions.size()) {
            Map<String, String> mapOptions = theOptions.get(i);
            genderOptions.putAll(mapOptions);
            i++;
        }
    }

    @Override
    public String getDataChanges() {
        if (getVisibility() == GONE) {
            return null;
        }

        for (String key : genderOptions.keySet()) {
            // Only one will be selected as it's a radio button
            if (key.equals(currentValue)) {
                currentValue = key;
                break;
            }
        }

        // Returns null when nothing was ever set or checked. It also returns null when the
        // selection equals the initial value exactly, including case.
        if (currentValue != null && !currentValue.equals(initialValue)) {
            return currentValue;
        }

        return null;
    }

    @Override
    public String getFieldName() {
        return fieldView.getFieldName();
    }

    @Override
    public void initialize(String data, StellarNewProfile.Model.Datum fieldDetails) {
        // Both values start as data, so an untouched view reports no change.
        initialValue = data;
        currentValue = data;
        // Options are loaded only while the shared map is empty, so a later initialize reuses the
        // first domain list.
        if (genderOptions.isEmpty() && fieldDetails != null && fieldDetails.getDomain() != null) {
            addOptions(fieldDetails.getDomain().getList());
        }
        // A button is checked only when data is one of the option keys and equals "m" or "f"
        // ignoring case. Checking fires checkedChangeListener, so currentValue becomes the
        // lowercase letter and any registered listener is called.
        if (!TextUtils.isEmpty(data) && genderOptions.containsKey(data)) {
            if (data.equalsIgnoreCase("m")){
                radioGroup.check(R.id.male_radio_button);
            } else if (data.equalsIgnoreCase("f")){
                radioGroup.check(R.id.female_radio_button);
            }
        }
    }

    @Override
    public void setIsInEditMode(boolean isInEditMode) {
        // no edit mode required for this component
    }

    @Override
    public void setInputType(int type) {
        // not required
    }

    @Override
    public void setUseLabelAsHint(boolean useAsHint) {
        // not required
    }

    @Override
    public void setMaxLength(StellarNewProfile.Model.Datum fieldDetails) {
        // not required

    }

    public void setOnGenderChangedListener(OnGenderChangedListener listener){
        genderChangedListener = listener;
    }

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Any other id leaves currentValue as it was, but the listener is still notified.
            switch (id){
                case R.id.female_radio_button:
                    currentValue = "f";
                    break;
                case R.id.male_radio_button:
                    currentValue = "m";
                    break;
            }
            if (genderChangedListener != null){
                genderChangedListener.onGenderChanged(currentValue);
            }
        }
    };
}
