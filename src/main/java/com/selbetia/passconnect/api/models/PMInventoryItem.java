/*
 * Describes an item through its identifier, code, name, unit price, category, taxability, a list
 * of PMModifier and a list of PMTaxRate. It has no setters, and its only declared constructor is
 * the protected Parcel one. The Parcel constructor and writeToParcel must handle the nine fields
 * in the same order.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.util.List;

public class PMInventoryItem implements Parcelable {

    // region Properties

    private String mItemIdentifier;
    private String mCode;
    private boolean mIsTaxable;
    private String mName;
    private BigDecimal mUnitPrice;
    private PMTypes.LineItemCategoryType mLineItemCategoryTypeId;
    private List<PMModifier> mModifiers;
    private List<PMTaxRate> mTaxes;
    private String mAdHocCategoryName;

    // endregion


    // region Getters & Setters

    public String getId() {
        return mItemIdentifier;
    }

    public String getCode() {
        return mCode;
    }

    public boolean isTaxable() {
        return mIsTaxable;
    }

    public String getName() {
        return mName;
    }

    public BigDecimal getUnitPrice() {
        return mUnitPrice;
    }

    public PMTypes.LineItemCategoryType getLineItemCategoryType() {
        return mLineItemCategoryTypeId;
    }

    public List<PMModifier> getModifiers() { return mModifiers; }

    public List<PMTaxRate> getTaxes() { return mTaxes; }

    public String getAdHocCategoryName() {
        return mAdHocCategoryName;
    }

    // endregion


    // region Parcelable

    public static final Parcelable.Creator<PMInventoryItem> CREATOR = new Creator<PMInventoryItem>() {
        @Override
        public PMInventoryItem createFromParcel(Parcel source) {
            return new PMInventoryItem(source);
        }

        @Override
        public PMInventoryItem[] newArray(int size) {
            return new PMInventoryItem[size];
        }
    };

    protected PMInventoryItem(Parcel parcel) {
        mItemIdentifier = parcel.readString();
        mCode = parcel.readString();
        // Taxability travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        mIsTaxable = parcel.readByte() != 0;
        mName = parcel.readString();
        mUnitPrice = iM3ParcelHelper.readBigDecimal(parcel);
        // The category goes through the helper's readEnum/writeEnum pair. PMLineItem writes its
        // category as an int id instead, so the two parcel layouts are not interchangeable.
        mLineItemCategoryTypeId = iM3ParcelHelper.readEnum(parcel, PMTypes.LineItemCategoryType.class);
        // Each list is rebuilt with its element type's CREATOR. A list written as null by
        // writeTypedList comes back as null, not as an empty list.
        mModifiers = parcel.createTypedArrayList(PMModifier.CREATOR);
        mTaxes = parcel.createTypedArrayList(PMTaxRate.CREATOR);
        mAdHocCategoryName = parcel.readString();
    }

    /**
     * A Parcel stores no field names, so this order must match the Parcel constructor exactly. A
     * new field has to be added at the same position in both places, or every later field reads
     * the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mItemIdentifier);
        parcel.writeString(mCode);
        parcel.writeByte((byte) (mIsTaxable ? 1 : 0));
        parcel.writeString(mName);
        iM3ParcelHelper.writeBigDecimal(parcel, mUnitPrice);
        iM3ParcelHelper.writeEnum(parcel, mLineItemCategoryTypeId);
        parcel.writeTypedList(mModifiers);
        parcel.writeTypedList(mTaxes);
        parcel.writeString(mAdHocCategoryName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // endregion

}
