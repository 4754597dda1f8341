/*
 * Manages screen changes through one shared instance, which initialize() creates before
 * getInstance() can be used and cleanUp() drops. Regular views are pushed onto a stack when shown.
 * Alerts are shown over the nearest stacked view and are never pushed. Going back pops the stack
 * and redisplays the new top. An empty stack, whether reached by going back or by dismissing an
 * alert, exits through the Control.
 */
package com.nokia.example.nfc.app.test.manual.ui;

import com.nokia.example.nfc.app.test.manual.Control;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

public class ViewHandler implements CommandListener
{
    public static final int DEFAULT_ALERT_TIMEOUT = 3000;
    
    private static ViewHandler instance;
    
    private Display display;
    private Control ctrl;
    /**
     * Holds the non-alert Displayables; the top one is on screen whenever no alert is showing.
     */
    private Stack views;
    
    private Command dismissAlertCmd = new Command("OK", Command.OK, 1);
    
    public static synchronized void initialize(Display display, Control ctrl)
    {
        // Calling this again replaces the instance and discards its view stack.
        instance = new ViewHandler(display, ctrl);
    }
    
    public static synchronized ViewHandler getInstance()
    {
        // Fails fast when called before initialize() or after cleanUp().
        if (instance == null) throw new IllegalStateException("initialize() must be called first");
        return instance;
    }
    
    public static synchronized void cleanUp()
    {
        instance = null;
    }
    
    private ViewHandler(Display display, Control ctrl)
    {
        this.display = display;
        this.ctrl = ctrl;
        views = new Stack();
    }
    
    public void commandAction(Command c, Displayable d)
    {
        if (c == dismissAlertCmd)
        {
            synchronized (this)
            {
                // Alerts are not stacked, so the view on top is the one to return to.
                if (views.size() == 0) ctrl.exit();
                else display((Displayable)views.peek(), false);
            }
        }
    }
    
    public synchronized void setCurrentItem(Item item)
    {
        display.setCurrentItem(item);
    }
    
    public void displayTimeoutAlert(String text, AlertType type)
    {
        displayTimeoutAlert(text, type, DEFAULT_ALERT_TIMEOUT);
    }
    
    public void displayTimeoutAlert(String text, AlertType type, int timeout)
    {
        Alert alert = new Alert(null, text, null, type);
        // The timeout is in milliseconds, so the default of 3000 is three seconds.
        alert.setTimeout(timeout);
        // Lets the user dismiss the alert before the timeout.
        alert.addCommand(dismissAlertCmd); 
        alert.setCommandListener(this);
        displayAlert(alert);
    }
    
    public void displayAlert(Alert alert)
    {
        display(alert, false);
    }
    
    public synchronized void display(Displayable view)
    {
        // Alerts must go through displayAlert or displayTimeoutAlert so that they are not pushed
        // onto the stack.
        if (view instanceof Alert) throw new IllegalStateException("Not for alerts this is.");
        display(view, true);
    }
    
    private synchronized void display(Displayable view, boolean push)
    {
        if (view instanceof Alert)
        {
            Alert alert = (Alert)view;
            Displayable nextView = null;
            // The nearest non-alert entry, from the top down, is the view the alert returns to.
            for (int i = views.size()-1; i >= 0 && nextView == null; i--)
            {
                if (!(views.elementAt(i) instanceof Alert)) nextView = (Displayable)views.elementAt(i);
            }
            // With nothing stacked, setCurrent still needs a screen to follow the alert, so an
            // empty Form is used.
            if (nextView == null) display.setCurrent(alert, new Form(""));
            else display.setCurrent(alert, nextView);
        }
        else display.setCurrent(view);
        if (push) views.push(view);
    }
    
    public synchronized void displayPrevious()
    {
        // Requires at least one stacked view, because Stack.pop throws EmptyStackException
        // otherwise. With [list, form] this removes form and redisplays list; with [list] it
        // removes list and exits.
        views.pop();
        if (views.size() == 0) ctrl.exit();
        else
        {
            Displayable previous = (Displayable)views.peek();

            // push is false because previous is already on the stack.
            display(previous, false);
        }
    }
}
