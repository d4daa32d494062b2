/*
 * Holds one transaction for a loyalty request: an amount, when and where it happened, punch and
 * point counts, line items and reward identifiers. Callers fill it with chained setters, each
 * returning the same object, and then either send it as JSON through BaseRequest.toJson or pass it
 * between Android components as a Parcelable. The Parcel constructor reads the twelve fields in
 * exactly the order writeToParcel writes them, and the CREATOR calls that constructor. The amount,
 * the date, the two boolean flags and the Integer counts go through iM3ParcelHelper, while
 * strings, doubles, the int altitude and the arrays use Parcel methods directly.
 */
package com.selbetia.passconnect.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.passconnect.api.models.PMLineItem;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.util.Date;

public final class AddLoyaltyPointsRequest extends BaseRequest implements Parcelable {
    private BigDecimal mAmount;
    private Date mTransactionDateTime;
    private String mComments;
    private double mLatitude;
    private double mLongitude;
    private int mAltitude;
    private boolean mIsManualEntry;
    private boolean mOverride;
    /**
     * Boxed, so unlike the primitive fields it can hold null; a request that never calls
     * setPunches or setPoints keeps null here.
     */
    private Integer mPunches;
    private Integer mPoints;
    private PMLineItem[] mLineItems;
    private String[] mRedeemedRewardExternalIdentifiers;

    public AddLoyaltyPointsRequest() {

    }

    /**
     * The order here must match writeToParcel field by field. Reading mPunches before
     * mIsManualEntry, for example, would take bytes written for another field and misread
     * everything after it.
     */
    public AddLoyaltyPointsRequest(Parcel source) {
        mAmount = iM3ParcelHelper.readBigDecimal(source);
        mTransactionDateTime = iM3ParcelHelper.readDate(source);
        mComments = source.readString();
        mLatitude = source.readDouble();
        mLongitude = source.readDouble();
        mAltitude = source.readInt();
        mIsManualEntry = iM3ParcelHelper.readBoolean(source);
        mOverride = iM3ParcelHelper.readBoolean(source);
        mPunches = iM3ParcelHelper.readInteger(source);
        mPoints = iM3ParcelHelper.readInteger(source);
        // Each line item is rebuilt through PMLineItem.CREATOR, and the array length comes from
        // the Parcel as writeTypedArray wrote it.
        mLineItems = source.createTypedArray(PMLineItem.CREATOR);
        mRedeemedRewardExternalIdentifiers = source.createStringArray();
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        iM3ParcelHelper.writeDate(dest, mTransactionDateTime);
        dest.writeString(mComments);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeInt(mAltitude);
        iM3ParcelHelper.writeBoolean(dest, mIsManualEntry);
        iM3ParcelHelper.writeBoolean(dest, mOverride);
        iM3ParcelHelper.writeInteger(dest, mPunches);
        iM3ParcelHelper.writeInteger(dest, mPoints);
        // The caller's flags are passed on to each line item's own writeToParcel.
        dest.writeTypedArray(mLineItems, flags);
        dest.writeStringArray(mRedeemedRewardExternalIdentifiers);
    }
    public static final Parcelable.Creator<AddLoyaltyPointsRequest> CREATOR = new Parcelable.Creator<AddLoyaltyPointsRequest>() {
        @Override public AddLoyaltyPointsRequest createFromParcel(Parcel source) {return new AddLoyaltyPointsRequest(source);}
        @Override public AddLoyaltyPointsRequest[] newArray(int size) {return new AddLoyaltyPointsRequest[size];}
    };
	

    public BigDecimal getAmount() {
        return mAmount;
    }

    /**
     * Like every setter in this class, returns this so calls can be chained, for example new
     * AddLoyaltyPointsRequest().setAmount(amount).setPoints(10).
     */
    public AddLoyaltyPointsRequest setAmount(BigDecimal amount) {
        mAmount = amount;
        return this;
    }
	
    public Date getTransactionDateTime() {
        return mTransactionDateTime;
    }

    public AddLoyaltyPointsRequest setTransactionDateTime(Date transactionDateTime) {
        mTransactionDateTime = transactionDateTime;
        return this;
    }
	
    public String getComments() {
        return mComments;
    }

    public AddLoyaltyPointsRequest setComments(String comments) {
        mComments = comments;
        return this;
    }
	
    public double getLatitude() {
        return mLatitude;
    }

    public AddLoyaltyPointsRequest setLatitude(double latitude) {
        mLatitude = latitude;
        return this;
    }
	
    public double getLongitude() {
        return mLongitude;
    }

    public AddLoyaltyPointsRequest setLongitude(double longitude) {
        mLongitude = longitude;
        return this;
    }
	
    public int getAltitude() {
        return mAltitude;
    }

    public AddLoyaltyPointsRequest setAltitude(int altitude) {
        mAltitude = altitude;
        return this;
    }
	
    public boolean isManualEntry() {
        return mIsManualEntry;
    }

    public AddLoyaltyPointsRequest setManualEntry(boolean manualEntry) {
        mIsManualEntry = manualEntry;
        return this;
    }
	
    public boolean isOverride() {
        return mOverride;
    }

    public AddLoyaltyPointsRequest setOverride(boolean override) {
        mOverride = override;
        return this;
    }
	
    public Integer getPunches() {
        return mPunches;
    }

    public AddLoyaltyPointsRequest setPunches(Integer punches) {
        mPunches = punches;
        return this;
    }
	
    public Integer getPoints() {
        return mPoints;
    }

    public AddLoyaltyPointsRequest setPoints(Integer points) {
        mPoints = points;
        return this;
    }
	
    public PMLineItem[] getLineItems() {
        return mLineItems;
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array also show up in
     * this request.
     */
    public AddLoyaltyPointsRequest setLineItems(PMLineItem[] lineItems) {
        mLineItems = lineItems;
        return this;
    }
	
    public String[] getRedeemedRewardExternalIdentifiers() {
        return mRedeemedRewardExternalIdentifiers;
    }

    /**
     * Keeps the given array reference as well; writeToParcel writes whatever that array holds at
     * the time it runs.
     */
    public AddLoyaltyPointsRequest setRedeemedRewardExternalIdentifiers(String[] redeemedRewardExternalIdentifiers) {
        mRedeemedRewardExternalIdentifiers = redeemedRewardExternalIdentifiers;
        return this;
    }
	
}
