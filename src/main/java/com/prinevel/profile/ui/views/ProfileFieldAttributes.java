package com.prinevel.profile.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.common.res.Styleables;

/**
 * Attributes shared by every profile field. Edit mode defaults to false, and the field name is
 * null when absent and fixed after construction.
 */
public class ProfileFieldAttributes {

    private boolean mIsInEditMode;
    private final String mFieldName;

    public ProfileFieldAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, Styleables.ProfileFieldView, 0, 0);
        try {
            mIsInEditMode = a.getBoolean(Styleables.ProfileFieldView_isInEditMode, false);
            mFieldName = a.getString(Styleables.ProfileFieldView_fieldName);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            a.recycle();
        }
    }

    public String getFieldName() {
        return mFieldName;
    }

    public boolean isInEditMode() {
        return mIsInEditMode;
    }

    public void setInEditMode(boolean isInEditMode) {
        mIsInEditMode = isInEditMode;
    }
}
