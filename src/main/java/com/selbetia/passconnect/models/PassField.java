/*
 * Turns one pass field's JSON object into a field with a key, label, alignment, raw value and
 * optional date, time, number or currency styling, and renders that value as display text. The
 * constructor reads each property once through the string setters, which map pass keys such as
 * "PKDateStyleShort" to the nested enums; an unknown or missing key leaves that style unset.
 * getFormattedValue then picks a single formatting path from the styles that were set: date and
 * time first, then number style, then currency, and otherwise the raw value. The enum constants
 * hold formatter instances that every field shares.
 */
package com.selbetia.passconnect.models;

import android.text.format.DateUtils;

import com.selbetia.passconnect.utils.DisplayHelper;
import com.selbetia.toolkit.utils.iM3NumberFormatter;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;

import org.json.JSONObject;

/**
 * Describes a field and its content.
 */
public class PassField {

    private String key;
    private String label;
    /**
     * Defaults to NATURAL, and setTextAlignment(String) keeps the current value when no constant's
     * key matches.
     */
    private TextAlignment textAlignment = TextAlignment.NATURAL;
    private String value;
    private String changeMessage;

    /**
     * Null means no date styling; together with timeStyle it decides whether getFormattedValue
     * treats the value as a date.
     */
    private DateStyle dateStyle = null;
    private TimeStyle timeStyle = null;
    /**
     * Only read when a date or time style is set and the value parses as a date.
     */
    private boolean relative;

    /**
     * Set only when the JSON has "currencyCode"; setCurrencyCode builds currencyFormat at the same
     * time, so the two become non-null together.
     */
    private Currency currency = null;
    private NumberFormat currencyFormat = null;

    /**
     * Null unless the JSON names a known number style; when set, it takes priority over currency
     * in getFormattedValue.
     */
    private NumberStyle numberStyle = null;

    public PassField(JSONObject json) {
        loadFromJson(json);
    }

    private void loadFromJson(JSONObject json) {
        // For a missing key optString returns an empty string, not null, so the string setters
        // below get non-null text.
        setChangeMessage(json.optString("changeMessage"));
        setKey(json.optString("key"));
        setLabel(json.optString("label"));
        // Passing NATURAL's key as the default makes a missing alignment resolve to NATURAL.
        setTextAlignment(json.optString("textAlignment", TextAlignment.NATURAL.getKey()));
        setValue(json.optString("value"));

        setDateStyle(json.optString("dateStyle"));
        setTimeStyle(json.optString("timeStyle"));
        setRelative(json.optBoolean("isRelative", false));

        // Currency setup runs only when the key exists; Currency.getInstance throws
        // IllegalArgumentException for a code it does not recognise, and that exception leaves the
        // constructor.
        if (json.has("currencyCode")) {
            setCurrencyCode(json.optString("currencyCode"));
        }

        setNumberStyle(json.optString("numberStyle"));
    }

    public String getChangeMessage() {
        return changeMessage;
    }

    public void setChangeMessage(String changeMessage) {
        this.changeMessage = changeMessage;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    /**
     * Compares the text against each constant's key; an unmatched string, including the empty one
     * from a missing key, leaves the current alignment.
     */
    public void setTextAlignment(String textAlignment) {
        for (TextAlignment alignment : TextAlignment.values()) {
            if (textAlignment.equals(alignment.getKey())) {
                setTextAlignment(alignment);
            }
        }
    }

    /**
     * Returns the original value of the field.
     *
     * @return The field's value
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns the value formatted according to the Pass specifications.
     *
     * @return The field's formatted value
     */
    public String getFormattedValue() {
        String result = "";

        // Date and time styles win over number and currency styles, so a field with both a date
        // style and a currency is formatted as a date.
        if (dateStyle != null || timeStyle != null) {
            // When parsing yields null, the else branch returns the raw value unchanged.
            Date date = DisplayHelper.parseDate(value);

            if (date != null) {
                // Checked before the styles, so a relative field shows the span from now whichever
                // date or time style was chosen, as long as one is set.
                if (relative) {
                    // A relative field shows the time from now, such as "In 1 hour".
                    return DateUtils.getRelativeTimeSpanString(date.getTime()).toString();
                }

                // NONE carries a null formatter and contributes no text, so with both styles NONE
                // a parsable date renders as an empty string.
                if (dateStyle != null && dateStyle.getFormatter() != null) {
                    result += dateStyle.getFormatter().format(date);

                    // The separator is added only when a time part follows, so a date-only field
                    // gets no trailing space.
                    if (timeStyle != null && timeStyle.getFormatter() != null) {
                        result += " ";
                    }
                }

                if (timeStyle != null && timeStyle.getFormatter() != null) {
                    result += timeStyle.getFormatter().format(date);
                }
            } else {
                result = value;
            }
        } else if (numberStyle != null) {
            try {
                if (numberStyle == NumberStyle.SPELL_OUT) {
                    // For the number branches, text that BigDecimal rejects is shown unformatted.
                    result = iM3NumberFormatter.spellOut(new BigDecimal(value));

                    // Single-character results stay as they are; for longer ones only the first
                    // character is uppercased and the rest is kept.
                    if (result.length() > 1) {
                        // Capitalize the first letter only
                        result = Character.toUpperCase(result.charAt(0)) + result.substring(1);
                    }
                } else {
                    // Uses the formatter shared by the enum constant; for example SCIENTIFIC's
                    // pattern "0.0E0" turns "12345" into "1.2E4".
                    result = numberStyle.getFormatter().format(new BigDecimal(value));
                }
            } catch (NumberFormatException e) {
                result = value;
            }
        } else if (currency != null) {
            // For example, with code USD, which has two default fraction digits, "3.5" is shown
            // with two decimals, such as "$3.50" in a US locale.
            result = currencyFormat.format(new BigDecimal(value));
        } else {
            result = value;
        }

        return result;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Possible values of date/time styles for fields.
     */
    public enum DateStyle {
        NONE("PKDateStyleNone", null),
        /**
         * Each formatter is created once, when the enum is first used, from the default locale at
         * that moment, and every field shares it.
         */
        SHORT("PKDateStyleShort", SimpleDateFormat.getDateInstance(DateFormat.SHORT)),
        MEDIUM("PKDateStyleMedium", SimpleDateFormat.getDateInstance(DateFormat.MEDIUM)),
        LONG("PKDateStyleLong", SimpleDateFormat.getDateInstance(DateFormat.LONG)),
        FULL("PKDateStyleFull", SimpleDateFormat.getDateInstance(DateFormat.FULL));

        private final String key;
        private final DateFormat formatter;

        DateStyle(String key, DateFormat formatter) {
            this.key = key;
            this.formatter = formatter;
        }

        public String getKey() {
            return key;
        }

        public DateFormat getFormatter() {
            return formatter;
        }
    }

    /**
     * Possible values of date/time styles for fields.
     */
    public enum TimeStyle {
        /**
         * Uses the same key strings as DateStyle, so one "PKDateStyle..." string selects a date or
         * a time style depending on the JSON property it came from.
         */
        NONE("PKDateStyleNone", null),
        SHORT("PKDateStyleShort", SimpleDateFormat.getTimeInstance(DateFormat.SHORT)),
        MEDIUM("PKDateStyleMedium", SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM)),
        LONG("PKDateStyleLong", SimpleDateFormat.getTimeInstance(DateFormat.LONG)),
        FULL("PKDateStyleFull", SimpleDateFormat.getTimeInstance(DateFormat.FULL));

        private final String key;
        private final DateFormat formatter;

        TimeStyle(String key, DateFormat formatter) {
            this.key = key;
            this.formatter = formatter;
        }

        public String getKey() {
            return key;
        }

        public DateFormat getFormatter() {
            return formatter;
        }
    }

    /**
     * Possible values of text alignment for fields.
     */
    public enum TextAlignment {
        LEFT("PKTextAlignmentLeft"),
        CENTER("PKTextAlignmentCenter"),
        RIGHT("PKTextAlignmentRight"),
        NATURAL("PKTextAlignmentNatural");

        private final String key;

        TextAlignment(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public void setDateStyle(DateStyle dateStyle) {
        this.dateStyle = dateStyle;
    }

    /**
     * The keys are distinct, so at most one constant matches; no match keeps the previous style,
     * which is null after construction.
     */
    public void setDateStyle(String dateStyle) {
        for (DateStyle style : DateStyle.values()) {
            if (dateStyle.equals(style.getKey())) {
                setDateStyle(style);
            }
        }
    }

    public void setTimeStyle(TimeStyle timeStyle) {
        this.timeStyle = timeStyle;
    }

    /**
     * Follows the same matching rule as setDateStyle(String).
     */
    public void setTimeStyle(String timeStyle) {
        for (TimeStyle style : TimeStyle.values()) {
            if (timeStyle.equals(style.getKey())) {
                setTimeStyle(style);
            }
        }
    }

    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    public void setCurrencyCode(String currencyCode) {
        // The currency supplies the symbol, while the default locale decides symbol placement and
        // grouping.
        currency = Currency.getInstance(currencyCode);
        currencyFormat = NumberFormat.getCurrencyInstance();
        currencyFormat.setCurrency(currency);
        // Use the currency's default number of fraction digits
        currencyFormat.setMinimumFractionDigits(currency.getDefaultFractionDigits());
        // Setting both minimum and maximum fixes the digit count, so for a two-digit currency "3"
        // and "3.456" both show exactly two decimals (3.00 and 3.46).
        currencyFormat.setMaximumFractionDigits(currency.getDefaultFractionDigits());
    }

    public void setNumberStyle(NumberStyle numberStyle) {
        this.numberStyle = numberStyle;
    }

    /**
     * An unknown or empty string keeps numberStyle null, so getFormattedValue falls through to the
     * currency or raw-value path.
     */
    public void setNumberStyle(String numberStyle) {
        for (NumberStyle style : NumberStyle.values()) {
            if (numberStyle.equals(style.getKey())) {
                setNumberStyle(style);
            }
        }
    }

    public enum NumberStyle {
        DECIMAL("PKNumberStyleDecimal", NumberFormat.getInstance()),
        PERCENT("PKNumberStylePercent", NumberFormat.getPercentInstance()),
        SCIENTIFIC("PKNumberStyleScientific", new DecimalFormat("0.0E0")),
        /**
         * Has no formatter; getFormattedValue handles it separately through iM3NumberFormatter.
         */
        SPELL_OUT("PKNumberStyleSpellOut", null);

        private final String key;
        private final NumberFormat formatter;

        NumberStyle(String key, NumberFormat formatter) {
            this.key = key;
            this.formatter = formatter;
        }

        public String getKey() {
            return key;
        }

        public NumberFormat getFormatter() {
            return formatter;
        }
    }
}
