/*
 * Supplies the Parcelable.Creator for PMConsumerPassFieldTemplate: createFromParcel builds through
 * the Parcel constructor and newArray returns the given number of null slots.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMConsumerPassFieldTemplateCreator implements Parcelable.Creator<PMConsumerPassFieldTemplate> {
    public PMConsumerPassFieldTemplate createFromParcel(Parcel source) {
        return new PMConsumerPassFieldTemplate(source);
    }
    public PMConsumerPassFieldTemplate[] newArray(int size) {
        return new PMConsumerPassFieldTemplate[size];
    }
}
