/*
 * A profile form field made of a label TextView and an EditText inside a TextInputLayout,
 * configured from XML attributes and then filled by initialize with one profile value and its
 * datum. initialize decides visibility, editability, input type, label or hint text with a
 * required-field asterisk, and the right drawable. getDataChanges later compares the current text
 * with the value passed to initialize. The inner StringProfileFieldAttributes holds the per-view
 * flags, which initialize and setError read when they run, so changing a flag later does not
 * update views that are already set up.
 */
package com.prinevel.profile.ui.views;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.prinevel.profile.core.StellarNewProfile;


import java.util.ArrayList;
import java.util.List;

public class StellarProfileEditText extends LinearLayout implements ProfileFieldView {

    /**
     * Holds only the watchers added through addTextChangedListener, so that
     * removeTextChangedListeners can detach them.
     */
    protected List<TextWatcher> mListeners = new ArrayList<>();
    protected Context mContext;
    /**
     * Value passed to the last initialize call that made the field visible; getDataChanges
     * compares against it.
     */
    protected String mOriginalData;

    protected TextView mLabelTextView;
    public EditText mEditText;
    protected LinearLayout mLinearLayout;
    protected TextInputLayout mTextInputLayout;
    protected StringProfileFieldAttributes mStringProfileFieldViewAttribute;

    public StellarProfileEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LinearLayout.inflate(getContext(), R.layout.stellar_layout_profile_edit_text, this);
        mLabelTextView = findViewById(R.id.label_text_view);
        mEditText = findViewById(R.id.edit_text);
        mLinearLayout = findViewById(R.id.profile_edit_text_linear_layout);
        mEditText.setTag(getId());
        // The text input layout id may be missing from the resources; the field stays null then.
        try {
            mTextInputLayout = findViewById(R.id.text_input_layout);
        } catch (NoSuchFieldError e) {
            mTextInputLayout = null;
        }

        // Return when in edit mode. Layout has already been inflated.
        if (isInEditMode())
            return;

        // In the layout editor preview the constructor returns above, so this attribute object and
        // the click listeners exist only at run time.
        mStringProfileFieldViewAttribute = new StringProfileFieldAttributes(context, attrs);

        // A tap anywhere on the row moves focus to the EditText and clicks it, which runs the
        // keyboard listener below.
        mLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.requestFocus();
                mEditText.performClick();
            }
        });

        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the soft keyboard without forcing it open.
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Use this instead of mEditText.addTextChangedListener when the watcher must be removable
     * later.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        mEditText.addTextChangedListener(textWatcher);
        mListeners.add(textWatcher);
    }

    @Override
    public String getDataChanges() {
        if (mEditText.getVisibility() == GONE) {
            return null;
        }

        String editTextString = mEditText.getText().toString();
        String dataChanges = null;

        if (!editTextString.equals(mOriginalData)) {
            dataChanges = editTextString;
        }

        return dataChanges;
    }

    @Override
    public String getFieldName() {
        return mStringProfileFieldViewAttribute.getFieldName();
    }

    public StringProfileFieldAttributes getStringProfileFieldViewAttribute() {
        return mStringProfileFieldViewAttribute;
    }

    @Override
    public void initialize(String profile_data, StellarNewProfile.Model.Datum datum) {
        // Example: a read-only datum while in edit mode gives GONE for the row, the EditText and
        // the label, and everything below is skipped, leaving mOriginalData unchanged.
        int visibility = isViewVisible(datum) ? VISIBLE : GONE;

        mLinearLayout.setVisibility(visibility);
        mEditText.setVisibility(visibility);
        mLabelTextView.setVisibility(visibility);

        if (visibility == VISIBLE) {
            mOriginalData = profile_data;
            // Edit mode controls both enabled state and focusability, so outside edit mode the
            // field shows text but cannot be typed into.
            mEditText.setEnabled(mStringProfileFieldViewAttribute.isInEditMode());
            mEditText.setText(profile_data);

            // The XML input type replaces any type set earlier through setInputType.
            mEditText.setInputType(mStringProfileFieldViewAttribute.getInputType());
            mEditText.setFocusable(mStringProfileFieldViewAttribute.isInEditMode());
            mEditText.setFocusableInTouchMode(mStringProfileFieldViewAttribute.isInEditMode());

            String label = mStringProfileFieldViewAttribute.getLabel();

            // An empty XML label falls back to the datum's label.
            if (android.text.TextUtils.isEmpty(label)) {
                label = datum.getLabel();
            }

            // With label-as-hint the label moves into the TextInputLayout hint and the separate
            // label view is hidden; otherwise the hint is turned off and the label view shows the
            // text.
            if (mStringProfileFieldViewAttribute.isUseLabelAsHint()) {
                try {
                    TextInputLayout textInputLayout = findViewById(R.id.text_input_layout);
                    if (textInputLayout != null) {
                        textInputLayout.setHintEnabled(true);
                        textInputLayout.setHint(label);
                        if (datum.isRequired()) {
                            // The red asterisk marks required fields only while editing; API 24
                            // and above use the flags overload of Html.fromHtml, older versions
                            // use the one-argument form.
                            if (android.os.Build.VERSION.SDK_INT >= 24) {
                                if (mStringProfileFieldViewAttribute.isInEditMode()) {
                                    textInputLayout.setHint(Html.fromHtml(label + "<font color=\"red\">*</font>", Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    textInputLayout.setHint(label);
                                }
                            } else {
                                if (mStringProfileFieldViewAttribute.isInEditMode()) {
                                    textInputLayout.setHint(Html.fromHtml(label + "<font color=\"red\">*</font>"));
                                } else {
                                    textInputLayout.setHint(label);
                                }
                            }
                        }
                    }
                } catch (NoSuchFieldError noSuchFieldError) {
                }

                mLabelTextView.setVisibility(GONE);

            } else {
                mLabelTextView.setText(label);
                mLabelTextView.setVisibility(VISIBLE);

                mTextInputLayout.setHintEnabled(false);
                // Same asterisk rule as the hint branch, applied to the label view.
                if (datum.isRequired()) {
                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                        if (mStringProfileFieldViewAttribute.isInEditMode()) {
                            mLabelTextView.setText(Html.fromHtml(label + "<font color=\"red\">*</font>", Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            mLabelTextView.setText(label);
                        }
                    } else {
                        if (mStringProfileFieldViewAttribute.isInEditMode()) {
                            mLabelTextView.setText(Html.fromHtml(label + "<font color=\"red\">*</font>"));
                        } else {
                            mLabelTextView.setText(label);
                        }
                    }
                }
            }

            // Required fields get the configured right drawable when its resource id is positive;
            // other fields have all compound drawables cleared.
            if (datum.isRequired()) {
                Drawable right = mStringProfileFieldViewAttribute.getRightDrawable() > 0 ? mContext.getResources().getDrawable(mStringProfileFieldViewAttribute.getRightDrawable()) : null;
                mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
            } else {
                mEditText.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * True when a datum exists and either it is editable or the form is not in edit mode, so
     * read-only fields appear only when viewing.
     */
    protected boolean isViewVisible(StellarNewProfile.Model.Datum datum) {
        return datum != null && (!datum.isReadOnly() || !mStringProfileFieldViewAttribute.isInEditMode());
    }

    /**
     * Detaches every tracked watcher and forgets them; watchers attached directly to mEditText
     * stay in place.
     */
    public void removeTextChangedListeners() {
        for (TextWatcher textWatcher : mListeners) {
            mEditText.removeTextChangedListener(textWatcher);
        }

        mListeners.clear();
    }

    public void setError(String errorMessage) {
        // The error goes to the TextInputLayout only when that layout exists and the label is used
        // as hint; otherwise the EditText shows its own error.
        if (mTextInputLayout != null && mStringProfileFieldViewAttribute.isUseLabelAsHint()) {
            mTextInputLayout.setError(errorMessage);
        } else {
            mEditText.setError(errorMessage);
        }
    }

    @Override
    public void setInputType(int inputType) {
        mEditText.setInputType(inputType);
    }

    @Override
    public void setIsInEditMode(boolean isInEditMode) {
        mStringProfileFieldViewAttribute.setInEditMode(isInEditMode);
    }

    @Override
    public void setMaxLength(StellarNewProfile.Model.Datum datum) {
        // Replaces all existing input filters with one length filter; a max length of zero or
        // below leaves the filters as they are.
        if (datum.getMaxLength() > 0) {
            mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(datum.getMaxLength()) });
        }
    }

    @Override
    public void setUseLabelAsHint(boolean useLabelAsHint) {
        getStringProfileFieldViewAttribute().setUseLabelAsHint(useLabelAsHint);
    }

    /**
     * Adds label, hint, right-drawable, input-type and label-visibility attributes from the
     * StringProfileFieldView styleable on top of the base edit-mode and field-name attributes. As
     * an inner class it reads that styleable through the outer view's context.
     */
    public class StringProfileFieldAttributes extends ProfileFieldAttributes {

        protected boolean mUseLabelAsHint;
        protected String mLabel;
        protected int mShowRightDrawable;
        protected int mInputType;
        private int mLabelVisible;

        public StringProfileFieldAttributes(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = StellarProfileEditText.this.getContext().getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.StringProfileFieldView, 0, 0);
            try {
                mUseLabelAsHint = a.getBoolean(R.styleable.StringProfileFieldView_useLabelAsHint, false);
                mLabel = a.getString(R.styleable.StringProfileFieldView_label);
                // Stored as a drawable resource id; 0 when the attribute is absent, which
                // initialize treats as no drawable.
                mShowRightDrawable = a.getResourceId(R.styleable.StringProfileFieldView_showRightDrawable, 0);
                // Defaults to plain text input when the XML gives no inputType.
                mInputType = a.getInt(R.styleable.StringProfileFieldView_android_inputType, InputType.TYPE_CLASS_TEXT);
                // Without the attribute, mLabelVisible keeps its default 0, which equals
                // View.VISIBLE.
                if (a.hasValue(R.styleable.StringProfileFieldView_labelVisibility)) {
                    mLabelVisible = a.getInt(R.styleable.StringProfileFieldView_labelVisibility, View.VISIBLE);
                }
            } finally {
                a.recycle();
            }
        }

        public int getInputType() {
            return mInputType;
        }

        public String getLabel() {
            return mLabel;
        }

        public int getLabelVisibility() {
            return mLabelVisible;
        }

        public int getRightDrawable() {
            return mShowRightDrawable;
        }

        public boolean isUseLabelAsHint() {
            return mUseLabelAsHint;
        }

        public void setLabel(String label) {
            mLabel = label;
        }

        public void setLabelVisibility(int labelVisibility) {
            mLabelVisible = labelVisibility;
        }

        public void setRightDrawable(int rightDrawable) {
            mShowRightDrawable = rightDrawable;
        }

        public void setUseLabelAsHint(boolean useLabelAsHint) {
            mUseLabelAsHint = useLabelAsHint;
        }
    }
}
