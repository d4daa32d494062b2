/*
 * Builds PMMenuSection objects from a Parcel through its Parcel constructor, and makes arrays of
 * the requested length for typed-array reads.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMMenuSectionCreator implements Parcelable.Creator<PMMenuSection>{

    @Override
    public PMMenuSection createFromParcel(Parcel source) {
        return new PMMenuSection(source);
    }

    @Override
    public PMMenuSection[] newArray(int size) {
        return new PMMenuSection[size];
    }
}
