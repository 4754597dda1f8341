package com.nokia.example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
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
    /**
     * The user.home value from before start, which stop gives back.
     */
    private final String oldHome;

    private MidletDriver(MIDlet midlet, String oldHome) {
        this.midlet = midlet;
        this.oldHome = oldHome;
    }

    /**
     * The runner fixes its record store folder at first use, so all MIDlets of a test run share one
     * home; it is removed when the JVM ends.
     */
    private static File home;

    /**
     * Synchronized so that concurrent first calls still create only one folder. The hook deletes
     * it recursively at JVM exit.
     */
    public static synchronized File home() throws IOException {
        if (home == null) {
            home = Files.createTempDirectory("midlets").toFile();
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    delete(home);
                }
            });
        }
        return home;
    }

    /**
     * Children are deleted before their folder, because File.delete fails on a non-empty
     * directory. listFiles returns null for a plain file, which ends the recursion. Failed deletes
     * are ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    /**
     * Starts the MIDlet with user.home pointing at the shared home, so record stores and file roots
     * live there; fresh empties them first.
     */
    public static MidletDriver start(String midletClass, boolean fresh) throws InterruptedException, IOException {
        // Only the emulator's folder is removed; the shared home itself stays.
        if (fresh) delete(new File(home(), ".microemulator"));
        // This must come before Headless.main, so that the runner places its stores and file roots
        // under the home.
        String oldHome = System.setProperty("user.home", home().getAbsolutePath());
        // Clearing the current MIDlet keeps the wait below from accepting the MIDlet left by an
        // earlier start.
        MIDletBridge.setCurrentMIDlet(null);
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", midletClass});
        // One 10 s deadline covers both waits.
        long end = System.currentTimeMillis() + 10000;
        // The class name is checked too, because a different MIDlet may still be current.
        while (MIDletBridge.getCurrentMIDlet() == null || !midletClass.equals(MIDletBridge.getCurrentMIDlet().getClass().getName())) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException(midletClass + " did not start");
            Thread.sleep(20);
        }
        MidletDriver driver = new MidletDriver(MIDletBridge.getCurrentMIDlet(), oldHome);
        // A started MIDlet is not enough; the driver waits until its first screen is set.
        while (driver.current() == null) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException(midletClass + " shows nothing");
            Thread.sleep(20);
        }
        return driver;
    }

    /**
     * Destroys the MIDlet, as the runner does on exit, and gives user.home back.
     */
    public void stop() throws Exception {
        try {
            // A null context means the MIDlet was already destroyed, so a second stop only
            // restores user.home.
            if (MIDletBridge.getMIDletContext(midlet) != null) {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
                MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(midlet));
            }
        } finally {
            // In finally, so user.home comes back even if destroyApp throws.
            System.setProperty("user.home", oldHome);
        }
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
        // Polls every 20 ms. The failure message names the screen that was shown instead.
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
        // Fires through the display access, the same path as the soft keys, with the current
        // screen as source. The first exact, case-sensitive label match wins.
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
     * Presses the select key (FIRE), which fires a List's select command.
     */
    public void select() {
        // A throwaway Canvas is made only to ask which device key code FIRE maps to. Both press
        // and release are sent, as a real key would.
        int fire = new Canvas() {
            protected void paint(Graphics g) {}
        }.getKeyCode(Canvas.FIRE);
        DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        da.keyPressed(fire);
        da.keyReleased(fire);
    }

    /**
     * Whether the current screen offers a command with the given label.
     */
    public boolean has(String label) {
        // The same lookup as press, without firing the command.
        Vector commands = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            if (((CommandUI) commands.elementAt(i)).getCommand().getLabel().equals(label)) return true;
        }
        return false;
    }
}
