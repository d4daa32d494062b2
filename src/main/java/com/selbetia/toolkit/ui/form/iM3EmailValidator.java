package com.selbetia.toolkit.ui.form;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Passes an empty value; a required field adds a not-empty check of its own.
 */
public class iM3EmailValidator implements iM3FormValidator {
    private final String message;

    public iM3EmailValidator(String message) {
        this.message = message;
    }

    @Override
    public boolean validate(String value) {
        return TextUtils.isEmpty(value) || Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
    }

    @Override
    public String getMessage() {
        return message;
    }
}
