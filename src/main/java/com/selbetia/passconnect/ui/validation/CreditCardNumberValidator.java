/*
 * Accepts an empty card number field; otherwise it strips formatting from the text and requires
 * the result to pass iM3CreditCardHelper's Luhn check, with a localized error message for
 * failures.
 */
package com.selbetia.passconnect.ui.validation;

import android.text.TextUtils;

import com.selbetia.passconnect.MainApp;
import com.selbetia.toolkit.ui.form.iM3FormValidator;
import com.selbetia.toolkit.utils.iM3CreditCardHelper;
import com.selbetia.toolkit.utils.iM3StringFormatter;
import com.smoothiefactory.passconnect.R;

public class CreditCardNumberValidator implements iM3FormValidator
{
    @Override
    public boolean validate(String value)
    {
        // TextUtils.isEmpty is also true for null, so a null value passes without reaching the
        // checksum.
        return TextUtils.isEmpty(value) || iM3CreditCardHelper.isValidLuhn(iM3StringFormatter.stripFormatting(value));
    }

    @Override
    public String getMessage()
    {
        MainApp app = MainApp.getInstance();
        return app.getString(R.string.error_invalid_card_number);
    }
}
