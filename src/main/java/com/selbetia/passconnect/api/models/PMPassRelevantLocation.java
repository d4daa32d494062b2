/*
 * Holds a location tied to a pass (latitude, longitude, altitude and a text) plus ids and creation
 * and revision stamps, and copies it across Parcels. writeToParcel writes an int, a string, three
 * doubles, then five strings. The private readFromParcel, called from the Parcel constructor,
 * reads the same ten values in the same order. In the code shown, only readFromParcel sets fields;
 * the no-argument constructor leaves the coordinates at 0.0 and the strings null.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PojoModel PMPassRelevantLocation
 *
 * Defines a PMPassRelevantLocation model object within application
 */
public final class PMPassRelevantLocation implements Parcelable {

    /**
     * Android's unparcelling finds this field by name, so it must keep the name CREATOR and stay
     * public and static.
     */
    public static final Parcelable.Creator<PMPassRelevantLocation> CREATOR = new PMPassRelevantLocationCreator();

    //---------------------------------Private Members----------------------------------------//
    private int mPassRelevantLocationId;
    private String mPassId;
    private double mLatitude;
    private double mLongitude;
    private double mAltitude;
    private String mRelevantText;
    private String mCreationDateTime;
    private String mRevisionDateTime;
    private String mCreationAuthor;
    private String mRevisionAuthor;

    //------------------------------------Constructors----------------------------------------//
    public PMPassRelevantLocation() {
    }

    public PMPassRelevantLocation(Parcel source) {
        readFromParcel(source);
    }

    //------------------------------------Public Methods--------------------------------------//
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPassRelevantLocationId);
        dest.writeString(mPassId);
        // The three coordinates go out as raw doubles, so a value such as 40.5 comes back exactly
        // the same. Unlike the strings, they can never be null.
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeDouble(mAltitude);
        dest.writeString(mRelevantText);
        dest.writeString(mCreationDateTime);
        dest.writeString(mRevisionDateTime);
        dest.writeString(mCreationAuthor);
        dest.writeString(mRevisionAuthor);
    }

    /**
     * Private and called only from the Parcel constructor, so an existing object is never refilled
     * from a Parcel.
     */
    private void readFromParcel(Parcel source) {
        mPassRelevantLocationId = source.readInt();
        mPassId = source.readString();
        mLatitude = source.readDouble();
        mLongitude = source.readDouble();
        mAltitude = source.readDouble();
        mRelevantText = source.readString();
        mCreationDateTime = source.readString();
        mRevisionDateTime = source.readString();
        mCreationAuthor = source.readString();
        mRevisionAuthor = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPassRelevantLocationId() {
        return mPassRelevantLocationId;
    }

    public String getPassId() {
        return mPassId;
    }

    public double getLatitude(){
        return mLatitude;
    }

    public double getLongitude(){
        return mLongitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public String getRelevantText() {
        return mRelevantText;
    }

    public String getCreationDateTime() {
        return mCreationDateTime;
    }

    public String getRevisionDateTime() {
        return mRevisionDateTime;
    }

    public String getCreationAuthor() {
        return mCreationAuthor;
    }

    public String getRevisionAuthor() {
        return mRevisionAuthor;
    }
}
