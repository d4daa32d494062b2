/*
 * Used by Parcel to rebuild PMPassTransaction objects through the Parcel constructor, and to
 * allocate arrays of them at the requested size.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMPassTransactionCreator implements Parcelable.Creator<PMPassTransaction>{
    @Override
    public PMPassTransaction createFromParcel(Parcel source) {
        return new PMPassTransaction(source);
    }

    @Override
    public PMPassTransaction[] newArray(int size) {
        return new PMPassTransaction[size];
    }
}
