/*
 * Static helpers that convert dates between the fixed yyyy-MM-dd form used for server data, the
 * device's own pattern from the system date_format setting, and Android's locale-dependent short,
 * medium and long formats. The built-in formats serve as fallbacks when the device setting is
 * missing, empty or invalid. The helpers also format validity ranges and relative times from
 * string resources, compute an age in years, and open a date picker. On Samsung devices running
 * Android 5.0 or 5.1, the picker uses a Holo theme.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.appcompat.view.ContextThemeWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import it.thun.app.THUN.R;

public class DateHelper {
    // Looks up the PDT time zone when the class is loaded; the result is not kept.
    static {
        TimeZone.getTimeZone("PDT");
    }

    public static float yearsSince(String yyyyMMdd){
        Date currentDate = new Date();
        Date givenDate = parseIsoDateQuietly(yyyyMMdd);
        Calendar cal = Calendar.getInstance(); // creates calendar
        cal.setTime(currentDate); // sets calendar time/date
        Calendar cal2 = Calendar.getInstance(); // creates calendar
        cal2.setTime(givenDate); // sets calendar time/date
        long milisecond1 = cal.getTimeInMillis();
        long milisecond2 = cal2.getTimeInMillis();
        // Whole days come from integer division, so partial days are dropped before dividing by
        // 365. For example, a date 730 days and 20 hours back gives 730 / 365f = 2.0. Leap days
        // are not treated separately.
        int diffInDays = (int) ((milisecond1 - milisecond2) / (24 * 60 * 60 * 1000));
        // result comes in milli seconds so you need to convert it.
        return diffInDays/365f;
    }

    private static DatePickerDialog createDatePickerDialog(Context context, int theme, int year, int  month, int day, DatePickerDialog.OnDateSetListener listener) {
        if(isSamsungLollipop()){
            // On these devices the dialog is built from a context wrapped in the Holo Light dialog
            // theme. Elsewhere the caller's context is used as is, and the theme argument is
            // passed either way.
            context = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
        }
        DatePickerDialog pickerDialog = new DatePickerDialog(context, theme, listener, year, month, day);
        return pickerDialog;
    }

    private static Date parseIsoDateQuietly(String yyyyMMdd){
        // Uses the default locale, unlike formatIsoDate. A string that fails to parse yields null
        // rather than an exception.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(yyyyMMdd);
        } catch (ParseException e) {
            // just ignore
        }
        return date;
    }
    /**
     * Returns a String denoting the validity period.
     * This method will handle null values too.
     */
    public static String formatValidityPeriod(Context context, Date start, Date end) {
        String result = "";
        // With no start the result is an empty string. A start without an end uses
        // validity_onwards with one argument. Both dates use validity with start then end, each
        // formatted by formatDate.
        if (start != null) {
            if (end != null) {
                String template = context.getString(R.string.validity);
                String startString = DateHelper.formatDate(context, start);
                String endString = DateHelper.formatDate(context, end);
                result = String.format(template, startString, endString);
            } else {
                String template = context.getString(R.string.validity_onwards);
                String startString = DateHelper.formatDate(context, start);
                result = String.format(template, startString);
            }
        }
        return result;
    }

    public static String formatServerDate(String date, Context context) {
        Date dateObj = null;
        try {
            // A parse failure is logged and returned as null. A parsed date is shown in the user's
            // device format.
            dateObj = parseIsoDate(date);
        } catch (ParseException e) {
            Log.e("DateHelper", "Unable to parse Input String from Server: '"+date+"'.\nMake sure it follows the format 'yyyy-MM-dd'");
            return null;
        }
        return formatDisplayDate(dateObj, context);
    }

    public static String formatDate(Context context, Date date) {
        return formatDateInZone(context, date, null);
    }

    public static String formatDateInZone(Context context, Date date, String zone) {
        // The system date_format setting is read on every call. An empty or unset value falls back
        // to the long date format, and so does a pattern that SimpleDateFormat rejects.
        final String defaultDateFormat = Settings.System.getString(context.getContentResolver(), "date_format");
        java.text.DateFormat format = null;
        if (TextUtils.isEmpty(defaultDateFormat)) {
            format = DateFormat.getLongDateFormat(context);
        } else {
            try{
                format = new SimpleDateFormat(defaultDateFormat, context.getResources().getConfiguration().locale);
            }catch(IllegalArgumentException e){
                Log.w("DateHelper", "Date format of device contains an invalid pattern character");
                format = DateFormat.getLongDateFormat(context);
            }
        }

        // A null or empty zone keeps the format's default time zone. TimeZone.getTimeZone maps an
        // unknown ID to GMT.
        if(!TextUtils.isEmpty(zone)){
            format.setTimeZone(TimeZone.getTimeZone(zone));
        }
        return format.format(date);
    }
    public static String formatDisplayDate(Date date, Context context) {
        java.text.DateFormat format = getUserDateFormat(context);
        if(format != null) {
            return format.format(date);
        }else{
            format = getDefaultDateFormat(context);
            return format.format(date);
        }
    }

    public static String getRelativeTimeString(Context context, long timeStamp) {
        final Date referenceDate = new Date();
        // At minute resolution, anything under a minute comes out as zero minutes, in the past or
        // the future. Those two strings are matched against resources and replaced by
        // few_seconds_ago, so the resources must match what DateUtils produces for the current
        // locale.
        CharSequence relativeText = DateUtils.getRelativeTimeSpanString(timeStamp, referenceDate.getTime(), DateUtils.MINUTE_IN_MILLIS);
        String relativeTextString = relativeText.toString();
        if(relativeTextString.equalsIgnoreCase(context.getString(R.string.in_zero_minutes)) ||
                relativeTextString.equalsIgnoreCase(context.getString(R.string.zero_minutes_ago))){
            relativeTextString = context.getString(R.string.few_seconds_ago);
        }
        return relativeTextString;
    }

    public static java.text.DateFormat getDefaultDateFormat(Context context){
        return DateFormat.getMediumDateFormat(context);
    }

    public static String formatIsoDate(Date date) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return fmt.format(date);
    }

    public static String displayToIsoDate(String dateString, Context context) {
        // Null or empty input returns null without logging.
        if(TextUtils.isEmpty(dateString))
            return null;
        Date date = null;
        // Parses with the device format if one is returned, otherwise with parseDateString's list
        // of formats. Any failure is logged and gives null, and a parsed date is written back as
        // yyyy-MM-dd.
        java.text.DateFormat format = getUserDateFormat(context);
        if(format != null){
            try {
                date = format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            date = parseDateString(dateString, context);
        }

        if (date == null) {
            Log.e("DateHelper", "Unable to parse Display String: '"+dateString+"'.\nMake sure it follows the format specified in attemptParseDate() method.");
            return null;
        }
        return formatIsoDate(date);
    }

    public static Date parseIsoDate(String date) throws ParseException {
        // Uses the default locale, while formatIsoDate uses Locale.US. A bad string throws
        // ParseException instead of returning null.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        return fmt.parse(date);
    }

    public static Date parseDateString(String dateString, Context context) {
        java.text.DateFormat[] dateFormats = new java.text.DateFormat[] {
                DateFormat.getDateFormat(context),
                DateFormat.getMediumDateFormat(context),
                DateFormat.getLongDateFormat(context),
                getUserDateFormat(context),
        };

        Date date = null;
        // Formats are tried in the order short, medium, long, then the device format. The first
        // one that parses wins, null entries are skipped, and if all fail the result is null.
        for (int i = 0; i < dateFormats.length; ++i) {
            if (dateFormats[i] == null) {
                continue;
            }
            try {
                date = dateFormats[i].parse(dateString);
                break;
            } catch (ParseException e) {
                continue;
            }
        }

        if (date == null) {
            Log.e("DateHelper", "Unable to parse the given Date String: '"+dateString+"'");
        }
        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public static java.text.DateFormat getUserDateFormat(Context context){
        java.text.DateFormat dateFormat = null;
        final String usersDateFormat = Settings.System.getString(context.getContentResolver(), "date_format");
        // Each branch yields a format. A valid device pattern is used in the configuration locale;
        // an unset, empty or invalid setting falls back to the long date format.
        if(usersDateFormat != null) {
            if (!TextUtils.isEmpty(usersDateFormat)) {
                try {
                    dateFormat = new SimpleDateFormat(usersDateFormat, context.getResources().getConfiguration().locale);
                } catch (IllegalArgumentException e) {
                    Log.w("DateHelper", "Date format of device contains an invalid pattern character");
                    dateFormat = DateFormat.getLongDateFormat(context);
                }
            } else {
                Log.w("DateHelper", "Unable to get current DateFormat from Settings. Please use a different DateFormat.");
                dateFormat = DateFormat.getLongDateFormat(context);
            }
        } else{
            dateFormat = DateFormat.getLongDateFormat(context);
        }
        return dateFormat;
    }

    public static void showDatePicker(Context context, int year, int month, int day, long maxDate, DatePickerDialog.OnDateSetListener listener){
        DatePickerDialog pickerDialog = createDatePickerDialog(context, 0, year, month, day, listener);
        // maxDate is in epoch milliseconds and blocks picking any later date. month follows
        // DatePickerDialog's zero-based months.
        pickerDialog.getDatePicker().setMaxDate(maxDate);
        pickerDialog.show();
    }

    /**
     * Format a given date according to the user device settings in the given time zone
     * @param context -> the context
     * @param date -> the Date Object
     * @param tzID -> the time zone ID
     */
    public static String formatDateWithZone(Context context, Date date, String tzID) {
        return formatDateInZone(context, date, tzID);
    }

    private static boolean isSamsungLollipop(){
        int sdk = Build.VERSION.SDK_INT;
        // True only for Samsung devices on API levels 21 and 22.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) && sdk >=Build.VERSION_CODES.LOLLIPOP && sdk <=Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
