/*
 * Holds consumer messages parsed from a JSON body that is a bare array of message objects.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMConsumerMessage;
import com.selbetia.toolkit.utils.iM3Logger;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public final class GetMessagesResponse extends BaseResponse {
    private PMConsumerMessage[] mMessages;

    public PMConsumerMessage[] getMessages() {
        return mMessages;
    }

    // Always returns a response object. mMessages stays null when Gson yields null or throws a
    // JsonSyntaxException, which is logged.
    public static GetMessagesResponse fromJson(String json) {
        GetMessagesResponse response = new GetMessagesResponse();
        try {
            response.mMessages = getGson().fromJson(json, PMConsumerMessage[].class);
        } catch (JsonSyntaxException e) {
            iM3Logger.debugThrowableDefault(e);
        }
        return response;
    }
}
