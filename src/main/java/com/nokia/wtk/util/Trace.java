package com.nokia.wtk.util;

/**
 * Trace output of the device host, to standard error.
 */
public class Trace {

    private Trace() {
    }

    public static void printStackTrace(Throwable t) {
        // Prints to standard error through Throwable.printStackTrace.
        t.printStackTrace();
    }

    /** Debug lines. */
    public static class Debug {

        private Debug() {
        }

        public static void println(String message) {
            // No prefix and no level filter: every call is printed.
            System.err.println(message);
        }
    }
}
