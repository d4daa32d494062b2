/*
 * Store-card pass style; all field loading comes from PassStyle.
 */
package com.selbetia.passconnect.models;

import org.json.JSONObject;

public class StoreCardPassStyle extends PassStyle {

    public StoreCardPassStyle(JSONObject json) {
        super(json);
    }
}
