package com.selbetia.toolkit.utils;

import android.icu.text.RuleBasedNumberFormat;

import java.math.BigDecimal;
import java.util.Locale;

public final class iM3NumberFormatter {
    private iM3NumberFormatter() {
    }

    /**
     * The number in words in the default locale, e.g. 42 gives "forty-two".
     */
    public static String spellOut(BigDecimal value) {
        return new RuleBasedNumberFormat(Locale.getDefault(), RuleBasedNumberFormat.SPELLOUT).format(value);
    }
}
