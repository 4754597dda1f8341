/*
 * Checks that pressing Back on a TestForm calls its close method and brings back the TestSelector
 * list. An anonymous subclass records the call in the closed field, and ViewHandler puts the form
 * on screen within the started MIDlet.
 */
package com.nokia.example.nfc.app.test.manual.ui;

import static org.junit.Assert.assertTrue;

import com.nokia.example.MidletDriver;
import com.nokia.example.nfc.app.test.manual.NFCTest;

import org.junit.After;
import org.junit.Test;

public class TestFormTest {

    private MidletDriver driver;
    /**
     * A field rather than a local because the anonymous form's close must assign it.
     */
    private boolean closed;

    @After
    public void stop() throws Exception {
        if (driver != null) driver.stop();
    }

    @Test(timeout = 60000)
    public void backClosesTheFormAndShowsTheTestList() throws Exception {
        driver = MidletDriver.start(NFCTest.class.getName(), true);
        driver.waitFor(TestSelector.class, 10000);
        ViewHandler.getInstance().display(new TestForm("test") {
            public void close() {
                closed = true;
                // super.close keeps the form's own close behaviour in place after recording the
                // call.
                super.close();
            }
        });
        driver.waitFor(TestForm.class, 5000);
        driver.press("Back");
        driver.waitFor(TestSelector.class, 5000);
        assertTrue(closed);
    }
}
