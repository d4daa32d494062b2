/*
 * Keeps an EditText formatted as a currency amount by treating every typed digit as a minor-unit
 * step. afterTextChanged turns the text into a numeric string, scales it down by 100 and rewrites
 * the field with the default locale's currency format. beforeTextChanged keeps the prior amount so
 * that an entry over the limit can be rolled back.
 */
package com.selbetia.toolkit.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.selbetia.toolkit.utils.iM3StringFormatter;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class iM3CurrencyTextWatcher implements TextWatcher
{
    EditText editText;

    private boolean useLimit;
    private BigDecimal limit;
    private BigDecimal previousValue;
    private NumberFormat numberFormat = NumberFormat.getCurrencyInstance();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        if (s.length() > 0)
        {
            String amountString = iM3StringFormatter.toNumericString(s.toString());

            previousValue = new BigDecimal(amountString);
            // Uses the same scaling as afterTextChanged, so previousValue can be compared with the
            // new amount.
            previousValue = previousValue.setScale(numberFormat.getMaximumFractionDigits(), BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(100));
        }
        else
        {
            previousValue = BigDecimal.ZERO;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }


    @Override
    public void afterTextChanged(Editable s)
    {
        // The listener is detached while rewriting so setText does not re-enter this method, and
        // it is re-added at the end.
        editText.removeTextChangedListener(this);

        BigDecimal amount;
        if (s.length() == 0)
        {
            amount = new BigDecimal(0);
        }
        else
        {
            amount = new BigDecimal(iM3StringFormatter.toNumericString(s.toString()));
        }

        // For a currency with two fraction digits, the digits 12345 become 12345.00, then 123.45.
        amount = amount.setScale(numberFormat.getMaximumFractionDigits(), BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(100));

        if (limit != null && amount.compareTo(limit) > 0)
        {
            // Over the limit, useLimit clamps the field to the limit; otherwise the pre-edit value
            // is restored.
            if (useLimit)
            {
                editText.setText(numberFormat.format(limit));
            }
            else
            {
                editText.setText(numberFormat.format(previousValue));
            }
        }
        else
        {
            editText.setText(numberFormat.format(amount));
        }

        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(this);
    }
}
