/*
 * Billing contact details (name, street, city, postal code plus an Address) that can be sent
 * through an Android Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and CREATOR exposes that constructor to the framework.
 */
package com.selbetia.passconnect.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class BillingInfo implements Parcelable {
    private String name;
    private String street;
    private String city;
    private String postalCode;
    private Address address;

    public BillingInfo() { }

    /**
     * Copies the four strings and takes the same Address reference, so the copy and the source
     * share one Address object.
     */
    public BillingInfo(@NonNull BillingInfo copy) {
        this.name = copy.getName();
        this.street = copy.getStreet();
        this.city = copy.getCity();
        this.postalCode = copy.getPostalCode();
        this.address = copy.getAddress();
    }

    /**
     * Field order must mirror writeToParcel; a new field has to go at the same position in both,
     * or later values are read into the wrong fields.
     */
    protected BillingInfo(Parcel in) {
        name = in.readString();
        street = in.readString();
        city = in.readString();
        postalCode = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(postalCode);
        // Address is written last with the caller's flags and read back with Address's class
        // loader.
        dest.writeParcelable(address, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BillingInfo> CREATOR = new Creator<BillingInfo>() {
        @Override
        public BillingInfo createFromParcel(Parcel in) {
            return new BillingInfo(in);
        }

        @Override
        public BillingInfo[] newArray(int size) {
            return new BillingInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
