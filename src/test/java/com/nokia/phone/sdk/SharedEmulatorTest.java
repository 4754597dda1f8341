/*
 * Checks how a launcher finds and reuses an emulator instance that is already running. The service
 * registers its XML-RPC port under a per-run model in the user Preferences tree, and invokers look
 * it up there by phone number. A command sent through an invoker runs in the instance's adapter,
 * and its printed output must reach the launcher's console. The third test repeats this against a
 * separately started device process and the real launcher entry point. tearDown resets the
 * streams, invokers, service and Preferences node.
 */
package com.nokia.phone.sdk;

import static org.junit.Assert.*;

import com.nokia.xml.rpc.XRpcClient;
import com.nokia.xml.rpc.XRpcCore;
import com.nokia.xml.rpc.XRpcDataElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The reuse handshake between the launcher's invoker and a running instance's service. */
public class SharedEmulatorTest {

    /**
     * A temporary SDK home holding bin and a one-device uei.properties.
     */
    private File home;
    /**
     * A unique model name, so this run's Preferences node cannot collide with one left over from
     * an earlier run.
     */
    private String model;
    private SharedEmulatorService service;
    /**
     * Every invoker created, so that tearDown can stop each of them.
     */
    private final Vector invokers = new Vector();
    /**
     * The argument arrays the fake adapter received, in call order.
     */
    private final Vector commands = new Vector();
    /**
     * The original console streams, put back in tearDown after the tests redirect them.
     */
    private final PrintStream out0 = System.out, err0 = System.err;
    /**
     * Receives what is printed on the instance's side.
     */
    private final ByteArrayOutputStream deviceConsole = new ByteArrayOutputStream();
    private final ByteArrayOutputStream launcherConsole = new ByteArrayOutputStream();

    @Before
    public void setUp() throws IOException {
        model = "Test_" + System.nanoTime();
        // createTempFile only reserves a unique name; the file is deleted, and mkdirs then
        // recreates that path as a directory with bin inside it.
        home = File.createTempFile("sehome", "");
        home.delete();
        new File(home, "bin").mkdirs();
        FileWriter w = new FileWriter(new File(home, "uei.properties"));
        // Declares a single device, Dev, whose model is the unique name.
        w.write("device.list=Dev\nDev.model=" + model + "\n");
        w.close();
    }

    @After
    public void tearDown() throws Exception {
        // Streams are restored first, so any failure output from the steps below reaches the real
        // console.
        System.setOut(out0);
        System.setErr(err0);
        for (int i = 0; i < invokers.size(); i++)
            ((SharedEmulatorInvoker) invokers.get(i)).stop();
        if (service != null)
            service.stop();
        // Removes the node the service wrote under this run's model, then flushes so the removal
        // is persisted.
        Preferences vendor = Preferences.userRoot().node("com.nokia.devices");
        if (vendor.nodeExists(model))
            vendor.node(model).removeNode();
        vendor.flush();
        new File(home, "uei.properties").delete();
        new File(home, "bin").delete();
        home.delete();
    }

    private void startService(String phone) throws IOException {
        String dir = System.getProperty("user.dir");
        // The service is constructed as if launched from the temporary home's bin directory. The
        // old value is restored in finally, even if the constructor throws.
        System.setProperty("user.dir", new File(home, "bin").getPath());
        try {
            service = new SharedEmulatorService(phone);
        } finally {
            System.setProperty("user.dir", dir);
        }
        service.registerEmulatorAdapter(new SharedEmulatorService.EmulatorAdapter() {
            public void redirectOutputStreams(int msgClass, int errClass) { }
            // Records the arguments, prints a marker line, and returns the argument count, so a
            // three-argument command yields 3.
            public int processCommand(String[] args) {
                commands.add(args);
                System.out.println("device ran " + args[0]);
                return args.length;
            }
            public String getProperty(String key) {
                // Only the reuse property is answered, with "true"; every other key gets null.
                return SharedEmulatorService.PROP_EMULATOR_INSTANCE_REUSE.equals(key) ? "true" : null;
            }
        });
        service.start();
    }

    /**
     * Builds and tracks an invoker for the temporary home. The test below shows that with a null
     * phone it still finds the single running instance.
     */
    private SharedEmulatorInvoker invoker(String phone) {
        SharedEmulatorInvoker inv = new SharedEmulatorInvoker(home.getPath(), phone);
        invokers.add(inv);
        return inv;
    }

    @Test(timeout = 30000)
    public void secondLaunchRunsItsCommandInTheRunningInstance() throws Exception {
        startService("4440007");

        // the core protocol of the running instance
        XRpcClient probe = XRpcClient.connect(Preferences.userRoot().node("com.nokia.devices").node(model)
                .node("4440007").getInt("xrpc-port", -1));
        XRpcCore core = probe.getCore();
        core.ping();
        // Two protocols are expected, and one of them is emulator.service at major version 1.
        assertEquals(2, core.listProtocols().length);
        XRpcCore.ProtocolInfo info = core.getProtocolInfo("emulator.service");
        assertEquals("emulator.service", info.getName());
        assertEquals(1, info.getMajorVersion());
        try {
            // Calling getProperty without its name argument must surface as an IOException.
            probe.invokeAndWait("emulator.service", "getProperty", new XRpcDataElement[0]);
            fail("a missing property name is a fault");
        } catch (IOException expected) {
        }
        // the instance's own console, taken before any capture
        System.setOut(new PrintStream(deviceConsole, true));
        probe.invokeAndWait("emulator.service", "captureMessages", new XRpcDataElement[0]);
        probe.close();

        System.setOut(new PrintStream(launcherConsole, true));
        SharedEmulatorInvoker inv = invoker(null);
        assertTrue(inv.findRemoteEmulatorInstance());
        inv.start();
        assertTrue(inv.isConnected());
        assertEquals("4440007", inv.getConnectedEmulatorInstance());
        assertTrue(inv.isRemoteEmulatorInstanceReuseEnabled());
        inv.captureRemoteEmulatorOutputStreams();
        inv.registerClient();

        // The adapter runs the command, stores the array, and returns the argument count, 3, as
        // the call's result.
        assertEquals(3, inv.executeRemoteEmulatorCommand(new String[] { "bin/midp", "-Xdescriptor", "a.jad" }));
        assertEquals("-Xdescriptor", ((String[]) commands.get(0))[1]);
        // The forwarded output may arrive after the call returns, so the launcher buffer is polled
        // for up to five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (launcherConsole.toString().indexOf("device ran bin/midp") < 0 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue(launcherConsole.toString(), launcherConsole.toString().indexOf("device ran bin/midp") >= 0);
        assertTrue(deviceConsole.toString().indexOf("device ran bin/midp") >= 0);

        String[] instances = invoker(null).queryRemoteEmulatorInstances();
        // Only the instance for 4440007 is running, so the query lists one entry.
        assertEquals(1, instances.length);
        // No instance is registered for this phone number.
        assertFalse(invoker("4440999").findRemoteEmulatorInstance());
    }

    @Test(timeout = 30000)
    public void launcherSeesTheFirstInstanceAppearAndIsClosedByTheNextClient() throws Exception {
        SharedEmulatorInvoker first = invoker(null);
        final CountDownLatch ready = new CountDownLatch(1);
        // The callback is registered before any service exists; the half-second pause lets the
        // wait begin before the instance appears.
        first.waitForNextEmulatorInstanceReady(new Runnable() {
            public void run() {
                ready.countDown();
            }
        });
        Thread.sleep(500);
        startService("4440008");
        assertTrue("instance seen", ready.await(15, TimeUnit.SECONDS));
        first.start();
        first.registerClient();
        final CountDownLatch closed = new CountDownLatch(1);
        first.registerOnCloseTask(new Runnable() {
            public void run() {
                closed.countDown();
            }
        });

        SharedEmulatorInvoker second = invoker("4440008");
        assertTrue(second.findRemoteEmulatorInstance());
        second.start();
        // Registering a second client on the same instance closes the first client, which fires
        // its close task.
        second.registerClient();
        assertTrue("first client closed", closed.await(10, TimeUnit.SECONDS));
        assertFalse(first.isConnected());
        assertTrue(second.isConnected());
    }

    @Test(timeout = 120000)
    public void forwardedLaunchIsTakenByTheRunningS40Device() throws Exception {
        final String phone = "4440123", sdkHome = new File("src/main/home").getAbsolutePath();
        // instances are recorded under the home's first device's model; a killed run's record goes first
        Preferences models = Preferences.userRoot().node("com.nokia.devices/Concept_Phone");
        if (models.nodeExists(phone)) {
            models.node(phone).removeNode();
            models.flush();
        }
        ProcessBuilder pb = new ProcessBuilder("stubs/bin/s40-device", "-phonenumber", phone)
                .redirectErrorStream(true).redirectOutput(new File(home, "device.log"));
        pb.environment().put("S40_DEVICE_DIR", new File(home, "dev").getPath());
        Process device = pb.start();
        System.setProperty("emulator.home", sdkHome);
        try {
            long deadline = System.currentTimeMillis() + 60000;
            // Polls every half second for up to a minute, and fails early with the device log if
            // the process has exited.
            while (!new SharedEmulatorInvoker(sdkHome, phone).findRemoteEmulatorInstance()) {
                if (!device.isAlive() || System.currentTimeMillis() > deadline)
                    fail("no instance registered; device output:\n"
                            + new String(Files.readAllBytes(new File(home, "device.log").toPath())));
                Thread.sleep(500);
                // the device writes the node from its own process: reload what this JVM cached of it
                models.sync();
            }
            final File jad = new File(home, "b.jad");
            FileWriter w = new FileWriter(jad);
            w.write("MIDlet-1: B, , B\nMIDlet-Name: B\nMIDlet-Vendor: V\nMIDlet-Version: 1.0\n");
            w.close();
            System.setErr(new PrintStream(launcherConsole, true));
            // -2 marks a launcher that never returned, so a run that ended normally is told apart
            // by its 0.
            final int[] rc = { -2 };
            Thread launcher = new Thread() {
                public void run() {
                    // Runs the descriptor on the S40 device with the running phone number, so the
                    // launch goes to that instance.
                    rc[0] = new Emulator().runFromUEI(new String[] { "-Xdevice:S40", "-Xuse:" + phone, jad.getPath() });
                }
            };
            launcher.start();
            // the launcher stays, showing the instance's output, until the instance ends
            String line = "no device VM, not running: " + jad.getAbsolutePath();
            // Waits until the instance's report about the descriptor shows up on the redirected
            // stderr, or until the launcher thread ends.
            while (launcherConsole.toString().indexOf(line) < 0 && launcher.isAlive())
                Thread.sleep(200);
            assertTrue(launcherConsole.toString(), launcherConsole.toString().indexOf(line) >= 0);
            device.descendants().forEach(ProcessHandle::destroy); // the RMI registry it started
            device.destroy();
            launcher.join();
            assertEquals(0, rc[0]);
        } finally {
            // Clean-up runs even on failure: the property is cleared, and the device and its
            // children are killed and awaited.
            System.clearProperty("emulator.home");
            device.descendants().forEach(ProcessHandle::destroy);
            device.destroyForcibly().waitFor();
        }
    }
}
