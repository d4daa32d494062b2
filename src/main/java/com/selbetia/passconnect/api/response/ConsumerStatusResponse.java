/*
 * Holds a consumer's status: pass details, reward passes, transactions and the consumer. It is
 * built from JSON through fromJson and can be passed between Android components as a Parcelable.
 * Only these four fields are written to the parcel, so the inherited status code, error code and
 * message are lost in a parcel round trip.
 */
package com.selbetia.passconnect.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.PMPassDetails;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.api.models.PMPassTransaction;
import com.selbetia.toolkit.utils.iM3Logger;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public final class ConsumerStatusResponse extends BaseResponse implements Parcelable {
    // Android uses CREATOR to rebuild instances from a parcel and to allocate typed arrays of
    // them.
    public static final Creator<ConsumerStatusResponse> CREATOR =
            new Creator<ConsumerStatusResponse>() {
                @Override
                public ConsumerStatusResponse createFromParcel(Parcel in) {
                    return new ConsumerStatusResponse(in);
                }

                @Override
                public ConsumerStatusResponse[] newArray(int size) {
                    return new ConsumerStatusResponse[size];
                }
            };
    private PMPassDetails mPassDetails;
    private PMPassDetails[] mRewardPasses;
    private PMPassTransaction[] mTransactions;
    private PMConsumer mConsumer;

    public ConsumerStatusResponse() {}

    // Reads the fields in exactly the order writeToParcel writes them. Changing one order without
    // the other misaligns every field that follows.
    public ConsumerStatusResponse(Parcel in) {
        mPassDetails = in.readParcelable(PMPassDetails.class.getClassLoader());
        // Typed arrays are rebuilt with each element type's own CREATOR, matching the
        // writeTypedArray calls below.
        mRewardPasses = in.createTypedArray(PMPassDetails.CREATOR);
        mTransactions = in.createTypedArray(PMPassTransaction.CREATOR);
        mConsumer = in.readParcelable(PMConsumer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mPassDetails, flags);
        dest.writeTypedArray(mRewardPasses, flags);
        dest.writeTypedArray(mTransactions, flags);
        dest.writeParcelable(mConsumer, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PMPassDetails getPassDetails() {
        return mPassDetails;
    }

    public PMPassDetails[] getRewardPasses() {
        return mRewardPasses;
    }

    public PMPassTransaction[] getTransactions() {
        return mTransactions;
    }

    public PMConsumer getConsumer() {
        return mConsumer;
    }

    // A null result or a logged JsonSyntaxException yields a fresh empty instance, so the result
    // is never null.
    public static ConsumerStatusResponse fromJson(String json) {
        ConsumerStatusResponse response = null;
        try {
            response = getGson().fromJson(json, ConsumerStatusResponse.class);
        } catch (JsonSyntaxException e) {
            iM3Logger.debugThrowableDefault(e);
        }
        return response != null ? response : new ConsumerStatusResponse();
    }
}
