/*
 * Holds the outcome of one web-service call: the HTTP status plus, depending on the call, the pass
 * identity copied from the request, or the update tag and serial list parsed from a pass listing.
 * WebServices fills it and WebServiceThread reads it.
 */
package com.selbetia.passconnect.webservices;

import java.util.ArrayList;

public class WebServiceResponse {
	private int statusCode;
	private String passTypeIdentifier;
	private String serialNumber;
	private String lastUpdated; // from RegisterPasses (GET)
	private ArrayList<String> serialNumbers; // from RegisterPasses (GET)

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int code) {
		this.statusCode = code;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String s) {
		this.lastUpdated = s;
	}

	public void setPassTypeIdentifier(String s) {
		this.passTypeIdentifier = s;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serial) {
		this.serialNumber = serial;
	}

	/**
	 * Returns the stored list itself, not a copy; only the pass listing sets it.
	 */
	public ArrayList<String> getSerialNumbers() {
		return serialNumbers;
	}

	public void setSerialNumbers(ArrayList<String> serials) {
		this.serialNumbers = serials;
	}
}
