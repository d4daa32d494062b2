/*
 * Holds one location tied to a pass template, with coordinates and display text, and carries it
 * between Android components as a Parcelable. The Parcel constructor reads the six fields in the
 * same order that writeToParcel writes them, and the CREATOR calls that constructor. Adding or
 * moving a field therefore means changing both places together. Values are set only by unpacking,
 * since the class exposes getters alone.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PMSearchPassTemplateRelevantLocation implements Parcelable {
    private String mPassTemplateId;
    private double mLatitude;
    private double mLongitude;
    private double mAltitude;
    private String mTitle;
    private String mRelevantText;
	
    public PMSearchPassTemplateRelevantLocation() {
    }

    /**
     * Reads by position in this order: id, latitude, longitude, altitude, title, text. Any
     * mismatch with writeToParcel would shift every later value.
     */
    public PMSearchPassTemplateRelevantLocation(Parcel parcel) {
        mPassTemplateId = parcel.readString();
        mLatitude = parcel.readDouble();
        mLongitude = parcel.readDouble();
        mAltitude = parcel.readDouble();
        mTitle = parcel.readString();
        mRelevantText = parcel.readString();
    }

    @Override public int describeContents() {return 0;}
    @Override public void writeToParcel(Parcel destination, int flags) {
        destination.writeString(mPassTemplateId);
        destination.writeDouble(mLatitude);
        destination.writeDouble(mLongitude);
        destination.writeDouble(mAltitude);
        destination.writeString(mTitle);
        destination.writeString(mRelevantText);
    }
    public static final Creator<PMSearchPassTemplateRelevantLocation> CREATOR = new Creator<PMSearchPassTemplateRelevantLocation>() {
        @Override public PMSearchPassTemplateRelevantLocation createFromParcel(Parcel source) {return new PMSearchPassTemplateRelevantLocation(source);}
        @Override public PMSearchPassTemplateRelevantLocation[] newArray(int size) {return new PMSearchPassTemplateRelevantLocation[size];}
    };

    public String getPassTemplateId() {return mPassTemplateId;}
    public double getLatitude() {return mLatitude;}
    public double getLongitude() {return mLongitude;}
    public double getAltitude() {return mAltitude;}
    public String getTitle() {return mTitle;}
    public String getRelevantText() {return mRelevantText;}
}
