package com.prinevel.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The kit's text field, declared in layouts (usually inside a TextInputLayout).
 */
public class StellarEditText extends AppCompatEditText {

    public StellarEditText(Context context) {
        super(context);
    }

    public StellarEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
