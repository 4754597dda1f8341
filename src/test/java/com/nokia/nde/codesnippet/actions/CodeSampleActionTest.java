/*
 * Runs CodeSampleAction's handler, which opens a modal Code Samples dialog, and drives that dialog
 * from a timer. execute does not return while the dialog is open, so a Runnable queued with
 * timerExec runs inside the dialog's event loop: it records the title, selects the first list
 * entry, reads the source text shown and presses the first button found, which must close the
 * dialog. The seen array carries these values out to be asserted once execute returns.
 */
package com.nokia.nde.codesnippet.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class CodeSampleActionTest {

    /**
     * Depth-first search in child order, returning the first control of the type or null when none
     * exists.
     */
    private static Control find(Composite parent, Class<?> type) {
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                return children[i];
            }
            if (children[i] instanceof Composite) {
                Control found = find((Composite) children[i], type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test(timeout = 30000)
    public void opensCodeSamplesDialogShowsSourceAndCloses() throws Exception {
        final Display display = new Display();
        final String[] seen = new String[3];
        try {
            display.timerExec(500, new Runnable() {
                public void run() {
                    // Assumes the dialog is the only shell on the display.
                    Shell shell = display.getShells()[0];
                    seen[0] = shell.getText();
                    List list = (List) find(shell, List.class);
                    list.select(0);
                    // select alone fires no event, so Selection is sent by hand to make the dialog
                    // show the chosen sample's source.
                    list.notifyListeners(SWT.Selection, new Event());
                    seen[1] = list.getItem(0);
                    seen[2] = ((Text) find(shell, Text.class)).getText();
                    ((Button) find(shell, Button.class)).notifyListeners(SWT.Selection, new Event());
                }
            });
            // An ExecutionEvent with an empty parameter map and nulls is enough for this handler.
            new CodeSampleAction().execute(new ExecutionEvent(null, Collections.emptyMap(), null, null));
            assertEquals("Code Samples", seen[0]);
            assertEquals("Hello MIDlet", seen[1]);
            assertTrue(seen[2], seen[2].contains("class HelloMIDlet extends MIDlet"));
            // No shells left shows the pressed button closed the dialog.
            assertEquals(0, display.getShells().length);
        } finally {
            display.dispose();
        }
    }
}
