/*
 * Holds one field shown on a pass: a template type, key, label and value. It parcels as the type's
 * integer id followed by the three strings. The Parcel constructor reads them back through
 * readFromParcel in the same order.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.passconnect.api.constants.PMTypes;

public final class PMConsumerPassField implements Parcelable {

	////////////////////////////////////////////////////
	// Fields
	////////////////////////////////////////////////////

	private PMTypes.PassFieldTemplateType mPassFieldTemplateTypeId;
	private String mKey;
	private String mLabel;
	private String mValue;

	////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////

	public PMConsumerPassField() {}

	public PMConsumerPassField(Parcel source) {
		readFromParcel(source);
	}

	////////////////////////////////////////////////////
	// Parcelable Stuff
	////////////////////////////////////////////////////

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null type is written as id 0 and read back through PassFieldTemplateType.getById, so
		// the round trip yields whatever getById returns for 0.
		dest.writeInt(mPassFieldTemplateTypeId == null ? 0 : mPassFieldTemplateTypeId.getId());
		dest.writeString(mKey);
		dest.writeString(mLabel);
		dest.writeString(mValue);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PMConsumerPassField> CREATOR = new PMConsumerPassFieldCreator();

	/**
	 * Must read the int id first and then key, label and value, matching writeToParcel exactly.
	 */
	private void readFromParcel(Parcel source) {
		mPassFieldTemplateTypeId = PMTypes.PassFieldTemplateType.getById(source.readInt());
		mKey = source.readString();
		mLabel = source.readString();
		mValue = source.readString();
	}

	////////////////////////////////////////////////////
	// Getters & Setters
	////////////////////////////////////////////////////

	public PMTypes.PassFieldTemplateType getPassFieldTemplateType() {
		return mPassFieldTemplateTypeId;
	}

	public String getKey() {
		return mKey;
	}

	public String getLabel() {
		return mLabel;
	}

	public String getValue() {
		return mValue;
	}
}
