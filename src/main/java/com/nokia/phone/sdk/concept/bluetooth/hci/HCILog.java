package com.nokia.phone.sdk.concept.bluetooth.hci;

import com.nokia.phone.sdk.concept.util.Log;

/**
 * The Bluetooth stack's log, written to the simulator's log. Trace and protocol I/O lines are
 * debug lines.
 */
public class HCILog {

    /** Switches the gateway's event loop to its traced path; stays false. */
    public static boolean flowFlag = false;

    /**
     * Every line carries a "BT" prefix so Bluetooth lines can be picked out of the simulator log.
     * Trace and protocol I/O lines also go out at debug level and differ only by prefix.
     */
    public static void debug(String message) {
        Log.debug("BT: " + message);
    }

    public static void info(String message) {
        Log.info("BT: " + message);
    }

    public static void warning(String message) {
        Log.warning("BT: " + message);
    }

    public static void trace(String message) {
        Log.debug("BT trace: " + message);
    }

    public static void l2cap_io(String message) {
        Log.debug("BT L2CAP: " + message);
    }

    public static void rfcomm_io(String message) {
        Log.debug("BT RFCOMM: " + message);
    }

    public static void fatal(Throwable t, Object source, String method, String message) {
        Log.fatal(t, source, method, "BT: " + message);
    }
}
