/*
 * Names request content types by their MIME string, which getValue and toString both return.
 */
package com.selbetia.toolkit.network;

public enum ContentType {
	JSON("application/json");

	private final String mValue;

	ContentType(String value) {
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}

	@Override
	public String toString() {
		return mValue;
	}
}
