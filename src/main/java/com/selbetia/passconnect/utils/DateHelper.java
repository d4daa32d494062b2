/*
 * Date and calendar helpers that compare calendar days. isToday and isTomorrow wrap a Date in a
 * Calendar, build a reference Calendar for the current moment, and pass both to isSameDay, which
 * ignores the time of day.
 */
package com.selbetia.passconnect.utils;

import android.support.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateHelper
{
    private DateHelper() { }

    public static Calendar toCalendar(Date date)
    {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        return calendar;
    }

    public static boolean isSameDay(@NonNull Calendar date1, @NonNull Calendar date2)
    {
        // Era, year and day of year together pin one calendar day, so 23:59 and 00:01 of the next
        // day differ while any two times on the same day match; each calendar's fields are read in
        // its own time zone.
        return date1.get(Calendar.ERA) == date2.get(Calendar.ERA) &&
                date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
                date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return isToday(calendar);
    }

    public static boolean isToday(Calendar calendar)
    {
        return isSameDay(Calendar.getInstance(), calendar);
    }

    public static boolean isTomorrow(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return isTomorrow(calendar);
    }

    public static boolean isTomorrow(Calendar calendar)
    {
        Calendar tomorrowCalendar = Calendar.getInstance();
        // Adding to DAY_OF_WEEK moves the date by whole days and rolls over month and year ends,
        // so the last day of a year yields the first day of the next.
        tomorrowCalendar.add(Calendar.DAY_OF_WEEK, 1);

        return isSameDay(calendar, tomorrowCalendar);
    }
}
