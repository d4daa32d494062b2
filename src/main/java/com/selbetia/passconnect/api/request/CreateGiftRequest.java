/*
 * Holds the details of a gift: flags for issuance, physical fulfillment and self-gifting, card
 * data, amount, sender, recipient and message. It can be sent as JSON through BaseRequest.toJson
 * or passed between Android components as a Parcelable. The Parcel constructor reads the ten
 * fields in the same order that writeToParcel writes them. Values a Parcel cannot hold directly
 * are encoded by hand: booleans as single bytes, the date as epoch milliseconds with 0 for null,
 * and the amount as a string with null for no amount.
 */
package com.selbetia.passconnect.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.passconnect.api.models.PMConsumer;

import java.math.BigDecimal;
import java.util.Date;

public final class CreateGiftRequest extends BaseRequest implements Parcelable {
    private boolean mIsIssuance;
    private boolean mPhysicalFulfillment;
    private boolean mForSelf;
    private String mCardNumber;
    private String mCVV;
    private Date mExpDate;
    private BigDecimal mAmount;
    private PMConsumer mSender;
    private PMConsumer mRecipient;
    private String mMessage;

    public CreateGiftRequest() {
    }

    public CreateGiftRequest(Parcel parcel) {
        // Any nonzero byte reads as true, although writeToParcel only ever writes 1 or 0.
        mIsIssuance = parcel.readByte() != 0;
        mPhysicalFulfillment = parcel.readByte() != 0;
        mForSelf = parcel.readByte() != 0;
        mCardNumber = parcel.readString();
        mCVV = parcel.readString();
        // 0 stands for a missing date, matching writeToParcel, so a null expiry comes back null
        // rather than as the epoch.
        long expDate = parcel.readLong();
        if(expDate != 0) {
            mExpDate = new Date(expDate);
        }
        // The amount travels in its toString form, and new BigDecimal parses it back with the same
        // scale: 12.50 is written as "12.50" and returns as 12.50, not 12.5.
        String amount = parcel.readString();
        if(amount != null) {
            mAmount = new BigDecimal(amount);
        }
        // Sender and recipient are nested Parcelables, read with the PMConsumer class loader in
        // the order they were written.
        mSender = parcel.readParcelable(PMConsumer.class.getClassLoader());
        mRecipient = parcel.readParcelable(PMConsumer.class.getClassLoader());
        mMessage = parcel.readString();
    }

    @Override public int describeContents() {return 0;}
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mIsIssuance ? 1 : 0));
        dest.writeByte((byte) (mPhysicalFulfillment ? 1 : 0));
        dest.writeByte((byte) (mForSelf ? 1 : 0));
        dest.writeString(mCardNumber);
        dest.writeString(mCVV);
        // Writes 0 for a null date, which is the marker the Parcel constructor checks.
        dest.writeLong(mExpDate==null?0:mExpDate.getTime());
        // A null amount is written as a null string, and the constructor tests for that before
        // parsing.
        dest.writeString(mAmount==null?null:mAmount.toString());
        dest.writeParcelable(mSender, flags);
        dest.writeParcelable(mRecipient, flags);
        dest.writeString(mMessage);
    }
    public static final Parcelable.Creator<CreateGiftRequest> CREATOR = new Parcelable.Creator<CreateGiftRequest>() {
        @Override public CreateGiftRequest createFromParcel(Parcel source) {return new CreateGiftRequest(source);}
        @Override public CreateGiftRequest[] newArray(int size) {return new CreateGiftRequest[size];}
    };

    public boolean isIssuance() {
        return mIsIssuance;
    }

    public CreateGiftRequest setIssuance(boolean issuance) {
        mIsIssuance = issuance;
        return this;
    }

    public boolean isPhysicalFulfillment() {
        return mPhysicalFulfillment;
    }

    public CreateGiftRequest setPhysicalFulfillment(boolean physicalFulfillment) {
        mPhysicalFulfillment = physicalFulfillment;
        return this;
    }

    public boolean isForSelf() {
        return mForSelf;
    }

    public CreateGiftRequest setForSelf(boolean forSelf) {
        mForSelf = forSelf;
        return this;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public CreateGiftRequest setCardNumber(String cardNumber) {
        mCardNumber = cardNumber;
        return this;
    }

    public String getCVV() {
        return mCVV;
    }

    public CreateGiftRequest setCvv(String cvv) {
        mCVV = cvv;
        return this;
    }

    public Date getExpDate() {
        return mExpDate;
    }

    public CreateGiftRequest setExpDate(Date expDate) {
        mExpDate = expDate;
        return this;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public CreateGiftRequest setAmount(BigDecimal amount) {
        mAmount = amount;
        return this;
    }

    public PMConsumer getSender() {
        return mSender;
    }

    /**
     * Stores the given object reference, so later changes to that PMConsumer also appear in this
     * request.
     */
    public CreateGiftRequest setSender(PMConsumer sender) {
        mSender = sender;
        return this;
    }

    public PMConsumer getRecipient() {
        return mRecipient;
    }

    public CreateGiftRequest setRecipient(PMConsumer recipient) {
        mRecipient = recipient;
        return this;
    }

    public String getMessage() {
        return mMessage;
    }

    public CreateGiftRequest setMessage(String message) {
        mMessage = message;
        return this;
    }
}
