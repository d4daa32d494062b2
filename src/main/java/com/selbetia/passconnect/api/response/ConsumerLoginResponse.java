/*
 * Holds the result of a consumer login: the consumer, an authorization token and the token's
 * expiry time, all parsed from the whole JSON body into this class.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.toolkit.utils.iM3Logger;

import java.util.Date;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public final class ConsumerLoginResponse extends BaseResponse {
    private PMConsumer mConsumer;
    private String mAuthorizationToken;
    private Date mAuthorizationTokenExpirationDateTime;

    public String getAuthorizationToken() {
        return mAuthorizationToken;
    }

    public Date getAuthorizationTokenExpirationDateTime() {
        return mAuthorizationTokenExpirationDateTime;
    }

    public PMConsumer getConsumer() {
        return mConsumer;
    }

    // Returns the parsed object when Gson yields one. If Gson returns null or throws a
    // JsonSyntaxException, which is logged, it returns an empty instance, so callers never get
    // null. Other exceptions are not caught.
    public static ConsumerLoginResponse fromJson(String json) {
        ConsumerLoginResponse response = null;
        try {
            // Parsing into this class itself lets inherited BaseResponse fields be filled from the
            // same JSON.
            response = getGson().fromJson(json, ConsumerLoginResponse.class);
            if (response != null) {
                return response;
            }
        } catch (JsonSyntaxException e) {
            iM3Logger.debugThrowableDefault(e);
        }
        return new ConsumerLoginResponse();
    }
}
