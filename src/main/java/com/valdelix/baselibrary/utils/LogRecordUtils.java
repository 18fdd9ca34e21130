package com.valdelix.baselibrary.utils;

/**
 * Keeps the log lines of the flight screen.
 */
public class LogRecordUtils {

    public static void addLog(String log) {
    }
}
