/*
 * Starts and stops the test application for a MIDlet. start runs initialize on a new thread, which
 * loads settings, applies the stored file and console logging choices, sets up display colors and
 * the view handler, waits out the splash minimum, and then shows the test selector. The logging
 * setters can save their choice as "enabled" or "disabled", which isEnabled reads back. exit and
 * cleanUp tear down the view handler and the file logger.
 */
package com.nokia.example.nfc.app.test.manual;

import com.nokia.example.nfc.app.test.manual.ui.DisplayColors;
import com.nokia.example.nfc.app.test.manual.ui.TestSelector;
import com.nokia.example.nfc.app.test.manual.ui.ViewHandler;
import com.nokia.example.nfc.app.util.Log;
import com.nokia.example.nfc.app.util.Settings;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet's control class.
 */
public class Control {
    
    private static final String SET_FILE_LOGGING = "FileLogging";
    private static final String SET_CONSOLE_LOGGING= "ConsoleLogging";
    private static final long SPLASH_MIN_TIME_VISIBLE = 1000L; // in ms - constant min time for splash visible
    
    private MIDlet midlet;
    private ViewHandler viewHandler;
    
    /**
     * Constructor.
     * 
     * @param midlet the MIDlet class.
     */
    public Control(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Start the control to do initializations,
     * i.e. launch the UI, in a separate thread.
     */
    public void start() {
        // Running initialization off the caller's thread lets startApp return at once, so the
        // splash screen stays visible while setup runs.
        new Thread() {
            public void run() {
                initialize();
            }
        }.start();
    }

    /**
     * Initializes the application.
     */
    final void initialize() {
        long t0 = System.currentTimeMillis();
        
        // Must always be first, to make settings available for others:
        Settings.initialize(midlet);
        
        // Check if logging to file is set in app descriptor or previous settings:
        if(isEnabled(SET_FILE_LOGGING, false)) {
            // save is false here so that applying the loaded value at startup does not write the
            // setting back.
            setFileLogging(true, false);
        } else {
            setFileLogging(false, false);
        }
        
        if(isEnabled(SET_CONSOLE_LOGGING, false)) {
            setConsoleLogging(true, false);
        } else {
            setConsoleLogging(false, false);
        }
        
        Display display = Display.getDisplay(midlet);
        DisplayColors.initialize(display);
        ViewHandler.initialize(display, this);
        viewHandler = ViewHandler.getInstance();
        
        long t1 = System.currentTimeMillis();
        // The splash stays up for at least one second. If setup took 300 ms, remaining is 700 and
        // the thread sleeps 700 ms. If it took 1200 ms, remaining is negative and there is no
        // wait. An interrupted sleep just shows the selector early.
        long remaining = SPLASH_MIN_TIME_VISIBLE - (t1 - t0);
        if(remaining > 0) {
            try {
                Thread.sleep(remaining);
            }
            catch(InterruptedException ie) {}
        }

        viewHandler.display(new TestSelector(this, NFCTest.TESTS));
    }
    
    /**
     * Only a missing setting falls back to defaultValue. Any stored value other than "enabled", in
     * any letter case, counts as disabled.
     */
    public boolean isEnabled(String attrName, boolean defaultValue) {
        String value = Settings.getSetting(attrName, true);
        if(value == null) {
            return defaultValue;
        } else if(value.equalsIgnoreCase("enabled")) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Exceptions from closing the file logger are swallowed so teardown can always finish.
     */
    void cleanUp() {
        ViewHandler.cleanUp();
        try {
            Log.setFileLogger(false, null);
        }
        catch(Exception e) {}
    }
    
    public void exit() {
        cleanUp();
        // notifyDestroyed does not call destroyApp, so exit has to run cleanUp itself first.
        midlet.notifyDestroyed();
    }

    
    /**
     * Returns the logger's real state rather than the requested one. A failed setFileLogger
     * therefore shows as false, and the setting is not saved.
     */
    public boolean setFileLogging(boolean enabled, boolean save) {
        try {
            Log.setFileLogger(enabled, "NFCTest");
            if(save) {
                saveLoggingSetting(SET_FILE_LOGGING, enabled);
            }
        } catch(Exception e) {
            // Can't do nothing.
            // Status will tell if this failed.
        }
        return Log.isUsingFiles();
    }
    
    private final static void saveLoggingSetting(String name, boolean enabled) {
        Settings.setSetting(name, enabled ? "enabled" : "disabled");
    }
    
    public void setConsoleLogging(boolean enabled, boolean save) {
        Log.setConsoleLogger(enabled);
        if(save) {
            saveLoggingSetting(SET_CONSOLE_LOGGING, enabled);
        }
    }
}
