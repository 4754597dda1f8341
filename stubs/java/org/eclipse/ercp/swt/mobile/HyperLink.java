/*
 * Stand-in for the eSWT mobile extension class org.eclipse.ercp.swt.mobile.HyperLink on desktop
 * SWT, not the real thing: shows its text (a URL, e-mail address or phone number, as the format
 * says) as a link.
 */
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class HyperLink extends Link {

	/**
	 * The format is ignored here; in eSWT it decides whether activating the link opens a browser,
	 * an e-mail or a call.
	 */
	public HyperLink(Composite parent, int style, int format) {
		super(parent, style);
	}

	protected void checkSubclass() {
	}

	public void setText(String text) {
		super.setText("<a>" + text + "</a>");
	}
}
