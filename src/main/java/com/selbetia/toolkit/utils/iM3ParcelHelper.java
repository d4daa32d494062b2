/*
 * Each writer pairs with a reader, and the reads must come in the same order as the writes so
 * every byte is consumed by its match. Booleans take one byte, and calendars carry only their
 * instant.
 */
package com.selbetia.toolkit.utils;

import android.os.Parcel;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Null-safe Parcel reads and writes. Each nullable value is written as a presence byte followed by
 * the value, so a read must use the helper matching the write.
 */
public final class iM3ParcelHelper {
    private iM3ParcelHelper() {
    }

    public static boolean readBoolean(Parcel in) {
        return in.readByte() != 0;
    }

    public static void writeBoolean(Parcel dest, boolean value) {
        dest.writeByte((byte) (value ? 1 : 0));
    }

    public static Integer readInteger(Parcel in) {
        // The presence byte is read first, and an int follows only when it is non-zero, so a null
        // Integer costs one byte.
        return readBoolean(in) ? in.readInt() : null;
    }

    public static void writeInteger(Parcel dest, Integer value) {
        writeBoolean(dest, value != null);
        if (value != null) dest.writeInt(value);
    }

    public static BigDecimal readBigDecimal(Parcel in) {
        // The value is sent as its toString text, which the constructor parses back with the same
        // scale, e.g. 1.50 stays 1.50.
        return readBoolean(in) ? new BigDecimal(in.readString()) : null;
    }

    public static void writeBigDecimal(Parcel dest, BigDecimal value) {
        writeBoolean(dest, value != null);
        if (value != null) dest.writeString(value.toString());
    }

    public static Date readDate(Parcel in) {
        // Dates are sent as epoch milliseconds.
        return readBoolean(in) ? new Date(in.readLong()) : null;
    }

    public static void writeDate(Parcel dest, Date value) {
        writeBoolean(dest, value != null);
        if (value != null) dest.writeLong(value.getTime());
    }

    public static Calendar readCalendar(Parcel in) {
        Date date = readDate(in);
        if (date == null) return null;
        // The rebuilt calendar takes the default time zone and locale, not those of the calendar
        // that was written.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static void writeCalendar(Parcel dest, Calendar value) {
        writeDate(dest, value == null ? null : value.getTime());
    }

    public static <E extends Enum<E>> E readEnum(Parcel in, Class<E> type) {
        // Enums are sent as a nullable string with no presence byte. An unknown name makes
        // Enum.valueOf throw IllegalArgumentException.
        String name = in.readString();
        return name == null ? null : Enum.valueOf(type, name);
    }

    public static void writeEnum(Parcel dest, Enum<?> value) {
        dest.writeString(value == null ? null : value.name());
    }
}
