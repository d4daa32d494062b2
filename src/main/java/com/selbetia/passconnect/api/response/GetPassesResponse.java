/*
 * Holds a consumer's passes parsed from a JSON body that is a bare array of pass objects.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.toolkit.utils.iM3Logger;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public final class GetPassesResponse extends BaseResponse {
    private PMConsumerPass[] mPasses;

    public PMConsumerPass[] getPasses() {
        return mPasses;
    }

    // Always returns a response object. mPasses stays null when Gson yields null or throws a
    // JsonSyntaxException, which is logged.
    public static GetPassesResponse fromJson(String json) {
        GetPassesResponse response = new GetPassesResponse();
        try {
            response.mPasses = getGson().fromJson(json, PMConsumerPass[].class);
        } catch (JsonSyntaxException e) {
            iM3Logger.debugThrowableDefault(e);
        }
        return response;
    }
}
