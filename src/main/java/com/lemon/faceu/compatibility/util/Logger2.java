/*
 * Four level-named logging methods, each taking a tag, a format string and arguments; every body
 * is empty, so calls produce no output.
 */
package com.lemon.faceu.compatibility.util;

public class Logger2 {

    public static void d(String tag, String format, Object... objects) {
    }

    public static void e(String tag, String format, Object... objects) {
    }

    public static void i(String tag, String format, Object... objects) {
    }

    public static void w(String tag, String format, Object... objects) {
    }
}
