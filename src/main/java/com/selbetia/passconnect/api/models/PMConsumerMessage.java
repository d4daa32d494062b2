/*
 * Carries one consumer message through a Parcel: its header, body, creation and read times, the
 * pass, template and transaction it refers to, and two flags. writeToParcel and readFromParcel
 * must handle the ten fields in the same order and with the same encodings. A Parcel stores values
 * without names, so any mismatch shifts every later read. The Parcel constructor simply delegates
 * to readFromParcel.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.util.Date;

public class PMConsumerMessage implements Parcelable {

	////////////////////////////////////////////////////
	// Fields
	////////////////////////////////////////////////////

	private int mConsumerMessageId;
	private String mMessageHeader;
	private String mMessageBody;
	private Date mCreationDateTime;
	private Date mReadDateTime;
	private String mRelevantPassId;
	private String mRelevantPassTemplateId;
	private boolean mPerformNps;
	private int mRelevantPassTransactionId;
	private boolean mIsOrderingRelated;

    ////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////

    public PMConsumerMessage() { }

    public PMConsumerMessage(Parcel source) {
        readFromParcel(source);
    }

    ////////////////////////////////////////////////////
    // Parcelable Stuff
    ////////////////////////////////////////////////////

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mConsumerMessageId);
		dest.writeString(mMessageHeader);
		dest.writeString(mMessageBody);
		// Dates travel as epoch milliseconds, with 0 standing for null, so a null date survives
		// the round trip.
		dest.writeLong(mCreationDateTime == null ? 0 : mCreationDateTime.getTime());
		dest.writeLong(mReadDateTime == null ? 0 : mReadDateTime.getTime());
		dest.writeString(mRelevantPassId);
		dest.writeString(mRelevantPassTemplateId);
		// This flag is written as an int 1 or 0 and must be read back with readInt.
		// mIsOrderingRelated instead goes through iM3ParcelHelper and must be read with its
		// matching readBoolean.
		dest.writeInt(mPerformNps ? 1 : 0);
		dest.writeInt(mRelevantPassTransactionId);
        iM3ParcelHelper.writeBoolean(dest, mIsOrderingRelated);
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them. A zero timestamp leaves the date
	 * field at its default of null, so a Date at exactly epoch zero comes back as null.
	 */
	protected void readFromParcel(Parcel source) {
		mConsumerMessageId = source.readInt();
		mMessageHeader = source.readString();
		mMessageBody = source.readString();
		long tempCreation = source.readLong();
        if (tempCreation != 0)
            mCreationDateTime = new Date(tempCreation);
		long tempRead = source.readLong();
		if (tempRead != 0)
			mReadDateTime = new Date(tempRead);
		mRelevantPassId = source.readString();
		mRelevantPassTemplateId = source.readString();
        // Any nonzero int counts as true, matching the 1 or 0 written for mPerformNps.
        mPerformNps = source.readInt() != 0;
        mRelevantPassTransactionId = source.readInt();
        mIsOrderingRelated = iM3ParcelHelper.readBoolean(source);
	}

    public static final Creator<PMConsumerMessage> CREATOR = new PMConsumerMessageCreator();

	////////////////////////////////////////////////////
	// Getters & Setters
	////////////////////////////////////////////////////

	public int getConsumerMessageId() {
		return mConsumerMessageId;
	}
	public void setConsumerMessageId(int value) {
		mConsumerMessageId = value;
	}

	public String getMessageHeader() {
		return mMessageHeader;
	}
	public void setMessageHeader(String value) {
		mMessageHeader = value;
	}

	public String getMessageBody() {
		return mMessageBody;
	}
	public void setMessageBody(String value) {
		mMessageBody = value;
	}

	public Date getCreationDateTime() {
		return mCreationDateTime;
	}
	public void setCreationDateTime(Date value) {
		mCreationDateTime = value;
	}

	public Date getReadDateTime() {
		return mReadDateTime;
	}
	public void setReadDateTime(Date value) {
		mReadDateTime = value;
	}

	public String getRelevantPassId() {
		return mRelevantPassId;
	}
	public void setRelevantPassId(String value) {
		mRelevantPassId = value;
	}

	public String getRelevantPassTemplateId() {
		return mRelevantPassTemplateId;
	}
	public void setRelevantPassTemplateId(String value) {
		mRelevantPassTemplateId = value;
	}

	public boolean getPerformNps() {
		return mPerformNps;
	}
	public void setPerformNps(boolean value) {
		mPerformNps = value;
	}

	public int getRelevantPassTransactionId() {
		return mRelevantPassTransactionId;
	}
	public void setRelevantPassTransactionId(int value) {
		mRelevantPassTransactionId = value;
	}

    public boolean isOrderingRelated() {
        return mIsOrderingRelated;
    }
    public void setIsOrderingRelated(boolean isOrderingRelated) {
        mIsOrderingRelated = isOrderingRelated;
    }
}
