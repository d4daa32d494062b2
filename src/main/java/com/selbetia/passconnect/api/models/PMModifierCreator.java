/*
 * Turns Parcel data into PMModifier objects through the protected Parcel constructor, which this
 * same-package class may call.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMModifierCreator implements Parcelable.Creator<PMModifier>{

    @Override
    public PMModifier createFromParcel(Parcel source) {
        return new PMModifier(source);
    }

    @Override
    public PMModifier[] newArray(int size) {
        return new PMModifier[size];
    }
}
