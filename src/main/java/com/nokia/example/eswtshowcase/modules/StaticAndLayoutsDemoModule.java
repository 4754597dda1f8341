/*
 * Shows a text label, a captioned control, a hyperlink and an image label in their own maximized
 * shell, and lets the user rearrange the same four widgets with a fill, form, grid or row layout.
 * runDemo builds the shell, the commands and the widgets, applies the fill layout and then opens
 * the shell. Each layout command reaches widgetSelected, which calls the matching switch method.
 * Every switch method installs a new layout on demoComposite, disables only its own command and
 * lays the composite out again. The Back command disposes the shell and the loaded image.
 */
package com.nokia.example.eswtshowcase.modules;

import java.io.InputStream;

import org.eclipse.ercp.swt.mobile.CaptionedControl;
import org.eclipse.ercp.swt.mobile.Command;
import org.eclipse.ercp.swt.mobile.HyperLink;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class StaticAndLayoutsDemoModule implements DemoModule, SelectionListener {

	private Shell demoShell;
	private Composite demoComposite;
	private Command backCommand;
	private Command fillLayoutCommand;
	private Command formLayoutCommand;
	private Command gridLayoutCommand;
	private Command rowLayoutCommand;

	/**
	 * Loaded from the class path in runDemo and disposed in back, because an SWT Image holds a
	 * native resource that disposing the shell does not free.
	 */
	private Image angryImage;
	/**
	 * The four demo widgets are kept in fields so that each switch method can give them layout
	 * data that matches the new layout.
	 */
	private Label text;
	private CaptionedControl caption;
	private HyperLink link;
	private Label img;

	public String getTitle() {
		return "Static Components & Layouts";
	}

	public String getDescription() {
		return "Demonstrates the CaptionedControl, Label, Hyperlink and Image component and the layouts";
	}

	public void runDemo(Shell parent) {

		demoShell = new Shell(SWT.MAX);
		demoShell.setText("Statics");
		// Both the shell and the composite fill their parent vertically, so the composite takes
		// the whole client area and its own layout decides where the four widgets go.
		demoShell.setLayout(new FillLayout(SWT.VERTICAL));

		demoComposite = new Composite(demoShell, SWT.NONE);
		demoComposite.setLayout(new FillLayout(SWT.VERTICAL));

		demoShell.layout();
		
		// Every command reports to this module. The four layout commands are built with the same
		// arguments and differ only in their text.
		backCommand = new Command(demoShell, 7, 0);
		backCommand.setText("Back");
		backCommand.addSelectionListener(this);

		fillLayoutCommand = new Command(demoShell, 2, 1);
		fillLayoutCommand.setText("Fill Layout");
		fillLayoutCommand.addSelectionListener(this);

		formLayoutCommand = new Command(demoShell, 2, 1);
		formLayoutCommand.setText("Form Layout");
		formLayoutCommand.addSelectionListener(this);

		gridLayoutCommand = new Command(demoShell, 2, 1);
		gridLayoutCommand.setText("Grid Layout");
		gridLayoutCommand.addSelectionListener(this);

		rowLayoutCommand = new Command(demoShell, 2, 1);
		rowLayoutCommand.setText("Row Layout");
		rowLayoutCommand.addSelectionListener(this);


		// The widgets are created in this order, which is the order in which the fill, grid and
		// row layouts place them.
		text = new Label(demoComposite, SWT.LEFT);
		text.setText("Text");

		caption = new CaptionedControl(demoComposite, SWT.NONE);
		caption.setText("Caption");

		link = new HyperLink(demoComposite, SWT.NONE, 2);
		link.setText("a@b.com");

        // The image is read from the root of the class path, and the stream goes straight to the
        // Image constructor.
        InputStream is = getClass().getResourceAsStream("/angry.PNG");
        angryImage = new Image(demoShell.getDisplay(), is);
        img = new Label(demoComposite, SWT.LEFT);
        img.setImage(angryImage);

        // Starting in the fill layout also disables the Fill Layout command before the shell is
        // first shown.
        switchToFill();
        
        demoShell.open();
        demoShell.setActive();
	}

	/**
	 * Each command is matched against the event source. An event from any other widget matches no
	 * branch and does nothing.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget.equals(backCommand)) {
			back();
		} else if (e.widget.equals(fillLayoutCommand)) {
			switchToFill();
		} else if (e.widget.equals(formLayoutCommand)) {
			switchToForm();
		} else if (e.widget.equals(gridLayoutCommand)) {
			switchToGrid();
		} else if (e.widget.equals(rowLayoutCommand)) {
			switchToRow();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Disposing the shell also takes down its child widgets, while the image is separate and must
	 * be disposed on its own.
	 */
	private void back() {
		demoShell.dispose();
		demoShell = null;
		angryImage.dispose();
	}

	/**
	 * FillLayout gives each child an equal share of the composite's height. Layout data left over
	 * from other layouts is not reset here.
	 */
	private void switchToFill() {
		demoComposite.setLayout(new FillLayout(SWT.VERTICAL));
		// Only one layout command is disabled at a time, and it is the one for the active layout.
		// Every switch method keeps this rule by setting all four commands.
		fillLayoutCommand.setEnabled(false);
		formLayoutCommand.setEnabled(true);
		gridLayoutCommand.setEnabled(true);
		rowLayoutCommand.setEnabled(true);
        // The call to layout() is needed because setLayout only stores the layout and does not
        // move the existing children.
        demoComposite.layout();		
	}

	private void switchToForm() {
		demoComposite.setLayout(new FormLayout());
		// An empty FormData leaves the text label at the top-left corner at its preferred size.
		text.setLayoutData(new FormData());
		FormData captionData = new FormData();
		// Attaching to a control with no offset uses its adjacent edge, so the caption's top sits
		// at the label's bottom and its left at the label's right. Its bottom sits at 50% of the
		// composite, which is y=150 in a composite 300 pixels high.
		captionData.top = new FormAttachment(text);
		captionData.bottom = new FormAttachment(50);
		captionData.left = new FormAttachment(text);
		captionData.right = new FormAttachment(100);
		caption.setLayoutData(captionData);
		FormData linkData = new FormData();
		// Offsets are in pixels. In a composite 300 pixels high, the link runs from 5 below the
		// caption down to y=295, and from 5 right of the text label to 5 short of the right edge.
		linkData.top = new FormAttachment(caption, 5);
		linkData.bottom = new FormAttachment(100, -5);
		linkData.left = new FormAttachment(text, 5);
		linkData.right = new FormAttachment(100, -5);
		link.setLayoutData(linkData);
		FormData imgData = new FormData();
		// The image spans from the composite's left edge to the link's left edge, below the
		// caption and down to the bottom.
		imgData.top = new FormAttachment(caption);
		imgData.bottom = new FormAttachment(100);
		imgData.left = new FormAttachment(0);
		imgData.right = new FormAttachment(link);
		img.setLayoutData(imgData);

		fillLayoutCommand.setEnabled(true);
		formLayoutCommand.setEnabled(false);
		gridLayoutCommand.setEnabled(true);
		rowLayoutCommand.setEnabled(true);
        demoComposite.layout();
	}

	private void switchToGrid() {
		// The grid has two columns of unequal width, so the four widgets fill two rows: text and
		// caption, then link and image. Fresh GridData replaces any FormData left by the form
		// layout, which GridLayout cannot use.
		demoComposite.setLayout(new GridLayout(2, false));
		text.setLayoutData(new GridData());
		caption.setLayoutData(new GridData());
		link.setLayoutData(new GridData());
		img.setLayoutData(new GridData());

		fillLayoutCommand.setEnabled(true);
		formLayoutCommand.setEnabled(true);
		gridLayoutCommand.setEnabled(false);
		rowLayoutCommand.setEnabled(true);
        demoComposite.layout();
	}

	private void switchToRow() {
		// The widgets are placed left to right at their preferred size. New RowData replaces the
		// layout data from earlier layouts.
		demoComposite.setLayout(new RowLayout(SWT.HORIZONTAL));
		text.setLayoutData(new RowData());
		caption.setLayoutData(new RowData());
		link.setLayoutData(new RowData());
		img.setLayoutData(new RowData());
		
		fillLayoutCommand.setEnabled(true);
		formLayoutCommand.setEnabled(true);
		gridLayoutCommand.setEnabled(true);
		rowLayoutCommand.setEnabled(false);
        demoComposite.layout();
	}
}
