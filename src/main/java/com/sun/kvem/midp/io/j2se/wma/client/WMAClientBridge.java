/*
 * Starts one WMA client per process, reports how to reach it as bytes, and later unregisters it.
 * initializeWMASupport builds and connects the client and stores it in the static wmaClient field.
 * getWeLaunchedServer and cleanupWMASupport read that same field, so they do nothing useful until
 * an initialization has assigned it. Setting the dont_launch_wma_server device property skips
 * client creation entirely.
 */
package com.sun.kvem.midp.io.j2se.wma.client;

import com.sun.kvem.Device;
import com.sun.kvem.Screen;
import com.sun.kvem.environment.Debug;
import com.sun.kvem.util.ToolkitResources;

import java.text.MessageFormat;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class WMAClientBridge {
    
    /**
     * The Class passed to Debug.create is resolved through loadClass and cached in bridgeClass. A
     * ClassNotFoundException there becomes a NoClassDefFoundError while this class initializes.
     */
    private static final Debug debug =
        Debug.create(WMAClientBridge.bridgeClass == null 
                ? WMAClientBridge.bridgeClass = loadClass("")
                : WMAClientBridge.bridgeClass);
        
    private static WMAClient wmaClient = null;
    
    /**
     * Returns an empty array when the skip flag is set, when a client already exists, or when
     * setup fails. Otherwise it returns client port, server port and phone number, separated by
     * newlines. For example, ports 1234 and 5678 with number 5550000 give the bytes of
     * "1234\n5678\n5550000".
     */
    public static byte[] initializeWMASupport() {
        String initString = "";
        if (Device.getProperty("dont_launch_wma_server") == null) {
            if (wmaClient == null) {
                try {
                    String requestedPhoneNum =
                            Device.getProperty("wma.client.phoneNumber");
                    // An empty property is passed on as null, the same value the fallback client
                    // below uses.
                    if ("".equals(requestedPhoneNum)) {
                        requestedPhoneNum = null;
                    }
                    wmaClient = new WMAClient(requestedPhoneNum, 3);
                    try {
                        wmaClient.connect();
                    } catch (PhoneNumberNotAvailableException pna) {
                        // The requested number was refused, so the client is rebuilt with null and
                        // connected again. The message then names both the requested number and
                        // the one actually assigned.
                        wmaClient = new WMAClient(null, 3);
                        wmaClient.connect();
                        Object args[] = { pna.getRequestedNumber(), 
                                wmaClient.getPhoneNumber()} ;
                        System.out.println(MessageFormat.format(
                            ToolkitResources.getString(
                                "WMA_INIT_PHONE_NUMBER_NA"),
                                args));
                    }
                    String phoneNumber = wmaClient.getPhoneNumber();
                    addPhoneNumToDeviceWindowTitle(phoneNumber);
                    initString = String.valueOf( 
                            wmaClient.getClientTrafficPort()) + "\n" +
                            String.valueOf( 
                            wmaClient.getServerTrafficPort()) + "\n" +
                                         phoneNumber;
                 } catch (Exception e) {
                    // Any failure is logged here and leaves initString empty. That includes the
                    // fallback connect and the title update.
                    debug.exception(1, e);
                    System.err.println(ToolkitResources.getString(
                        "WMA_INIT_FAILED"));
                 }
            }
        } else {
            debug.println(2, "Got the flag to skip"
                    + " launching WMA Server.");
        }
        
        debug.println(3, "Returning from WMAClientBridge: "
                                        +initString);
        return initString.getBytes();
    }
    
    /**
     * Finds the JFrame that holds the emulator screen and prefixes the phone number to its title.
     * For example, "Phone" becomes "5550000 - Phone". With no JFrame ancestor, frame is null and
     * getTitle throws, and the caller's catch handles it.
     */
    private static void addPhoneNumToDeviceWindowTitle(String phoneNum) {
        Screen scr = Screen.getInstance();
        JFrame frame = (JFrame)
                SwingUtilities.getAncestorOfClass(jFrameClass == null 
                    ? jFrameClass = loadClass("javax.swing.JFrame")
                    : jFrameClass,
                    scr.getComponent());
        String oldTitle = frame.getTitle();
        frame.setTitle(phoneNum + " - " + oldTitle);
    }
    
    
    public static boolean getWeLaunchedServer() {
        // Stays false until initializeWMASupport has stored a client.
        return (wmaClient == null) 
                    ? false : wmaClient.getWeLaunchedServer();
    }
    
    public static void cleanupWMASupport() {
        // Does nothing if initialization never assigned a client. Unregister errors are only
        // logged, so shutdown continues.
        if (wmaClient != null) {
            debug.println(2, "Calling unregister"
                    + " from server via bridge");
            try {
                wmaClient.unregisterFromServer();
            } catch (Exception e) {
                debug.exception(1, e);
            }
        }
    }

    public static boolean ensureWMAServerIsPresent() {
        return WMAClient.ensureServerIsPresent();
    }
    
    /**
     * Filled lazily on first use by the ternaries above, then reused.
     */
    static Class bridgeClass;
    static Class jFrameClass;
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so it can be used inside
     * field initializers and expressions.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
