/*
 * Gives Parcel two hooks for PMReferralInfo: one builds an instance from Parcel data, and the
 * other allocates an array of the requested size.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PMReferralInfoCreator implements Parcelable.Creator<PMReferralInfo>{

    @Override
    public PMReferralInfo createFromParcel(Parcel source) {
        return new PMReferralInfo(source);
    }

    @Override
    public PMReferralInfo[] newArray(int size) {
        return new PMReferralInfo[size];
    }
}
