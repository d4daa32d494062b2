/*
 * Formats a card number with '-' separators as it is edited. onTextChanged marks the edited range
 * with a span keyed on the watcher itself. afterTextChanged strips the separators, trims the
 * digits to the length allowed for that number, regroups them, and rewrites the field with the
 * cursor at the end. It can also show the card brand icon.
 */
package com.selbetia.passconnect.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import com.selbetia.passconnect.models.CreditCard;
import com.selbetia.toolkit.utils.iM3CreditCardHelper;

/**
 * Formats a credit card number as the user types.
 */
public class CreditCardNumberTextWatcher implements TextWatcher {
    private EditText editText;
    private boolean shouldShowIconIfGrouped;
    /**
     * Set while afterTextChanged rewrites the field, so the callbacks that setText triggers do not
     * format again.
     */
    private boolean updating;

    /**
     * @param editText             The EditText displaying the credit card number.
     * @param showIconWhenGrouping Whether or not to display the credit card's brand icon as the user types.
     */
    public CreditCardNumberTextWatcher(@NonNull EditText editText, @Nullable boolean showIconWhenGrouping) {
        this.editText = editText;
        shouldShowIconIfGrouped = showIconWhenGrouping;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A pure deletion (count below before) gives an empty span at start. For example, typing
        // one character at index 4 marks 4 to 5, and deleting one there marks 4 to 4.
        int end = start - before + count >= start ? start - before + count : start;
        editText.getEditableText().setSpan(this, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void afterTextChanged(Editable text) {
        if (!updating) {
            updating = true;

            String typed = stripFormatting(text.toString());
            String formatted = formatNumber(typed);

            // Handle deletes
            if (formatted.length() <= 1 || text.getSpanStart(this) != text.getSpanEnd(this) ||
                    text.getSpanStart(this) == formatted.length() ||
                    formatted.charAt(formatted.length() - 1) != '-') {
                // The else branch runs only after a deletion (empty span) whose position is not
                // the end of the formatted text, when the formatted text is longer than one
                // character and ends in a separator.
                editText.setText(formatted);
            } else {
                // Drop the trailing separator together with the character before it
                editText.setText(formatted.substring(0, formatted.length() - 2));
            }

            // Set the cursor to the end
            editText.setSelection(editText.getText().length());

            // The flag is cleared only after setText and setSelection, so both of their nested
            // callbacks are skipped.
            updating = false;

            if (shouldShowIconIfGrouped) {
                // The icon is chosen from the separator-free digits; this does not change the
                // text, so it can run after the flag is cleared.
                int resId = CreditCard.getCardIcon(typed);
                editText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            }
        }
    }

    private static String stripFormatting(@Nullable String number) {
        // Every '-' is removed before trimming; null is returned unchanged.
        return number == null ? null : trimToValidLength(number.replaceAll(String.valueOf('-'), ""));
    }

    private static String formatNumber(@Nullable String number) {
        return number == null ? null : iM3CreditCardHelper.formatWithSeparator(trimToValidLength(number), '-');
    }

    private static String trimToValidLength(@NonNull String number) {
        int expectedLength = iM3CreditCardHelper.getMaxLength(number);
        // Keeps only the first characters up to the maximum length for that number; for example,
        // with a maximum of 16, 18 digits become the first 16.
        return expectedLength < number.length() ? number.substring(0, expectedLength) : number;
    }
}
