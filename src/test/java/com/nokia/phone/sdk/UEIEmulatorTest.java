/*
 * Before each test, builds a throwaway emulator home in a temp directory. dev.properties maps each
 * device name to its class and to bin/midp. uei.properties lists three devices and gives Concept a
 * unique model name. bin/midp is a shell script that writes each argument it receives on its own
 * line to args.txt. A minimal MIDlet JAR and a JAD pointing at it are written beside the home, and
 * emulator.home is set to the home. Tests either run Emulator.runFromUEI and read back the
 * recorded arguments, or parse options with UEIInvocationParameters and compare each device's
 * formEmulatorCommand list; others check JAD resolution and JADJARCheck results. tearDown restores
 * emulator.home, removes the model's preferences node and deletes the temp tree.
 */
package com.nokia.phone.sdk;

import static org.junit.Assert.*;

import com.nokia.phone.sdk.util.JAD;
import com.nokia.phone.sdk.util.StringVector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Launcher argument parsing, command lines per device, the JAD rules and the JAD/JAR checks. */
public class UEIEmulatorTest {

    /**
     * root holds both the emulator home and the app files, so one recursive delete in tearDown
     * clears everything.
     */
    private File root, home, jad, jar;
    private String model;
    private String savedHome;

    @Before
    public void setUp() throws IOException {
        // nanoTime makes the model name unique per run, so the user preferences node created under
        // it cannot collide with another run's node.
        model = "Test_" + System.nanoTime();
        root = Files.createTempDirectory("ueitest").toFile();
        home = new File(root, "dev");
        new File(home, "bin").mkdirs();
        new File(home, "lib").mkdirs();
        // An empty file is enough for emulator.library, which names lib/api.jar.
        new FileOutputStream(new File(home, "lib/api.jar")).close();
        write(new File(home, "dev.properties"),
                "Concept.class=com.nokia.phone.sdk.ConceptEmulator\nConcept.binary=bin/midp\n"
              + "S40.class=com.nokia.phone.sdk.S40_Emulator\nS40.binary=bin/midp\n"
              + "Harness.class=com.nokia.phone.sdk.J2METestHarness\nHarness.binary=bin/midp\n"
              + "emulator.class=com.nokia.phone.sdk.ConceptEmulator\nemulator.binary=bin/midp\n"
              + "emulator.library=lib/api.jar\nkvem.class.path=bin/emulator.jar\n");
        write(new File(home, "uei.properties"), "device.list=Concept,S40,Harness\nConcept.model=" + model + "\n");
        write(new File(home, "bin/Concept_prefs.properties"), "screen.size=240x320\n");
        File bin = new File(home, "bin/midp");
        // The script runs under /bin/sh, so the launch tests need a POSIX shell. args.txt is
        // written relative to the working directory, and the test reads it from home/bin.
        write(bin, "#!/bin/sh\nfor a in \"$@\"; do echo \"$a\"; done > args.txt\n");
        bin.setExecutable(true);
        // Padding 0 gives the smallest JAR. The JAD records its exact length, so the size check
        // passes.
        jar = midletJar(new File(root, "app/Hello.jar"), "MIDP-2.0", 0);
        jad = writeJad(new File(root, "app/Hello.jad"), "Hello.jar", jar.length());
        // The previous emulator.home is saved so tearDown can restore it, or clear it if there was
        // none.
        savedHome = System.getProperty("emulator.home");
        System.setProperty("emulator.home", home.getPath());
    }

    @After
    public void tearDown() throws Exception {
        if (savedHome == null)
            System.clearProperty("emulator.home");
        else
            System.setProperty("emulator.home", savedHome);
        // Checking nodeExists first keeps node(model) from creating the node only to delete it.
        Preferences vendor = Preferences.userRoot().node("com.nokia.devices");
        if (vendor.nodeExists(model))
            vendor.node(model).removeNode();
        delete(root);
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. listFiles returns null for a plain file, which ends the recursion.
     */
    private static void delete(File f) {
        File[] c = f.listFiles();
        for (int i = 0; c != null && i < c.length; i++)
            delete(c[i]);
        f.delete();
    }

    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /**
     * The manifest attributes make the JAR a MIDlet suite with the given profile. setLevel(0)
     * stores pad.bin uncompressed, so padding zero bytes grow the JAR by about that many bytes
     * instead of compressing away.
     */
    private static File midletJar(File f, String profile, int padding) throws IOException {
        f.getParentFile().mkdirs();
        Manifest m = new Manifest();
        Attributes a = m.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("MIDlet-Name", "Hello");
        a.putValue("MIDlet-Vendor", "Demo");
        a.putValue("MIDlet-Version", "1.0.0");
        a.putValue("MIDlet-1", "Hello, , demo.Hello");
        a.putValue("MicroEdition-Profile", profile);
        a.putValue("MicroEdition-Configuration", "CLDC-1.1");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(f), m);
        out.setLevel(0);
        out.putNextEntry(new JarEntry("pad.bin"));
        out.write(new byte[padding]);
        out.closeEntry();
        out.close();
        return f;
    }

    /**
     * The URL is written as given, relative or absolute. size lets a test declare a
     * MIDlet-Jar-Size that does not match the JAR.
     */
    private static File writeJad(File f, String url, long size) throws IOException {
        write(f, "MIDlet-1: Hello, , demo.Hello\nMIDlet-Name: Hello\nMIDlet-Vendor: Demo\nMIDlet-Version: 1.0.0\n"
                + "MIDlet-Jar-URL: " + url + "\nMIDlet-Jar-Size: " + size + "\n");
        return f;
    }

    /**
     * The argument list serves as the assertion message, so a failure names the options. In these
     * tests 0 means accepted and 1 means rejected.
     */
    private UEIInvocationParameters parse(String[] args, int expected) {
        UEIInvocationParameters p = new UEIInvocationParameters();
        assertEquals(Arrays.asList(args).toString(), expected, p.initializeFromUEI(args));
        return p;
    }

    @Test(timeout = 60000)
    public void descriptorLaunchRunsTheDeviceBinaryWithTheConceptCommandLine() throws Exception {
        int rc = new Emulator().runFromUEI(new String[] { "-Xdescriptor:" + jad.getPath(), "-DFoo=bar" });
        assertEquals(0, rc);
        List args = Files.readAllLines(new File(home, "bin/args.txt").toPath());
        // The descriptor is passed as the argument after -Xdescriptor, in its absolute form,
        // although a relative path went in.
        int i = args.indexOf("-Xdescriptor");
        assertEquals(jad.getAbsolutePath(), args.get(i + 1));
        String cp = (String) args.get(args.indexOf("-classpath") + 1);
        // The JAR resolved from the JAD must be the last class-path entry, after a path separator.
        assertTrue(cp, cp.endsWith(File.pathSeparator + jar.getAbsolutePath()));
        // -D properties become -S options, and screen.size comes from
        // bin/Concept_prefs.properties.
        assertTrue(args.contains("-SFoo=bar"));
        assertTrue(args.contains("-Sscreen.size=240x320"));
        assertTrue(args.contains("-Ssystem.use_gui=true"));
        // The simulator class path must begin with the canonical form of this JVM's first
        // class-path entry. The loop keeps the last matching argument, and a null simcp fails in
        // startsWith.
        String first = System.getProperty("java.class.path").split(File.pathSeparator)[0];
        String simcp = null;
        for (int k = 0; k < args.size(); k++)
            if (((String) args.get(k)).startsWith("-Ssimulator.classpath="))
                simcp = (String) args.get(k);
        assertTrue(simcp, simcp.startsWith("-Ssimulator.classpath=" + new File(first).getCanonicalPath()));
    }

    @Test(timeout = 60000)
    public void conceptLaunchAfterAKilledOneStarts() throws Exception {
        // A file named 0 in the home plays the storage a killed launch left behind; the next
        // launch must still return 0.
        assertTrue(new File(home, "0").createNewFile()); // the phone storage a killed launch left
        assertEquals(0, new Emulator().runFromUEI(new String[] { "-Xdescriptor:" + jad.getPath() }));
    }

    /** With -Xdscli the device's output is not shown, but a device that writes much still ends. */
    @Test(timeout = 30000)
    public void quietLaunchOfATalkativeDeviceEnds() throws Exception {
        File bin = new File(home, "bin/midp");
        // The replacement script writes 1,000,000 zero bytes to stdout and as many to stderr. If
        // neither stream were read, the script could block on a full pipe, and runFromUEI would
        // not return within the 30 s timeout.
        write(bin, "#!/bin/sh\nhead -c 1000000 /dev/zero\nhead -c 1000000 /dev/zero >&2\n");
        bin.setExecutable(true);
        assertEquals(0, new Emulator().runFromUEI(new String[] { "-Xdscli", "-Xdescriptor:" + jad.getPath() }));
    }

    @Test
    public void eachDeviceBuildsItsOwnCommandLine() {
        // -Xheapsize:64k gives 64 × 1024 = 65536. For S40 the command is the binary, then
        // -heapsize 65536, then -tracegc from -Xverbose:gc, then -phonenumber 5, then the absolute
        // JAD path, in that order.
        UEIInvocationParameters p = parse(new String[] { "-Xdevice:S40", "-Xheapsize:64k", "-Xverbose:gc",
                "-Xphonenumber:5", jad.getPath() }, 0);
        assertEquals(65536, p.getHeapSize());
        StringVector s40 = new S40_Emulator().formEmulatorCommand(p);
        assertEquals(Arrays.asList(new String[] { p.getEmulatorBinary(), "-heapsize", "65536", "-tracegc",
                "-phonenumber", "5", jad.getAbsolutePath() }), s40);

        p = parse(new String[] { "-Xdevice:Harness", jad.getPath() }, 0);
        // The Harness command is just the binary plus -parent_port -1, with no JAD on it.
        assertEquals(Arrays.asList(new String[] { p.getEmulatorBinary(), "-parent_port", "-1" }),
                new J2METestHarness().formEmulatorCommand((InvocationParameters) p));

        // For Concept, -Xjam:install puts the URL after -install and turns the GUI off, whereas
        // the plain descriptor launch above had system.use_gui=true.
        p = parse(new String[] { "-Xjam:install=http://127.0.0.1/a.jad", "-Xdescriptor:" + jad.getPath() }, 0);
        StringVector concept = new ConceptEmulator().formEmulatorCommand(p);
        int i = concept.indexOf("-install");
        assertEquals("http://127.0.0.1/a.jad", concept.get(i + 1));
        assertTrue(concept.contains("-Ssystem.use_gui=false"));
    }

    @Test
    public void debugAndInstanceOptionsAreChecked() {
        // address=localhost:5005 with server=y sets launchKDP and debug port 5005. address=6000
        // with server=n clears launchKDP and makes 6000 the KVM port.
        UEIInvocationParameters p = parse(new String[] { "-Xdebug",
                "-Xrunjdwp:transport=dt_socket,address=localhost:5005,server=y", jad.getPath() }, 0);
        assertTrue(p.launchKDP);
        assertEquals(5005, p.getDebugPort());
        p = parse(new String[] { "-Xdebug", "-Xrunjdwp:transport=dt_socket,address=6000,server=n", jad.getPath() }, 0);
        assertFalse(p.launchKDP);
        assertEquals(6000, p.getKvmPort());
        // Each of these returns 1: -Xdebug without -Xrunjdwp, -Xuse combined with -Xnew, and a
        // device missing from device.list.
        parse(new String[] { "-Xdebug", jad.getPath() }, 1);
        parse(new String[] { "-Xuse:4440001", "-Xnew", jad.getPath() }, 1);
        parse(new String[] { "-Xdevice:Nosuch" }, 1);
    }

    @Test
    public void toolkitPropertiesWithoutTraceKeysAreAccepted() {
        Properties props = new Properties();
        props.setProperty("kvem.device.file", new File(home, "dev.properties").getPath());
        props.setProperty("emulator.class", "com.nokia.phone.sdk.ConceptEmulator");
        props.setProperty("emulator.binary", "bin/midp");
        props.setProperty("emulator.library", "lib/api.jar");
        // kvem.trace.gc is the only trace key given. The missing ones must read as false rather
        // than break parsing, and the JAR is resolved to an absolute path from the JAD.
        props.setProperty("kvem.trace.gc", "true");
        UEIInvocationParameters p = new UEIInvocationParameters();
        assertEquals(0, p.initializeFromWTK103(props, new String[] { "-Xdescriptor", jad.getPath() }));
        assertTrue(p.getTraceGc());
        assertFalse(p.getTraceCalls());
        assertEquals(jar.getAbsolutePath(), p.getJarFileName());
    }

    @Test
    public void legacyArgumentsBuildTheConceptCommandLine() {
        UEIInvocationParameters p = new UEIInvocationParameters();
        // With the legacy JBuilder5 options, -heapsize 1000 passes through unchanged and the JAD
        // path keeps the form it was given, unlike the UEI launch.
        assertEquals(0, p.initializeFromJBuilder5(new String[] { "-Xdescriptor", jad.getPath(), "-heapsize", "1000" }));
        StringVector cmd = new ConceptEmulator().formEmulatorCommand((InvocationParameters) p);
        assertEquals("1000", cmd.get(cmd.indexOf("-heapsize") + 1));
        assertEquals(jad.getPath(), cmd.get(cmd.indexOf("-Xdescriptor") + 1));
    }

    @Test
    public void jadResolvesItsJar() throws IOException {
        // A relative MIDlet-Jar-URL resolves against the JAD's directory. A file: URI from another
        // directory resolves to the same JAR. A JAD built from null yields null for both the JAR
        // and any attribute.
        assertEquals(jar.getAbsolutePath(), new JAD(jad.getPath()).resolveJAR());
        File abs = writeJad(new File(root, "other/x.jad"), jar.toURI().toString(), jar.length());
        assertEquals(jar.getAbsolutePath(), new JAD(abs.getPath()).resolveJAR());
        assertNull(new JAD(null).resolveJAR());
        assertNull(new JAD(null).getAttribute("MIDlet-Name"));
    }

    @Test
    public void eachDeviceAppliesItsOwnChecks() throws IOException {
        // 70000 stored zero bytes make the JAR too large for the Harness checks but not for S40's.
        File big = midletJar(new File(root, "big/Big.jar"), "MIDP-2.0", 70000);
        JAD bigJad = new JAD(writeJad(new File(root, "big/Big.jad"), "Big.jar", big.length()).getPath());
        assertEquals(JADJARCheck.JAR_TOO_LARGE,
                JADJARCheck.performChecks(bigJad, new J2METestHarness().getJADJARChecks()));
        assertEquals(JADJARCheck.PASS, JADJARCheck.performChecks(bigJad, new S40_Emulator().getJADJARChecks()));

        // Declaring one byte more than the JAR's real length gives JAR_SIZE_INVALID under
        // Concept's checks.
        JAD wrongSize = new JAD(writeJad(new File(root, "app/W.jad"), "Hello.jar", jar.length() + 1).getPath());
        assertEquals(JADJARCheck.JAR_SIZE_INVALID,
                JADJARCheck.performChecks(wrongSize, new ConceptEmulator().getJADJARChecks()));

        // A MIDP-2.1 suite fails Concept's checks and passes S40's.
        File p21 = midletJar(new File(root, "p21/P.jar"), "MIDP-2.1", 0);
        JAD p21Jad = new JAD(writeJad(new File(root, "p21/P.jad"), "P.jar", p21.length()).getPath());
        assertEquals(JADJARCheck.FAIL, JADJARCheck.performChecks(p21Jad, new ConceptEmulator().getJADJARChecks()));
        assertEquals(JADJARCheck.PASS, JADJARCheck.performChecks(p21Jad, new S40_Emulator().getJADJARChecks()));
    }

    @Test
    public void aLongSuiteNameSplitOverManifestLinesMatchesTheJad() throws IOException {
        // The name is 71 characters. With the 13-byte "MIDlet-Name: " prefix the line exceeds the
        // manifest's 72-byte limit, so Manifest writes it over a continuation line, which the
        // check must join before comparing with the JAD.
        String name = "Hello with a suite name long enough to be split over two manifest lines";
        File f = new File(root, "long/L.jar");
        f.getParentFile().mkdirs();
        Manifest m = new Manifest();
        m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        m.getMainAttributes().putValue("MIDlet-Name", name);
        // Only the manifest is written, with no entries. The JAD's size is taken after the close,
        // so it matches the finished file.
        new JarOutputStream(new FileOutputStream(f), m).close();
        File j = new File(root, "long/L.jad");
        write(j, "MIDlet-Name: " + name + "\nMIDlet-Jar-URL: L.jar\nMIDlet-Jar-Size: " + f.length() + "\n");
        assertEquals(JADJARCheck.PASS, new JADandJARattribute("MIDlet-Name").check(new JAD(j.getPath())));
    }
}
