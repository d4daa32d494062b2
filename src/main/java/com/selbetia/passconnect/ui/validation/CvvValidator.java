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
        // An empty value reaches the length check when the field is not required, and fails unless
        // the expected CVV length is 0. A null value would throw there.
        if (!TextUtils.isEmpty(value) || !required) {
            // The expected length depends on the card number, which is read again on every
            // validation.
            int cvvLength = iM3CreditCardHelper.getCvvLength(getCardNumber());
            return value.length() == cvvLength;
        }
        return true;
    }

    @Override
    public String getMessage()
    {
        MainApp app = MainApp.getInstance();
        return app.getString(R.string.error_invalid_cvv);
    }
}
