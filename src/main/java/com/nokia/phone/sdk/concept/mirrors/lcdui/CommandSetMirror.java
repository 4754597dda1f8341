/*
 * Collects menu commands into two pending lists and hands them to a command handler in one batch.
 * Calls to addCommand fill either the item list or the screen list. closeCommandSet then passes
 * both lists to the handler as arrays and empties them, so each batch must be closed before the
 * next one starts. The three soft keys are set directly on the handler, and key and mouse events
 * are forwarded to it unchanged.
 */
package com.nokia.phone.sdk.concept.mirrors.lcdui;

import com.nokia.phone.sdk.concept.cmp.Command;
import com.nokia.phone.sdk.concept.cmp.CommandHandler;
import com.nokia.phone.sdk.concept.deviceview.EventDispatcher;
import com.nokia.phone.sdk.concept.util.Protection;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class CommandSetMirror implements EventDispatcher, Protection {
	private static CommandSetMirror instance = new CommandSetMirror();
	
	private static Command[] emptyCommandArray = new Command[0];
	private List itemCommandList;
	private List commandList;
	private CommandHandler handler;
	
	protected CommandSetMirror() {
	    try {
            // The handler is created by reflection from its class name. If that fails, the stack
            // trace is printed and handler stays null.
            handler = (CommandHandler) Class.forName("com.nokia.phone.sdk.concept.cmp.CommandHandlerImpl").newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
		commandList = new ArrayList();
		itemCommandList = new ArrayList();
	}
	
	public static CommandSetMirror getInstance() {
		return instance;
	}
	
	public static void addCommand(String longLabel, String shortLabel,
		int preferedPosition, int priority, int commandType,
		boolean isForItem, boolean hasArrowBelow, boolean isRepeatable) {

	    if (instance != null) {
    		final Command command = new Command(longLabel, shortLabel,
    			preferedPosition, priority, commandType, isForItem, hasArrowBelow,
    			isRepeatable);
    		
    		// Commands wait here until closeCommandSet. isForItem alone decides which of the two
    		// lists a command joins.
    		if(isForItem)
    			instance.itemCommandList.add(command);
    		else
    			instance.commandList.add(command);
	    }
	}

	public static void setLeftCommand(String shortLabel, int preferedPosition) {
	    if (instance != null) {
    		// An empty label clears that soft key by passing null to the handler, rather than
    		// showing a blank key.
    		if (shortLabel.length() == 0) {
    			instance.handler.setLeftCommand(null);
    		}
    		else {
    	        final Command command = new Command(shortLabel, null,
                    0, 0, preferedPosition, false, false);
    	        instance.handler.setLeftCommand(command);
    		}
	    }
	}
	
	public static void setMiddleCommand(String shortLabel, int preferedPosition) {
	    if (instance != null) {
    		if (shortLabel.length() == 0) {
    			instance.handler.setMiddleCommand(null);
    		}
    		else {
    	        final Command command = new Command(shortLabel, null,
                    0, 0, preferedPosition, false, false);
    	        instance.handler.setMiddleCommand(command);
    		}
	    }
	}

	public static void setRightCommand(String shortLabel, int preferedPosition) {
	    if (instance != null) {
    		if (shortLabel.length() == 0) {
    			instance.handler.setRightCommand(null);
    		}
    		else {
    	        final Command command = new Command(shortLabel, null,
                    0, 0, preferedPosition, false, false);
    	        instance.handler.setRightCommand(command);
    		}
	    }
	}

	public static void repaintSoftKeys() {
	    if (instance != null) {
	        instance.handler.repaintSoftKeys();
	    }
	}

	/**
	 * Close command set.
	 */
	public static void closeCommandSet() {
	    if (instance != null) {
    		// An empty list reuses the shared zero-length array. Otherwise toArray allocates a new
    		// Command[] of the right size.
    		Command[] itemCommands = instance.itemCommandList.isEmpty() ? emptyCommandArray :
    			(Command[])instance.itemCommandList.toArray(emptyCommandArray);
    			
    		Command[] commands = instance.commandList.isEmpty() ? emptyCommandArray :
    			(Command[])instance.commandList.toArray(emptyCommandArray);
    	
    		instance.handler.setCommands(itemCommands, commands);
    		
    		// Both lists are cleared after the handler has them, so the next addCommand sequence
    		// builds a fresh set instead of adding to the old one.
    		instance.itemCommandList.clear();
    		instance.commandList.clear();
	    }
	}

	public static void paintMenu() {
		instance.handler.paintMenu();
	}

	public static void dismissMenu() {
	    instance.handler.dismissMenu();
	}

    /**
     * This is the EventDispatcher entry point. It returns whatever the handler reports for the
     * event.
     */
    public boolean processKeyEvent(KeyEvent event) {
        return handler.processKeyEvent(event);
    }

    public boolean processMouseEvent(MouseEvent event) {
        return handler.processMouseEvent(event);
    }
}
