/*
 * Holds one opening interval as two java.util.Date values, open and close. Both are parcelled
 * through the toolkit helper's date read and write methods.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.util.Date;

public class PMHoursOfOperationTime implements Parcelable {

    // region Properties

    private Date mOpen;
    private Date mClose;

    // endregion Properties


    // region Parcelable

    public static final Creator<PMHoursOfOperationTime> CREATOR = new Creator<PMHoursOfOperationTime>() {
        @Override
        public PMHoursOfOperationTime createFromParcel(Parcel source) {
            return new PMHoursOfOperationTime(source);
        }

        @Override
        public PMHoursOfOperationTime[] newArray(int size) {
            return new PMHoursOfOperationTime[size];
        }
    };

    public PMHoursOfOperationTime() {
        // Default Constructor
    }

    /**
     * Open must be read before close because writeToParcel writes them in that order. Reversing
     * the order on either side would swap the two times.
     */
    protected PMHoursOfOperationTime(Parcel parcel) {
        mOpen = iM3ParcelHelper.readDate(parcel);
        mClose = iM3ParcelHelper.readDate(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The helper decides how each Date, including a null one, is encoded. readDate in the
        // parcel constructor has to match that encoding.
        iM3ParcelHelper.writeDate(dest, mOpen);
        iM3ParcelHelper.writeDate(dest, mClose);
    }

    // endregion


    // region Getters and Setters

    public Date getOpen() {
        return mOpen;
    }

    public void setOpen(Date open) {
        this.mOpen = open;
    }

    public Date getClose() {
        return mClose;
    }

    public void setClose(Date close) {
        this.mClose = close;
    }

    // endregion

}
