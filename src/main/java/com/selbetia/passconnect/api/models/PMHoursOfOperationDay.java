/*
 * Pairs an integer day value with an array of time ranges, and passes both through an Android
 * Parcel. It is the element type of PMHoursOfOperation's day array.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PMHoursOfOperationDay implements Parcelable {

    // region Properties

    private int mDay;
    private PMHoursOfOperationTime[] mTimes;

    // endregion


    // region Parcelable

    public static final Creator<PMHoursOfOperationDay> CREATOR = new Creator<PMHoursOfOperationDay>() {
        @Override
        public PMHoursOfOperationDay createFromParcel(Parcel source) {
            return new PMHoursOfOperationDay(source);
        }

        @Override
        public PMHoursOfOperationDay[] newArray(int size) {
            return new PMHoursOfOperationDay[size];
        }
    };

    public PMHoursOfOperationDay() {
        // Default Constructor
    }

    /**
     * Reads the int and then the typed time array, which is the order writeToParcel uses. A null
     * array comes back as null.
     */
    protected PMHoursOfOperationDay(Parcel parcel) {
        mDay = parcel.readInt();
        mTimes = parcel.createTypedArray(PMHoursOfOperationTime.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDay);
        // Writes a length prefix and then each PMHoursOfOperationTime through its own
        // writeToParcel. A null array is recorded as null so the constructor can restore it.
        dest.writeTypedArray(mTimes, flags);
    }

    // endregion


    // region Getters and Setters

    public int getDay() {
        return mDay;
    }

    public void setDay(int day) {
        this.mDay = day;
    }

    public PMHoursOfOperationTime[] getTimes() {
        return mTimes;
    }

    public void setTimes(PMHoursOfOperationTime[] times) {
        this.mTimes = times;
    }

    // endregion

}
