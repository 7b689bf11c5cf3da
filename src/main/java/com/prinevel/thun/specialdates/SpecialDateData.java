/*
 * Represents one special date as a label plus a string-to-string map, and holds the static keys
 * and date format the feature uses. `parseDate` reads strings in the "yyyy-MM-dd" pattern.
 * `formatDate` parses such a string, passes the result to `DateHelper.formatDisplayDate` for
 * display text and capitalizes it. It returns an empty string instead of throwing when the input
 * does not parse.
 */
package com.prinevel.thun.specialdates;

import android.content.Context;

import app.util.DateHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class SpecialDateData {

    /**
     * Stored as given by the caller, so changes the caller makes to the map later show up here
     * too.
     */
    private HashMap<String, String> values;
    private String label;

    public static String eventDateKey = "a_event_date";
    public static String eventTypeKey = "b_event_type";
    public static String relationshipKey = "c_relationship";
    public static String celebratorKey = "d_celebrator";

    public static String dateFormat = "yyyy-MM-dd";
    public static String idKey = "id";
    public static String fieldsKey = "fields";

    public SpecialDateData(String label, HashMap<String, String> values) {
        this.label = label;
        this.values = values;
    }

    public HashMap<String, String> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Display text for a stored date: parsed with `parseDate`, formatted by `DateHelper`, then the
     * first character is upper-cased.
     */
    public static String formatDate(Context context, String dateString){
        try {
            String formattedEventDate = DateHelper.formatDisplayDate(parseDate(dateString), context);
            return org.apache.commons.lang3.StringUtils.capitalize(formattedEventDate);
        } catch(ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Date parseDate(String eventDateString) throws ParseException {
        // A new formatter per call, because `SimpleDateFormat` is not thread-safe and must not be
        // shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat(SpecialDateData.dateFormat);
        return formatter.parse(eventDateString);
    }
}
