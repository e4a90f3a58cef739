/*
 * Writes caught exceptions to logcat with their stack trace: log at warning level, report at error
 * level.
 */
package com.wellaren.common;

import android.util.Log;

/**
 * Logs the errors that the screens catch and carry on from.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void log(Throwable throwable) {
        // String.valueOf turns a null exception message into the text "null", since Log needs a
        // non-null message.
        Log.w(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
