/*
 * Edits a profile date that is shown as dd/MM/yyyy while the server value uses yyyy-MM-dd.
 * initialize converts the server string for display and blocks typing. showModal opens a date
 * picker that writes the chosen day back into the field. getDataChanges converts the shown text
 * back and returns it only when it differs from the server value.
 */
package com.prinevel.thun.customViews;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.DatePicker;

import androidx.core.content.ContextCompat;

import app.util.DateHelper;

import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.profile.ui.views.StellarDateEditText;

import it.thun.app.THUN.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ProfileDateEditText extends StellarDateEditText {

    public ProfileDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only adds the check icon. When the text is empty nothing changes, so an icon set earlier
     * stays in place.
     */
    private void updateCheckIcon(){
        if (!TextUtils.isEmpty(mEditText.getText().toString())){
            mEditText.setCompoundDrawablesWithIntrinsicBounds(null,null, ContextCompat.getDrawable(mContext, R.drawable.ic_check),null);
        }
    }

    /**
     * Reorders day, month and year between the two patterns. It returns null when the input does
     * not parse against patternFrom.
     */
    private String convertDate(String dateToConvert, String patternFrom, String patternTo){
        Date date = null;
        String dateConverted = null;
        SimpleDateFormat formatFrom = new SimpleDateFormat(patternFrom);
        try {
            date = formatFrom.parse(dateToConvert);
            SimpleDateFormat formatTo = new SimpleDateFormat(patternTo);
            dateConverted = formatTo.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateConverted;
    }

    @Override
    public String getDataChanges() {
        // A hidden field reports no change.
        if (mEditText.getVisibility() == GONE) {
            return null;
        }

        String dataToSend = mEditText.getText().toString();
        // An empty field is passed on as an empty string, so clearing a date that came from the
        // server returns "" as the change.
        if (!dataToSend.isEmpty()){
            dataToSend = convertDate(dataToSend, "dd/MM/yyyy","yyyy-MM-dd");
        }

        // When the server sent no date, no change is reported, whatever the field holds.
        if (mOriginalDateFromServer != null && dataToSend != null && !dataToSend.equals(mOriginalDateFromServer)) {
            return dataToSend;
        }

        return null;
    }

    @Override
    public void initialize(String data, StellarNewProfile.Model.Datum fieldDetails) {
        super.initialize(data, fieldDetails);

        // The raw server string is kept, before conversion, for the comparison in getDataChanges.
        mOriginalDateFromServer = data;
        if (!TextUtils.isEmpty(data)) {
            mEditText.setText(convertDate(data,"yyyy-MM-dd","dd/MM/yyyy"));
            updateCheckIcon();
        }
        // With no key listener the text cannot be typed, so the picker is the only way to change
        // it.
        mEditText.setKeyListener(null);
    }

    @Override
    public void showModal() {
        // Empty or unreadable text leaves selectedDate null, which selects the default starting
        // day below.
        Date selectedDate = null;
        String currentDate = mEditText.getText().toString();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            selectedDate = dateFormat.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        // Without a valid date, start the picker at January 1st, 18 years ago
        if (selectedDate != null) {
            calendar.setTime(selectedDate);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.YEAR, year - 18);
        }

        // Starts from the current date and moves only its year back by 18. The resulting millis
        // are passed to the picker together with the starting day.
        final Calendar minDateCalendar = Calendar.getInstance();

        minDateCalendar.set(Calendar.YEAR, year-18);

        DateHelper.showDatePicker(mContext, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), minDateCalendar.getTimeInMillis(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based like GregorianCalendar's, so the three values
                // pass straight through.
                long millis = new GregorianCalendar(year, month, dayOfMonth).getTimeInMillis();
                Date date = new Date(millis);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                mEditText.setText(simpleDateFormat.format(date));
                updateCheckIcon();
            }
        });
    }
}
