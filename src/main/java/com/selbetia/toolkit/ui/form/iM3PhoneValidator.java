package com.selbetia.toolkit.ui.form;

import android.text.TextUtils;

/**
 * Ten digits, or eleven starting with the country code 1, written with digits and the usual phone
 * punctuation only. Passes an empty value; a required field adds a not-empty check of its own.
 */
public class iM3PhoneValidator implements iM3FormValidator {
    private final String message;

    public iM3PhoneValidator(String message) {
        this.message = message;
    }

    @Override
    public boolean validate(String value) {
        if (TextUtils.isEmpty(value)) return true;
        if (!value.matches("[0-9+().\\-\\s]+")) return false;
        String digits = value.replaceAll("[^0-9]", "");
        return digits.length() == 10 || (digits.length() == 11 && digits.charAt(0) == '1');
    }

    @Override
    public String getMessage() {
        return message;
    }
}
