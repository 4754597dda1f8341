/*
 * Stand-in for the eSWT mobile extension class org.eclipse.ercp.swt.mobile.Command on desktop SWT,
 * not the real thing. A command is shown as a push item in the menu bar of the control's shell;
 * choosing the item sends a selection event whose widget is the command.
 */
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class Command extends Item {

	private final MenuItem menuItem;

	/**
	 * Type and priority are ignored here; in eSWT they decide where the command is shown, such as
	 * on a softkey.
	 */
	public Command(Control control, int type, int priority) {
		super(control, SWT.NONE);
		Shell shell = control.getShell();
		Menu bar = shell.getMenuBar();
		if (bar == null) {
			bar = new Menu(shell, SWT.BAR);
			shell.setMenuBar(bar);
		}
		menuItem = new MenuItem(bar, SWT.PUSH);
		menuItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				notifyListeners(SWT.Selection, new Event());
			}
		});
		control.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				dispose();
			}
		});
	}

	protected void checkSubclass() {
	}

	public void setText(String text) {
		super.setText(text);
		menuItem.setText(text);
	}

	public void setEnabled(boolean enabled) {
		checkWidget();
		menuItem.setEnabled(enabled);
	}

	public void addSelectionListener(final SelectionListener listener) {
		checkWidget();
		addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				listener.widgetSelected(new SelectionEvent(e));
			}
		});
	}

	public void dispose() {
		if (!menuItem.isDisposed()) {
			menuItem.dispose();
		}
		super.dispose();
	}
}
