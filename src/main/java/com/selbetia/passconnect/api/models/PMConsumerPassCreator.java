/*
 * Supplies the Parcelable.Creator for PMConsumerPass, delegating to its protected Parcel
 * constructor, which this same-package class is allowed to call.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMConsumerPassCreator implements Parcelable.Creator<PMConsumerPass> {
    public PMConsumerPass createFromParcel(Parcel source) {
        return new PMConsumerPass(source);
    }
    public PMConsumerPass[] newArray(int size) {
        return new PMConsumerPass[size];
    }
}
