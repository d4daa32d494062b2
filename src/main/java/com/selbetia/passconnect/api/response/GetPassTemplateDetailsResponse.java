/*
 * Holds one pass template parsed from a JSON body that is the template object itself. It is
 * exposed through getPassTemplate despite the field's different name.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMSearchPassTemplate;
import com.selbetia.toolkit.utils.iM3Logger;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public final class GetPassTemplateDetailsResponse extends BaseResponse {
    private PMSearchPassTemplate mSearchPassTemplate;

    public PMSearchPassTemplate getPassTemplate() {
        return mSearchPassTemplate;
    }

    // The response object is always returned. The template stays null on a null parse or a logged
    // JsonSyntaxException, and inherited fields are not filled from the body.
    public static GetPassTemplateDetailsResponse fromJson(String json) {
        GetPassTemplateDetailsResponse response = new GetPassTemplateDetailsResponse();
        try {
            response.mSearchPassTemplate = getGson().fromJson(json, PMSearchPassTemplate.class);
        } catch (JsonSyntaxException e) {
            iM3Logger.debugThrowableDefault(e);
        }
        return response;
    }
}
