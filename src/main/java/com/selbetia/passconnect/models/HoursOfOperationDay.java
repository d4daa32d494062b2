/*
 * Builds time slots for the next seven days: listAvailableDays walks them in 15-minute steps and
 * keeps the slots at least 30 minutes ahead that, when store hours are given, also pass isOpenAt.
 * Each kept day becomes one HoursOfOperationDay holding its slot dates, and the Comparator orders
 * those days by their first slot.
 */
package com.selbetia.passconnect.models;

import android.support.annotation.NonNull;

import com.selbetia.passconnect.api.models.PMHoursOfOperation;
import com.selbetia.passconnect.api.models.PMHoursOfOperationDay;
import com.selbetia.passconnect.api.models.PMHoursOfOperationTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class HoursOfOperationDay {
    private Date[] dates;
    private Date firstDate;

    /**
     * firstDate is null for an empty array; listAvailableDays only builds days that have at least
     * one slot.
     */
    private HoursOfOperationDay(@NonNull Date[] dates) {
        this.dates = dates;
        if (ArrayUtils.isEmpty(dates))
            this.firstDate = null;
        else
            this.firstDate = dates[0];
    }

    public Date[] getDates() {
        return dates;
    }

    public Date getFirstDate() {
        return firstDate;
    }

    /**
     * Return a list of {@link HoursOfOperationDay}s, earliest date first, covering
     * the next 7 days in 15-minute slots starting 30 minutes from now. If the
     * hoursOfOperation parameter is null or has no days then every slot is
     * returned, otherwise only the slots at which the store is open.
     */
    public static List<HoursOfOperationDay> listAvailableDays(PMHoursOfOperation hoursOfOperation) {
        Calendar dateIndex = Calendar.getInstance();
        dateIndex.setTime(new Date());

        dateIndex.add(Calendar.MINUTE, 30);

        // Slots before this moment are dropped, so today's list starts 30 minutes out; e.g. at
        // 22:50 only the 23:30 and 23:45 slots survive for today.
        Date soonestDate = dateIndex.getTime();

        int increment = 15;
        Date dateTime = new Date();

        List<HoursOfOperationDay> days = new ArrayList<>();

        for (int x = 0; x < 7; x++) {
            List<Date> dates = new ArrayList<>();
            for (int y = 0; y < (24*60); y += increment) {
                // Each slot is rebuilt from midnight of the starting day plus x days and y
                // minutes, because dateIndex is reused and was moved forward earlier; y runs 0 to
                // 1425, giving 96 slots a day.
                dateIndex.setTime(dateTime);

                dateIndex.set(Calendar.HOUR_OF_DAY, 0);
                dateIndex.set(Calendar.MINUTE, 0);
                dateIndex.set(Calendar.SECOND, 0);
                dateIndex.set(Calendar.MILLISECOND, 0);

                dateIndex.add(Calendar.DAY_OF_YEAR, x);
                dateIndex.add(Calendar.MINUTE, y);

                Date date = dateIndex.getTime();

                if (date.compareTo(soonestDate) >= 0
                        && (hoursOfOperation == null
                                || ArrayUtils.isEmpty(hoursOfOperation.getDays())
                                || isOpenAt(hoursOfOperation.getDays(), date))) {
                    dates.add(date);
                }
            }

            // Days with no kept slots are skipped, so the list can hold fewer than seven entries.
            if (!dates.isEmpty())
                days.add(new HoursOfOperationDay(dates.toArray(new Date[dates.size()])));
        }

        return days;
    }

    /**
     * @return a boolean that represents if the Merchant's store is open at the specified time.
     */
    public static boolean isOpenAt(PMHoursOfOperationDay[] hoursOfOperationDays, Date day) {
        // Calendar numbers weekdays 1 (Sunday) to 7 (Saturday); the slot's day, hour and minute
        // are read before dayCal is reused for the open and close times.
        Calendar dayCal = Calendar.getInstance();
        dayCal.setTime(day);

        int dayOfWeek = dayCal.get(Calendar.DAY_OF_WEEK);
        int dayHour = dayCal.get(Calendar.HOUR_OF_DAY);
        int dayMinute = dayCal.get(Calendar.MINUTE);

        for (PMHoursOfOperationDay hoursOfOperationDay : hoursOfOperationDays) {
            for (PMHoursOfOperationTime hoursOfOperationTime : hoursOfOperationDay.getTimes()) {
                // The period's open weekday is getDay() + 1 shifted by the open time's own weekday
                // minus 2; e.g. getDay() 5 with an open time falling on a Monday gives 6.
                int openDayOfWeek = hoursOfOperationDay.getDay() + 1;

                dayCal.setTime(hoursOfOperationTime.getOpen());
                openDayOfWeek += dayCal.get(Calendar.DAY_OF_WEEK) - 2;

                int openHour = dayCal.get(Calendar.HOUR_OF_DAY);
                int openMinute = dayCal.get(Calendar.MINUTE);

                // A slot on a later weekday passes without a time check; on the open weekday it
                // must be at or after the open time. A Sunday slot also passes against a Saturday
                // open.
                if (dayOfWeek >= openDayOfWeek || (dayOfWeek == 1 && openDayOfWeek == 7)) {
                    if (dayOfWeek == openDayOfWeek) {
                        if (dayHour >= openHour) {
                            if (dayHour == openHour) {
                                if (dayMinute < openMinute) {
                                    continue;
                                }
                            }
                        } else {
                            continue;
                        }
                    }
                } else {
                    continue;
                }

                dayCal.setTime(hoursOfOperationTime.getClose());
                int closeDayOfWeek = dayCal.get(Calendar.DAY_OF_WEEK) + (openDayOfWeek - 2);
                int closeHour = dayCal.get(Calendar.HOUR_OF_DAY);
                int closeMinute = dayCal.get(Calendar.MINUTE);

                // A close time earlier than the open time on the same weekday means the period
                // runs past midnight, so the close moves to the next weekday, wrapping Saturday to
                // Sunday.
                if (closeDayOfWeek == openDayOfWeek) {
                    if (closeHour < openHour) {
                        if (closeDayOfWeek == 7)
                            closeDayOfWeek = 1;
                        else
                            closeDayOfWeek++;
                    } else if (closeHour == openHour) {
                        if (closeMinute < openMinute) {
                            if (closeDayOfWeek == 7)
                                closeDayOfWeek = 1;
                            else
                                closeDayOfWeek++;
                        }
                    }
                }

                // The close time is inclusive. E.g. open Friday (6) 18:00, close 02:00 moves to
                // Saturday (7); a Saturday 01:30 slot passes both checks and returns true. Only a
                // period that wraps from Saturday to Sunday lets the weekday fall outside open..close.
                if (closeDayOfWeek < openDayOfWeek || (dayOfWeek >= openDayOfWeek && dayOfWeek <= closeDayOfWeek)) {
                    if (dayOfWeek == closeDayOfWeek) {
                        if (dayHour <= closeHour) {
                            if (dayHour == closeHour) {
                                if (dayMinute > closeMinute) {
                                    continue;
                                }
                            }
                        } else {
                            continue;
                        }
                    }
                } else {
                    continue;
                }

                return true;
            }
        }

        return false;
    }

    public static class Comparator implements java.util.Comparator<HoursOfOperationDay> {
        @Override
        public int compare(HoursOfOperationDay dod1, HoursOfOperationDay dod2) {
            return compareByFirstDate(dod1, dod2);
        }

        public int compareByFirstDate(HoursOfOperationDay dod1, HoursOfOperationDay dod2) {
            // Throws if either day has a null first date.
            return dod1.getFirstDate().compareTo(dod2.getFirstDate());
        }
    }
}
