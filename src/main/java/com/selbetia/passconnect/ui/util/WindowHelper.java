/*
 * Toggles the soft keyboard through the application's InputMethodManager, so it needs no view or
 * activity, but MainApp's instance must already exist.
 */
package com.selbetia.passconnect.ui.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.selbetia.passconnect.MainApp;

public final class WindowHelper
{
    private WindowHelper() { }

    public static void toggleKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)MainApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
