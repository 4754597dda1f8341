/*
 * Runs the NFC test MIDlet in an emulator without contactless hardware and checks two user flows.
 * The first opens the LLCP test from the TestSelector list, sees the no-hardware notice, presses
 * Connect to get a failure Alert, returns to the same LLCP form with OK and then goes Back. The
 * second turns on file logging, checks the log file on the emulator's file system, restarts the
 * MIDlet with the start flag false and checks that the logging choice outlived the first run.
 */
package com.nokia.example.nfc.app.test.manual;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.example.MidletDriver;
import com.nokia.example.nfc.app.test.manual.tests.LLCP;
import com.nokia.example.nfc.app.test.manual.ui.TestSelector;
import com.nokia.example.nfc.app.util.Log;
import com.nokia.example.nfc.app.util.StringValuesManager;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

public class NFCTestTest {

    private MidletDriver driver;

    @After
    public void stop() throws Exception {
        if (driver != null) driver.stop();
    }

    @Test(timeout = 60000)
    public void openLlcpTellsNoHardwareAndAFailedConnectReturnsToTheForm() throws Exception {
        driver = MidletDriver.start(NFCTest.class.getName(), true);
        driver.waitFor(TestSelector.class, 10000);
        // select acts on the list's current entry, which here must lead to the LLCP test.
        driver.select();
        LLCP llcp = (LLCP) driver.waitFor(LLCP.class, 5000);
        assertTrue(((StringItem) llcp.get(0)).getText().startsWith("No contactless hardware"));

        driver.press("Connect");
        Alert alert = (Alert) driver.waitFor(Alert.class, 5000);
        assertTrue(alert.getString(), alert.getString().startsWith("LLCP connection failed"));
        // The URL Connect used is kept in the "URL" value group even though the connection failed,
        // and it is the group's only entry.
        assertArrayEquals(new String[] {"nfc:llcp"}, StringValuesManager.loadGroupValues("URL", null));
        driver.press("OK");
        // assertSame proves OK goes back to the very LLCP instance, not a newly built one.
        assertSame(llcp, driver.waitFor(LLCP.class, 5000));

        driver.press("Back");
        driver.waitFor(TestSelector.class, 5000);
    }

    @Test(timeout = 60000)
    public void fileLoggingWritesTheLogFileAndIsKeptAfterRestart() throws Exception {
        driver = MidletDriver.start(NFCTest.class.getName(), true);
        driver.waitFor(TestSelector.class, 10000);
        driver.press("Enable file log");
        assertTrue(driver.has("Disable file log"));
        Log.log("line for the file");
        File logFile = new File(MidletDriver.home(), ".microemulator/filesystem/c/NFCTest.log");
        // Lines written to the file end with CRLF.
        assertTrue(new String(Files.readAllBytes(logFile.toPath()), "UTF-8").contains("line for the file\r\n"));
        // Stopped here so the next start is a real restart; the @After hook stops the second
        // driver.
        driver.stop();

        driver = MidletDriver.start(NFCTest.class.getName(), false);
        driver.waitFor(TestSelector.class, 10000);
        // Log.isUsingFiles being true straight after the restart shows the choice was kept across
        // runs.
        assertTrue(Log.isUsingFiles());
        driver.press("Disable file log");
        assertFalse(Log.isUsingFiles());
        assertTrue(driver.has("Enable file log"));
    }
}
