/*
 * Writes to the Android log under the single tag LogUtils; the varargs forms turn each part into
 * text with append, so a null part shows as null.
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

/**
 * Log lines under one tag; the parts of a message are joined with spaces.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void i(Object... msg) {
        Log.i(TAG, join(msg));
    }

    public static void e(Object... msg) {
        Log.e(TAG, join(msg));
    }

    public static void e(Throwable throwable) {
        // String.valueOf keeps a throwable without a message from passing null as the text; the
        // stack trace is logged too.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void print(String msg) {
        Log.d(TAG, msg);
    }

    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            // Example: i("alt", 12) logs "alt 12"; an empty first part adds no space before the
            // second.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(o);
        }
        return sb.toString();
    }
}
