/*
 * Stand-in for the eSWT mobile extension class org.eclipse.ercp.swt.mobile.CaptionedControl on
 * desktop SWT, not the real thing: a composite whose caption label comes before its child controls.
 */
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CaptionedControl extends Composite {

	private final Label caption;

	public CaptionedControl(Composite parent, int style) {
		super(parent, style);
		setLayout(new RowLayout(SWT.HORIZONTAL));
		caption = new Label(this, SWT.NONE);
	}

	protected void checkSubclass() {
	}

	public void setText(String text) {
		caption.setText(text);
		layout();
	}
}
