/*
 * A menu option made of a name and an optional price. The price is parcelled as a decimal string,
 * and a null string stands for no price.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class PMMenuOption implements Parcelable {

    // region Properties

    private String mName;
    private BigDecimal mPrice;

    // endregion Properties


    // region Constructors

    public PMMenuOption() { }

    public PMMenuOption(Parcel parcel)  {
        mName = parcel.readString();
        // A null string leaves mPrice null. Otherwise the BigDecimal is rebuilt with the value and
        // scale it was written with, so "3.00" stays at scale 2.
        String price = parcel.readString();
        if(price != null) {
            mPrice = new BigDecimal(price);
        }
    }

    // endregion Constructors


    // region Parcelable

    public static final Parcelable.Creator<PMMenuOption> CREATOR = new Parcelable.Creator<PMMenuOption>() {
        public PMMenuOption createFromParcel(Parcel source) {
            return new PMMenuOption(source);
        }

        public PMMenuOption[] newArray(int size) {
            return new PMMenuOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        // Writes null for a missing price so that it stays null after the round trip and is not
        // parsed as text.
        if(mPrice == null) {
            dest.writeString(null);
        } else {
            dest.writeString(mPrice.toString());
        }
    }

    // endregion Parcelable


    // region Getters/Setters

    public String getName() {
        return mName;
    }

    public BigDecimal getPrice() {
        return mPrice;
    }

    // endregion Getters/Setters

}
