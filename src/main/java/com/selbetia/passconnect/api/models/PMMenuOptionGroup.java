/*
 * Holds a text label and an array of PMMenuOption values and moves both across Android Parcels.
 * The Parcel constructor reads the two values in the same order that writeToParcel writes them,
 * and the package-private PMMenuOptionGroupCreator, exposed as CREATOR, calls that constructor.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PMMenuOptionGroup implements Parcelable {

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<PMMenuOptionGroup> CREATOR = new PMMenuOptionGroupCreator();

    //---------------------------------Private Members----------------------------------------//
    private String mText;
    private PMMenuOption[] mOptions;

    //------------------------------------Constructors----------------------------------------//
    public PMMenuOptionGroup(){
        // no text or options
    }

    public PMMenuOptionGroup(Parcel source){
        mText = source.readString();
        // A null array written by writeTypedArray comes back as null here, not as an empty array.
        mOptions = source.createTypedArray(PMMenuOption.CREATOR);
    }

    //---------------------------------Public Methods-----------------------------------------//

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
        dest.writeTypedArray(mOptions, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getText(){ return mText; }
    public PMMenuOption[] getOptions(){ return mOptions; }

}
