package com.nokia.nde.templates.lwuit.page;

import com.nokia.nde.templates.lwuit.core.LWUITCore;
import com.nokia.nde.templates.lwuit.core.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.mtj.ui.templates.AbstractTemplateWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class LWUITTemplateWizardPage extends AbstractTemplateWizardPage {

    @Override
    public void createControl(Composite parent) {
    	createLwuitUIControl(parent);
    }

    @Override
    public Map<String, String> getDictionary() {
        // The dictionary is always returned empty; this page contributes no template values.
        Map<String, String> dict = new HashMap<String, String>();

		try {
			// Building the dictionary also changes the project classpath as a side effect, adding
			// the library entry if the project does not list it yet.
			LWUITCore lwuitCore = new LWUITCore();
			lwuitCore.setAppTokenId();
		} catch (CoreException e) {
			// A CoreException from the classpath update is printed and ignored, so the wizard
			// still goes on.
			e.printStackTrace();
		}

        return dict;
    }

    @Override
    public boolean isPageComplete() {

        // set to false if some constraint is not being satisfied:
        boolean result = true;

        // Always true; nothing on this page can stop the wizard from finishing.
        return result;
    }

	private void createLwuitUIControl(Composite parent) {
		GridData data = null;

		// Creates the main panel
		parent.setLayout(new GridLayout(1, false));

		// Creates the master group
		Group grpMain = new Group(parent, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		grpMain.setLayoutData(data);
		grpMain.setLayout(new GridLayout(1, false));

		FontData[] fontData = parent.getDisplay().getSystemFont().getFontData();
		// The font is a copy of the system font's first entry at normal style; it is never
		// disposed.
		Font informationFont = new Font(parent.getDisplay(), fontData[0].getName(), fontData[0].getHeight(), SWT.NORMAL);

		// Creates the sub group
		Group grpSub = new Group(grpMain, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		grpSub.setLayoutData(data);
		grpSub.setLayout(new GridLayout(2, false));

		// Creates the information block that is available in all pages
		Label lblInfoTitle = new Label(grpMain, SWT.WRAP);
		lblInfoTitle.setFont(informationFont);
		lblInfoTitle.setText(Messages.LWUITTemplateWizardPage_title);
		// SWT.FILL is passed as the style argument of GridData, not as an alignment.
		data = new GridData(SWT.FILL);
		lblInfoTitle.setLayoutData(data);
		Label lblInfo = new Label(grpMain, SWT.WRAP);
		lblInfo.setText(Messages.LWUITTemplateWizardPage_description);
		data = new GridData(SWT.FILL);
		lblInfo.setLayoutData(data);
	}
}
