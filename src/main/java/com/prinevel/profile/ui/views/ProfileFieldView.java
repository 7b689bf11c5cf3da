package com.prinevel.profile.ui.views;

import com.prinevel.profile.core.StellarNewProfile;

/**
 * Implemented by the views that show and edit a single profile field.
 */

public interface ProfileFieldView {

    /**
     * Returns the edited value, or null when it is unchanged.
     */
    String getDataChanges();

    String getFieldName();

    /**
     * Both arguments may be null when no profile field matches the view.
     */
    void initialize(String originalData, StellarNewProfile.Model.Datum datum);

    void setIsInEditMode(boolean isInEditMode);

    void setInputType(int inputType);

    void setMaxLength(StellarNewProfile.Model.Datum datum);

    void setUseLabelAsHint(boolean useLabelAsHint);
}
