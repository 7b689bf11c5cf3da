/*
 * Profile date field that shows a localized date while exchanging server-format dates. initialize
 * stores the server value and displays it formatted. The text cannot be typed, so the only edit
 * path is showModal's date picker, which writes both the display text and mServerDate.
 * getDataChanges converts the display text back and compares it with the stored server value.
 */
package com.prinevel.profile.ui.views;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import app.util.DateHelper;

import com.prinevel.profile.core.StellarNewProfile;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class StellarDateEditText extends ProfileModalEditText {
    private static final String TAG = "DateEditText";

    /**
     * Raw server value from initialize; it may be null or empty.
     */
    protected String mOriginalDateFromServer = null;
    /**
     * Set only when a date is picked in the dialog, and null until then.
     */
    private String mServerDate;

    public StellarDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getDataChanges() {
        if(mEditText.getVisibility() == View.GONE) {
            return null;
        }
        String newData = mEditText.getText().toString();
        // Empty text skips conversion, so a cleared field stays an empty string.
        if(!newData.isEmpty()) {
            newData = DateHelper.displayToIsoDate(newData, getContext());
        }
        // Reports a change when the converted text differs from the server date.
        // With no original date, only a non-empty date counts as a change.
        return ( (newData != null) && !newData.equals(mOriginalDateFromServer) && ((mOriginalDateFromServer != null) || !newData.isEmpty()) ) ? newData : null;
    }

    public String getServerDate() {
        return mServerDate;
    }

    @Override
    public void initialize(String data, StellarNewProfile.Model.Datum datum) {
        super.initialize(data, datum);

        mOriginalDateFromServer = data;

        if (!TextUtils.isEmpty(data)) {
            String displayDate = DateHelper.formatServerDate(data, getContext());
            mEditText.setText(displayDate);
        }

        mEditText.setKeyListener(null); // Date is read-only, must be set in modal
    }

    @Override
    public void showModal() {
        Date today = DateHelper.parseDateString(mEditText.getText().toString(), getContext());
        final Calendar c = Calendar.getInstance();
        int maxYear;
        // Empty or unparseable text opens the picker on today's month and day but one year back.
        // Otherwise c holds the shown date and the picker opens on it.
        if(today == null){
            maxYear = c.get(Calendar.YEAR) - 1;
        } else {
            c.setTime(today);
            maxYear = c.get(Calendar.YEAR);
        }

        DatePickerDialog dialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    // Pads to two digits: 5 becomes 05, while 12 stays 12.
                    private String numToString(int num) {
                        String numStr = "";
                        if (num < 10) {
                            numStr = "0";
                        }
                        numStr += num;
                        return numStr;
                    }

                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, hence the +1; month index 2 and day 5
                        // give the parts 03 and 05.
                        mServerDate = year + "-" + numToString(month + 1) + "-" + numToString(day);

                        Calendar c = new GregorianCalendar(year, month, day);
                        String displayDate = DateHelper.formatDisplayDate(new Date(c.getTimeInMillis()), getContext());
                        mEditText.setText(displayDate);

                    }
                }, maxYear, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // No day after the current moment can be picked.
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());

        dialog.show();
    }
}
