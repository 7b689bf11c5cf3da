package com.prinevel.uikit.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a local phone number in the 3-3-4 dashed form while it is typed: "5551234567" shows as
 * "555-123-4567". Anything but digits is dropped and at most 10 digits are kept.
 */
public class PhoneNumberDashTextWatcher implements TextWatcher {

    private static final int MAX_DIGITS = 10;

    private final EditText editText;
    private boolean formatting;

    public PhoneNumberDashTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replaceAll("\\D", "");
        if (digits.length() > MAX_DIGITS) {
            digits = digits.substring(0, MAX_DIGITS);
        }
        StringBuilder dashed = new StringBuilder(digits);
        // The dash goes in only once a digit follows it, so deleting back over a dash works.
        if (digits.length() > 6) {
            dashed.insert(6, '-');
        }
        if (digits.length() > 3) {
            dashed.insert(3, '-');
        }
        if (!dashed.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), dashed);
            formatting = false;
            editText.setSelection(s.length());
        }
    }
}
