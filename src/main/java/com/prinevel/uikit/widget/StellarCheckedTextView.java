/*
 * AppCompatCheckedTextView with the code and XML-inflation constructors, plus one read-only alias.
 */
package com.prinevel.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * A checkable option label; isToggled tells whether it is checked.
 */
public class StellarCheckedTextView extends AppCompatCheckedTextView {

    public StellarCheckedTextView(Context context) {
        super(context);
    }

    public StellarCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the same value as isChecked. The checked state is changed only by the superclass or by
     * callers.
     */
    public boolean isToggled() {
        return isChecked();
    }
}
