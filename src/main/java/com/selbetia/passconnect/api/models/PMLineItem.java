/*
 * Mutable line entry holding a name, unit amount, quantity, comments, category, taxability, and
 * lists of PMLineItemModifier and PMLineItemTax. The setters for name, amount, quantity, comments
 * and category return this, so those calls can be chained. The setters for the lists and
 * taxability return void. The entry is passed through an Android Parcel, with the category sent as
 * its integer id instead of the enum.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.util.List;

public final class PMLineItem implements Parcelable {

    // region properties

    private String mName;

    private BigDecimal mUnitAmount;

    private int mQuantity;
    private String mComments;
    private PMTypes.LineItemCategoryType mLineItemCategoryTypeId;
    private List<PMLineItemModifier> mModifiers;
    private List<PMLineItemTax> mTaxes;
    private boolean mIsTaxable;

    // endregion



    // region parcelable

    public static final Parcelable.Creator<PMLineItem> CREATOR = new Parcelable.Creator<PMLineItem>() {
        public PMLineItem createFromParcel(Parcel source) {
            return new PMLineItem(source);
        }

        public PMLineItem[] newArray(int size) {
            return new PMLineItem[size];
        }
    };

    public PMLineItem() { }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Any change to one method
     * must be mirrored in the other.
     */
    protected PMLineItem(Parcel parcel) {
        mName = parcel.readString();
        mUnitAmount = iM3ParcelHelper.readBigDecimal(parcel);
        mQuantity = parcel.readInt();
        mComments = parcel.readString();
        // Rebuilds the category from the int written by writeToParcel, where a null category is
        // written as 0. What a null category becomes after the round trip therefore depends on
        // what getById returns for 0.
        mLineItemCategoryTypeId = PMTypes.LineItemCategoryType.getById(parcel.readInt());
        mModifiers = parcel.createTypedArrayList(PMLineItemModifier.CREATOR);
        mTaxes = parcel.createTypedArrayList(PMLineItemTax.CREATOR);
        mIsTaxable = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mName);
        iM3ParcelHelper.writeBigDecimal(parcel, mUnitAmount);
        parcel.writeInt(mQuantity);
        parcel.writeString(mComments);
        // A null category is written as 0 rather than calling getId() on null, which would throw.
        parcel.writeInt((mLineItemCategoryTypeId == null) ? 0 : mLineItemCategoryTypeId.getId());
        parcel.writeTypedList(mModifiers);
        parcel.writeTypedList(mTaxes);
        // Taxability is one byte, 1 or 0, read back as "nonzero means true".
        parcel.writeByte((byte) (mIsTaxable ? 1 : 0));
    }

    // endregion


    // region getters/setters

    public String getName() {
        return mName;
    }

    /**
     * Returns this, so an entry can be built as new
     * PMLineItem().setName(n).setQuantity(2).setUnitAmount(a).
     */
    public PMLineItem setName(String name) {
        this.mName = name;
        return this;
    }

    public BigDecimal getUnitAmount() {
        return mUnitAmount;
    }

    public PMLineItem setUnitAmount(BigDecimal unitAmount) {
        this.mUnitAmount = unitAmount;
        return this;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public PMLineItem setQuantity(int quantity) {
        this.mQuantity = quantity;
        return this;
    }

    public String getComments() {
        return mComments;
    }

    public PMLineItem setComments(String comments) {
        this.mComments = comments;
        return this;
    }

    public PMTypes.LineItemCategoryType getLineItemCategoryTypeId() {
        return mLineItemCategoryTypeId;
    }

    public PMLineItem setLineItemCategoryTypeId(PMTypes.LineItemCategoryType lineItemCategoryTypeId) {
        this.mLineItemCategoryTypeId = lineItemCategoryTypeId;
        return this;
    }

    public List<PMLineItemModifier> getModifiers() {
        return mModifiers;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list show
     * up in this item.
     */
    public void setModifiers(List<PMLineItemModifier> modifiers) {
        this.mModifiers = modifiers;
    }

    public List<PMLineItemTax> getTaxes() { return mTaxes; }

    public void setTaxes(List<PMLineItemTax> taxes) { this.mTaxes = taxes; }

    public boolean isTaxable() {
        return mIsTaxable;
    }

    public void setIsTaxable(boolean taxable) {
        this.mIsTaxable = taxable;
    }

    // endregion

}
