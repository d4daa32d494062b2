/*
 * Holds favorite accounts parsed from a JSON body that is a bare array of account objects.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.toolkit.utils.iM3Logger;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public final class GetFavoriteAccountsResponse extends BaseResponse {
    private PMAccount[] mAccounts;

    public PMAccount[] getAccounts() {
        return mAccounts;
    }

    // A null parse or a logged JsonSyntaxException leaves mAccounts null, while an empty JSON
    // array gives an empty array. Callers must handle both cases.
    public static GetFavoriteAccountsResponse fromJson(String json) {
        GetFavoriteAccountsResponse response = new GetFavoriteAccountsResponse();
        try {
            response.mAccounts = getGson().fromJson(json, PMAccount[].class);
        } catch (JsonSyntaxException e) {
            iM3Logger.debugThrowableDefault(e);
        }
        return response;
    }
}
