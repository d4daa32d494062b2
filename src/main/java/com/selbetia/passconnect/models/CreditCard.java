package com.selbetia.passconnect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.toolkit.utils.iM3ParcelHelper;
import com.smoothiefactory.passconnect.R;

import java.util.Calendar;

/**
 * A payment card with an expiration month. The Parcel path writes the PaymentCard fields first
 * and the expiration after them, and reads them in that same order.
 */
public class CreditCard extends PaymentCard implements Parcelable {

    private Calendar expiration;

    public CreditCard() {
        // Empty
    }

    public CreditCard(String cardNumber, Calendar expiration) {
        setCardNumber(cardNumber);
        this.expiration = expiration;
    }

    protected CreditCard(Parcel in) {
        super(in);
        expiration = iM3ParcelHelper.readCalendar(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        iM3ParcelHelper.writeCalendar(dest, expiration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };

    public Calendar getExpiration() {
        return expiration;
    }

    public void setExpiration(Calendar expiration) {
        this.expiration = expiration;
    }

    /**
     * The icon of the brand that the leading digits name, so a number still being typed gets its
     * icon as soon as the prefix is known. An unknown or empty number gets the generic card icon.
     */
    public static int getCardIcon(String number) {
        if (number == null)
            return R.drawable.cc_generic;
        if (number.startsWith("4"))
            return R.drawable.cc_visa;
        if (number.matches("(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720).*"))
            return R.drawable.cc_mastercard;
        if (number.matches("3[47].*"))
            return R.drawable.cc_amex;
        if (number.matches("(6011|65|64[4-9]).*"))
            return R.drawable.cc_discover;
        return R.drawable.cc_generic;
    }
}
