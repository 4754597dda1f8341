/*
 * Shows a fixed hierarchy of class names, from Object down to Shell and others, as a tree in its
 * own maximized shell titled with the package name. runDemo builds the shell and its Back command
 * and opens the shell. It then fills the shell through createTree and lays it out again so that
 * the new Tree gets its size. The only event handled is the Back command, which disposes the
 * shell.
 */
package com.nokia.example.eswtshowcase.modules;

import org.eclipse.ercp.swt.mobile.Command;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeDemoModule implements DemoModule, SelectionListener { 

	private Shell demoShell;
	private Composite demoComposite;
	private Command backCommand;
	/**
	 * Created by createTree with demoComposite as its parent.
	 */
	private Tree inheritanceTree;

	public String getTitle() {
		return "Tree";
	}

	public String getDescription() {
		return "Demonstrates the Tree component";
	}

	public void runDemo(Shell parent) {

		demoShell = new Shell(SWT.MAX);
		demoShell.setText("org.eclipse.swt.widgets");
		// The fill layouts let the single Tree take the whole client area of the shell.
		demoShell.setLayout(new FillLayout(SWT.VERTICAL));

		demoComposite = new Composite(demoShell, SWT.NONE);
		demoComposite.setLayout(new FillLayout(SWT.VERTICAL));

		// Back is the only command this shell gets.
		backCommand = new Command(demoShell, 7, 0);
		backCommand.setText("Back");
		backCommand.addSelectionListener(this);

		demoShell.open();
		demoShell.setActive();
		
		// The shell is already open when the tree is created, so the layout() call that follows is
		// what gives the new Tree its bounds.
		createTree();
		demoShell.layout();
	}

	/**
	 * A selection from any other source is ignored.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget.equals(backCommand)) {
			back();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Disposing the shell also disposes the composite, the tree and all of its items.
	 */
	private void back() {
		demoShell.dispose();
		demoShell = null;
	}

	/**
	 * Each TreeItem takes its parent item as its first argument, so the constructor calls fix the
	 * depth, and the source indentation mirrors that depth. Siblings appear in the order they are
	 * created.
	 */
	private void createTree() {
		// SINGLE lets at most one item be selected.
		inheritanceTree = new Tree(demoComposite, SWT.SINGLE);

		// Object is the only root item, and every other item descends from it.
		TreeItem object = new TreeItem(inheritanceTree, SWT.NONE);
		object.setText("Object");

		TreeItem device = new TreeItem(object, SWT.NONE);
		device.setText("Device");
		  TreeItem display = new TreeItem(device, SWT.NONE);
		  display.setText("Display");

		TreeItem dialog = new TreeItem(object, SWT.NONE);
		dialog.setText("Dialog");
		  TreeItem colorDialog = new TreeItem(dialog, SWT.NONE);
		  colorDialog.setText("ColorDialog");
		  TreeItem directoryDialog = new TreeItem(dialog, SWT.NONE);
		  directoryDialog.setText("DirectoryDialog");
		  TreeItem fileDialog = new TreeItem(dialog, SWT.NONE);
		  fileDialog.setText("FileDialog");
		  TreeItem fontDialog = new TreeItem(dialog, SWT.NONE);
		  fontDialog.setText("FontDialog");
		  TreeItem messageBox = new TreeItem(dialog, SWT.NONE);
		  messageBox.setText("MessageBox");

		TreeItem event = new TreeItem(object, SWT.NONE);
		event.setText("Event");

		TreeItem layout = new TreeItem(object, SWT.NONE);
		layout.setText("Layout");

		TreeItem synchronizer = new TreeItem(object, SWT.NONE);
		synchronizer.setText("Synchronizer");

		TreeItem typedListener = new TreeItem(object, SWT.NONE);
		typedListener.setText("TypedListener");

		// Widget holds the deepest branch. Counting Object as the first level, Shell sits at the
		// eighth, through Control, Scrollable, Composite, Canvas and Decorations.
		TreeItem widget = new TreeItem(object, SWT.NONE);
		widget.setText("Widget");
		  TreeItem control = new TreeItem(widget, SWT.NONE);
		  control.setText("Control");
		    TreeItem button = new TreeItem(control, SWT.NONE);
		    button.setText("Button");
		    TreeItem label = new TreeItem(control, SWT.NONE);
		    label.setText("Label");
		    TreeItem progressBar = new TreeItem(control, SWT.NONE);
		    progressBar.setText("ProgressBar");
		    TreeItem scrollable = new TreeItem(control, SWT.NONE);
		    scrollable.setText("Scrollable");
		      TreeItem composite = new TreeItem(scrollable, SWT.NONE);
		      composite.setText("Composite");
		        TreeItem canvas = new TreeItem(composite, SWT.NONE);
		        canvas.setText("Canvas");
		          TreeItem decorations = new TreeItem(canvas, SWT.NONE);
		          decorations.setText("Decorations");
		            TreeItem shell = new TreeItem(decorations, SWT.NONE);		        
		            shell.setText("Shell");
		        // Combo, Table and Tree are siblings of Canvas, because they take composite as
		        // their parent rather than canvas.
		        TreeItem combo = new TreeItem(composite, SWT.NONE);
		        combo.setText("Combo");
		        TreeItem table = new TreeItem(composite, SWT.NONE);
		        table.setText("Table");
		        TreeItem tree = new TreeItem(composite, SWT.NONE);
		        tree.setText("Tree");
		      // List and Text go back up to the Scrollable level.
		      TreeItem list = new TreeItem(scrollable, SWT.NONE);
		      list.setText("List");
		      TreeItem text = new TreeItem(scrollable, SWT.NONE);
		      text.setText("Text");
		    // Slider is a child of Control, created after the Scrollable subtree, so it appears
		    // last among Control's children.
		    TreeItem slider = new TreeItem(control, SWT.NONE);
		    slider.setText("Slider");
		  // Item, Menu and ScrollBar are the remaining children of Widget, after Control.
		  TreeItem item = new TreeItem(widget, SWT.NONE);
		  item.setText("Item");
		    TreeItem menuItem = new TreeItem(item, SWT.NONE);
		    menuItem.setText("MenuItem");
		    TreeItem tableColumn = new TreeItem(item, SWT.NONE);
		    tableColumn.setText("TableColumn");
		    TreeItem tableItem = new TreeItem(item, SWT.NONE);
		    tableItem.setText("TableItem");
		    TreeItem treeItem = new TreeItem(item, SWT.NONE);
		    treeItem.setText("TreeItem");
		  TreeItem menu = new TreeItem(widget, SWT.NONE);
		  menu.setText("Menu");
		  TreeItem scrollBar = new TreeItem(widget, SWT.NONE);
		  scrollBar.setText("ScrollBar");
	}
}
