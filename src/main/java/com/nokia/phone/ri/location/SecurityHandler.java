/*
 * Checks a location permission against the running MIDlet suite, fetched from the scheduler, under
 * the name "Location", and keeps a prompt mode set by setPromptMode.
 */
package com.nokia.phone.ri.location;

import com.nokia.phone.sdk.concept.midlet.MIDletSuite;
import com.nokia.phone.sdk.concept.midlet.Scheduler;

/**
 * MIDP security methods
 */
public class SecurityHandler {
    private static int queryMode = 0;

    public static void checkPermission(int permissionType) throws SecurityException, InterruptedException{
        MIDletSuite m_Suite = Scheduler.getScheduler().getMIDletSuite();
        try{
            m_Suite.checkForPermission(permissionType, "Location");
        }catch(SecurityException se){
            throw se;
        }
    }

    public static void setPromptMode(int mode)
    {
        queryMode = mode;
    }
}
