/*
 * Logging facade whose methods all have empty bodies, so calls through it produce no output; the
 * two-argument error passes a null exception to the three-argument one.
 */
package com.bririlix.tv.util;

public class Logger {

    public static void verbose(String tag, String message) {
    }

    public static void debug(String tag, String message) {
    }

    public static void error(String tag, String message, Exception exception) {
    }

    public static void info(String tag, String message) {
    }

    public static void warning(String tag, String message) {
    }

    public static void error(String tag, String message) { error(tag, message, null); }
}
