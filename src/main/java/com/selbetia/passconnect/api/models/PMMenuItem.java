/*
 * Menu entry holding an item flag, name, text, description, an optional price and an array of
 * option groups. Its fields are set only by the Parcel constructor. The price travels as a decimal
 * string so that it needs no helper.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * <b>PMMenuItem</b><br />
 * PMMenuItem represents an potentially complex item within a menu section
 *
 * @see PMMenu
 * @see PMMenuSection
 */
public class PMMenuItem implements Parcelable {

    // region Properties

    private boolean mIsItem;
    private String mName;
    private String mText;
    private String mDescription;
    private BigDecimal mPrice;
    private PMMenuOptionGroup[] mOptionGroups;

    // endregion Properties


    // region Constructors

    public PMMenuItem() { }

    /**
     * Reads the byte flag, the three strings, the price string and the option groups, in the same
     * order writeToParcel writes them.
     */
    public PMMenuItem(Parcel parcel)  {
        mIsItem = parcel.readByte() != 0;
        mName = parcel.readString();
        mText = parcel.readString();
        mDescription = parcel.readString();
        // A null string means there is no price and leaves mPrice null. Otherwise the text is
        // parsed back, so "12.50" becomes a BigDecimal with scale 2, the same as before writing.
        String price = parcel.readString();
        if(price != null) {
            mPrice = new BigDecimal(price);
        }
        mOptionGroups = parcel.createTypedArray(PMMenuOptionGroup.CREATOR);
    }

    // endregion Constructors


    // region Parcelable

    public static final Parcelable.Creator<PMMenuItem> CREATOR = new Parcelable.Creator<PMMenuItem>() {
        public PMMenuItem createFromParcel(Parcel source) {
            return new PMMenuItem(source);
        }

        public PMMenuItem[] newArray(int size) {
            return new PMMenuItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mIsItem ? 1 : 0));
        dest.writeString(mName);
        dest.writeString(mText);
        dest.writeString(mDescription);
        // Writes null when there is no price, so the constructor's null check can tell a missing
        // price from a real one.
        if(mPrice == null) {
            dest.writeString(null);
        } else {
            dest.writeString(mPrice.toString());
        }
        // Passes 0 instead of the received flags, so option groups are always written with no
        // flags.
        dest.writeTypedArray(mOptionGroups, 0);
    }

    // endregion Parcelable


    // region Getters/Setters

    public boolean isItem() {
        return mIsItem;
    }

    public String getName() {
        return mName;
    }

    public String getText() {
        return mText;
    }

    public String getDescription() {
        return mDescription;
    }

    public BigDecimal getPrice() {
        return mPrice;
    }

    public PMMenuOptionGroup[] getOptionGroups() {
        return mOptionGroups;
    }

    // endregion Getters/Setters

}
