/*
 * Draws the device's softkey labels and options menu as two windows registered with the
 * WindowManager on first paint, sized from the device display each time they are painted. The set
 * methods only store commands; nothing is redrawn until repaintSoftKeys or paintMenu is called.
 * The menu lists the focused item's commands before the screen's, and the up and down keys move
 * the selection and repaint.
 */
package com.nokia.phone.sdk.concept.cmp;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.deviceview.gdi.GDIFont;
import com.nokia.phone.sdk.concept.deviceview.gdi.GDIGraphics;
import com.nokia.phone.sdk.concept.deviceview.gdi.Window;
import com.nokia.phone.sdk.concept.deviceview.gdi.WindowManager;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * The softkey bar along the bottom of the display and the options menu
 * above it, both windows of the WindowManager. While the menu is open it
 * takes the up/down keys to move its selection and Escape to close.
 */
public class CommandHandlerImpl implements CommandHandler {

	private static final int BAR_HEIGHT = 20;
	private static final int LINE_HEIGHT = 18;

	private GDIFont font = new GDIFont("12");
	private Command left;
	private Command middle;
	private Command right;
	private Command[] menuCommands = new Command[0];
	private int selected;
	private SoftKeyBar bar = new SoftKeyBar();
	private Menu menu = new Menu();
	/**
	 * Set once both windows are registered, so each window is added only once.
	 */
	private boolean added;

	public synchronized void setLeftCommand(Command command) {
		left = command;
	}

	public synchronized void setMiddleCommand(Command command) {
		middle = command;
	}

	public synchronized void setRightCommand(Command command) {
		right = command;
	}

	public synchronized void setCommands(Command[] itemCommands, Command[] commands) {
		// Item commands come first in the menu, and the selection resets to the top.
		menuCommands = new Command[itemCommands.length + commands.length];
		System.arraycopy(itemCommands, 0, menuCommands, 0, itemCommands.length);
		System.arraycopy(commands, 0, menuCommands, itemCommands.length, commands.length);
		selected = 0;
	}

	public void repaintSoftKeys() {
		addWindows();
		int width = ConceptSimulator.getInstance().getDeviceDisplay().getWidth();
		int height = ConceptSimulator.getInstance().getDeviceDisplay().getHeight();
		// The bar takes the bottom BAR_HEIGHT rows: on a 240x320 display it spans y 300 to 319.
		bar.setBounds(0, height - BAR_HEIGHT, width, BAR_HEIGHT);
		bar.setVisible(true);
		bar.markDirty(bar.getBounds());
	}

	public void paintMenu() {
		addWindows();
		int width = ConceptSimulator.getInstance().getDeviceDisplay().getWidth();
		int height = ConceptSimulator.getInstance().getDeviceDisplay().getHeight();
		// One LINE_HEIGHT row per command, and at least one row even when the list is empty. Three
		// commands give 54 pixels, so on a 320-high display the menu starts at y 246, just above
		// the bar.
		int menuHeight = Math.max(1, menuCommands.length) * LINE_HEIGHT;
		menu.setBounds(0, height - BAR_HEIGHT - menuHeight, width, menuHeight);
		menu.setVisible(true);
		menu.markDirty(menu.getBounds());
	}

	public void dismissMenu() {
		menu.setVisible(false);
	}

	public boolean processKeyEvent(KeyEvent event) {
		if (!menu.isVisible()) {
			return false;
		}
		// While the menu shows, every key event is consumed, releases and other keys included,
		// though only presses of Escape, up and down do anything.
		if (event.getID() == KeyEvent.KEY_PRESSED) {
			if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
				dismissMenu();
			} else if (event.getKeyCode() == KeyEvent.VK_UP && selected > 0) {
				// The guards keep the selection within 0 to length-1; with no commands, down never
				// moves it.
				selected--;
				paintMenu();
			} else if (event.getKeyCode() == KeyEvent.VK_DOWN && selected < menuCommands.length - 1) {
				selected++;
				paintMenu();
			}
		}
		return true;
	}

	public boolean processMouseEvent(MouseEvent event) {
		// Mouse events are never consumed, so the caller handles them itself.
		return false;
	}

	private synchronized void addWindows() {
		if (!added) {
			WindowManager.getInstance().addWindow(bar);
			WindowManager.getInstance().addWindow(menu);
			added = true;
		}
	}

	private static void drawLabel(GDIGraphics g, GDIFont font, Command command, int x, int y, int anchor) {
		// A missing command or label draws nothing, which leaves that softkey blank.
		if (command != null && command.getLabel() != null) {
			char[] chars = command.getLabel().toCharArray();
			g.drawChars(chars, 0, chars.length, x, y, anchor);
		}
	}

	/** The softkey bar: left, middle and right labels. */
	private class SoftKeyBar extends Window {
		SoftKeyBar() {
			setAcceptsInput(false);
			setBackgroundFaded(false);
		}

		public void paint(GDIGraphics g) {
			g.setColor(0xffe0e0e0);
			g.fillRect(x, y, width, height);
			g.setColor(0xff000000);
			g.setFont(font);
			// The labels sit 2 pixels in from the left edge, at the centre, and 2 pixels in from
			// the right edge, each with its own anchor.
			drawLabel(g, font, left, x + 2, y + 2, 4 | 16);
			drawLabel(g, font, middle, x + width / 2, y + 2, 1 | 16);
			drawLabel(g, font, right, x + width - 2, y + 2, 8 | 16);
		}
	}

	/** The options menu: every command, the selected one highlighted. */
	private class Menu extends Window {
		public void paint(GDIGraphics g) {
			g.setColor(0xffffffff);
			g.fillRect(x, y, width, height);
			g.setFont(font);
			for (int i = 0; i < menuCommands.length; i++) {
				// The selected row gets a filled band with light text drawn over it.
				if (i == selected) {
					g.setColor(0xff3060c0);
					g.fillRect(x, y + i * LINE_HEIGHT, width, LINE_HEIGHT);
				}
				g.setColor(i == selected ? 0xffffffff : 0xff000000);
				char[] chars = menuCommands[i].getMenuLabel().toCharArray();
				g.drawChars(chars, 0, chars.length, x + 4, y + i * LINE_HEIGHT + 2, 4 | 16);
			}
		}
	}
}
