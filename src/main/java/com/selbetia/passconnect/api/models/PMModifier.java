/*
 * Models a priced menu modifier and copies it to and from Parcels. The protected Parcel
 * constructor and writeToParcel handle the six fields in one fixed order, and the boolean and
 * BigDecimal go through iM3ParcelHelper's paired read and write calls. There are only getters, so
 * the no-argument constructor leaves every field null or false.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;

public class PMModifier implements Parcelable{

    public static final Parcelable.Creator<PMModifier> CREATOR = new PMModifierCreator();

    //---------------------------------Private Members----------------------------------------//
    private BigDecimal  mUnitPrice;
    private String      mComments;
    private String      mName;
    private String      mCode;
    private String      mModifierIdentifier;
    private boolean     mIsTaxable;

    //------------------------------------Constructors----------------------------------------//
    public PMModifier(){}

    /**
     * Protected, so outside this package only subclasses can call it; PMModifierCreator, in the
     * same package, uses it.
     */
    protected PMModifier(Parcel source){
        mModifierIdentifier =   source.readString();
        mCode =                 source.readString();
        mIsTaxable =            iM3ParcelHelper.readBoolean(source);
        mName =                 source.readString();
        mUnitPrice =            iM3ParcelHelper.readBigDecimal(source);
        mComments =             source.readString();
    }

    //---------------------------------Public Methods-----------------------------------------//

    @Override
    public int describeContents(){return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the constructor's read order field by field. Parcel stores no
        // names, so swapping two writes would give every later read the wrong value.
        dest.writeString(mModifierIdentifier);
        dest.writeString(mCode);
        iM3ParcelHelper.writeBoolean(dest, mIsTaxable);
        dest.writeString(mName);
        iM3ParcelHelper.writeBigDecimal(dest, mUnitPrice);
        dest.writeString(mComments);
    }

    public String getId(){
        return mModifierIdentifier;
    }

    public String getCode(){
        return mCode;
    }

    public boolean isTaxable(){return mIsTaxable;}

    public String getName(){
        return mName;
    }

    public BigDecimal getUnitPrice(){
        return mUnitPrice;
    }

    public String getComments(){return mComments;}

}
