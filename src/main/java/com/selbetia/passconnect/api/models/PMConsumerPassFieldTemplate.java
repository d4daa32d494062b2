/*
 * Describes a pass field before it has a value: template type, key, label and a default value. Its
 * Parcel layout, an integer type id then three strings, matches PMConsumerPassField's. Reading
 * goes through readFromParcel in the write order.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.passconnect.api.constants.PMTypes;

public final class PMConsumerPassFieldTemplate implements Parcelable {

	////////////////////////////////////////////////////
	// Fields
	////////////////////////////////////////////////////

	private PMTypes.PassFieldTemplateType mPassFieldTemplateTypeId;
	private String mKey;
	private String mLabel;
	private String mDefaultValue;

	////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////

	public PMConsumerPassFieldTemplate() {}

	public PMConsumerPassFieldTemplate(Parcel source) {
		readFromParcel(source);
	}

	////////////////////////////////////////////////////
	// Parcelable Stuff
	////////////////////////////////////////////////////

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes id 0 for a null type; readFromParcel hands that id to getById, so the decoded
		// type depends on what getById returns for 0.
		dest.writeInt(mPassFieldTemplateTypeId == null ? 0 : mPassFieldTemplateTypeId.getId());
		dest.writeString(mKey);
		dest.writeString(mLabel);
		dest.writeString(mDefaultValue);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PMConsumerPassFieldTemplate> CREATOR = new PMConsumerPassFieldTemplateCreator();

	/**
	 * Reads the id, key, label and default value in the order writeToParcel wrote them; swapping
	 * any two strings would silently exchange their contents.
	 */
	private void readFromParcel(Parcel source) {
		mPassFieldTemplateTypeId = PMTypes.PassFieldTemplateType.getById(source.readInt());
		mKey = source.readString();
		mLabel = source.readString();
		mDefaultValue = source.readString();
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

	public String getDefaultValue() {
		return mDefaultValue;
	}
}
