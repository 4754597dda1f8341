/*
 * Launches the environment selector MIDlet twice to show that a saved choice survives a restart.
 * The first run selects index 2 and presses Save. The second run must open with index 2 selected,
 * and the shared selector must report the same environment.
 */
package com.nokia.notifications.envselector;

import static org.junit.Assert.assertEquals;

import com.nokia.example.MidletDriver;
import com.nokia.notifications.NotificationEnvironmentSelector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;

import org.junit.After;
import org.junit.Test;

public class EnvSelectorMIDletTest {

    private MidletDriver driver;

    @After
    public void stop() throws Exception {
        // Stops whichever driver is still running, whether it is the one from the second launch or
        // one left behind by a failed test.
        if (driver != null) driver.stop();
    }

    private ChoiceGroup choices() throws InterruptedException {
        // Waits up to ten seconds for the selector screen and takes its item at index 1, which the
        // cast requires to be the choice group.
        return (ChoiceGroup) ((EnvSelectorView) driver.waitFor(EnvSelectorView.class, 10000)).get(1);
    }

    @Test(timeout = 60000)
    public void savedEnvironmentIsSelectedAfterRestart() throws Exception {
        driver = MidletDriver.start(EnvSelectorMIDlet.class.getName(), true);
        ChoiceGroup choices = choices();
        assertEquals(0, choices.getSelectedIndex());
        choices.setSelectedIndex(2, true);
        driver.press("Save");
        assertEquals("Changed the environment to China Production", ((Alert) driver.waitFor(Alert.class, 5000)).getString());
        driver.stop();

        driver = MidletDriver.start(EnvSelectorMIDlet.class.getName(), false);
        // Index 2 is the entry that the alert above names China Production.
        assertEquals(2, choices().getSelectedIndex());
        assertEquals(2, NotificationEnvironmentSelector.getEnvironment());
    }
}
