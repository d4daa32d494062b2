/*
 * Supplies the Parcelable.Creator for PMConsumerMessage, building each instance through its Parcel
 * constructor and sizing arrays with null elements.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMConsumerMessageCreator implements Parcelable.Creator<PMConsumerMessage> {
    public PMConsumerMessage createFromParcel(Parcel source) {
        return new PMConsumerMessage(source);
    }
    public PMConsumerMessage[] newArray(int size) {
        return new PMConsumerMessage[size];
    }
}
