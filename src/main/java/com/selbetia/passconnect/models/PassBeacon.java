/*
 * Holds one beacon entry of a pass read from JSON, with major and minor left null when they are
 * absent.
 */
package com.selbetia.passconnect.models;

import org.json.JSONObject;

public class PassBeacon
{
    private Integer major;
    private Integer minor;
    private String proximityUUID;
    private String relevantText;

    public PassBeacon(JSONObject objectData)
    {
        parse(objectData);
    }

    private void parse(JSONObject objectData)
    {
        // -1 marks a missing value, so an explicit -1 in the JSON also becomes null; proximityUUID
        // and relevantText become empty strings when absent.
        int major = objectData.optInt("major", -1);
        setMajor(major == -1 ? null : major);

        int minor = objectData.optInt("minor", -1);
        setMinor(minor == -1 ? null : minor);

        setProximityUUID(objectData.optString("proximityUUID"));
        setRelevantText(objectData.optString("relevantText"));
    }

    public Integer getMajor()
    {
        return major;
    }

    public void setMajor(Integer major)
    {
        this.major = major;
    }

    public Integer getMinor()
    {
        return minor;
    }

    public void setMinor(Integer minor)
    {
        this.minor = minor;
    }

    public String getProximityUUID()
    {
        return proximityUUID;
    }

    public void setProximityUUID(String proximityUUID)
    {
        this.proximityUUID = proximityUUID;
    }

    public String getRelevantText()
    {
        return relevantText;
    }

    public void setRelevantText(String relevantText)
    {
        this.relevantText = relevantText;
    }
}
