/*
 * A pass style that also reads its transit type from the JSON transitType key.
 */
package com.selbetia.passconnect.models;

import org.json.JSONObject;

public class BoardingPassPassStyle extends PassStyle {
    private TransitType transitType;

    public BoardingPassPassStyle(JSONObject jObj) {
        super(jObj);
        // Runs after the PassStyle constructor, so that constructor never sees the transit type.
        loadFields(jObj);
    }

    private void loadFields(JSONObject jObj) {
        setTransitTypeByName(jObj.optString("transitType"));
    }

    public void setTransitType(TransitType transitType) {
        this.transitType = transitType;
    }

    /**
     * Sets the constant whose key equals the name exactly; no match, as with optString's empty
     * string for a missing key, leaves the value unchanged.
     */
    public void setTransitTypeByName(String transitTypeName) {
        for (TransitType transType : TransitType.values()) {
            if (transitTypeName.equals(transType.getKey())) {
                setTransitType(transType);
            }
        }
    }

    public enum TransitType {
        AIR("PKTransitTypeAir"),
        BOAT("PKTransitTypeBoat"),
        BUS("PKTransitTypeBus"),
        GENERIC("PKTransitTypeGeneric"),
        TRAIN("PKTransitTypeTrain");

        private final String key;

        TransitType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
