/*
 * Carries a section name and its PMMenuSubsection array across Parcels, forming the outer level of
 * a menu whose subsections in turn parcel their PMMenuItem arrays. Writing the array with
 * writeTypedArray hands each subsection to its own writeToParcel, so the whole nested structure is
 * written in one call.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PMMenuSection implements Parcelable{

    public static final Parcelable.Creator<PMMenuSection> CREATOR = new PMMenuSectionCreator();

    //---------------------------------Private Members----------------------------------------//
    private String              mName;
    private PMMenuSubsection[]  mSubsections;

    //------------------------------------Constructors----------------------------------------//
    public PMMenuSection(){}

    public PMMenuSection(Parcel source){
        mName = source.readString();
        // The typed-array read must come after the name read, matching the write order.
        mSubsections = source.createTypedArray(PMMenuSubsection.CREATOR);
    }

    //---------------------------------Public Methods-----------------------------------------//
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeTypedArray(mSubsections, 0);
    }

    public String getName() { return mName; }
    public PMMenuSubsection[] getSubsections(){ return mSubsections; }
}
