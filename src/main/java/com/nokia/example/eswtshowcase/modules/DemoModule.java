package com.nokia.example.eswtshowcase.modules;

import org.eclipse.swt.widgets.Shell;

/**
 * One demo of the showcase: the host lists modules by title and description and runs the chosen
 * one, which opens its own shell and disposes it again on Back.
 */
public interface DemoModule {

	public String getTitle();

	public String getDescription();

	/**
	 * Called on the UI thread from the host's DefaultSelection event, with the host's list shell
	 * as parent.
	 */
	public void runDemo(Shell parent);
}
