/*
 * Lets Parcel rebuild PMPassRelevantLocation objects through the Parcel constructor, and allocate
 * arrays of them at the requested size, filled afterwards.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMPassRelevantLocationCreator implements Parcelable.Creator<PMPassRelevantLocation> {

    @Override
    public PMPassRelevantLocation createFromParcel(Parcel source) {
        return new PMPassRelevantLocation(source);
    }

    @Override
    public PMPassRelevantLocation[] newArray(int size) {
        return new PMPassRelevantLocation[size];
    }
}
