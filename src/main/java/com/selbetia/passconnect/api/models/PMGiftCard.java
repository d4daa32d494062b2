/*
 * Holds a gift card's number and CVV as strings and carries them through a Parcel, number first
 * and CVV second.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PMGiftCard implements Parcelable {

    ////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////

	private String mCardNumber;
	private String mCVV;

    ////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////

	public PMGiftCard() { }

    ////////////////////////////////////////////////////
    // Parcelable Stuff
    ////////////////////////////////////////////////////

	protected PMGiftCard(Parcel in) {
        // Reads in the order writeToParcel writes, number then CVV; either string may be null,
        // since the setters accept any value.
        mCardNumber = in.readString();
        mCVV = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCardNumber);
        dest.writeString(mCVV);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android locates this instance through the CREATOR field name when rebuilding a PMGiftCard
	 * from a Parcel.
	 */
	public static final Creator<PMGiftCard> CREATOR = new PMGiftCardCreator();

    ////////////////////////////////////////////////////
    // Getters & Setters
    ////////////////////////////////////////////////////

	public String getCardNumber() {
		return mCardNumber;
	}

	public void setCardNumber(String cardNumber) {
		mCardNumber = cardNumber;
	}

	public String getCvv() {
		return mCVV;
	}

	public void setCvv(String cvv) {
		mCVV = cvv;
	}
}
