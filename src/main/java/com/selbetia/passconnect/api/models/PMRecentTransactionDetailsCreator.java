/*
 * Rebuilds PMRecentTransactionDetails from a Parcel through its Parcel constructor, and makes
 * arrays of the requested length that Parcel then fills element by element.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMRecentTransactionDetailsCreator implements Parcelable.Creator<PMRecentTransactionDetails> {

    @Override
    public PMRecentTransactionDetails createFromParcel(Parcel source) {
        return new PMRecentTransactionDetails(source);
    }

    @Override
    public PMRecentTransactionDetails[] newArray(int size) {
        return new PMRecentTransactionDetails[size];
    }
}
