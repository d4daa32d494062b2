/*
 * A coupon pass style adding nothing beyond PassStyle's JSON parsing.
 */
package com.selbetia.passconnect.models;

import org.json.JSONObject;

public class CouponPassStyle extends PassStyle {

    public CouponPassStyle(JSONObject jObj) {
        super(jObj);
    }
}
