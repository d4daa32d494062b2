/*
 * Gives Parcel a way to rebuild PMPassField objects and to allocate PMPassField arrays of a
 * requested size.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMPassFieldCreator implements Parcelable.Creator<PMPassField> {

    @Override
    public PMPassField createFromParcel(Parcel source) {
        return new PMPassField(source);
    }

    @Override
    public PMPassField[] newArray(int size) {
        return new PMPassField[size];
    }
}
