/*
 * Parcel calls createFromParcel for each PMMenuSubsection it reads, and calls newArray to size the
 * array it fills.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMMenuSubsectionCreator implements Parcelable.Creator<PMMenuSubsection>{
    @Override
    public PMMenuSubsection createFromParcel(Parcel source) {
        return new PMMenuSubsection(source);
    }

    @Override
    public PMMenuSubsection[] newArray(int size) {
        return new PMMenuSubsection[size];
    }
}
