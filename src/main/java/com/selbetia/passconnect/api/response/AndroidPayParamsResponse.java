/*
 * Holds the gateway settings returned by the server, a gateway name plus a Stripe publishable key
 * and version, and builds itself from JSON with the shared Gson from BaseResponse.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.selbetia.toolkit.utils.iM3Logger;

public class AndroidPayParamsResponse extends BaseResponse {
    private String gateway;

    @SerializedName("stripe:publishableKey")
    private String stripePublishableKey;

    @SerializedName("stripe:version")
    private String stripeVersion;

    public String getGateway() {
        return gateway;
    }

    public String getStripePublishableKey() {
        return stripePublishableKey;
    }

    public String getStripeVersion() {
        return stripeVersion;
    }

    public static AndroidPayParamsResponse fromJson(String json) {
        AndroidPayParamsResponse response = null;
        try {
            response = getGson().fromJson(json, AndroidPayParamsResponse.class);
            if (response != null) {
                return response;
            }
        } catch (JsonSyntaxException e) {
            iM3Logger.debugThrowableDefault(e);
        }
        // A null parse or a logged JsonSyntaxException ends here, so callers get an empty instance
        // rather than null.
        return new AndroidPayParamsResponse();
    }
}
