package com.prinevel.uikit.widget;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone field's 3-3-4 dashes as the number is typed, pasted and corrected. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberDashTextWatcherTest {

    @Test
    public void typedDigitsAreDashedThreeThreeFour() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.addTextChangedListener(new PhoneNumberDashTextWatcher(edit));

        for (char digit : "5551234567".toCharArray()) {
            edit.append(String.valueOf(digit));
        }
        assertEquals("555-123-4567", edit.getText().toString());

        // An eleventh digit is dropped.
        edit.append("8");
        assertEquals("555-123-4567", edit.getText().toString());

        // Deleting back to a dash removes the dash too.
        edit.setText("555-1");
        edit.getText().delete(4, 5);
        assertEquals("555", edit.getText().toString());

        // Pasted text keeps only its digits.
        edit.setText("(555) 123 45");
        assertEquals("555-123-45", edit.getText().toString());
    }
}
