/*
 * Pairs a ConsumerInfoType with a string value and parcels it as the type's integer id followed by
 * the value. The nested Mapper lets callers treat a List of these objects as a map keyed by type.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.passconnect.api.constants.PMTypes;

import java.util.List;

public class PMConsumerInfo implements Parcelable {

	////////////////////////////////////////////////////
	// Fields
	////////////////////////////////////////////////////

	private PMTypes.ConsumerInfoType mConsumerInfoTypeId;
	private String mValue;

	public static class Mapper {
		/**
		 * Returns the value of the first item with the same type, or null if none matches; a
		 * stored null value looks the same as a missing one.
		 */
		public static String get(List<PMConsumerInfo> consumerInfo, PMTypes.ConsumerInfoType type) {
			String value = null;
			for (PMConsumerInfo item : consumerInfo) {
				if (item.getType() == type) {
					value = item.getValue();
					break;
				}
			}
			return value;
		}

		/**
		 * Upserts by type. With one item of type T holding "a", put(T, "b") sets it to "b", put(T,
		 * null) removes it, and put on an absent type with null does nothing. Only the first match
		 * is touched, and the list must be mutable.
		 */
		public static void put(List<PMConsumerInfo> consumerInfo, PMTypes.ConsumerInfoType type, String value) {
			PMConsumerInfo existing = null;
			for (PMConsumerInfo item : consumerInfo) {
				if (item.getType() == type) {
					existing = item;
					break;
				}
			}
			if (existing != null) {
				if (value != null) existing.setValue(value);
				else consumerInfo.remove(existing);
			} else {
				if (value != null) consumerInfo.add(new PMConsumerInfo(type, value));
			}
		}
	}

	////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////

	public PMConsumerInfo() { }

	public PMConsumerInfo(PMTypes.ConsumerInfoType type, String value) {
		mConsumerInfoTypeId = type;
		mValue = value;
	}

	////////////////////////////////////////////////////
	// Parcelable Stuff
	////////////////////////////////////////////////////

	public PMConsumerInfo(Parcel source) {
		mConsumerInfoTypeId = PMTypes.ConsumerInfoType.getById(source.readInt());
		mValue = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null type is written as id 0, which the Parcel constructor then passes to getById.
		dest.writeInt(mConsumerInfoTypeId == null ? 0 : mConsumerInfoTypeId.getId());
		dest.writeString(mValue);
	}

	public static final Creator<PMConsumerInfo> CREATOR = new PMConsumerInfoCreator();

	////////////////////////////////////////////////////
	// Getters & Setters
	////////////////////////////////////////////////////

	public PMTypes.ConsumerInfoType getType() {
		return mConsumerInfoTypeId;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}
}
