/*
 * Billing contact details (first and last name, phone, email plus an Address) that can be sent
 * through an Android Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and CREATOR exposes that constructor to the framework.
 */
package com.selbetia.passconnect.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class BillingInfo implements Parcelable {
    private String firstName;
    private String lastName;
    private String phone;
    private String email;
    private Address address;

    public BillingInfo() { }

    /**
     * Copies the four strings and takes the same Address reference, so the copy and the source
     * share one Address object.
     */
    public BillingInfo(@NonNull BillingInfo copy) {
        this.firstName = copy.getFirstName();
        this.lastName = copy.getLastName();
        this.phone = copy.getPhone();
        this.email = copy.getEmail();
        this.address = copy.getAddress();
    }

    /**
     * Field order must mirror writeToParcel; a new field has to go at the same position in both,
     * or later values are read into the wrong fields.
     */
    protected BillingInfo(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        phone = in.readString();
        email = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phone);
        dest.writeString(email);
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

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
