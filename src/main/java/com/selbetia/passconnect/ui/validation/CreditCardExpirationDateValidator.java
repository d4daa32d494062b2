/*
 * Checks a card expiry typed as month/year text and treats an empty or null field as valid.
 * validate splits the text on the slash and hands both parts to isValidExpiry, which compares them
 * with the current calendar month and a ten-year window of two-digit years.
 */
package com.selbetia.passconnect.ui.validation;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selbetia.passconnect.MainApp;
import com.selbetia.toolkit.ui.form.iM3FormValidator;
import com.smoothiefactory.passconnect.R;

import java.util.Calendar;

public class CreditCardExpirationDateValidator implements iM3FormValidator
{
    @Override
    public boolean validate(String value)
    {
        boolean retValue = true;

        if (!TextUtils.isEmpty(value)) {
            retValue = false;

            int ch = value.indexOf('/');
            // Text shorter than four characters, such as "125", or text without a slash fails
            // here.
            if (value.length() >= 4 && ch != -1) {
                String[] comps = value.split("/");
                // split drops trailing empty strings, so "12/" yields one part and fails, while
                // "12/25/99" uses only 12 and 25.
                if (comps.length >= 2) retValue = isValidExpiry(comps[0], comps[1]);
            }
        }

        return retValue;
    }

    @Override
    public String getMessage()
    {
        MainApp app = MainApp.getInstance();
        return app.getString(R.string.error_invalid_exp_date);
    }

    private static boolean isValidExpiry(@Nullable String monthString, @Nullable String yearString)
    {
        boolean isValid = true;

        if (monthString == null || yearString == null) isValid = false;
        else {
            Calendar now = Calendar.getInstance();
            // The year is reduced to two digits, so a four-digit input year such as 2030 is always
            // above the window and fails.
            int currentYear = now.get(Calendar.YEAR) % 100;
            // Calendar.MONTH is zero-based, hence the +1 to line up with the 1 to 12 input.
            int currentMonth = now.get(Calendar.MONTH) + 1;

            int expirationMonth;
            int expirationYear;
            try {
                expirationMonth = Integer.parseInt(monthString);
                expirationYear = Integer.parseInt(yearString);
            }
            catch (NumberFormatException e) {
                // Non-numeric parts such as "ab" fail here.
                return false;
            }
            if (expirationMonth < 1 || expirationMonth > 12) {
                isValid = false;
            }
            else if (expirationYear < currentYear || expirationYear >= currentYear + 10) {
                isValid = false;
            }
            else //the year is in the valid range
            {
                // A card expiring in the current month still passes; only earlier months of the
                // current year fail.
                if (expirationYear == currentYear && expirationMonth < currentMonth) {
                    isValid = false;
                }
            }
        }

        return isValid;
    }
}
