package com.nokia.example;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts a MIDlet under the microemulator's headless runner (with FileConnection and
 * file record stores kept under a given home), reads its current screen and fires its commands
 * the way the soft keys do.
 */
public class MidletDriver {

    private final MIDlet midlet;

    private MidletDriver(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Starts the MIDlet with user.home pointing at home, so record stores and file roots live there.
     */
    public static MidletDriver start(String midletClass, File home) throws InterruptedException {
        System.setProperty("user.home", home.getAbsolutePath());
        MIDletBridge.setCurrentMIDlet(null);
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", midletClass});
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == null || !midletClass.equals(MIDletBridge.getCurrentMIDlet().getClass().getName())) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException(midletClass + " did not start");
            Thread.sleep(20);
        }
        MidletDriver driver = new MidletDriver(MIDletBridge.getCurrentMIDlet());
        while (driver.current() == null) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException(midletClass + " shows nothing");
            Thread.sleep(20);
        }
        return driver;
    }

    public MIDlet midlet() {
        return midlet;
    }

    public Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Waits until the current screen is of the given type and returns it.
     */
    public Displayable waitFor(Class type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!type.isInstance(current())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + type.getName() + " shown, current " + current());
            Thread.sleep(20);
        }
        return current();
    }

    /**
     * Fires the command with the given label on the current screen.
     */
    public void press(String label) {
        DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        Displayable d = current();
        Vector commands = da.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                da.commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /**
     * Whether the current screen offers a command with the given label.
     */
    public boolean has(String label) {
        Vector commands = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            if (((CommandUI) commands.elementAt(i)).getCommand().getLabel().equals(label)) return true;
        }
        return false;
    }
}
