/*
 * Formats amounts as US dollars while keeping the device locale's currency layout, such as symbol
 * position and grouping. A single DecimalFormat holds all state, so the fraction-digit and prefix
 * setters change every later call to formatAmount on the same instance.
 */
package com.selbetia.passconnect.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Small convenience class to quickly format currency amounts.
 * <p/>
 * Includes helpful methods for getting the current currency and currency symbol.
 */
public class UsdCurrencyFormatter
{
    private final DecimalFormat formatter = (DecimalFormat)NumberFormat.getCurrencyInstance();

    public UsdCurrencyFormatter()
    {
        Currency usd = Currency.getInstance("USD");

        formatter.setCurrency(usd);
        // USD's default is 2 digits, and DecimalFormat rounds half-even, so 12.345 formats as
        // $12.34 under a US locale.
        formatter.setMaximumFractionDigits(usd.getDefaultFractionDigits());
    }

    public String formatAmount(BigDecimal amount)
    {
        return formatter.format(amount);
    }

    public int getFractionDigits()
    {
        return formatter.getMaximumFractionDigits();
    }

    public void setFractionDigits(int fractionDigits)
    {
        formatter.setMaximumFractionDigits(fractionDigits);
    }

    public Currency getCurrency()
    {
        return formatter.getCurrency();
    }

    public String getCurrencySymbol()
    {
        // The symbol is looked up for the default display locale, so it can be "$" in one locale
        // and a longer form such as "US$" in another.
        return getCurrency().getSymbol();
    }

    public void setNegativePrefix(String negativePrefix)
    {
        formatter.setNegativePrefix(negativePrefix);
    }

    public void setPositivePrefix(String positivePrefix)
    {
        formatter.setPositivePrefix(positivePrefix);
    }
}
