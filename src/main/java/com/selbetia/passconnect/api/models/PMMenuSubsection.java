/*
 * Carries a subsection name and its PMMenuItem array across Parcels. The Parcel constructor reads
 * them back in the order writeToParcel writes them, and PMMenuSection nests an array of these.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PMMenuSubsection implements Parcelable{

    public static final Parcelable.Creator<PMMenuSubsection> CREATOR = new PMMenuSubsectionCreator();

    //---------------------------------Private Members----------------------------------------//
    private String              mName;
    private PMMenuItem[]        mContents;

    //------------------------------------Constructors----------------------------------------//
    public PMMenuSubsection(){}

    public PMMenuSubsection(Parcel source){
        mName = source.readString();
        mContents = source.createTypedArray(PMMenuItem.CREATOR);
    }

    //---------------------------------Public Methods-----------------------------------------//
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        // The array length is written first so that createTypedArray knows how many items to read.
        // Each item is then parcelled by its own writeToParcel, with flags 0.
        dest.writeTypedArray(mContents, 0);
    }

    public String getName() { return mName; }
    public PMMenuItem[] getContents(){ return mContents; }
}
