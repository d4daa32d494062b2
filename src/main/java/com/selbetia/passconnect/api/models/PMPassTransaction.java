/*
 * Builds a transaction against a pass: amount, time, location, manual-entry flag and optional
 * punch and point counts, and moves it across Parcels. Each setter returns this, so a caller can
 * chain calls such as new PMPassTransaction().setPassId(id).setAmount(amount).setPunches(2). The
 * Parcel constructor reads the eleven fields in exactly the order writeToParcel writes them, with
 * the BigDecimal, Date, boolean and Integer values going through paired iM3ParcelHelper calls. It
 * extends BaseRequest, but writeToParcel writes only the fields declared here and makes no
 * superclass call.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.passconnect.api.request.BaseRequest;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.util.Date;

public final class PMPassTransaction extends BaseRequest implements Parcelable{

    /**
     * Kept public, static and named CREATOR so that Android can find it when unparcelling a
     * PMPassTransaction.
     */
    public static final Parcelable.Creator<PMPassTransaction> CREATOR = new PMPassTransactionCreator();

    //---------------------------------Private Members----------------------------------------//
    private String      mPassId;
    private String      mExternalIdentifier;
    private BigDecimal  mAmount;
    private Date        mTransactionDateTime;
    private String      mComments;
    private double      mLatitude;
    private double      mLongitude;
    /**
     * Altitude is an int here and is parcelled with writeInt and readInt, so setAltitude takes no
     * fraction.
     */
    private int         mAltitude;
    private boolean     mIsManualEntry;
    /**
     * The counts are Integer rather than int, so they start null and can be set back to null
     * through setPunches or setPoints.
     */
    private Integer     mPunches;
    private Integer     mPoints;

    //------------------------------------Constructors----------------------------------------//
    public PMPassTransaction(){}

    public PMPassTransaction(Parcel source){
        mPassId =               source.readString();
        mExternalIdentifier =   source.readString();
        // Each helper read must pair with the helper write at the same position in writeToParcel.
        // Replacing one with a plain Parcel read would shift every later value.
        mAmount =               iM3ParcelHelper.readBigDecimal(source);
        mTransactionDateTime =  iM3ParcelHelper.readDate(source);
        mComments =             source.readString();
        mLatitude =             source.readDouble();
        mLongitude =            source.readDouble();
        mAltitude =             source.readInt();
        mIsManualEntry =        iM3ParcelHelper.readBoolean(source);
        mPunches =              iM3ParcelHelper.readInteger(source);
        mPoints =               iM3ParcelHelper.readInteger(source);
    }
    //---------------------------------Public Methods-----------------------------------------//
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPassId);
        dest.writeString(mExternalIdentifier);
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        iM3ParcelHelper.writeDate(dest, mTransactionDateTime);
        dest.writeString(mComments);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeInt(mAltitude);
        iM3ParcelHelper.writeBoolean(dest, mIsManualEntry);
        iM3ParcelHelper.writeInteger(dest, mPunches);
        iM3ParcelHelper.writeInteger(dest, mPoints);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPassId() { return mPassId; }
    /**
     * Setters store the value as given and return this for chaining; none of them checks for null.
     */
    public PMPassTransaction setPassId(String uuid){
        this.mPassId = uuid;
        return this;
    }

    public String getExternalIdentifier(){return mExternalIdentifier;}
    public PMPassTransaction setExternalIdentifier(String id){
        this.mExternalIdentifier = id;
        return this;
    }

    public BigDecimal getAmount(){return mAmount;}
    public PMPassTransaction setAmount(BigDecimal amount){
        this.mAmount = amount;
        return this;
    }

    public Date getTransactionDateTime(){return mTransactionDateTime;}
    public PMPassTransaction setTransactionDateTime(Date transactionDateTime){
        this.mTransactionDateTime = transactionDateTime;
        return this;
    }

    public String getComments(){return mComments;}
    public PMPassTransaction setComments(String comments){
        this.mComments = comments;
        return this;
    }

    public double getLatitude(){return mLatitude;}
    public PMPassTransaction setLatitude(double latitude){
        this.mLatitude = latitude;
        return this;
    }

    public double getLongitude(){return mLongitude;}
    public PMPassTransaction setLongitude(double longitude){
        this.mLongitude = longitude;
        return this;
    }

    public int getAltitude(){return mAltitude;}
    public PMPassTransaction setAltitude(int altitude){
        this.mAltitude = altitude;
        return this;
    }

    public boolean isManualEntry(){return mIsManualEntry;}
    public PMPassTransaction setManualEntry(boolean isManualEntry){
        this.mIsManualEntry = isManualEntry;
        return this;
    }

    public Integer getPunches(){return mPunches;}
    public PMPassTransaction setPunches(Integer punches){
        this.mPunches = punches;
        return this;
    }

    public Integer getPoints(){return mPoints;}
    public PMPassTransaction setPoints(Integer points){
        this.mPoints = points;
        return this;
    }
}
