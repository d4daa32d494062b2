package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Referral settings: a maximum, join and transaction counts, and two enable flags.
 */
public final class PMReferralInfo implements Parcelable{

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
     * The order is the three ints, then the two flag bytes, matching writeToParcel.
     */
    public PMReferralInfo(Parcel source){
        // The Integer fields are always non-null after reading from a Parcel, since each comes
        // from readInt.
        mReferralMaxAllowed =           source.readInt();
        mReferralJoinCount =            source.readInt();
        mReferralTransactionCount =     source.readInt();
        // A flag is true only for byte 1. writeToParcel writes only 0 or 1.
        mJoinReferralEnabled =          source.readByte() == 1;
        mTransactionReferralEnabled =   source.readByte() == 1;
    }
    //---------------------------------Public Methods-----------------------------------------//

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passing an Integer to writeInt unboxes it.
        dest.writeInt(mReferralMaxAllowed);
        dest.writeInt(mReferralJoinCount);
        dest.writeInt(mReferralTransactionCount);
        dest.writeByte((byte)(mJoinReferralEnabled ? 1 : 0));
        dest.writeByte((byte)(mTransactionReferralEnabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getReferralMaxAllowed(){return mReferralMaxAllowed;}
    public Integer getReferralJoinCount(){return mReferralJoinCount;}
    public Integer getReferralTransactionCount(){return mReferralTransactionCount;}
    public boolean isJoinReferralEnabled(){return mJoinReferralEnabled;}
    public boolean isTransactionReferralEnabled(){return mTransactionReferralEnabled;}

}
