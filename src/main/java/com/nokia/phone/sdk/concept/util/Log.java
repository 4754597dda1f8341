/*
 * Writes each message as one line, "[LEVEL] " followed by the text, on the stream that suits the
 * level. The error and fatal forms add a "Class.method: " prefix in front, and the forms that take
 * a Throwable append ": " and its toString.
 */
package com.nokia.phone.sdk.concept.util;

import java.io.PrintStream;

/**
 * The simulator's log: debug and info lines go to standard output,
 * warnings, errors and fatal errors to standard error.
 * Debug lines are printed only when the system property
 * <code>simulator.debug</code> is true.
 */
public class Log {

    /**
     * Read once when the class loads, so setting the property later has no effect.
     */
    private static final boolean DEBUG = Boolean.getBoolean("simulator.debug");

    /**
     * Only static methods are offered; no instances are made.
     */
    private Log() {
    }

    public static void debug(String message) {
        if (DEBUG) {
            print(System.out, "DEBUG", message);
        }
    }

    public static void info(String message) {
        print(System.out, "INFO", message);
    }

    public static void warning(String message) {
        print(System.err, "WARNING", message);
    }

    public static void warning(Throwable t, String message) {
        print(System.err, "WARNING", message + ": " + t);
    }

    public static void error(Object source, String method, String message) {
        print(System.err, "ERROR", where(source, method) + message);
    }

    public static void error(Throwable t, Object source, String method, String message) {
        print(System.err, "ERROR", where(source, method) + message + ": " + t);
    }

    public static void fatal(Object source, String method, String message) {
        print(System.err, "FATAL", where(source, method) + message);
    }

    public static void fatal(Throwable t, Object source, String method, String message) {
        print(System.err, "FATAL", where(source, method) + message + ": " + t);
    }

    private static String where(Object source, String method) {
        // A Class is named by its own name, any other object by its class. Log.class with "info"
        // gives "com.nokia.phone.sdk.concept.util.Log.info: ", null with "run" gives "run: ", and
        // null with null gives no prefix.
        String name = source == null ? ""
                : (source instanceof Class ? ((Class) source).getName() : source.getClass().getName());
        if (method != null && method.length() > 0) {
            name = name.length() > 0 ? name + "." + method : method;
        }
        return name.length() > 0 ? name + ": " : "";
    }

    private static void print(PrintStream out, String level, String message) {
        out.println("[" + level + "] " + message);
    }
}
