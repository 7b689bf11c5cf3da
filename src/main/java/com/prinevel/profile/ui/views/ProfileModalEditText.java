/*
 * Abstract base for profile text fields that are filled by picking from a modal rather than by
 * typing. The constructor reads the right-drawable attribute, sends clicks on the inner edit text
 * to the subclass's showModal, and disables long-press. When that attribute is positive, it also
 * installs a clear icon with a touch listener. The text watcher keeps the icon visible only for
 * non-empty text while the field attribute is in edit mode, and a tap on the icon's area calls
 * onRightDrawableClick, which clears the text by default.
 */
package com.prinevel.profile.ui.views;

import it.thun.app.THUN.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;


import com.prinevel.profile.core.StellarNewProfile;

public abstract class ProfileModalEditText extends StellarProfileEditText {

    protected int showRightDrawable;
    protected Drawable mRightDrawable;
    protected TextWatcher mTextChangedListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // All three conditions must hold. The last one mirrors the constructor, which loads
            // the icon only when showRightDrawable is positive.
            if (!TextUtils.isEmpty(s) && getStringProfileFieldViewAttribute().isInEditMode() && showRightDrawable > 0) {
                mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, mRightDrawable, null);
            } else {
                mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    };

    protected OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showModal();
        }
    };

    protected OnTouchListener mRightDrawableTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int DRAWABLE_RIGHT;
            final float x = event.getX();

            DRAWABLE_RIGHT = v.getWidth();

            // Only the finger-up event inside the rightmost strip as wide as the icon counts: with
            // a 300 px view and a 48 px icon, x from 252 upward triggers it. Other touches return
            // false, so normal handling, including the click that opens the modal, continues.
            if (event.getAction() == MotionEvent.ACTION_UP &&
                    mRightDrawable != null &&
                    x >= (DRAWABLE_RIGHT - mRightDrawable.getBounds().width())) {

                onRightDrawableClick();

                return true;
            }

            return false;
        }
    };

    public ProfileModalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Returns before any attribute is read or listener attached when isInEditMode() is true.
        if (isInEditMode()) {
            return;
        }

        showRightDrawable = getStringProfileFieldViewAttribute().getRightDrawable();
        addTextChangedListener(mTextChangedListener);
        mEditText.setOnClickListener(mOnClickListener);
        mEditText.setLongClickable(false);

        // The icon is shown straight away, before any text is set, and the text watcher adjusts it
        // on later changes.
        if (showRightDrawable > 0) {
            mRightDrawable = ContextCompat.getDrawable(context, R.drawable.ic_clear);
            mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, mRightDrawable, null);
            mEditText.setOnTouchListener(mRightDrawableTouchListener);
        }
    }

    @Override
    public void initialize(String originalData, StellarNewProfile.Model.Datum datum) {
        super.initialize(originalData, datum);
        mEditText.setFocusableInTouchMode(getStringProfileFieldViewAttribute().isInEditMode());
        mEditText.setFocusable(isInEditMode());
    }

    /*
     * Handles clicks on right drawable.
     * The right drawable is shown after text changes only when the field is
     * in edit mode and the field is not empty.
     *
     * By default, it clears the data, but the sub class can override if it
     * wants any different functionality.
     */
    public void onRightDrawableClick() {
        // Outside the attribute's edit mode the tap does nothing.
        if (getStringProfileFieldViewAttribute().isInEditMode()) {
            mEditText.setText(null);
        }
    }

    /**
     * Called on every click of the edit text; implementations build and show the picker.
     */
    public abstract void showModal();
}
