/*
 * Supplies the Parcelable.Creator for PMConsumerInfo: createFromParcel delegates to its Parcel
 * constructor and newArray returns an array of null slots.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMConsumerInfoCreator implements Parcelable.Creator<PMConsumerInfo> {
    public PMConsumerInfo createFromParcel(Parcel source) {
        return new PMConsumerInfo(source);
    }
    public PMConsumerInfo[] newArray(int size) {
        return new PMConsumerInfo[size];
    }
}
