package com.selbetia.passconnect.constants;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The countries offered in address forms, in display order, each with its state or province
 * codes. The keys are the Locale constants themselves, because callers compare them by reference.
 */
public final class LocaleData {

    public static final Map<Locale, String[]> LOCALES;

    static {
        Map<Locale, String[]> locales = new LinkedHashMap<>();
        locales.put(Locale.US, new String[] { "AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA", "HI", "ID",
                "IL", "IN", "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH", "NJ",
                "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT", "VT", "VA", "WA", "WV",
                "WI", "WY" });
        locales.put(Locale.CANADA, new String[] { "AB", "BC", "MB", "NB", "NL", "NS", "NT", "NU", "ON", "PE", "QC", "SK",
                "YT" });
        LOCALES = Collections.unmodifiableMap(locales);
    }

    private LocaleData() { }
}
