package com.nokia.phone.sdk.concept.cmp;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Shows the device's commands: the three softkeys and the options menu.
 */
public interface CommandHandler {

	/**
	 * A null command leaves that softkey blank.
	 */
	void setLeftCommand(Command command);

	void setMiddleCommand(Command command);

	void setRightCommand(Command command);

	/** Sets the commands of the focused item and of the screen. */
	void setCommands(Command[] itemCommands, Command[] commands);

	/**
	 * Softkeys and the menu are both placed from the current display size each time.
	 */
	void repaintSoftKeys();

	void paintMenu();

	void dismissMenu();

	/** @return true if the event was consumed */
	boolean processKeyEvent(KeyEvent event);

	/** @return true if the event was consumed */
	boolean processMouseEvent(MouseEvent event);
}
