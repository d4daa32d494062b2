/*
 * Holds a payment card's number, CVV and charged amount, with Gson names for JSON mapping and
 * Parcelable support so it can travel in an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and CREATOR is how Android rebuilds the
 * object from a Parcel.
 */
package com.selbetia.passconnect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selbetia.passconnect.api.models.PMGiftCard;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;

/**
 * Represents a payment card and the amount charged to it.
 */
public class PaymentCard implements Parcelable {

    /**
     * Gson reads and writes these fields under the capitalized names given, not under the Java
     * names.
     */
    @SerializedName("CardNumber")
    private String cardNumber;

    @SerializedName("Cvv")
    private String cvv;

    @SerializedName("AmountCharged")
    private BigDecimal amountCharged;

    public PaymentCard() {
        // Empty
    }

    /**
     * Reads in the exact order writeToParcel writes: number, then CVV, then amount. Reordering
     * either side would put values into the wrong fields.
     */
    protected PaymentCard(Parcel in) {
        cardNumber = in.readString();
        cvv = in.readString();
        amountCharged = iM3ParcelHelper.readBigDecimal(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeString(cvv);

        // The amount goes through iM3ParcelHelper, and the Parcel constructor reads it back with
        // the matching helper call.
        iM3ParcelHelper.writeBigDecimal(dest, amountCharged);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PaymentCard> CREATOR = new Parcelable.Creator<PaymentCard>() {
        @Override
        public PaymentCard createFromParcel(Parcel in) {
            return new PaymentCard(in);
        }

        @Override
        public PaymentCard[] newArray(int size) {
            return new PaymentCard[size];
        }
    };

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public BigDecimal getAmountCharged() {
        return amountCharged;
    }

    public void setAmountCharged(BigDecimal amountCharged) {
        this.amountCharged = amountCharged;
    }

    /**
     * The card as the API's gift card, or null when this card is no gift card.
     */
    public PMGiftCard toApiGiftCard() {
        return null;
    }
}
