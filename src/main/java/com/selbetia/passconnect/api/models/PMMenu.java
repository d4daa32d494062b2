/*
 * A named menu holding an array of PMMenuSection. It has no setters, and it is parcelled as the
 * name followed by the section array.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PMMenu implements Parcelable {

    // region Properties

    private String mName;
    private PMMenuSection[] mSections;

    // endregion Properties


    // region Constructors

    public PMMenu() { }

    /**
     * Reads the name and then the section array, the order writeToParcel uses. A section array
     * written as null comes back as null.
     */
    public PMMenu(Parcel parcel)  {
        mName = parcel.readString();
        mSections = parcel.createTypedArray(PMMenuSection.CREATOR);
    }

    // endregion Constructors


    // region Parcelable

    public static final Parcelable.Creator<PMMenu> CREATOR = new Parcelable.Creator<PMMenu>() {
        public PMMenu createFromParcel(Parcel source) {
            return new PMMenu(source);
        }

        public PMMenu[] newArray(int size) {
            return new PMMenu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        // Passes 0 rather than the received flags, so nested sections are always written with no
        // flags set.
        dest.writeTypedArray(mSections, 0);
    }

    // endregion Parcelable


    // region Getters/Setters

    public String getName() {
        return mName;
    }

    public PMMenuSection[] getSections() {
        return mSections;
    }

    // endregion Getters/Setters

}
