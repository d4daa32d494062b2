/*
 * Checks a card security code against the length the card number calls for, with the card number
 * supplied by the subclass on each validate call. The required flag fixed at construction decides
 * whether an empty field passes.
 */
package com.selbetia.passconnect.ui.validation;

import android.text.TextUtils;

import com.selbetia.passconnect.MainApp;
import com.selbetia.toolkit.ui.form.iM3FormValidator;
import com.selbetia.toolkit.utils.iM3CreditCardHelper;
import com.smoothiefactory.passconnect.R;

abstract public class CvvValidator implements iM3FormValidator
{
    private boolean required;

    protected abstract String getCardNumber();

    public CvvValidator(boolean required)
    {
        this.required = required;
    }

    @Override
    public boolean validate(String value)
    {
        // An empty or null value skips the length check, and is accepted only when the field is
        // not required.
        if (!TextUtils.isEmpty(value)) {
            // getCardNumber is read on every call, so the expected length follows whatever card
            // number is current; only the length is compared, not the characters.
            int cvvLength = iM3CreditCardHelper.getCvvLength(getCardNumber());
            return value.length() == cvvLength;
        }
        return !required;
    }

    @Override
    public String getMessage()
    {
        MainApp app = MainApp.getInstance();
        return app.getString(R.string.error_invalid_cvv);
    }
}
