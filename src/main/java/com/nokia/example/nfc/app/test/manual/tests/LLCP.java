/*
 * Test form that reports on open whether the contactless API classes exist. On its Connect
 * command, it opens a connection to the URL in the field and closes it again. The log item is a
 * Log listener while the form is open, so log lines show on the form until close removes it. Each
 * outcome goes to displayResult with an error flag.
 */
package com.nokia.example.nfc.app.test.manual.tests;

import com.nokia.example.nfc.app.test.manual.ui.LogItem;
import com.nokia.example.nfc.app.test.manual.ui.SelectableTextField;
import com.nokia.example.nfc.app.test.manual.ui.TestForm;
import com.nokia.example.nfc.app.util.Log;
import com.nokia.example.nfc.app.util.connector.ConnectionFactory;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.StringItem;

/**
 * LLCP test: opens the LLCP connection named in the URL field through the connection factory
 * and reports the outcome. The form tells when the device has no contactless hardware.
 */
public class LLCP extends TestForm {

    private static final String CONNECT = "Connect";
    /**
     * Fully qualified class name that open probes for.
     */
    private static final String CONTACTLESS_API = "javax.microedition.contactless.DiscoveryManager";

    private final SelectableTextField url;
    private final StringItem status;
    private final LogItem logItem;

    public LLCP() {
        super("LLCP");
        status = new StringItem("Status", null);
        append(status);
        url = new SelectableTextField("URL", "nfc:llcp", 256);
        append(url);
        logItem = new LogItem(5, getWidth());
        append(logItem);
        addOkCmd(CONNECT);
    }

    public void open() {
        Log.addListener(logItem);
        boolean contactless;
        try {
            // Loading the class by name tests for the API without linking against it, so a missing
            // class means no contactless support.
            Class.forName(CONTACTLESS_API);
            contactless = true;
        } catch (ClassNotFoundException e) {
            contactless = false;
        }
        status.setText(contactless ? "Contactless API present" : "No contactless hardware present on this device");
        log("LLCP", status.getText());
    }

    public void close() {
        Log.removeListener(logItem);
        // The listener is removed first, so the form gets no more log lines once it is closing.
        super.close();
    }

    protected void handleOkCmd(String label) {
        if (!CONNECT.equals(label)) return;
        url.storeValue();
        ConnectionFactory factory = ConnectionFactory.getInstance();
        // A null factory is reported as a failed result instead of causing an exception.
        if (factory == null) {
            displayResult("No connection factory", true);
            return;
        }
        try {
            // The connection is only opened and closed again. An exception of any type in either
            // step, including a null connection, ends in the failure result.
            Connection c = factory.open(url.getString());
            log("Opened", url.getString());
            c.close();
            displayResult("LLCP connection opened and closed", false);
        } catch (Exception e) {
            displayResult("LLCP connection failed: " + e, true);
        }
    }
}
