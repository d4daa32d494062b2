/*
 * Holds six postal address strings with plain getters and setters, and moves them through an
 * Android Parcel so an address can travel in Intent extras. Every field may be null; writeString
 * and readString carry null through the Parcel unchanged.
 */
package com.selbetia.passconnect.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A postal address; country is the two-letter ISO country code. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them.
 */
public class Address implements Parcelable {
    private String line1;
    private String line2;
    private String city;
    private String state;
    private String postalCode;
    private String country;

    /**
     * Leaves all six fields null until the setters fill them.
     */
    public Address() { }

    /**
     * Reached through CREATOR; being protected also lets a subclass constructor chain to it before
     * reading its own fields.
     */
    protected Address(Parcel in) {
        line1 = in.readString();
        line2 = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
        country = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(line1);
        dest.writeString(line2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
        dest.writeString(country);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcel code looks up this field by name, so its name and static modifier must
     * stay.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Stored as given, with no check that it is a two-letter code.
     */
    public void setCountry(String country) {
        this.country = country;
    }
}
