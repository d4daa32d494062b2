/*
 * Holds referral limits and counts plus two on/off flags and moves them across Parcels. The three
 * Integer values use writeValue and readValue so that null survives the trip, and each flag is
 * stored as a single byte. The class has only getters, so the no-argument constructor leaves all
 * three counts null and both flags false.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public final class PMReferralInfo implements Parcelable{

    /**
     * Android locates this field by the name CREATOR, so it must keep that name and stay public
     * and static.
     */
    public static final Parcelable.Creator<PMReferralInfo> CREATOR = new PMReferralInfoCreator();

    //---------------------------------Private Members----------------------------------------//
    private Integer     mReferralMaxAllowed;
    private Integer     mReferralJoinCount;
    private Integer     mReferralTransactionCount;
    private boolean     mJoinReferralEnabled;
    private boolean     mTransactionReferralEnabled;

    //------------------------------------Constructors----------------------------------------//
    public PMReferralInfo(){}

    /**
     * The order is the three counts, then the two flag bytes, matching writeToParcel.
     */
    public PMReferralInfo(Parcel source){
        // The Integer fields may be null after reading from a Parcel, since each comes
        // from readValue.
        mReferralMaxAllowed =           (Integer) source.readValue(Integer.class.getClassLoader());
        mReferralJoinCount =            (Integer) source.readValue(Integer.class.getClassLoader());
        mReferralTransactionCount =     (Integer) source.readValue(Integer.class.getClassLoader());
        // Any byte other than 1 reads as false; the write side only ever produces 1 or 0.
        mJoinReferralEnabled =          source.readByte() == 1;
        mTransactionReferralEnabled =   source.readByte() == 1;
    }
    //---------------------------------Public Methods-----------------------------------------//

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null Integer as null.
        dest.writeValue(mReferralMaxAllowed);
        dest.writeValue(mReferralJoinCount);
        dest.writeValue(mReferralTransactionCount);
        dest.writeByte((byte)(mJoinReferralEnabled ? 1 : 0));
        dest.writeByte((byte)(mTransactionReferralEnabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These getters return the boxed Integer, so unboxing it, as in int max =
     * getReferralMaxAllowed(), throws NullPointerException when the value is null.
     */
    public Integer getReferralMaxAllowed(){return mReferralMaxAllowed;}
    public Integer getReferralJoinCount(){return mReferralJoinCount;}
    public Integer getReferralTransactionCount(){return mReferralTransactionCount;}
    public boolean isJoinReferralEnabled(){return mJoinReferralEnabled;}
    public boolean isTransactionReferralEnabled(){return mTransactionReferralEnabled;}

}
