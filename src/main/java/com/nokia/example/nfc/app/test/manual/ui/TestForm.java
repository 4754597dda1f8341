package com.nokia.example.nfc.app.test.manual.ui;

import com.nokia.example.nfc.app.util.Log;
import com.nokia.example.nfc.app.util.LogLevel;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/**
 * Base class for creating test forms to be shown using ViewHandler.
 * 
 * This class adds back and log commands (View log)
 * to the form.
 * 
 * The constructor gives also possibility to disable
 * default commands for adding custom layout to the form.
 */
public abstract class TestForm extends Form implements CommandListener, ItemCommandListener {
    
    private Command backCmd = new Command("Back", Command.BACK, 1);
    private Command viewLogCmd = new Command("View log", Command.OK, 100);
    
    /**
     * Constructors.
     * 
     * @param title the title for the form.
     * @param addDefaultCommands should commands really be added.
     */
    protected TestForm(String title, boolean addDefaultCommands) {
        super(title);
        setCommandListener(this);
        if(addDefaultCommands) {
            addDefaultCommands();
        }
    }
    
    /**
     * Write to log.
     * 
     * @param msg message to log.
     */
    protected final void log(String msg) {
        if(LogLevel.level >= 1) {
            Log.log(msg);
        }
    }

    /**
     * Write to log.
     * 
     * @param msg message to log.
     * @param value boolean message value to log.
     */
    protected final void log(String msg, boolean value) {
        if(LogLevel.level >= 1) {
            Log.log(msg, value);
        }
    }

    protected final void log(String msg, byte[] data) {
        if(LogLevel.level >= 1) {
            Log.log(msg, data);
        }
    }

    /**
     * Write to log.
     * 
     * @param msg message to log.
     * @param t object to log.
     */
    protected final void log(String msg, Object t) {
        if(LogLevel.level >= 1) {
            Log.log(msg, t);
        }
    }
    
    /**
     * Write to log.
     * 
     * @param msg message to log.
     * @param value numeric message value to log.
     */
    protected final void log(String msg, int value) {
        if(LogLevel.level >= 1) {
            Log.log(msg, value);
        }
    }
    
    /**
     * Display the specified message to the user and log the messages.
     * 
     * @param resultMsg result message to display on screen and log.
     * @param error if message represents an error.
     */
    protected final void displayResult(String resultMsg, boolean error) {
        if(resultMsg != null) {
            log(resultMsg);
            if(error) {
                // Errors stay on screen until the user dismisses them; info messages disappear
                // after 1000 ms.
                ViewHandler.getInstance().displayTimeoutAlert(resultMsg, AlertType.ERROR, Alert.FOREVER);
            } else {
                ViewHandler.getInstance().displayTimeoutAlert(resultMsg, AlertType.INFO, 1000);
            }
        }
    }
    
    /**
     * Construct a form with default layout (back and log view commands).
     * 
     * @param title the title for the form.
     * @see #TestForm(String, boolean)
     */
    protected TestForm(String title) {
        this(title, true);
    }

    /**
     * Open the tests for the form, called after the form has been shown.
     */
    public void open() {}
    
    /**
     * Close all used resources, called after form has been hidden.
     *
     */
    public void close() {
        // Every SelectableTextField on the form is cleaned up so its COMM input is closed when the
        // form is hidden.
        for(int i=0; i<size(); i++) {
            Item item = get(i);
            if(item instanceof SelectableTextField) {
                ((SelectableTextField) item).cleanUp();
            }
        }
    }

    /**
     * Add default back and log commands.
     */
    private void addDefaultCommands() {
        addCommand(backCmd);
        addCommand(viewLogCmd);
    }
    
    /**
     * Add a command that acts like an OK button on the form.
     * 
     * Command execution is called at a separate thread when user
     * activates this command.
     * 
     * @param label the ok label.
     */
    protected void addOkCmd(String label) {
        // OK-type commands go to handleOkCmd, with the label telling them apart.
        addCommand(new Command(label, Command.OK, 1));
    }
    
    /**
     * Add a button item that acts like an OK command on the form.
     * 
     * @param label the button label.
     */
    protected void addOkButton(String label) {
        StringItem button = new StringItem(null, label, Item.BUTTON);
        button.setItemCommandListener(this);
        button.addCommand(new Command(label, Command.ITEM, 1));
        append(button);
    }
    
    /**
     * Uses OK at a separate thread.
     */
    public void commandAction(Command c, Item item) {
        // Every item command, including the button from addOkButton, goes to handleOkCmd on its
        // own thread.
        startOkCmdHandling(c.getLabel());
    }
    
    /**
     * Handle back and log view commands, and runs OK
     * commands with handleOkCmd() at a separate thread.
     */
    public void commandAction(Command c, Displayable d) {
        if(c == backCmd) {
            close();
            ViewHandler.getInstance().displayPrevious();
        } else if(c == viewLogCmd) {
            ViewHandler.getInstance().display(new LogView());
        } else if(c.getCommandType() == Command.OK) {
            startOkCmdHandling(c.getLabel());
        }
    }
    
    /**
     * Run handle OK command at a new thread.
     * 
     * @param label the label to pass to handleOkCmd().
     */
    private void startOkCmdHandling(final String label) {
        // A new thread keeps long-running test work off the UI event thread; a thread starts on
        // every activation, even if one is already running.
        new Thread() {
            public void run() {
                handleOkCmd(label);
            }
        }.start();
    }
    
    /**
     * Handle OK command from the command button
     * and button item, if added.
     * 
     * @param label the label of the source command.
     * @see #addOkCmd(String)
     * @see #addOkButton(String)
     */
    protected void handleOkCmd(String label) {}
}
