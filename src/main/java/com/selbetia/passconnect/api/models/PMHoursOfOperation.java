/*
 * Holds an attribution flag, an attribution URL and an array of per-day entries, and can be built
 * from a JSON string or passed through an Android Parcel. fromJson parses with a Gson configured
 * by the package's own type adapter factory and field naming strategy, and falls back to an empty
 * object when the JSON is malformed. Parcel reading and writing must follow the same field order:
 * boolean, then string, then the typed day array.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.PMFieldNamingStrategy;
import com.selbetia.passconnect.api.PMTypeAdapterFactory;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

public class PMHoursOfOperation implements Parcelable {

    // region Properties

    private boolean mRequiresAttribution;
    private String mAttributionUrl;
    private PMHoursOfOperationDay[] mDays;

    // endregion


    // region Parcelable

    public static final Creator<PMHoursOfOperation> CREATOR = new Creator<PMHoursOfOperation>() {
        @Override
        public PMHoursOfOperation createFromParcel(Parcel source) {
            return new PMHoursOfOperation(source);
        }

        @Override
        public PMHoursOfOperation[] newArray(int size) {
            return new PMHoursOfOperation[size];
        }
    };

    public PMHoursOfOperation() {
        // Default Constructor
    }

    /**
     * Reads fields in the order writeToParcel writes them, and createTypedArray rebuilds each day
     * through PMHoursOfOperationDay.CREATOR. If a null array was written, it comes back as null.
     */
    protected PMHoursOfOperation(Parcel parcel) {
        mRequiresAttribution = iM3ParcelHelper.readBoolean(parcel);
        mAttributionUrl = parcel.readString();
        mDays = parcel.createTypedArray(PMHoursOfOperationDay.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeBoolean(dest, mRequiresAttribution);
        dest.writeString(mAttributionUrl);
        // The received flags are passed on to each day's writeToParcel, so nested entries are
        // written under the same flags.
        dest.writeTypedArray(mDays, flags);
    }

    // endregion


    // region Getters & Setters

    public boolean getRequiresAttribution() { return mRequiresAttribution; }

    public String getAttributionUrl() {
        return mAttributionUrl;
    }

    public PMHoursOfOperationDay[] getDays() {
        return mDays;
    }

    public void setDays(PMHoursOfOperationDay[] days) {
        this.mDays = days;
    }

    // endregion


    // region methods


    private static Gson getGson() {
        // Builds a new Gson on every call, so separate fromJson calls share no parser state.
        return new GsonBuilder().registerTypeAdapterFactory(new PMTypeAdapterFactory())
                                .setFieldNamingStrategy(new PMFieldNamingStrategy())
                                .create();
    }

    public static PMHoursOfOperation fromJson(String jsonString) {
        PMHoursOfOperation hoursOfOperation;

        try {
            // Gson returns null for a null input string instead of throwing. Only
            // JsonSyntaxException is caught, so other Gson exceptions reach the caller.
            hoursOfOperation = getGson().fromJson(jsonString, PMHoursOfOperation.class);
        } catch (JsonSyntaxException e) {
            // Just return an empty PMHoursOfOperation object if there was an error trying to parse the object
            hoursOfOperation = new PMHoursOfOperation();
        }

        return hoursOfOperation;
    }


    // endregion

}
