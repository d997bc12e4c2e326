package com.alvavex.svenbenny.mibkit.utils;

import android.util.Log;

/**
 * The app's log: debug and log messages are written only in debug mode, warnings and errors
 * always.
 */
public final class Logger {
    public static boolean debugMode = false;

    public static void debug(String tag, String message) {
        if (debugMode) {
            Log.d(tag, message);
        }
    }

    public static void log(String tag, String message) {
        if (debugMode) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void logException(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
