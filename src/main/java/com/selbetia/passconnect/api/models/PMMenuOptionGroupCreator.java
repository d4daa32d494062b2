/*
 * Lets Parcel build single PMMenuOptionGroup objects through the Parcel constructor, and empty
 * arrays of the requested size for typed-array reads.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMMenuOptionGroupCreator implements Parcelable.Creator<PMMenuOptionGroup>{
    @Override
    public PMMenuOptionGroup createFromParcel(Parcel source) {
        return new PMMenuOptionGroup(source);
    }

    @Override
    public PMMenuOptionGroup[] newArray(int size) {
        return new PMMenuOptionGroup[size];
    }
}
