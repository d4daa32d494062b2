/*
 * Holds one field value of a pass, with its ids and its creation and revision stamps, and copies
 * it across Parcels. The Parcel constructor delegates to readFromParcel, which reads the two ints
 * and then six strings in the exact order writeToParcel writes them. In the code shown, only
 * readFromParcel sets fields; the no-argument constructor leaves the ints at 0 and the strings
 * null.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PojoModel PMPassField
 *
 * Defines a PMPassField model object within application
 */
public final class PMPassField implements Parcelable {

    /**
     * Must stay public, static and named CREATOR, because Android finds it by that name when it
     * rebuilds a PMPassField.
     */
    public static final Parcelable.Creator<PMPassField> CREATOR = new PMPassFieldCreator();

    //---------------------------------Private Members----------------------------------------//
    private int mPassFieldId;
    private int mPassFieldTemplateId;
    private String mPassId;
    private String mValue;
    private String mCreationDateTime;
    private String mRevisionDateTime;
    private String mCreationAuthor;
    private String mRevisionAuthor;

    //------------------------------------Constructors----------------------------------------//
    public PMPassField() {
    }

    public PMPassField(Parcel source) {
        readFromParcel(source);
    }

    //------------------------------------Public Methods--------------------------------------//
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two int ids are written first and read first. A new field must be added at the same
        // position here and in readFromParcel.
        dest.writeInt(mPassFieldId);
        dest.writeInt(mPassFieldTemplateId);
        dest.writeString(mPassId);
        dest.writeString(mValue);
        dest.writeString(mCreationDateTime);
        dest.writeString(mRevisionDateTime);
        dest.writeString(mCreationAuthor);
        dest.writeString(mRevisionAuthor);
    }

    private void readFromParcel(Parcel source) {
        mPassFieldId = source.readInt();
        mPassFieldTemplateId = source.readInt();
        mPassId = source.readString();
        mValue = source.readString();
        mCreationDateTime = source.readString();
        mRevisionDateTime = source.readString();
        mCreationAuthor = source.readString();
        mRevisionAuthor = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPassFieldId() {
        return mPassFieldId;
    }

    public int getPassFieldTemplateId() {
        return mPassFieldTemplateId;
    }

    public String getPassId() {
        return mPassId;
    }

    public String getValue() {
        return mValue;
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
