/*
 * Checks FeedbackDialog's Send button and its hand-off to the send-feedback command. A test
 * handler bound to that command id reads the String array the dialog places in the triggering
 * Event's data, feedback text first and email second, and returns an error status when the text
 * starts with "bad". The dialog is opened without blocking so the test can fill fields and press
 * Send itself; an error status makes a "Problem Occurred" window appear, which a timer closes from
 * inside its modal loop.
 */
package com.nokia.nde.sdkproduct.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.nde.WorkbenchExample;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

public class FeedbackDialogTest {

    /**
     * Command id the dialog runs on Send; the test handler is activated for it.
     */
    private static final String SEND = "com.nokia.nde.sdkproduct.sendFeedback";

    private static FeedbackDialog open(String feedback) {
        FeedbackDialog dialog = new FeedbackDialog(null);
        // A non-blocking open returns at once so the fields can be set from the test thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        // feedbackText is reached directly, so the test must sit in the dialog's package.
        dialog.feedbackText.setText(feedback);
        return dialog;
    }

    @Test(timeout = 30000)
    public void sendEnabledOnlyForRealTextRunsCommandAndShowsNonOkStatus() throws Exception {
        final Display display = new Display();
        try {
            new WorkbenchExample(display);
            IHandlerService handlers = (IHandlerService) PlatformUI.getWorkbench().getService(IHandlerService.class);
            final String[][] received = new String[1][];
            handlers.activateHandler(SEND, new AbstractHandler() {
                public Object execute(ExecutionEvent event) {
                    received[0] = (String[]) ((Event) event.getTrigger()).data;
                    return received[0][0].startsWith("bad") ? new Status(IStatus.ERROR, "t", "rejected") : Status.OK_STATUS;
                }
            });

            FeedbackDialog dialog = open("");
            assertFalse(dialog.sendButon.isEnabled());
            dialog.feedbackText.setText("Enter the feedback message here");
            // This prompt text counts the same as an empty box and keeps Send disabled.
            assertFalse(dialog.sendButon.isEnabled());
            dialog.feedbackText.setText("Works well");
            assertTrue(dialog.sendButon.isEnabled());
            dialog.sendButon.notifyListeners(SWT.Selection, new Event());
            assertEquals("Works well", received[0][0]);
            // An email left blank arrives as "", not null.
            assertEquals("", received[0][1]);
            // An OK status closes the dialog, after which getShell returns null.
            assertTrue(dialog.getShell() == null);

            dialog = open("bad news");
            dialog.emailText.setText("me@example.org");
            final String[] shown = new String[1];
            // The error window is modal and holds up the Send call below, so this timer, run by
            // that window's event loop, reads the title and closes it; the active shell is
            // preferred, with the first shell as fallback.
            display.timerExec(500, new Runnable() {
                public void run() {
                    Shell active = display.getActiveShell() != null ? display.getActiveShell() : display.getShells()[0];
                    shown[0] = active.getText();
                    active.close();
                }
            });
            dialog.sendButon.notifyListeners(SWT.Selection, new Event());
            // The handler still received the data, now with the entered email as the second
            // element.
            assertEquals("me@example.org", received[0][1]);
            assertEquals("Problem Occurred", shown[0]);
        } finally {
            display.dispose();
        }
    }
}
