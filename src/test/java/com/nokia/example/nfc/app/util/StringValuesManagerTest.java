/*
 * Checks StringValuesManager's remembered-value groups, which live in record stores and so need
 * the MIDlet started in @Before. A group holds values newest first; adding a value moves it to the
 * front, and the boolean decides whether an existing copy is matched ignoring case, as the
 * sequence in the first test shows. Initial values seed only a group that has never been written.
 */
package com.nokia.example.nfc.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.nokia.example.MidletDriver;
import com.nokia.example.nfc.app.test.manual.NFCTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs under a started MIDlet, which the record stores need.
 */
public class StringValuesManagerTest {

    private MidletDriver driver;

    @Before
    public void start() throws Exception {
        driver = MidletDriver.start(NFCTest.class.getName(), true);
    }

    @After
    public void stop() throws Exception {
        driver.stop();
    }

    @Test(timeout = 30000)
    public void newestValueComesFirstAndReplacesItsEarlierCopy() {
        StringValuesManager.addPreviousValue("a", "one", true);
        StringValuesManager.addPreviousValue("a", "two", true);
        // With true, "ONE" replaces "one" regardless of case and goes to the front.
        assertArrayEquals(new String[] {"ONE", "two"}, StringValuesManager.addPreviousValue("a", "ONE", true));
        assertArrayEquals(new String[] {"two", "ONE"}, StringValuesManager.addPreviousValue("a", "two", false));
        // With false, "Two" differs from "two", so both stay and the list grows to three.
        assertArrayEquals(new String[] {"Two", "two", "ONE"}, StringValuesManager.addPreviousValue("a", "Two", false));
        assertArrayEquals(new String[] {"Two", "two", "ONE"}, StringValuesManager.loadGroupValues("a", null));
        // A group never written yields null when no initial values are given.
        assertNull(StringValuesManager.loadGroupValues("b", null));
    }

    @Test(timeout = 30000)
    public void initialValuesAreUsedOnlyForAnEmptyGroupAndRemovalReportsNoChange() {
        assertArrayEquals(new String[] {"x", "y"}, StringValuesManager.loadGroupValues("g", new String[] {"x", "y"}));
        // {"z"} is ignored because the first call already stored x and y in the group.
        assertArrayEquals(new String[] {"x", "y"}, StringValuesManager.loadGroupValues("g", new String[] {"z"}));
        // Removing a value that is not there returns null to signal no change.
        assertNull(StringValuesManager.removeGroupValue("g", "z"));
        assertArrayEquals(new String[] {"y"}, StringValuesManager.removeGroupValue("g", "x"));
        // Emptying a group returns an empty array, not null.
        assertArrayEquals(new String[0], StringValuesManager.removeAllGroupValues("g"));
        // An emptied group still exists, so it is not reseeded from the initial values.
        assertArrayEquals(new String[0], StringValuesManager.loadGroupValues("g", new String[] {"z"}));
    }
}
