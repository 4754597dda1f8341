/*
 * Shows a fixed table of four columns and five rows in its own maximized shell, and lets two
 * commands turn the grid lines and the header row on and off. runDemo builds the shell, commands,
 * colors, columns and rows, sizes each column to its content and opens the shell. widgetSelected
 * flips the linesVisible or headerVisible field and passes the new value to the table, so the
 * fields mirror the table's state. The Back command disposes the five colors and then the shell.
 */
package com.nokia.example.eswtshowcase.modules;

import org.eclipse.ercp.swt.mobile.Command;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TableDemoModule implements DemoModule, SelectionListener {

	private Shell demoShell;
	private Composite demoComposite;
	private Table demoTable;
	/**
	 * Created in runDemo on the shell's display and released in back. Colors are native resources
	 * that disposing the shell does not free.
	 */
	private Color white, blue, red, pink, green;

	private Command backCommand;
	private Command toggleLinesVisibleCommand;
	private Command toggleHeaderVisibleCommand;
	
	/**
	 * Both flags start as true and are applied to the table when it is created.
	 */
	private boolean linesVisible = true;
	private boolean headerVisible = true;

	public String getTitle() {
		return "Table";
	}

	public String getDescription() {
		return "Demonstrates the Table component";
	}

	public void runDemo(Shell parent) {

		demoShell = new Shell(SWT.MAX);
		demoShell.setText("Table Demo");
		demoShell.setLayout(new FillLayout(SWT.VERTICAL));

		demoComposite = new Composite(demoShell, SWT.NONE);
		demoComposite.setLayout(new FillLayout(SWT.VERTICAL));

		demoShell.layout();

		backCommand = new Command(demoShell, 7, 0);
		backCommand.setText("Back");
		backCommand.addSelectionListener(this);

		toggleLinesVisibleCommand = new Command(demoShell, 2, 1);
		toggleLinesVisibleCommand.setText("Toggle Lines Visible");
		toggleLinesVisibleCommand.addSelectionListener(this);

		toggleHeaderVisibleCommand = new Command(demoShell, 2, 1);
		toggleHeaderVisibleCommand.setText("Toggle Header Visible");
		toggleHeaderVisibleCommand.addSelectionListener(this);

		// RGB components run from 0 to 255. Pink, for example, is full red with 150 each of green
		// and blue.
		white = new Color(demoShell.getDisplay(), 255, 255, 255);
		blue = new Color(demoShell.getDisplay(), 0, 0, 255);
		red = new Color(demoShell.getDisplay(), 255, 0, 0);
		pink = new Color(demoShell.getDisplay(), 255, 150, 150);
		green = new Color(demoShell.getDisplay(), 0, 180, 0);

		// MULTI lets several rows be selected at once, and CHECK puts a check box in each row.
		demoTable = new Table(demoComposite, SWT.MULTI | SWT.CHECK);
		demoTable.setLinesVisible(linesVisible);
		demoTable.setHeaderVisible(headerVisible);

		// Each title gets one left-aligned column, and the length of the titles array also drives
		// the packing loop below.
		String[] titles = { "Name", "Age", "Color", "Food" };
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(demoTable, SWT.LEFT);
			column.setText(titles[i]);
		}

		TableItem john = new TableItem(demoTable, SWT.NONE);
		String[] johnInfo = { "John", "32", "Blue", "Pork Chops" };
		john.setText(johnInfo);
		// Index 2 is the Color column. Only that cell gets the colored background with white text,
		// so each row shows its color in its own cell.
		john.setBackground(2, blue);
		john.setForeground(2, white);

		TableItem jack = new TableItem(demoTable, SWT.NONE);
		String[] jackInfo = { "Jack", "64", "Red", "Pea Soup" };
		jack.setText(jackInfo);
		jack.setBackground(2, red);
		jack.setForeground(2, white);

		TableItem maria = new TableItem(demoTable, SWT.NONE);
		String[] mariaInfo = { "Maria", "22", "Pink", "Chocolate" };
		maria.setText(mariaInfo);
		maria.setBackground(2, pink);
		maria.setForeground(2, white);

		TableItem david = new TableItem(demoTable, SWT.NONE);
		String[] davidInfo = { "David", "28", "Green", "Bratwurst" };
		david.setText(davidInfo);
		david.setBackground(2, green);
		david.setForeground(2, white);

		TableItem meryl = new TableItem(demoTable, SWT.NONE);
		String[] carolInfo = { "Meryl", "53", "Blue", "Sushi" };
		meryl.setText(carolInfo);
		meryl.setBackground(2, blue);
		meryl.setForeground(2, white);

		// Packing must come after the items are added, because each column is sized to fit its
		// header and the cell texts present at that moment.
		for (int i = 0; i < titles.length; i++) {
			demoTable.getColumn(i).pack();
		}

		demoComposite.layout();

		demoShell.open();
		demoShell.setActive();
	}

	/**
	 * Each toggle first inverts the stored flag and then applies it, so a second press restores
	 * the previous look.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget.equals(backCommand)) {
			back();
		} else if (e.widget.equals(toggleLinesVisibleCommand)) {
			linesVisible = !linesVisible;
			demoTable.setLinesVisible(linesVisible);
		} else if (e.widget.equals(toggleHeaderVisibleCommand)) {
			headerVisible = !headerVisible;
			demoTable.setHeaderVisible(headerVisible);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * The colors are disposed before the shell, and the shell field is set to null after the shell
	 * is disposed.
	 */
	private void back() {
		green.dispose();
		pink.dispose();
		red.dispose();
		blue.dispose();
		white.dispose();
		demoShell.dispose();
		demoShell = null;
	}
}
