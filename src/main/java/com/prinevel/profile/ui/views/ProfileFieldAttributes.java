/*
 * Reads the edit-mode flag and the field name from a view's ProfileFieldView XML attributes once,
 * at construction; the edit-mode flag can be changed later, the name cannot.
 */
package com.prinevel.profile.ui.views;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;


public class ProfileFieldAttributes {

    private boolean mIsInEditMode;
    private final String mFieldName;

    public ProfileFieldAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ProfileFieldView, 0, 0);
        // The TypedArray is recycled in finally even if a read fails; a missing fieldName gives
        // null and a missing edit-mode flag gives false.
        try {
            mIsInEditMode = a.getBoolean(R.styleable.ProfileFieldView_isInEditMode, false);
            mFieldName = a.getString(R.styleable.ProfileFieldView_fieldName);
        } finally {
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
