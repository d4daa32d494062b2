/*
 * Carries the consumer pass created for a gift, parsed from a JSON body that is the pass object
 * itself.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.toolkit.utils.iM3Logger;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public final class CreateGiftResponse extends BaseResponse {
    private PMConsumerPass mPass;

    public PMConsumerPass getPass() {
        return mPass;
    }

    // The body is parsed as a PMConsumerPass, not as this class, so no inherited fields come from
    // it. mPass stays null on a null parse or a logged JsonSyntaxException.
    public static CreateGiftResponse fromJson(String json) {
        CreateGiftResponse response = new CreateGiftResponse();
        try {
            response.mPass = getGson().fromJson(json, PMConsumerPass.class);
        } catch (JsonSyntaxException e) {
            iM3Logger.debugThrowableDefault(e);
        }
        return response;
    }
}
