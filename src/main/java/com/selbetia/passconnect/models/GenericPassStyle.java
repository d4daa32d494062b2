/*
 * A generic pass style adding nothing beyond PassStyle's JSON parsing.
 */
package com.selbetia.passconnect.models;

import org.json.JSONObject;

public class GenericPassStyle extends PassStyle {

    public GenericPassStyle(JSONObject jObj) {
        super(jObj);
    }
}
