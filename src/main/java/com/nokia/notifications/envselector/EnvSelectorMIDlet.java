/*
 * Entry point that builds the environment selector form on start and makes it the current screen.
 * If building the form throws, it shows an error alert instead and ends the application on the
 * alert's command. destroyApp cleans up the form only when it exists.
 */
package com.nokia.notifications.envselector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class EnvSelectorMIDlet extends MIDlet {
	
	private EnvSelectorView esv;
		
	protected void startApp() throws MIDletStateChangeException {
		Display display = Display.getDisplay(this);
		try {
			esv = new EnvSelectorView(this);
			display.setCurrent(esv);
		} catch (Exception e) {
			// Unable to create the view, show alert and quit when it is dismissed.
			Alert error = new Alert(null, e.getMessage(), null, AlertType.ERROR);
			// The listener ignores which command fired, so dismissing the alert always destroys
			// the MIDlet.
			error.setCommandListener(new CommandListener() {
				public void commandAction(Command c, Displayable d) {
					notifyDestroyed();
				}
			});
			display.setCurrent(error);
		}
	}

	protected void pauseApp() {
		
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// esv is still null when the form's constructor threw, so there is nothing to clean up
		// then.
		if(esv != null) {
			esv.cleanUp();
		}
	}

}
