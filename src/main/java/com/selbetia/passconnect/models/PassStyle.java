/*
 * Base for pass styles: reads the five field groups of a style's JSON object into separate lists
 * of PassField, in JSON order, and exposes each list read-only. Subclasses only pass their JSON to
 * this constructor, which fills the lists once; nothing else in this code adds to them.
 */
package com.selbetia.passconnect.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PassStyle {

    /**
     * Final and filled only during construction; the getters wrap them, so callers cannot change
     * their contents.
     */
    private final List<PassField> headerFields = new ArrayList<>();
    private final List<PassField> primaryFields = new ArrayList<>();
    private final List<PassField> secondaryFields = new ArrayList<>();
    private final List<PassField> auxiliaryFields = new ArrayList<>();
    private final List<PassField> backFields = new ArrayList<>();

    public PassStyle(JSONObject json) {
        loadFields(json);
    }

    /**
     * Each group is optional, and a missing or non-array key leaves its list empty. An entry that
     * is not a JSON object makes getJSONObject throw JSONException and is skipped, so a list can
     * be shorter than its array. Only JSONException is caught, so any other exception from the
     * PassField constructor ends construction.
     */
    private void loadFields(JSONObject json) {
        JSONArray fieldArray = json.optJSONArray("headerFields");

        if (fieldArray != null) {
            for (int i = 0; i < fieldArray.length(); i++) {
                try {
                    headerFields.add(new PassField(fieldArray.getJSONObject(i)));
                } catch (JSONException e) {
                    // Problem with JSON, skip this field
                }
            }
        }

        fieldArray = json.optJSONArray("primaryFields");

        if (fieldArray != null) {
            for (int i = 0; i < fieldArray.length(); i++) {
                try {
                    primaryFields.add(new PassField(fieldArray.getJSONObject(i)));
                } catch (JSONException e) {
                    // Problem with JSON, skip this field
                }
            }
        }

        fieldArray = json.optJSONArray("secondaryFields");

        if (fieldArray != null) {
            for (int i = 0; i < fieldArray.length(); i++) {
                try {
                    secondaryFields.add(new PassField(fieldArray.getJSONObject(i)));
                } catch (JSONException e) {
                    // Problem with JSON, skip this field
                }
            }
        }

        fieldArray = json.optJSONArray("auxiliaryFields");

        if (fieldArray != null) {
            for (int i = 0; i < fieldArray.length(); i++) {
                try {
                    auxiliaryFields.add(new PassField(fieldArray.getJSONObject(i)));
                } catch (JSONException e) {
                    // Problem with JSON, skip this field
                }
            }
        }

        fieldArray = json.optJSONArray("backFields");

        if (fieldArray != null) {
            for (int i = 0; i < fieldArray.length(); i++) {
                try {
                    backFields.add(new PassField(fieldArray.getJSONObject(i)));
                } catch (JSONException e) {
                    // Problem with JSON, skip this field
                }
            }
        }
    }

    /**
     * Returns a read-only view of the live list, not a copy.
     */
    public List<PassField> getHeaderFields() {
        return Collections.unmodifiableList(headerFields);
    }

    public List<PassField> getPrimaryFields() {
        return Collections.unmodifiableList(primaryFields);
    }

    public List<PassField> getSecondaryFields() {
        return Collections.unmodifiableList(secondaryFields);
    }

    public List<PassField> getAuxiliaryFields() {
        return Collections.unmodifiableList(auxiliaryFields);
    }

    public List<PassField> getBackFields() {
        return Collections.unmodifiableList(backFields);
    }
}
