/*
 * Response model holding a consumer pass and its additional details, filled from JSON through
 * BaseResponse's shared Gson and passed between Android components as a Parcelable. The parcel
 * holds the two nested Parcelables in a fixed order that the Parcel constructor reads back in the
 * same order; fields inherited from BaseResponse are not written to the parcel. fromJson turns
 * malformed JSON into an empty instance instead of throwing.
 */
package com.selbetia.passconnect.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMAdditionalDetails;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.response.BaseResponse;
import com.selbetia.toolkit.utils.iM3Logger;

public final class PMPassDetails extends BaseResponse implements Parcelable {
    private PMConsumerPass mPass;
    private PMAdditionalDetails mAdditionalDetails;

    public PMPassDetails() { }

    protected PMPassDetails(Parcel in) {
        // The read order must match writeToParcel exactly; swapping either side would give each
        // field the other's data.
        mPass = in.readParcelable(PMConsumerPass.class.getClassLoader());
        mAdditionalDetails = in.readParcelable(PMAdditionalDetails.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mPass, flags);
        dest.writeParcelable(mAdditionalDetails, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PMPassDetails> CREATOR = new Creator<PMPassDetails>() {
        @Override
        public PMPassDetails createFromParcel(Parcel in) {
            return new PMPassDetails(in);
        }

        @Override
        public PMPassDetails[] newArray(int size) {
            return new PMPassDetails[size];
        }
    };

    public PMConsumerPass getPass() {
        return mPass;
    }
    public PMAdditionalDetails getAdditionalDetails() {
        return mAdditionalDetails;
    }

    /**
     * @param json string JSON of PassDetails object
     * @return PMPassDetails object if parse was successful, otherwise a "default" PMPassDetails
     */
    public static PMPassDetails fromJson(String json) {
        PMPassDetails p;
        // Only JsonSyntaxException is caught; the fallback is an empty object whose pass and
        // additional details are null.
        try {
            p = BaseResponse.getGson().fromJson(json, PMPassDetails.class);
        } catch(JsonSyntaxException e) {
            iM3Logger.infoThrowable(e);
            p = new PMPassDetails();
        }

        return p;
    }
}
