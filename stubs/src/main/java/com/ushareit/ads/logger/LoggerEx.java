// Replacement of the host mediation framework (not served anywhere): logging to android.util.Log.
package com.ushareit.ads.logger;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

public class LoggerEx {

    private static final String DEBUG_TAG = "SanAds";

    /** msg is printed as it is, never used as a format. */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** A format whose placeholders don't match its arguments is printed with the arguments after it. */
    public static void d(String tag, String format, Object... args) {
        String msg;
        try {
            msg = String.format(format, args);
        } catch (IllegalFormatException e) {
            msg = format + " " + Arrays.toString(args);
        }
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static boolean isDebugging() {
        return Log.isLoggable(DEBUG_TAG, Log.DEBUG);
    }
}
