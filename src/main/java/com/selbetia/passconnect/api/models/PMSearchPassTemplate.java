/*
 * Carries one pass template from a search result and moves it between Android components as a
 * Parcelable. The CREATOR builds an instance through the Parcel constructor, which calls
 * readFromParcel. That method must read the fields in exactly the order writeToParcel writes them,
 * because a Parcel holds values by position only. Once unpacked, the object offers getters and no
 * setters, so its values come only from a Parcel or from the defaults of the empty constructor.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.passconnect.api.constants.PMTypes;

import java.util.Date;

public final class PMSearchPassTemplate implements Parcelable {
    private String mPassTemplateId;
    private String mParentPassTemplateId;
    private String mDescription;
    private PMTypes.PassType mPassTemplateTypeId;
    private String mStripImageUrl;
    private PMAccount mAccount;
    private Date mExpirationDateTime;
    private PMConsumerPassFieldTemplate[] mFieldTemplates;
	
    public PMSearchPassTemplate() {
    }

    public PMSearchPassTemplate(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override public int describeContents() {return 0;}
    @Override public void writeToParcel(Parcel destination, int flags) {
        destination.writeString(mPassTemplateId);
        destination.writeString(mParentPassTemplateId);
        destination.writeString(mDescription);
        // The enum is sent as its numeric id, with 0 written when the type is null; readFromParcel
        // turns the number back into a PassType through getById.
        destination.writeInt(mPassTemplateTypeId==null?0:mPassTemplateTypeId.getId());
        destination.writeString(mStripImageUrl);
        destination.writeParcelable(mAccount, flags);
        // 0 marks a missing date, so readFromParcel leaves mExpirationDateTime null when it reads
        // 0; a date of 1700000000000 ms round-trips as that same instant.
        destination.writeLong(mExpirationDateTime==null?0:mExpirationDateTime.getTime());
        destination.writeTypedArray(mFieldTemplates, 0);
    }

    private void readFromParcel(Parcel source) {
        mPassTemplateId = source.readString();
        mParentPassTemplateId = source.readString();
        mDescription = source.readString();
        mPassTemplateTypeId = PMTypes.PassType.getById(source.readInt());
        mStripImageUrl = source.readString();
        // The PMAccount class loader is passed so the nested Parcelable's class can be loaded when
        // the Parcel is read in another component.
        mAccount = source.readParcelable(PMAccount.class.getClassLoader());
        long expTime = source.readLong();
        if(expTime != 0){
            mExpirationDateTime = new Date(expTime);
        }
        // Rebuilds the array written by writeTypedArray through the element CREATOR, keeping its
        // length and element order.
        mFieldTemplates = source.createTypedArray(PMConsumerPassFieldTemplate.CREATOR);
    }
    public static final Creator<PMSearchPassTemplate> CREATOR = new Creator<PMSearchPassTemplate>() {
        @Override public PMSearchPassTemplate createFromParcel(Parcel source) {return new PMSearchPassTemplate(source);}
        @Override public PMSearchPassTemplate[] newArray(int size) {return new PMSearchPassTemplate[size];}
    };

    public String getPassTemplateId() {return mPassTemplateId;}
    public String getParentPassTemplateId() {return mParentPassTemplateId;}
    public String getDescription() {return mDescription;}
    public PMTypes.PassType getPassTemplateType() {return mPassTemplateTypeId;}
    public String getCurrentStripImageUrl() {return mStripImageUrl;}
    public PMAccount getAccount() {return mAccount;}
    public Date getExpirationDateTime() {return mExpirationDateTime;}
    public PMConsumerPassFieldTemplate[] getFieldTemplates() {return mFieldTemplates;}
}
