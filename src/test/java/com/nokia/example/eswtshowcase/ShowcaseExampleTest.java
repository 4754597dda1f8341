/*
 * Drives the eSWT showcase host headlessly: each test creates a Display, builds the host on it,
 * runs one demo module by index and works with the demo Shell through its menu-bar items. open
 * takes the newest shell on the display as the demo and checks its title; command finds a menu
 * item by its exact text, and choose fires a Selection event at it as a user pick would. Each test
 * disposes the Display in finally, which disposes every shell too, so the next test can create a
 * new Display on the same thread.
 */
package com.nokia.example.eswtshowcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

/** Opens each module through the example host, uses its commands from the menu bar, goes Back. */
public class ShowcaseExampleTest {

	/**
	 * Set by host so the finally blocks can dispose it; each test replaces it with a new Display.
	 */
	private Display display;

	private ShowcaseExample host() {
		display = new Display();
		return new ShowcaseExample(display);
	}

	private Shell open(ShowcaseExample host, int index, String title) {
		// The lookup follows directly, so the test relies on run returning once the demo shell
		// exists.
		host.run(index);
		Shell[] shells = display.getShells();
		// Relies on getShells listing the newest shell last, after the host's own shell.
		Shell demo = shells[shells.length - 1];
		assertEquals(title, demo.getText());
		return demo;
	}

	private static MenuItem command(Shell shell, String text) {
		MenuItem[] items = shell.getMenuBar().getItems();
		for (int i = 0; i < items.length; i++) {
			// Exact, case-sensitive match; the first matching item wins.
			if (items[i].getText().equals(text)) {
				return items[i];
			}
		}
		throw new AssertionError("no command " + text);
	}

	private static void choose(Shell shell, String text) {
		// notifyListeners calls the listeners directly with a blank Event, with no visible menu or
		// running event loop needed.
		command(shell, text).notifyListeners(SWT.Selection, new Event());
	}

	@Test(timeout = 30000)
	public void tableTogglesAndBack() {
		try {
			ShowcaseExample host = host();
			Shell demo = open(host, 0, "Table Demo");
			// The demo's first child is a Composite whose first child is the table; a layout
			// change in the module breaks these casts.
			Table table = (Table) ((Composite) demo.getChildren()[0]).getChildren()[0];
			assertEquals(5, table.getItemCount());
			assertEquals("Pork Chops", table.getItem(0).getText(3));
			assertTrue(table.getHeaderVisible());
			choose(demo, "Toggle Header Visible");
			assertFalse(table.getHeaderVisible());
			choose(demo, "Toggle Lines Visible");
			assertFalse(table.getLinesVisible());
			choose(demo, "Toggle Header Visible");
			assertTrue(table.getHeaderVisible());
			choose(demo, "Back");
			assertTrue(demo.isDisposed());
			// Back disposes only the demo shell; the host shell stays usable for another run.
			assertFalse(host.shell.isDisposed());
		} finally {
			display.dispose();
		}
	}

	@Test(timeout = 30000)
	public void treeShowsHierarchyAndBack() {
		try {
			ShowcaseExample host = host();
			Shell demo = open(host, 1, "org.eclipse.swt.widgets");
			Tree tree = (Tree) ((Composite) demo.getChildren()[0]).getChildren()[0];
			assertEquals(1, tree.getItemCount());
			assertEquals("Object", tree.getItem(0).getText());
			assertEquals(7, tree.getItem(0).getItemCount());
			// The tree demo offers a single menu command, Back.
			assertEquals(1, demo.getMenuBar().getItemCount());
			choose(demo, "Back");
			assertTrue(demo.isDisposed());
		} finally {
			display.dispose();
		}
	}

	@Test(timeout = 30000)
	public void staticLayoutsDisableOnlyTheCommandInUse() {
		try {
			ShowcaseExample host = host();
			Shell demo = open(host, 2, "Statics");
			Composite composite = (Composite) demo.getChildren()[0];
			assertEquals(4, composite.getChildren().length);
			// Fill Layout starts disabled as the layout in use when the module opens; each choice
			// then disables its own command and re-enables the one used before.
			assertFalse(command(demo, "Fill Layout").getEnabled());
			choose(demo, "Form Layout");
			assertTrue(composite.getLayout() instanceof FormLayout);
			assertFalse(command(demo, "Form Layout").getEnabled());
			assertTrue(command(demo, "Fill Layout").getEnabled());
			choose(demo, "Grid Layout");
			assertTrue(composite.getLayout() instanceof GridLayout);
			assertTrue(command(demo, "Form Layout").getEnabled());
			choose(demo, "Back");
			assertTrue(demo.isDisposed());
			// a second run after Back builds everything again (the image was freed by Back)
			Shell again = open(host, 2, "Statics");
			choose(again, "Back");
			assertTrue(again.isDisposed());
		} finally {
			display.dispose();
		}
	}
}
