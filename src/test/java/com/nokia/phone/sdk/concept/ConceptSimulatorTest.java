/*
 * Starts the simulator in each of its modes. In mode 0, a child JVM connects back to a server
 * socket that stands in for its parent. Closing that socket, or choosing File > Exit with a
 * synthetic mouse, must end the process with status 0. The other tests call startupPreferences or
 * startupUtilities here, each of which blocks on a modal dialog that is found, hidden and
 * inspected.
 */
package com.nokia.phone.sdk.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nokia.phone.sdk.concept.util.config.Configuration;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The simulator as its user starts it: mode 0 in its own process (closed
 * through the parent port and through File > Exit), modes 1 and 2 in process.
 */
public class ConceptSimulatorTest {

    /**
     * The SDK home in the source tree, passed as the simulator's first argument and used to locate
     * its configuration.
     */
    static final String HOME = new File("src/main/home").getAbsolutePath();

    /**
     * Starts a child JVM on this test's classpath with the GUI enabled, passing the home, two
     * zeros, the mode and the parent port. Output goes to a log file, so the child never blocks on
     * a full pipe.
     */
    private Process start(int mode, int parentPort) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dsystem.use_gui=true", "-cp", System.getProperty("java.class.path"),
                ConceptSimulator.class.getName(), HOME, "0", "0", String.valueOf(mode), String.valueOf(parentPort));
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(System.getProperty("java.io.tmpdir"), "concept-sim-test.log"));
        return pb.start();
    }

    @Test(timeout = 60000)
    public void phoneWindowClosesWhenParentPortCloses() throws Exception {
        ServerSocket parent = new ServerSocket(0);
        Process p = start(0, parent.getLocalPort());
        try {
            // Blocks until the child connects, which shows it has reached its parent.
            Socket child = parent.accept();
            Thread.sleep(2000);
            assertTrue(p.isAlive());
            child.close();
            // Closing the child's socket is the only trigger here: the process must exit on its
            // own within 20 seconds, with status 0.
            assertTrue(p.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
        } finally {
            p.destroy();
            parent.close();
        }
    }

    @Test(timeout = 60000)
    public void fileExitShutsDown() throws Exception {
        ServerSocket parent = new ServerSocket(0);
        Process p = start(0, parent.getLocalPort());
        try {
            Socket child = parent.accept();
            // Gives the window time to appear before the robot clicks.
            Thread.sleep(3000);
            // The window sits at the top left of the empty X screen: open File, pick Exit.
            Robot robot = new Robot();
            robot.mouseMove(15, 10);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            Thread.sleep(1000);
            robot.mouseMove(25, 32);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            assertTrue(p.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
            // The parent socket stays open until after the exit, so the shutdown must come from
            // the menu and not from the port.
            child.close();
        } finally {
            p.destroy();
            parent.close();
        }
    }

    /** Shows the dialog of the given mode on a thread and returns it once visible. */
    private JDialog showAndClose(final boolean prefs) throws Exception {
        // The configuration and the home directory are set before the simulator is created.
        SimulatorBase.setConfiguration(new Configuration(new FileInputStream(HOME + "/bin/concept_config.xml")));
        SimulatorBase.getConfigurationBase().setExecHomeDir(HOME);
        final ConceptSimulator sim = new ConceptSimulator();
        // The startup call blocks while its modal dialog is up, so it runs on its own thread.
        Thread t = new Thread() {
            public void run() {
                if (prefs) {
                    sim.startupPreferences();
                } else {
                    sim.startupUtilities();
                }
            }
        };
        t.start();
        JDialog shown = null;
        // Every 100 ms, scans all windows for a showing modal JDialog; only the test timeout
        // bounds this loop.
        while (shown == null) {
            Thread.sleep(100);
            java.awt.Window[] ws = java.awt.Window.getWindows();
            for (int i = 0; i < ws.length; i++) {
                if (ws[i] instanceof JDialog && ws[i].isShowing() && ((JDialog) ws[i]).isModal()) {
                    shown = (JDialog) ws[i];
                }
            }
        }
        final JDialog d = shown;
        // Hiding the dialog on the event thread lets the blocked startup call return.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                d.setVisible(false);
            }
        });
        t.join(10000);
        // The startup thread must finish within ten seconds of the dialog closing.
        assertTrue(!t.isAlive());
        sim.dispose();
        return d;
    }

    @Test(timeout = 30000)
    public void preferencesModeShowsTabPanel() throws Exception {
        JDialog d = showAndClose(true);
        assertTrue(d.getContentPane().getComponent(0) instanceof TabPanel);
    }

    @Test(timeout = 30000)
    public void utilitiesModeShowsUtilities() throws Exception {
        JDialog d = showAndClose(false);
        assertTrue(d.getContentPane().getComponent(0) instanceof SimulatorUtils);
        // The utilities panel must hold at least one child component.
        assertNotNull(((SimulatorUtils) d.getContentPane().getComponent(0)).getComponent(0));
    }
}
