package com.nokia.example.nfc.app.test.manual;

import com.nokia.example.nfc.app.util.SplashScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point.
 */
public class NFCTest extends MIDlet {
    
    public final static String DEFAULT_PACKAGE = "com.nokia.example.nfc.app.test.manual.tests.";
    /**
     * Test names are resolved against DEFAULT_PACKAGE; the list ends with a null entry.
     */
    public final static String[] TESTS = new String[] {
        "LLCP",
        null};
    
    private Control ctrl;

    /**
     * MIDlet main start method.
     */
    protected void startApp() throws MIDletStateChangeException {
        ctrl = new Control(this);
        // Must capture and set splash screen immediately at start:
        Display.getDisplay(this).setCurrent(new SplashScreen());
        ctrl.start();
    }

    /**
     * UNUSED.
     * No need to handle pause.
     */
    protected void pauseApp() {}

    /**
     * MIDlet destroy method, informs the Control class
     * so it can do clean up.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Assumes startApp has already run; ctrl is null before that.
        ctrl.cleanUp();
    }
}
