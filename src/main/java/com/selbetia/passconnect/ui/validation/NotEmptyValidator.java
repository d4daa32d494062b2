/*
 * Wraps iM3NotEmptyValidator with the app's localized required-field message, read once when the
 * validator is constructed, so MainApp's instance must exist by then.
 */
package com.selbetia.passconnect.ui.validation;

import com.selbetia.passconnect.MainApp;
import com.selbetia.toolkit.ui.form.iM3NotEmptyValidator;
import com.smoothiefactory.passconnect.R;

public class NotEmptyValidator extends iM3NotEmptyValidator
{
    public NotEmptyValidator()
    {
        super(MainApp.getInstance().getString(R.string.error_field_required));
    }
}
