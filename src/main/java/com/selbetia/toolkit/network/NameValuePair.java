package com.selbetia.toolkit.network;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.util.LangUtils;

public class NameValuePair implements Parcelable {
	private String mName;
	private String mValue;

    public NameValuePair() {
    	
    }

    /**
     * Name must be non-null; value may be null.
     */
    public NameValuePair(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        mName = name;
        mValue = value;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor: name, then value.
		dest.writeString(mName);
		dest.writeString(mValue);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Unlike the public constructor, this does not reject a null name.
	 */
	NameValuePair(Parcel in) {
		mName = in.readString();
		mValue = in.readString();
	}
	
	public static final Parcelable.Creator<NameValuePair> CREATOR =
			new Parcelable.Creator<NameValuePair>() {
		@Override
		public NameValuePair createFromParcel(Parcel source) {
			return new NameValuePair(source);
		}
		
		@Override
		public NameValuePair[] newArray(int size) {
			return new NameValuePair[size];
		}
	};

	/**
     * Returns the name.
     *
     * @return String name The name
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the value.
     *
     * @return String value The current value.
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Get a string representation of this pair.
     *
     * @return A string representation.
     */
    @Override
    public String toString() {
        return mName + "=" + mValue;
    }

    /**
     * Tests if two name-value pairs are equal. Two pairs are equal if both
     * their names and their values are equal.
     */
    @Override
    public boolean equals (final Object object) {
        // A pair built with the no-argument constructor has a null name, which is compared
        // null-safely here.
        if (object == null) return false;
        if (this == object) return true;
        if (object instanceof NameValuePair) {
            NameValuePair that = (NameValuePair) object;
            // Values are compared null-safely, so two null values are equal.
            return LangUtils.equals(this.mName, that.getName())
                    && LangUtils.equals(this.mValue, that.getValue());
        } else {
            return false;
        }
    }

    /*
     * Produces an object's hash code in a way suitable for use in
     * hash tables, where objects are partitioned into buckets based on
     * the integer hash code.  Two objects that are the same
     * (<code>equals(<var>other</var>)</code>)
     * must hash to the same value.
     */
    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal pairs hash alike.
        int hash = LangUtils.HASH_SEED;
        hash = LangUtils.hashCode(hash, this.mName);
        hash = LangUtils.hashCode(hash, this.mValue);
        return hash;
    }
}
