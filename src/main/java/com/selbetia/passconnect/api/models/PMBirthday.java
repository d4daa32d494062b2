/*
 * Holds a birthday as separate year, month and day ints. It can be built from a "year/month/day"
 * string, from three ints or from a parcel, and toString turns it back into that string form. No
 * range check is done on any part.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Model Object - Birthday
 */
public final class PMBirthday
    implements Parcelable {

    public static final Creator<PMBirthday> CREATOR = new Creator<PMBirthday>() {

        @Override
        public PMBirthday createFromParcel(Parcel in) {

            return new PMBirthday(in);
        }

        @Override
        public PMBirthday[] newArray(int size) {

            return new PMBirthday[size];
        }
    };

    private int mDay;
    private int mMonth;
    private int mYear;

    public PMBirthday() {
    }

    /**
     * Splits on '/' and needs exactly three parts, in year, month, day order. For example,
     * "1990/7/4" gives year 1990, month 7, day 4, while "1990-07-04" yields one part and throws. A
     * non-numeric part throws NumberFormatException, itself an IllegalArgumentException.
     */
    public PMBirthday(String strDate) {

        final String[] parts = strDate.split("/");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Invalid date format.");
        }

        mYear = Integer.parseInt(parts[0]);
        mMonth = Integer.parseInt(parts[1]);
        mDay = Integer.parseInt(parts[2]);
    }

    public PMBirthday(int iYear, int iMonth, int iDay) {

        mDay = iDay;
        mMonth = iMonth;
        mYear = iYear;
    }

    /**
     * Reads day, month, year, the order writeToParcel uses, which differs from the string's
     * year-first order.
     */
    public PMBirthday(Parcel in) {

        mDay = in.readInt();
        mMonth = in.readInt();
        mYear = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // int values
        dest.writeInt(mDay);
        dest.writeInt(mMonth);
        dest.writeInt(mYear);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public int getDay() {

        return mDay;
    }

    /**
     * Setters return this so calls can be chained, such as setYear(1990).setMonth(7).
     */
    public PMBirthday setDay(int iDay) {

        mDay = iDay;
        return this;
    }

    public int getMonth() {

        return mMonth;
    }

    public PMBirthday setMonth(int iMonth) {

        mMonth = iMonth;
        return this;
    }

    public int getYear() {

        return mYear;
    }

    public PMBirthday setYear(int iYear) {

        mYear = iYear;
        return this;
    }

    @Override
    public String toString() {

        // Locale.US keeps the digits ASCII, so the output parses back in the String constructor.
        // Year 1990, month 7, day 4 gives "1990/7/4", with no zero padding.
        return String.format(Locale.US, "%d/%d/%d", mYear, mMonth, mDay);
    }
}
