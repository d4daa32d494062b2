/*
 * Pairs a tax code with its rate and passes them between Android components as a Parcelable. The
 * rate is packed through iM3ParcelHelper, since Parcel has no BigDecimal methods. The constructor
 * and writeToParcel both handle the code first and the rate second, and the CREATOR builds objects
 * through that protected constructor.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;

public class PMTaxRate implements Parcelable {
    private String mCode;
    private BigDecimal mRate;

    public PMTaxRate() {
    }

    protected PMTaxRate(Parcel in) {
        mCode = in.readString();
        mRate = iM3ParcelHelper.readBigDecimal(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCode);
        iM3ParcelHelper.writeBigDecimal(dest, mRate);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<PMTaxRate> CREATOR = new Creator<PMTaxRate>() {
        @Override
        public PMTaxRate createFromParcel(Parcel in) {
            return new PMTaxRate(in);
        }

        @Override
        public PMTaxRate[] newArray(int size) {
            return new PMTaxRate[size];
        }
    };

    public String getCode() {
        return mCode;
    }

    public BigDecimal getRate() {
        return mRate;
    }
}
