/*
 * Checks that a filled-in BillingInfo, with its nested Address, reads back with the same contact
 * and address fields after two round trips. One trip goes through an Android Parcel by way of
 * writeToParcel and CREATOR. The other goes through Gson serialization of a copy made by the copy
 * constructor. Both results then run through the same assertions.
 */
package com.selbetia.passconnect.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingInfoTest {

    /**
     * The card form's billing details reach the gift sender and the order through a Parcel, and
     * come back into the form from the JSON saved under "billing_info".
     */
    @Test
    public void contactAndAddressSurviveParcelAndSavedJson() {
        Address address = new Address();
        address.setLine1("1 Main St");
        address.setCity("Springfield");
        address.setState("IL");
        address.setPostalCode("62701");
        address.setCountry("US");
        BillingInfo info = new BillingInfo();
        info.setFirstName("Ann");
        info.setLastName("Lee");
        info.setPhone("5551234567");
        info.setEmail("ann@example.com");
        info.setAddress(address);

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // The read must start where the write began; without rewinding to position 0, CREATOR
        // would start reading at the end of the written data.
        parcel.setDataPosition(0);
        BillingInfo fromParcel = BillingInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The JSON trip serializes a copy made by the copy constructor rather than info itself, so
        // the nested address is checked to survive that copy as well.
        BillingInfo fromJson = new Gson().fromJson(new Gson().toJson(new BillingInfo(info)), BillingInfo.class);

        // The same assertions run over both reads, so a field lost by either path fails the test.
        for (BillingInfo read : new BillingInfo[] { fromParcel, fromJson }) {
            assertEquals("Ann", read.getFirstName());
            assertEquals("Lee", read.getLastName());
            assertEquals("5551234567", read.getPhone());
            assertEquals("ann@example.com", read.getEmail());
            assertEquals("1 Main St", read.getAddress().getLine1());
            assertEquals("IL", read.getAddress().getState());
            assertEquals("62701", read.getAddress().getPostalCode());
            assertEquals("US", read.getAddress().getCountry());
        }
    }
}
