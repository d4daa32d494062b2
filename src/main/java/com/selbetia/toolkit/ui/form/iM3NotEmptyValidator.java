/*
 * Fails null and whitespace-only values, for required fields whose other validators let empty
 * input pass.
 */
package com.selbetia.toolkit.ui.form;

public class iM3NotEmptyValidator implements iM3FormValidator {
    private final String message;

    public iM3NotEmptyValidator(String message) {
        this.message = message;
    }

    @Override
    public boolean validate(String value) {
        // The trim makes "  " fail even though its length is 2.
        return value != null && !value.trim().isEmpty();
    }

    @Override
    public String getMessage() {
        return message;
    }
}
