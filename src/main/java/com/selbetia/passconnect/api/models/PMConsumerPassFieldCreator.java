/*
 * Supplies the Parcelable.Creator for PMConsumerPassField, which PMConsumerPass uses when it
 * rebuilds its typed array of fields from a Parcel.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMConsumerPassFieldCreator implements Parcelable.Creator<PMConsumerPassField> {
    public PMConsumerPassField createFromParcel(Parcel source) {
        return new PMConsumerPassField(source);
    }
    public PMConsumerPassField[] newArray(int size) {
        return new PMConsumerPassField[size];
    }
}
