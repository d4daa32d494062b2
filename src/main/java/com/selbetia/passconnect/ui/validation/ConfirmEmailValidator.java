/*
 * Form validator that accepts a value only when it equals an email supplied by the subclass. It
 * returns a localized mismatch message for the form to show.
 */
package com.selbetia.passconnect.ui.validation;

import com.selbetia.passconnect.MainApp;
import com.selbetia.toolkit.ui.form.iM3FormValidator;
import com.smoothiefactory.passconnect.R;

abstract public class ConfirmEmailValidator implements iM3FormValidator
{
    protected abstract String getReferenceEmail();

    @Override
    public boolean validate(String value)
    {
        // The match is exact and case-sensitive, so addresses differing only in letter case fail;
        // a null reference makes every value fail, and a null value throws NullPointerException.
        return value.equals(getReferenceEmail());
    }

    @Override
    public String getMessage()
    {
        MainApp app = MainApp.getInstance();
        return app.getString(R.string.error_emails_dont_match);
    }
}
