/*
 * Holds referral information parsed from a JSON body that is the referral object itself.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMReferralInfo;
import com.selbetia.toolkit.utils.iM3Logger;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public final class GetReferralInfoResponse extends BaseResponse {
    private PMReferralInfo mReferralInfo;

    public PMReferralInfo getReferralInfo() {
        return mReferralInfo;
    }

    // Always returns a response object. mReferralInfo stays null when Gson yields null or throws a
    // JsonSyntaxException, which is logged, so callers must null-check it.
    public static GetReferralInfoResponse fromJson(String json) {
        GetReferralInfoResponse response = new GetReferralInfoResponse();
        try {
            response.mReferralInfo = getGson().fromJson(json, PMReferralInfo.class);
        } catch (JsonSyntaxException e) {
            iM3Logger.debugThrowableDefault(e);
        }
        return response;
    }
}
