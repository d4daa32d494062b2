package com.selbetia.toolkit.ui.form;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks a postal code against the rule of the locale's country: US ZIP or ZIP+4, Canadian
 * "A1A 1A1"; any other country only needs a value.
 */
public class iM3PostalCodeValidator implements iM3FormValidator {
    private static final Pattern US = Pattern.compile("^\\d{5}(-\\d{4})?$");
    private static final Pattern CA = Pattern.compile("^[A-Z]\\d[A-Z] ?\\d[A-Z]\\d$", Pattern.CASE_INSENSITIVE);

    private final String message;
    private Locale locale;

    public iM3PostalCodeValidator(String message, Locale locale) {
        this.message = message;
        this.locale = locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public boolean validate(String value) {
        if (value == null) return false;
        String country = locale == null ? "" : locale.getCountry();
        if ("US".equals(country)) return US.matcher(value).matches();
        if ("CA".equals(country)) return CA.matcher(value).matches();
        return !value.trim().isEmpty();
    }

    @Override
    public String getMessage() {
        return message;
    }
}
