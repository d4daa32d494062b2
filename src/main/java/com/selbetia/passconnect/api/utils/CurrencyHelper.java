/*
 * Rounds monetary amounts to the number of decimal places the US dollar uses.
 */
package com.selbetia.passconnect.api.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;

public class CurrencyHelper {

    private CurrencyHelper() {
    }

    public static BigDecimal roundValue(BigDecimal value) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getCurrencyInstance();
        Currency currency = Currency.getInstance("USD");
        df.setCurrency(currency);
        df.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        // The scale is the USD default of 2 fraction digits, and HALF_EVEN rounds ties to the even
        // digit, so 2.345 becomes 2.34 and 2.355 becomes 2.36; a null value throws
        // NullPointerException here.
        return value.setScale(df.getMaximumFractionDigits(), RoundingMode.HALF_EVEN);
    }
}
