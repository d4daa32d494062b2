/*
 * Holds one pass location read from JSON: altitude, latitude, longitude and the text to show when
 * the location is relevant.
 */
package com.selbetia.passconnect.models;

import org.json.JSONObject;

/**
 * Represents a location from a pass.
 */
public class PassLocation {

    private double altitude;
    private double latitude;
    private double longitude;
    private String relevantText;

    public PassLocation(JSONObject json) {
        loadFromJson(json);
    }

    private void loadFromJson(JSONObject json) {
        // optDouble gives NaN for a missing or non-numeric key, so absent coordinates are stored
        // as NaN, not 0, and a missing relevantText becomes an empty string.
        setAltitude(json.optDouble("altitude"));
        setLatitude(json.optDouble("latitude"));
        setLongitude(json.optDouble("longitude"));
        setRelevantText(json.optString("relevantText"));
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getRelevantText() {
        return relevantText;
    }

    public void setRelevantText(String relevantText) {
        this.relevantText = relevantText;
    }
}
