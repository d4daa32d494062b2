package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.passconnect.api.constants.PMTypes;

import java.math.BigDecimal;
import java.util.Date;

/**
 * PojoModel PMRecentTransactionDetails
 *
 * Defines a PMRecentTransactionDetails model object within application
 */
public final class PMRecentTransactionDetails implements Parcelable {

    /**
     * Its Creator is PMRecentTransactionDetailsCreator, which calls the Parcel constructor.
     */
    public static final Creator<PMRecentTransactionDetails> CREATOR = new PMRecentTransactionDetailsCreator();

    //---------------------------------Private Members----------------------------------------//
    private Date mDateTime;
    /**
     * Stored as the PassType enum but written to the Parcel as its integer id.
     */
    private PMTypes.PassType mPassTemplateTypeId;
    private BigDecimal mAmount;
    private int mPunches;
    private int mPoints;
    private String mComments;
    private String mCreationAuthor;
    private boolean mIsManualEntry;

    //------------------------------------Constructors----------------------------------------//
    public PMRecentTransactionDetails() {
    }

    /**
     * Reading is delegated to readFromParcel, which restores nulls from sentinel values.
     */
    public PMRecentTransactionDetails(Parcel source) {
        readFromParcel(source);
    }

    //------------------------------------Public Methods--------------------------------------//
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null date is written as 0 and read back as null. As a result, a Date at exactly epoch
        // 0 also comes back as null.
        dest.writeLong(mDateTime == null ? 0 : mDateTime.getTime());
        // Only the enum id is sent. readFromParcel maps it back with PassType.getById.
        dest.writeInt(mPassTemplateTypeId.getId());
        // The amount travels as its string form, and null becomes "". For example, 12.50 is
        // written as "12.50" and rebuilt with new BigDecimal, so the scale is kept.
        dest.writeString(mAmount == null ? "" : mAmount.toString());
        dest.writeInt(mPunches);
        dest.writeInt(mPoints);
        dest.writeString(mComments);
        dest.writeString(mCreationAuthor);
        // The boolean is written as a single byte, 1 or 0.
        dest.writeByte((byte) (mIsManualEntry ? 1 : 0));
    }

    /**
     * Reads in writeToParcel's order, turning the 0 and "" sentinels back into null fields.
     */
    private void readFromParcel(Parcel source) {
        long dateTime = source.readLong();
        if(dateTime != 0)
            mDateTime = new Date(dateTime);
        mPassTemplateTypeId = PMTypes.PassType.getById(source.readInt());
        String amount = source.readString();
        // An empty string means the amount was null when written, so mAmount stays null.
        if(amount.length() > 0)
            mAmount = new BigDecimal(amount);
        mPunches = source.readInt();
        mPoints = source.readInt();
        mComments = source.readString();
        mCreationAuthor = source.readString();
        // Any non-zero byte reads as true.
        mIsManualEntry = source.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** get transaction date */
    public Date getDateTime() {
        return mDateTime;
    }

    /** get the type of this transaction */
    public PMTypes.PassType getPassTemplateType() {
        return mPassTemplateTypeId;
    }

    /** get the amount for a purchase type */
    public BigDecimal getAmount() {
        return mAmount;
    }

    /** get number of punches added to this pass */
    public int getPunches() {
        return mPunches;
    }

    /** get the number of points added to a pass */
    public int getPoints() {
        return mPoints;
    }

    /** get the comments associated with this transaction */
    public String getComments() {
        return mComments;
    }

    /** get the creator of this transaction */
    public String getCreationAuthor() {
        return mCreationAuthor;
    }

    /** is this a manual entry transaction */
    public boolean isManualEntry() {
        return mIsManualEntry;
    }
}
