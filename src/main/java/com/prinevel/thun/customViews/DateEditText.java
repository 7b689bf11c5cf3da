/*
 * Makes an edit field open a DatePickerDialog on click, starting from the shown text. The chosen
 * date is shown in a display format, while currentDate keeps it as yyyy-MM-dd. setDate fills both
 * from a yyyy-MM-dd string, and setMaxDate caps the dates that can be picked.
 */
package com.prinevel.thun.customViews;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import androidx.appcompat.widget.AppCompatEditText;

import app.util.DateHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.util.TextFormatter;

public class DateEditText extends AppCompatEditText {

    private String currentDate;
    private long maxDate;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public DateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getCurrentDate() {
        return currentDate;
    }

    @Override
    public boolean performClick() {

        // When parsing yields null the calendar stays at now, so the dialog opens on today.
        Date date = DateHelper.parseDateString(getText().toString(), getContext());
        Calendar calendar = Calendar.getInstance();
        if(date != null){
            calendar.setTime(date);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(
            getContext(), new DatePickerDialog.OnDateSetListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // DatePicker months are zero-based like GregorianCalendar's, so they pass through
                // unchanged; the time is midnight in local time.
                GregorianCalendar calendar = new GregorianCalendar(year, month, dayOfMonth);
                Date date = new Date(calendar.getTimeInMillis());

                String stringDate = TextFormatter.format(DateHelper.formatDisplayDate(date, getContext()));
                currentDate = dateFormat.format(date);
                setText(stringDate);
            }
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));

        // Without an explicit limit, dates after today cannot be picked
        if (maxDate == 0l) {
            // The value is stored, so later clicks keep the first click's moment as the limit.
            maxDate = Calendar.getInstance().getTimeInMillis();
        }
        datePickerDialog.getDatePicker().setMaxDate(maxDate);
        datePickerDialog.show();
        return super.performClick();
    }

    public void setDate(String date) {
        // This is set before parsing, so after a ParseException it holds the raw string while the
        // shown text stays unchanged.
        currentDate = date;
        try {
            setText(TextFormatter.format(DateHelper.formatDisplayDate(dateFormat.parse(date), getContext())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void setMaxDate(long millis) {
        maxDate = millis;
    }
}
