/*
 * A plain AppCompatButton with the two constructors needed to build it in code and to inflate it
 * from layout XML. It adds no behaviour of its own.
 */
package com.prinevel.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The kit's button, declared in layouts.
 */
public class StellarButton extends AppCompatButton {

    public StellarButton(Context context) {
        super(context);
    }

    public StellarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
