package com.bratetix.player.common;

import android.content.res.Resources;

import com.wbez.app.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the station keeps them, in US Central time.
 */
public class DateUtils {

    private static final TimeZone CENTRAL = TimeZone.getTimeZone("US/Central");

    /**
     * 86,400,000 ms.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public static Calendar getCalendar() {
        return toCalendar(System.currentTimeMillis());
    }

    public static GregorianCalendar toCalendar(long millis) {
        GregorianCalendar calendar = new GregorianCalendar(CENTRAL, Locale.US);
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static Calendar toCentralTime(long millis) {
        return toCalendar(millis);
    }

    /**
     * Midnight at the start of the day of the given time.
     */
    public static long startOfDay(long millis) {
        Calendar calendar = toCalendar(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The day of dayMillis at the time of day of timeMillis; a timeMillis of 0 gives the start of
     * the day.
     */
    public static long combineDayTime(long dayMillis, long timeMillis) {
        // A raw 0 would read as the epoch, which is 18:00 the evening before in Central time, so 0
        // stands for no time of day.
        if (timeMillis == 0) {
            return startOfDay(dayMillis);
        }
        Calendar day = toCalendar(dayMillis);
        Calendar time = toCalendar(timeMillis);
        // Only the clock fields are copied; the date comes from dayMillis, both read in Central
        // time.
        day.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, time.get(Calendar.SECOND));
        day.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));
        return day.getTimeInMillis();
    }

    /**
     * Days from today to the day of the given time: 0 today, 1 tomorrow, -1 yesterday.
     */
    public static int dayDifference(long millis) {
        // Rounded because a day with a daylight-saving change lasts 23 or 25 hours. For example,
        // 23 h / 24 h = 0.958 rounds to 1.
        return (int) Math.round((startOfDay(millis) - startOfDay(System.currentTimeMillis())) / (double) DAY_MILLIS);
    }

    public static int getDayOffset(long millis) {
        return dayDifference(millis);
    }

    /**
     * An hour of the day as "3 PM".
     */
    public static String formatHour(Resources resources, int hourOfDay) {
        String[] amPm = DateFormatSymbols.getInstance(resources.getConfiguration().locale).getAmPmStrings();
        // Hours 0 and 12 show as 12, and 13 shows as 1. The first am/pm string is used before
        // noon.
        int hour = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
        return hour + " " + amPm[hourOfDay < 12 ? 0 : 1];
    }

    public static String formatToday(Resources resources, int hourOfDay) {
        return resources.getString(R.string.today) + " " + formatHour(resources, hourOfDay);
    }

    /**
     * A play time or length as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(long millis) {
        // Cut to whole seconds: 59,999 ms gives "0:59", and 3,725,000 ms gives "1:02:05".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The date of a story with its length, as "May 1, 2024 · 45 min".
     */
    public static String formatDateAndDuration(long startMillis, long durationMinutes) {
        return formatDate(startMillis) + " \u00b7 " + durationMinutes + " min";
    }

    /**
     * "May 1, 2024" for times on one day, else "May 1, 2024 – May 5, 2024".
     */
    public static String formatDateRange(long first, long last) {
        // Both times are compared by their Central day.
        if (startOfDay(first) == startOfDay(last)) {
            return formatDate(first);
        }
        return formatDate(first) + " \u2013 " + formatDate(last);
    }

    private static String formatDate(long millis) {
        // SimpleDateFormat keeps state while it formats, so each call makes its own.
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        format.setTimeZone(CENTRAL);
        return format.format(millis);
    }
}
