/*
 * Tax entry for a line, holding a code, a rate and an amount, with the two numbers kept as
 * BigDecimal and parcelled in that order. The from method copies a PMTaxRate's code and rate. The
 * amount stays null until setAmount is called.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;

public class PMLineItemTax implements Parcelable {

    // region Properties

    private String mCode;

    private BigDecimal mRate;

    private BigDecimal mAmount;

    // endregion


    // region parcelable

    public static final Parcelable.Creator<PMLineItemTax> CREATOR = new Parcelable.Creator<PMLineItemTax>() {
        public PMLineItemTax createFromParcel(Parcel source) {
            return new PMLineItemTax(source);
        }

        public PMLineItemTax[] newArray(int size) {
            return new PMLineItemTax[size];
        }
    };

    public PMLineItemTax() { }

    /**
     * Reads the code, then the rate, then the amount, matching writeToParcel. Both decimals go
     * through the helper so they can be rebuilt exactly.
     */
    protected PMLineItemTax(Parcel parcel) {
        mCode = parcel.readString();
        mRate = iM3ParcelHelper.readBigDecimal(parcel);
        mAmount = iM3ParcelHelper.readBigDecimal(parcel);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mCode);
        iM3ParcelHelper.writeBigDecimal(parcel, mRate);
        iM3ParcelHelper.writeBigDecimal(parcel, mAmount);
    }

    // endregion


    // region getters/setters

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public BigDecimal getRate() {
        return mRate;
    }

    public void setRate(BigDecimal rate) {
        this.mRate = rate;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal amount) { this.mAmount = amount; }

    // endregion


    // region statics

    /**
     * Converts a PMTaxRate model object to an instance of PMLineItemTax.
     * Only the code and rate are copied; the amount is left unset.
     * Returns null if the rate is null.
     */
    public static PMLineItemTax from(PMTaxRate rate) {
        final PMLineItemTax result;

        // A null rate gives null, so callers converting a list of rates must allow null results.
        if(rate == null) {
            result = null;
        } else {
            result = new PMLineItemTax();
            result.setCode(rate.getCode());
            // The BigDecimal is shared with the source instead of copied. Because BigDecimal is
            // immutable, neither object can change the other's rate.
            result.setRate(rate.getRate());
        }

        return result;
    }


    // endregion

}
