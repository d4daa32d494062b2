/*
 * The enabled flag is static and shared by every caller, so one setEnabled call turns all logging
 * off or on for the whole process. The Throwable overloads log the exception message together with
 * its stack trace. The verbose, warnThrowable and errorThrowable overloads take the caller's tag.
 */
package com.selbetia.toolkit.utils;

import android.util.Log;

/**
 * Static front for android.util.Log. The overloads without a tag log under a default tag, and
 * nothing is written while logging is disabled.
 */
public final class iM3Logger {
    private static final String TAG = "iM3";
    /**
     * Starts true, so logging is on until setEnabled(false) is called.
     */
    private static boolean sEnabled = true;

    private iM3Logger() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void verbose(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (sEnabled) Log.v(tag, String.valueOf(message));
    }

    public static void debug(String message) {
        if (sEnabled) Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        if (sEnabled) Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        if (sEnabled) Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        if (sEnabled) Log.e(TAG, String.valueOf(message));
    }

    public static void debugThrowable(Throwable throwable) {
        // A throwable with no message logs "null" as its text, and the stack trace is still
        // attached.
        if (sEnabled) Log.d(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void debugThrowableDefault(Throwable throwable) {
        // Gives the same output as debugThrowable, under the default tag.
        debugThrowable(throwable);
    }

    public static void infoThrowable(Throwable throwable) {
        if (sEnabled) Log.i(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void warnThrowable(String tag, Throwable throwable) {
        if (sEnabled) Log.w(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void errorThrowable(String tag, Throwable throwable) {
        if (sEnabled) Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
