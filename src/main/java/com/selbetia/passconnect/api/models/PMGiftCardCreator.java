/*
 * Supplies the Parcelable.Creator for PMGiftCard, calling its protected Parcel constructor and
 * allocating arrays of null elements.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMGiftCardCreator implements Parcelable.Creator<PMGiftCard> {
    public PMGiftCard createFromParcel(Parcel source) {
        return new PMGiftCard(source);
    }
    public PMGiftCard[] newArray(int size) {
        return new PMGiftCard[size];
    }
}
