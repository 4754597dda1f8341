package com.nokia.phone.sdk.concept;

/**
 * Device-side access to the MIDP configuration: system properties that configured APIs
 * (for example the MMA event handler) hand to the running MIDlets.
 */
public class MIDPConfigAccess {

    private static MIDPConfigAccess instance;

    public static synchronized MIDPConfigAccess getInstance() {
        // Created on first use; the lock makes every caller get the same instance.
        if (instance == null) {
            instance = new MIDPConfigAccess();
        }
        return instance;
    }

    /** Sets a system property as the device's System.getProperty reports it. */
    public synchronized void setSystemProperty(String key, String value) {
        // A system property of the whole VM, visible to all code running in it.
        System.setProperty(key, value);
    }
}
