/*
 * Pairs a tax rate from the API models with the amount computed for it, and can be passed in an
 * Android Parcel. getRate and getCode read from the wrapped PMTaxRate, and the amount stays null
 * until setAmount is called.
 */
package com.selbetia.passconnect.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.selbetia.passconnect.api.models.PMTaxRate;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;

public class Tax implements Parcelable {

    private PMTaxRate taxRate;

    private BigDecimal amount;

    public Tax(@NonNull PMTaxRate taxRate) {
        this.taxRate = taxRate;
    }

    protected Tax(Parcel in) {
        // Reads the rate with PMTaxRate's own class loader, then the amount, in the same order
        // writeToParcel writes them.
        taxRate = in.readParcelable(PMTaxRate.class.getClassLoader());
        amount = iM3ParcelHelper.readBigDecimal(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(taxRate, flags);
        iM3ParcelHelper.writeBigDecimal(dest, amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tax> CREATOR = new Creator<Tax>() {
        @Override
        public Tax createFromParcel(Parcel in) {
            return new Tax(in);
        }

        @Override
        public Tax[] newArray(int size) {
            return new Tax[size];
        }
    };

    public BigDecimal getRate() {
        return taxRate.getRate();
    }

    public String getCode() {
        return taxRate.getCode();
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public PMTaxRate getTaxRate() {
        return taxRate;
    }
}
