package com.selbetia.toolkit.utils;

import android.text.TextUtils;

public final class iM3StringFormatter {
    private iM3StringFormatter() {
    }

    /**
     * Keeps the digits only, e.g. "$12.34" gives "1234"; with no digits left the result is "0".
     */
    public static String toNumericString(String value) {
        String digits = value == null ? "" : value.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? "0" : digits;
    }

    /**
     * Removes the spaces, dashes, parentheses and dots that phone and card numbers are shown with.
     */
    public static String stripFormatting(String value) {
        return value == null ? null : value.replaceAll("[\\s\\-().]", "");
    }

    /**
     * "City, ST 12345", leaving out empty parts.
     */
    public static String formatCityStateZip(String city, String state, String zip) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(city)) sb.append(city);
        if (!TextUtils.isEmpty(state)) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(state);
        }
        if (!TextUtils.isEmpty(zip)) {
            if (sb.length() > 0) sb.append(TextUtils.isEmpty(state) ? ", " : " ");
            sb.append(zip);
        }
        return sb.toString();
    }
}
