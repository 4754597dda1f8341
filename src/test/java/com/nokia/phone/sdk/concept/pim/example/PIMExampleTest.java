/*
 * Runs PIMExample as a user would: in a child JVM with the test classpath and a temp emulator home
 * holding copies of the shipped config files. The test counts lines in the printed output. After
 * one run a contact line appears once; after a second run on the same home each checked line
 * appears twice.
 */
package com.nokia.phone.sdk.concept.pim.example;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/** The example as a user runs it, twice on one emulator home: the second run finds the first run's items. */
public class PIMExampleTest {

    /**
     * Stderr is merged into stdout and read to the end before waitFor, so a full pipe cannot stall
     * the child. A non-zero exit fails the test with the whole output as the message.
     */
    private static String run(File home) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                PIMExample.class.getName(), home.getPath()).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString();
    }

    private static int count(String text, String line) {
        int count = 0;
        // Each search restarts one character after the last match, so overlapping matches count
        // too; no match gives 0.
        for (int i = text.indexOf(line); i >= 0; i = text.indexOf(line, i + 1)) {
            count++;
        }
        return count;
    }

    @Test(timeout = 60000)
    public void itemsAreKeptInTheEmulatorHomeBetweenRuns() throws Exception {
        File home = Files.createTempDirectory("pimexample").toFile();
        File bin = new File(home, "bin");
        bin.mkdirs();
        for (String name : new String[] { "concept_config.xml", "security_config.xml" }) {
            Files.copy(new File("src/main/home/bin", name).toPath(), new File(bin, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        String first = run(home);
        assertEquals(first, 1, count(first, "contact: Bob Person, +35891234"));
        String second = run(home);
        assertEquals(second, 2, count(second, "contact: Ann Example, +358401234567"));
        assertEquals(second, 2, count(second, "contact: Bob Person, +35891234"));
        assertEquals(second, 2, count(second, "to-do due: Buy milk"));
        assertEquals(second, 2, count(second, "event today: Weekly meeting"));
    }
}
