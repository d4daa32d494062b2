package com.selbetia.passconnect.utils;

import android.util.Patterns;

public final class EmailHelper
{
    private EmailHelper() { }

    /**
     * True for a whole string that has the form of an email address; null is not valid.
     */
    public static boolean isValid(String email)
    {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
