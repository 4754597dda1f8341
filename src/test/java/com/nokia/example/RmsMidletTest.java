/*
 * Drives the RMS MIDlet through a MidletDriver and checks the text its form builds up. Each test
 * starts the MIDlet, presses Run or Delete, then polls the form with waitForLine until the
 * expected last line appears, because the output arrives over time rather than by the moment press
 * returns. text joins the StringItem texts of the current form, and assertTimed checks that a
 * store's name line is followed by a millisecond count. The @After hook stops whatever driver a
 * test started.
 */
package com.nokia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

public class RmsMidletTest {

    private MidletDriver driver;

    @After
    public void stop() throws Exception {
        // driver stays null if start threw, so this guard keeps a NullPointerException from hiding
        // the real failure.
        if (driver != null) driver.stop();
    }

    /**
     * Waits for the form to end with the given line, other than the text it showed before.
     */
    private String waitForLine(String last, String before) throws InterruptedException {
        // A 15-second deadline, well under each test's 60-second timeout, so a stuck run fails
        // with the form's text instead of a bare timeout.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            String text = text();
            // Requiring a text different from before lets a second press wait for fresh output:
            // after a first run ends in "Test done", the old text would otherwise match at once.
            // Passing "" lets any text qualify, since a matching text is never empty.
            if (text.endsWith(last + "\n") && !text.equals(before)) return text;
            Thread.sleep(20);
        }
        throw new AssertionError("no \"" + last + "\" in " + text());
    }

    private String text() {
        // Assumes the current displayable is a Form and that every item on it is a StringItem;
        // anything else raises a ClassCastException.
        Form form = (Form) driver.current();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            sb.append(((StringItem) form.get(i)).getText());
        }
        return sb.toString();
    }

    private static void assertTimed(String text, String name) {
        // (?s) lets .* span newlines, so the name line can sit anywhere, while \d+ ms requires the
        // line right after "<name> RecordStore:" to be a whole number of milliseconds.
        assertTrue(text, text.matches("(?s).*" + name + " RecordStore:\n\\d+ ms\n.*"));
    }

    @Test(timeout = 60000)
    public void runPopulatesAndTimesAllFourStores() throws Exception {
        driver = MidletDriver.start(RmsMidlet.class.getName(), true);
        driver.press("Run");
        String text = waitForLine("Test done", "");
        assertTrue(text, text.startsWith("Populating recordstores...\nPopulating recordstores done\nStarting test...\n"));
        assertTimed(text, "Basic");
        assertTimed(text, "Bad");
        assertTimed(text, "Cache");
        assertTimed(text, "File");
        // The file-backed store keeps its data in a real file under the emulator's home, so the
        // file's presence shows it wrote to disk.
        assertTrue(new File(MidletDriver.home(), ".microemulator/filesystem/c/FileRms.dat").isFile());
    }

    @Test(timeout = 60000)
    public void deleteRemovesStoresAndFileSoTheNextRunPopulatesAgain() throws Exception {
        driver = MidletDriver.start(RmsMidlet.class.getName(), true);
        driver.press("Run");
        String before = waitForLine("Test done", "");
        driver.press("Delete");
        // Matching the whole text shows the form is cleared before deleting, leaving only the two
        // delete lines.
        assertEquals("Deleting recordstores...\nDeleting recordstores done\n", waitForLine("Deleting recordstores done", before));
        assertFalse(new File(MidletDriver.home(), ".microemulator/filesystem/c/FileRms.dat").exists());
        driver.press("Run");
        // "" suffices here because the delete text ends with a different line, so only a finished
        // run can match.
        String text = waitForLine("Test done", "");
        assertTrue(text, text.startsWith("Populating recordstores...\n"));
        assertTimed(text, "File");
        assertTimed(text, "Bad");
    }

    @Test(timeout = 60000)
    public void secondRunReadsTheStoresWithoutPopulating() throws Exception {
        driver = MidletDriver.start(RmsMidlet.class.getName(), true);
        driver.press("Run");
        String before = waitForLine("Test done", "");
        driver.press("Run");
        String text = waitForLine("Test done", before);
        // The second run starts straight with "Starting test..." because the stores written by the
        // first run are still there.
        assertTrue(text, text.startsWith("Starting test...\n"));
        assertTimed(text, "Basic");
        assertTimed(text, "File");
    }

    @Test
    public void closeWithoutOpenStoreDoesNotThrow() {
        // close on a fresh BasicRms must cope with no store having been opened.
        new BasicRms().close();
    }
}
