/*
 * Turns a place's weekly opening intervals into timed slots placed in the current
 * Sunday-to-Saturday week, then answers whether the store is open now and what hours to show for
 * each day. The constructor parses each interval, sorts the slots by start time and builds a text
 * map keyed by day. getStatus then scans the sorted slots against the clock and records status,
 * matched day and opening label in fields that getCurrentDayHours reads, so getStatus must run
 * first. DayHours and HoursEntry are Gson-mapped models with their own display formatting.
 */
package com.prinevel.thun.stores;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.locations.core.StellarPlaces;

import it.thun.app.THUN.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StoreHours {

    /**
     * One day's hours as two optional halves plus a closed flag. All four time strings must be
     * non-null, since every check calls isEmpty on them.
     */
    public class DayHours {
        @SerializedName("morningOpen")
        @Expose
        private String morningOpen;
        @SerializedName("morningClose")
        @Expose
        private String morningClose;
        @SerializedName("eveningOpen")
        @Expose
        private String eveningOpen;
        @SerializedName("eveningClose")
        @Expose
        private String eveningClose;
        @SerializedName("close")
        @Expose
        private boolean closed;

        /**
         * Closed wins over any times. A morning open paired with only an evening close is shown as
         * one span, e.g. 09:00 and 19:30 give "09:00 - 19:30". Otherwise each complete half is
         * shown, joined by " | " only when both are present, and with no complete half the result
         * is empty.
         */
        public String toDisplayString(Context context) {
            String closedSign = context.getString(R.string.closed);
            if (isClosed()) {
                return closedSign;
            } else if (!morningOpen.isEmpty() && morningClose.isEmpty() && eveningOpen.isEmpty() && !eveningClose.isEmpty()) {
                return morningOpen + " - " + eveningClose;
            } else if (this.hasMorning() || this.hasEvening()) {
                StringBuilder stringBuilder = new StringBuilder();
                if (this.hasMorning()) {
                    stringBuilder.append(morningOpen);
                    stringBuilder.append(" - ");
                    stringBuilder.append(morningClose);
                }

                if (this.hasEvening()) {
                    if (this.hasMorning()) {
                        stringBuilder.append(" | ");
                    }
                    stringBuilder.append(eveningOpen);
                    stringBuilder.append(" - ");
                    stringBuilder.append(eveningClose);
                }
                return stringBuilder.toString();
            }
            return "";
        }

        public boolean isClosed() {
            return closed;
        }

        /**
         * A half counts only when both its open and its close string are non-empty.
         */
        public boolean hasEvening() {
            return !eveningOpen.isEmpty() && !eveningClose.isEmpty();
        }

        public boolean hasMorning() {
            return !morningOpen.isEmpty() && !morningClose.isEmpty();
        }
    }

    /**
     * Gson-mapped pairing of a date with that day's hours.
     */
    public class HoursEntry {

        @SerializedName("date")
        @Expose
        private Date date;
        @SerializedName("hours")
        @Expose
        private DayHours hours;

        public Date getDate() {
            return date;
        }

        public DayHours getHours() {
            return hours;
        }
    }

    /**
     * Status values returned by getStatus and mapped to text by getStatusLabel.
     */
    public static final String POST_STORE_HOURS = "post_store";
    public static final String PRE_STORE_HOURS = "pre_store";
    public static final String IN_STORE_HOURS = "in_store";
    public static final String EMPTY_STORE_HOURS = "empty_store";
    /**
     * Maps a lowercase day name to that day's slots as text, e.g. "09:00 - 13:00 | 15:00 - 19:00".
     * Days without slots have no key.
     */
    private final HashMap<String, String> hoursByDay = new HashMap<>();
    /**
     * Default result when getStatus() finds no matching slot. Each call starts again from this
     * default.
     */
    private String status = POST_STORE_HOURS;
    /**
     * Sorted by start time once the constructor finishes. Holds this week's slots plus a copy of
     * each Saturday slot placed one week earlier.
     */
    private List<HoursSlot> slots = new ArrayList<>();
    /**
     * Day of the slot matched by the last IN or PRE result, kept in its original case.
     */
    private String currentDay;
    /**
     * Opening time of the upcoming slot found by the last PRE result.
     */
    private String preStoreLabel;

    /**
     * Depends on the fields set by the last getStatus call. PRE gives the opening label. IN gives
     * every non-copy slot of the matched day, each followed by a space. Any other status, or a
     * call made before getStatus, gives an empty string.
     */
    public String getCurrentDayHours() {
        StringBuilder stringBuilder = new StringBuilder();
        if (status.equals(PRE_STORE_HOURS)) {
            stringBuilder.append(preStoreLabel);
        } else if (status.equals(IN_STORE_HOURS)) {
            for (HoursSlot slot : slots) {
                if (slot.getDay().equals(currentDay) && !slot.isPrevious()) {
                    stringBuilder.append(slot.getOpenHour());
                    stringBuilder.append(":");
                    stringBuilder.append(slot.getOpenMinute());
                    stringBuilder.append(" - ");
                    stringBuilder.append(slot.getCloseHour());
                    stringBuilder.append(":");
                    stringBuilder.append(slot.getCloseMinute());
                    stringBuilder.append(" ");

                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Offset in days from today to the named day within the current Sunday-first week, ranging
     * from -6 to 6. For example, "monday" (2) on a Wednesday (4) gives -2. Case is ignored; a name
     * outside the seven gives a null lookup, and unboxing it throws NullPointerException.
     */
    public static int daysFromToday(String day) {
        return dayNumbers.get(day.toLowerCase()) - Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Maps lowercase English day names to Calendar day constants, from Sunday = 1 through Saturday
     * = 7.
     */
    private static final HashMap<String, Integer> dayNumbers = new HashMap<>();

    static {
        dayNumbers.put("sunday", Calendar.SUNDAY);
        dayNumbers.put("monday", Calendar.MONDAY);
        dayNumbers.put("tuesday", Calendar.TUESDAY);
        dayNumbers.put("wednesday", Calendar.WEDNESDAY);
        dayNumbers.put("thursday", Calendar.THURSDAY);
        dayNumbers.put("friday", Calendar.FRIDAY);
        dayNumbers.put("saturday", Calendar.SATURDAY);
    }

    /**
     * Each interval becomes a slot whose open and close times start from the current clock time,
     * moved to the named day of this week. Only hour and minute are set, so seconds and
     * milliseconds stay as they were at construction.
     */
    public StoreHours(List<StellarPlaces.Model.OperatingHoursDetailed> hours) {
        for (StellarPlaces.Model.OperatingHoursDetailed day : hours) {
            for (StellarPlaces.Model.OperatingHours h : day.getHours()) {
                Calendar open = Calendar.getInstance();
                Calendar close = Calendar.getInstance();
                // Adding to DAY_OF_WEEK moves the date by whole days, so both calendars land on
                // the named day.
                open.add(Calendar.DAY_OF_WEEK, daysFromToday(day.getDay()));
                close.add(Calendar.DAY_OF_WEEK, daysFromToday(day.getDay()));
                String[] opening = splitTime(h.getOpen());
                open.set(Calendar.HOUR_OF_DAY, Integer.parseInt(opening[0]));
                open.set(Calendar.MINUTE, Integer.parseInt(opening[1]));
                String[] closing = splitTime(h.getClose());
                close.set(Calendar.HOUR_OF_DAY, Integer.parseInt(closing[0]));
                close.set(Calendar.MINUTE, Integer.parseInt(closing[1]));
                // An opening hour later than the closing hour means the interval crosses midnight,
                // e.g. 22:00 - 02:00, so the close moves to the next day. Only hours are compared
                // here.
                if (Integer.parseInt(opening[0]) > Integer.parseInt(closing[0])) {
                    close.add(Calendar.DAY_OF_WEEK, 1);
                }
                slots.add(new HoursSlot(day.getDay(), opening[0], opening[1], closing[0], closing[1], open.getTimeInMillis(), close.getTimeInMillis(), false));

                //store a prevision of past week recurrency for saturday night
                if (day.getDay().toLowerCase().equals("saturday")) {
                    // On a Sunday, this week's Saturday is six days ahead, so a Saturday-night
                    // slot that began yesterday would otherwise be missing. The copy one week
                    // back, e.g. 22:00 yesterday to 02:00 today, lets getStatus find it.
                    open.add(Calendar.DATE, -7);
                    close.add(Calendar.DATE, -7);
                    slots.add(new HoursSlot(day.getDay(), opening[0], opening[1], closing[0], closing[1], open.getTimeInMillis(), close.getTimeInMillis(), true));
                }
            }
        }
        // Sorts by ascending start time, with equal starts kept in insertion order. The scan in
        // getStatus and the look-ahead below both rely on this order, which keeps each day's slots
        // next to each other.
        Collections.sort(slots, new Comparator<HoursSlot>() {
            @Override
            public int compare(HoursSlot o1, HoursSlot o2) {
                if (o1.getStartMillis() == o2.getStartMillis()) {
                    return 0;
                }
                if (o1.getStartMillis() > o2.getStartMillis()) {
                    return 1;
                }
                return -1;
            }
        });

        // Groups the sorted non-copy slots by day. Slots are joined with " | " while the next slot
        // has the same day; when the day changes or the list ends, the text is stored and the
        // builder cleared. Copies sort before every slot of this week, so skipping them never
        // splits a day. Times are written as parsed, so "9:00" stays "9:00".
        String day = "";
        StringBuilder stringBuilder = new StringBuilder();
        int slotsSize = slots.size();
        for (int i = 0; i < slotsSize; i++) {
            HoursSlot slot = slots.get(i);
            if (!slot.isPrevious()) {
                if (TextUtils.isEmpty(day)) {
                    day = slot.getDay().toLowerCase();
                }
                stringBuilder.append(slot.getOpenHour());
                stringBuilder.append(":");
                stringBuilder.append(slot.getOpenMinute());
                stringBuilder.append(" - ");
                stringBuilder.append(slot.getCloseHour());
                stringBuilder.append(":");
                stringBuilder.append(slot.getCloseMinute());
                if ((i + 1) < slotsSize && slots.get(i + 1).getDay().toLowerCase().equals(day)) {
                    stringBuilder.append(" | ");
                } else {
                    hoursByDay.put(day, stringBuilder.toString());
                    stringBuilder.setLength(0);
                }
                if ((i + 1) < slotsSize) {
                    // Points day at the next slot's day for the following iteration.
                    day = slots.get(i + 1).getDay().toLowerCase();
                }
            }
        }
    }

    /**
     * Any value other than the three named statuses, EMPTY_STORE_HOURS included, gets the default
     * resource.
     */
    public static String getStatusLabel(Context context, String status) {
        switch (status) {
            case PRE_STORE_HOURS:
                return context.getString(R.string.pre_store_hours);
            case POST_STORE_HOURS:
                return context.getString(R.string.post_store_hours);
            case IN_STORE_HOURS:
                return context.getString(R.string.place_in_store_hours);
            default:
                return context.getString(R.string.place_post_store_hours);
        }
    }

    /**
     * Today's lowercase English day name, in the same form as the keys of dayNumbers and
     * hoursByDay. DAY_OF_WEEK is always 1 to 7, so one case always matches.
     */
    public static String getToday() {
        String intDayToString = "";
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch (today) {
            case Calendar.SUNDAY:
                intDayToString = "sunday";
                break;
            case Calendar.MONDAY:
                intDayToString = "monday";
                break;
            case Calendar.TUESDAY:
                intDayToString = "tuesday";
                break;
            case Calendar.WEDNESDAY:
                intDayToString = "wednesday";
                break;
            case Calendar.THURSDAY:
                intDayToString = "thursday";
                break;
            case Calendar.FRIDAY:
                intDayToString = "friday";
                break;
            case Calendar.SATURDAY:
                intDayToString = "saturday";
                break;
        }
        return intDayToString;
    }

    /**
     * Splits at a non-digit character and keeps the digits as text, so "09:30" gives ["09", "30"].
     * With several separators the last one wins. With none, both entries stay null and the
     * caller's parseInt throws NumberFormatException.
     */
    private String[] splitTime(String s) {
        char[] chars = s.toCharArray();
        String[] times = new String[2];
        final int length = s.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isDigit(chars[i])) {
                times[0] = s.substring(0, i);
                times[1] = s.substring(i + 1, length);
            }
        }
        return times;
    }

    /**
     * The day must be lowercase to match the keys; a day with no slots reads as the closed text.
     */
    public String getHoursText(Context context, String day) {
        return hoursByDay.get(day) == null ? context.getResources().getString(R.string.closed) : hoursByDay.get(day);
    }

    /**
     * Skips ended slots, and the first slot that has not ended decides the result. Now inside it,
     * ends included, means IN. A later start today means PRE, with the opening time as its label.
     * Any other case stops the scan and returns POST_STORE_HOURS.
     */
    public String getStatus() {
        long now = Calendar.getInstance().getTimeInMillis();
        // Local lowercase day name, shadowing the field of the same name.
        String currentDay = getToday();
        int size = slots.size();
        // Returns before any field is touched, so getCurrentDayHours keeps reflecting the previous
        // call.
        if (slots.isEmpty()) {
            return EMPTY_STORE_HOURS;
        }
        this.status = POST_STORE_HOURS;
        // Example with a Monday slot 09:00 - 13:00. At 10:00 Monday the result is IN. At 08:00 it
        // is PRE, with label "09:00". At 20:00, once Monday's last slot has ended, the next slot
        // is Tuesday's, so the scan stops with POST.
        for (int i = 0; i < size; i++) {
            HoursSlot slot = slots.get(i);
            if (now > slot.getEndMillis()) {
                continue;
            } else if (now >= slot.getStartMillis() && now <= slot.getEndMillis()) {
                this.currentDay = slot.getDay();
                this.status = IN_STORE_HOURS;
                return IN_STORE_HOURS;
            } else if (currentDay.equals(slot.getDay().toLowerCase()) && now < slot.getStartMillis()) {
                this.currentDay = slot.getDay();
                this.status = PRE_STORE_HOURS;
                preStoreLabel = (slot.getOpenHour() + ":" + slot.getOpenMinute());
                return this.status;
            } else {
                // Slots are sorted, so once the first upcoming slot belongs to another day, no
                // later slot can match.
                break;
            }
        }
        return this.status;
    }


    /**
     * One concrete occurrence of an opening interval. It holds the parsed time strings for
     * display, start and end in epoch milliseconds for comparison, and a previous flag marking the
     * week-earlier Saturday copy.
     */
    public class HoursSlot {

        private String day;
        private String openHour;
        private String openMinute;
        private String closeHour;
        private String closeMinute;
        private long startMillis;
        private long endMillis;
        private boolean previous;

        HoursSlot(String day, String openHour, String openMinute, String closeHour,
                  String closeMinute, long start, long end, boolean previous) {
            this.day = day;
            this.openHour = openHour;
            this.openMinute = openMinute;
            this.closeHour = closeHour;
            this.closeMinute = closeMinute;
            this.startMillis = start;
            this.endMillis = end;
            this.previous = previous;
        }

        public String getCloseHour() {
            return closeHour;
        }

        public String getCloseMinute() {
            return closeMinute;
        }

        public long getEndMillis() {
            return endMillis;
        }

        public String getDay() {
            return day;
        }

        public String getOpenHour() {
            return openHour;
        }

        public String getOpenMinute() {
            return openMinute;
        }

        public long getStartMillis() {
            return startMillis;
        }

        public boolean isPrevious() {
            return previous;
        }
    }
}
