/*
 * An event ticket pass style adding nothing beyond PassStyle's JSON parsing.
 */
package com.selbetia.passconnect.models;

import org.json.JSONObject;

public class EventTicketPassStyle extends PassStyle {
    public EventTicketPassStyle(JSONObject jObj) {
        super(jObj);
    }
}
