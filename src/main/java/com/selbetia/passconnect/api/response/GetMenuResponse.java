/*
 * Holds menus plus an attribution flag and an image URL, parsed from a JSON object whose fields
 * map onto this class directly.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMMenu;
import com.selbetia.toolkit.utils.iM3Logger;

public final class GetMenuResponse extends BaseResponse {
    private boolean mRequiresAttribution;
    private String mAttributionImageUrl;
    private PMMenu[] mMenus;

    public boolean requiresAttribution() {
        return mRequiresAttribution;
    }

    public String getAttributionImageUrl() {
        return mAttributionImageUrl;
    }

    public PMMenu[] getMenus() {
        return mMenus;
    }

    /**
     * Parses into this class itself, so inherited fields can be filled too. A null result or a
     * logged JsonSyntaxException yields an empty instance in which requiresAttribution is false
     * and the rest is null.
     */
    public static GetMenuResponse fromJson(String json) {
        GetMenuResponse response = null;
        try {
            response = getGson().fromJson(json, GetMenuResponse.class);
            if (response != null) {
                return response;
            }
        } catch (JsonSyntaxException e) {
            iM3Logger.debugThrowableDefault(e);
        }
        return new GetMenuResponse();
    }
}
