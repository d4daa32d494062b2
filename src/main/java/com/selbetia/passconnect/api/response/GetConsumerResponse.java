/*
 * Holds a consumer parsed from a JSON body that is the consumer object itself.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.toolkit.utils.iM3Logger;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public final class GetConsumerResponse extends BaseResponse {
    private PMConsumer mConsumer;

    public PMConsumer getConsumer() {
        return mConsumer;
    }

    // Always returns a response object. mConsumer stays null if Gson returns null or throws a
    // JsonSyntaxException, which is logged.
    public static GetConsumerResponse fromJson(String json) {
        GetConsumerResponse response = new GetConsumerResponse();
        try {
            response.mConsumer = getGson().fromJson(json, PMConsumer.class);
        } catch (JsonSyntaxException e) {
            iM3Logger.debugThrowableDefault(e);
        }
        return response;
    }
}
