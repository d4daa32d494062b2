/*
 * Mutable modifier on a line entry, holding a name, unit amount, comments and taxability, and
 * parcelled in that field order. The static from method builds one from a PMModifier and rounds
 * the price through CurrencyHelper. The amount is read and written through getUnitPrice and
 * setUnitPrice, which both use mUnitAmount.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.passconnect.api.utils.CurrencyHelper;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;

public class PMLineItemModifier implements Parcelable {

    // region Properties

    private String mName;

    private BigDecimal mUnitAmount;

    private String mComments;
    private boolean mIsTaxable;

    // endregion


    // region parcelable

    public static final Parcelable.Creator<PMLineItemModifier> CREATOR = new Parcelable.Creator<PMLineItemModifier>() {
        public PMLineItemModifier createFromParcel(Parcel source) {
            return new PMLineItemModifier(source);
        }

        public PMLineItemModifier[] newArray(int size) {
            return new PMLineItemModifier[size];
        }
    };

    public PMLineItemModifier() { }

    /**
     * Reads in writeToParcel's order: string, BigDecimal through the helper, string, then one
     * taxability byte.
     */
    protected PMLineItemModifier(Parcel parcel) {
        mName = parcel.readString();
        mUnitAmount = iM3ParcelHelper.readBigDecimal(parcel);
        mComments = parcel.readString();
        mIsTaxable = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mName);
        iM3ParcelHelper.writeBigDecimal(parcel, mUnitAmount);
        parcel.writeString(mComments);
        parcel.writeByte((byte) (mIsTaxable ? 1 : 0));
    }

    // endregion


    // region getters/setters

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Returns mUnitAmount; there is no separate price field.
     */
    public BigDecimal getUnitPrice() {
        return mUnitAmount;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.mUnitAmount = unitPrice;
    }

    public String getComments() {
        return mComments;
    }

    public void setComments(String comments) {
        this.mComments = comments;
    }

    public boolean isTaxable() {
        return mIsTaxable;
    }

    public void setIsTaxable(boolean taxable) {
        this.mIsTaxable = taxable;
    }

    // endregion


    // region statics

    /**
     * Converts a PMModifier model object to an instance of PMLineItemModifier.
     * Returns null if the modifier is null.
     */
    public static PMLineItemModifier from(PMModifier modifier) {
        // Declared final and assigned exactly once in each branch, so the compiler checks that
        // every path sets it.
        final PMLineItemModifier result;

        // A null input gives null rather than an empty modifier. Callers that map a list of
        // modifiers have to allow null entries.
        if(modifier == null) {
            result = null;
        } else {
            result = new PMLineItemModifier();
            // The modifier's id is stored in the comments field, so getComments on the result
            // returns that id.
            result.setComments(modifier.getId());
            result.setIsTaxable(modifier.isTaxable());
            result.setName(modifier.getName());
            // The price goes through CurrencyHelper.roundValue before it is stored. That helper
            // defines the rounding rule and what happens with a null price.
            result.setUnitPrice(CurrencyHelper.roundValue(modifier.getUnitPrice()));
        }

        return result;
    }


    // endregion

}
