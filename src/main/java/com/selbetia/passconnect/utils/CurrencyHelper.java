/*
 * Rounds an amount to the fraction digits of the USD formatter using banker's rounding.
 */
package com.selbetia.passconnect.utils;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CurrencyHelper
{
    private CurrencyHelper() { }

    public static BigDecimal roundToCurrency(@NonNull BigDecimal value)
    {
        // With two fraction digits, HALF_EVEN turns 2.345 into 2.34 and 2.355 into 2.36; a new
        // formatter is created on each call.
        return value.setScale(new UsdCurrencyFormatter().getFractionDigits(), RoundingMode.HALF_EVEN);
    }
}
