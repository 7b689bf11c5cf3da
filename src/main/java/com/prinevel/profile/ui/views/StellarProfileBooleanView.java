/*
 * Profile switch field for true/false values. initialize decides visibility from the server value,
 * the field metadata and edit mode. It then sets the switch, enables it only in edit mode and
 * builds the label, marking required fields with a red asterisk while editing. getDataChanges
 * reports the switch state as a string only when it differs from the value loaded in initialize.
 * Callers can attach a check listener that receives switch changes.
 */
package com.prinevel.profile.ui.views;

import it.thun.app.THUN.R;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.prinevel.profile.core.StellarNewProfile;


public class StellarProfileBooleanView extends LinearLayout implements ProfileFieldView {
    protected TextView mLabelTextView;
    protected SwitchCompat mSwitch;
    /**
     * Value loaded in initialize; it keeps the value from an earlier call when the view is hidden.
     */
    protected boolean mOriginalData;
    private final ProfileFieldAttributes mProfileFieldViewAttribute;
    private String label;

    public StellarProfileBooleanView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.stellar_layout_profile_boolean, this);

        mLabelTextView = findViewById(R.id.label_text_view);
        mSwitch = findViewById(R.id.switch_view);
        mProfileFieldViewAttribute = new ProfileFieldAttributes(context, attrs);
    }

    private boolean isViewVisible(String data, StellarNewProfile.Model.Datum datum) {
        // Hidden when data or metadata is missing, or when a read-only field is shown in edit
        // mode; read-only fields still appear outside edit mode.
        return ( (data != null) && (datum != null) && !(datum.isReadOnly() && mProfileFieldViewAttribute.isInEditMode()) );
    }

    @Override
    public String getDataChanges() {
        if(getVisibility() == View.GONE) {
            return null;
        }
        String newData = null;
        boolean value = mSwitch.isChecked();

        // Reports "true" or "false" only on a change, so toggling back to the original value
        // returns null.
        if (mOriginalData != value) {
            newData = String.valueOf(value);
        }

        return newData;
    }

    @Override
    public String getFieldName() {
        return mProfileFieldViewAttribute.getFieldName();
    }

    @Override
    public void initialize(String data, StellarNewProfile.Model.Datum datum) {
        int visibility = (isViewVisible(data, datum) ? VISIBLE : GONE);
        setVisibility(visibility);
        mLabelTextView.setVisibility(visibility);
        mSwitch.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            // Boolean.valueOf gives true only for "true" in any letter case, and any other text
            // counts as false. data is never null here, since visibility required it.
            boolean value = (data != null) ? Boolean.valueOf(data) : false;
            mOriginalData = value;
            mSwitch.setChecked(value);
            // The switch is locked outside edit mode.
            mSwitch.setEnabled(mProfileFieldViewAttribute.isInEditMode());

            label = datum.getLabel();

            if(datum.isRequired()) {
                if(mProfileFieldViewAttribute.isInEditMode()) {
                    // Android N added the flags overload; older versions use the single-argument
                    // form.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        mLabelTextView.setText(Html.fromHtml(label + "<font color=\"red\">" + "*" + "</font>", Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        mLabelTextView.setText(Html.fromHtml(label + "<font color=\"red\">" + "*" + "</font>"));
                    }

                }
                else {
                    mLabelTextView.setText(label);
                }
            }
            else {
                mLabelTextView.setText(label);
            }

        }
    }

    /**
     * initialize calls setChecked, which fires an attached listener when the state changes; detach
     * before initialize to keep that from firing it.
     */
    public void removeOnCheckChangedListener() {
        mSwitch.setOnCheckedChangeListener(null);
    }

    @Override
    public void setInputType(int type) {

    }

    @Override
    public void setIsInEditMode(boolean editMode) {
        mProfileFieldViewAttribute.setInEditMode(editMode);
    }

    @Override
    public void setMaxLength(StellarNewProfile.Model.Datum datum) {

    }

    public void setOnCheckChangedListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void setUseLabelAsHint(boolean useLabelAsHint) {

    }

}
