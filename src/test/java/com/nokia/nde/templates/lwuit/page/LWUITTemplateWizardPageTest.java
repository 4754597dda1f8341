/*
 * Builds the wizard page's controls inside a fresh SWT shell and checks the widget tree that
 * results: the shell's first child is a group holding a nested group and then two labels, whose
 * texts come from the message bundle.
 */
package com.nokia.nde.templates.lwuit.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.nde.templates.lwuit.core.Messages;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class LWUITTemplateWizardPageTest {

    @Test(timeout = 30000)
    public void createControlBuildsGroupsAndLabelsFromMessages() {
        // SWT allows one undisposed Display per thread, so the finally block disposes it even when
        // an assertion fails.
        Display display = new Display();
        try {
            Shell shell = new Shell(display);
            new LWUITTemplateWizardPage().createControl(shell);
            Group main = (Group) shell.getChildren()[0];
            Control[] children = main.getChildren();
            assertEquals(3, children.length);
            assertTrue(children[0] instanceof Group);
            assertEquals(Messages.LWUITTemplateWizardPage_title, ((Label) children[1]).getText());
            assertEquals(Messages.LWUITTemplateWizardPage_description, ((Label) children[2]).getText());
            // A key absent from the bundle would be filled with placeholder text containing "NLS
            // missing", so this shows the title was really found.
            assertTrue(Messages.LWUITTemplateWizardPage_title.indexOf("NLS missing") < 0);
        } finally {
            display.dispose();
        }
    }
}
