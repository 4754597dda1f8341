/*
 * Builds one shell holding a single-selection list of the demo modules, showing each as its title
 * and description, and runs the chosen module with that shell as its parent. List positions match
 * the modules array, which run uses to pick the module. main drives the SWT event loop until the
 * shell is disposed, then disposes the display.
 */
package com.nokia.example.eswtshowcase;

import com.nokia.example.eswtshowcase.modules.DemoModule;
import com.nokia.example.eswtshowcase.modules.StaticAndLayoutsDemoModule;
import com.nokia.example.eswtshowcase.modules.TableDemoModule;
import com.nokia.example.eswtshowcase.modules.TreeDemoModule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Example host playing the showcase application's part: lists the demo modules by title and runs
 * the chosen one (double click or Enter) until the list window is closed.
 */
public class ShowcaseExample {

	final DemoModule[] modules = { new TableDemoModule(), new TreeDemoModule(),
			new StaticAndLayoutsDemoModule() };
	final Shell shell;
	final List list;

	public ShowcaseExample(Display display) {
		shell = new Shell(display);
		shell.setText("eSWT Showcase");
		shell.setLayout(new FillLayout());
		list = new List(shell, SWT.SINGLE | SWT.V_SCROLL);
		for (int i = 0; i < modules.length; i++) {
			list.add(modules[i].getTitle() + " - " + modules[i].getDescription());
		}
		// DefaultSelection fires on double click or Enter, not on a plain change of selection.
		list.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event e) {
				run(list.getSelectionIndex());
			}
		});
		shell.setSize(480, 320);
		shell.open();
	}

	void run(int index) {
		// getSelectionIndex returns -1 when nothing is selected, and that case is ignored.
		if (index >= 0) {
			modules[index].runDemo(shell);
		}
	}

	public static void main(String[] args) {
		Display display = new Display();
		ShowcaseExample example = new ShowcaseExample(display);
		while (!example.shell.isDisposed()) {
			// readAndDispatch returns false when no event is waiting, so the thread sleeps until
			// the next one arrives.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
}
