/*
 * Holds favorite account ids parsed from a JSON body that is a bare array of strings.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.toolkit.utils.iM3Logger;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public final class GetFavoriteAccountIdsResponse extends BaseResponse {
    private String[] mAccountIds;

    public String[] getAccountIds() {
        return mAccountIds;
    }

    // mAccountIds stays null on a null parse or a logged JsonSyntaxException, so callers must
    // check for null rather than expect an empty array.
    public static GetFavoriteAccountIdsResponse fromJson(String json) {
        GetFavoriteAccountIdsResponse response = new GetFavoriteAccountIdsResponse();
        try {
            response.mAccountIds = getGson().fromJson(json, String[].class);
        } catch (JsonSyntaxException e) {
            iM3Logger.debugThrowableDefault(e);
        }
        return response;
    }
}
