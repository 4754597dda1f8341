/*
 * Stand-in for MTJ's org.eclipse.mtj.ui.templates.AbstractTemplateWizardPage, not the real thing:
 * a wizard page of a MIDlet template whose getDictionary() gives the values the template fills in.
 */
package org.eclipse.mtj.ui.templates;

import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;

public abstract class AbstractTemplateWizardPage extends WizardPage {

    protected AbstractTemplateWizardPage() {
        super("templatePage");
    }

    public abstract Map<String, String> getDictionary();
}
