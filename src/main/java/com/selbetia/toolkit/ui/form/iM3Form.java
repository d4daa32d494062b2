package com.selbetia.toolkit.ui.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of form fields, each with its validators, checked together by validateAll.
 */
public class iM3Form {

    /**
     * A form field: {@link iM3FormEditText} or {@link iM3SimpleFormSpinner}.
     */
    public interface Item {
        String getValue();

        void setError(CharSequence error);

        boolean requestFocus();
    }

    private final Map<Item, List<iM3FormValidator>> items = new LinkedHashMap<>();

    /**
     * Adds the validators to the item, in order; returns this form for chaining.
     */
    public iM3Form addItem(Item item, iM3FormValidator... validators) {
        List<iM3FormValidator> list = items.get(item);
        if (list == null) {
            list = new ArrayList<>();
            items.put(item, list);
        }
        for (iM3FormValidator validator : validators) {
            list.add(validator);
        }
        return this;
    }

    /**
     * Runs every item's validators in order. An item shows the message of its first failing
     * validator, or no error when all pass; the first invalid item gets the focus.
     *
     * @return true when every item passed
     */
    public boolean validateAll() {
        Item firstInvalid = null;
        for (Map.Entry<Item, List<iM3FormValidator>> entry : items.entrySet()) {
            Item item = entry.getKey();
            String value = item.getValue();
            String error = null;
            for (iM3FormValidator validator : entry.getValue()) {
                if (!validator.validate(value)) {
                    error = validator.getMessage();
                    break;
                }
            }
            item.setError(error);
            if (error != null && firstInvalid == null) {
                firstInvalid = item;
            }
        }
        if (firstInvalid != null) {
            firstInvalid.requestFocus();
        }
        return firstInvalid == null;
    }
}
