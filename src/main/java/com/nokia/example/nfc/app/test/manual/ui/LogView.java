package com.nokia.example.nfc.app.test.manual.ui;

import com.nokia.example.nfc.app.util.Log;
import com.nokia.example.nfc.app.util.LogListener;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * This class provides a real-time log view.
 * <p>
 * Note, that log view listens only for lines added after
 * initial state. Lines written before activating
 * this view are taken from the log's back buffer.
 */
public class LogView extends Form implements CommandListener, LogListener {
    
    private Command backCmd = new Command("Back", Command.BACK, 1);
    private Command clearCmd = new Command("Clear", Command.OK, 1);
    private Font font;
    private ViewHandler viewHandler = ViewHandler.getInstance();
    
    /**
     * Constructor, creates the view with the current back buffer
     * and starts listening for new lines added to the log.
     */
    public LogView() {
        super("Log");
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        setCommandListener(this);
        addCommand(backCmd);
        addCommand(clearCmd);
        // An argument of -1 asks for the whole back buffer; null entries are skipped below.
        String[] lines = Log.getBackBuffer().tail(-1);
        for(int i=0; i<lines.length; i++) {
            if(lines[i] != null) {
                appendLine(lines[i]);
            }
        }
        // Start listening log only after the back buffer has been added:
        Log.addListener(this);
    }
    
    /**
     * Internal shared implementation for both initialization
     * and line added events.
     * 
     * @param line the line to add.
     */
    private final void appendLine(String line) {
        StringItem si = new StringItem(null, line);
        si.setFont(font);
        si.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
        // The preferred width matches the form, so each line sits on its own row.
        si.setPreferredSize(getWidth(), si.getPreferredHeight());
        append(si);
        // Focusing the new item scrolls the view to the latest line.
        viewHandler.setCurrentItem(si);
    }
    
    /**
     * Adds a new line to log view.
     */
    public void lineAdded(String line) {
        appendLine(line);
    }

    /**
     * Commands handler.
     */
    public void commandAction(Command c, Displayable d) {
        if(c == backCmd) {
            // The listener is removed only by Back; otherwise the log keeps adding items to this
            // form.
            Log.removeListener(this);
            ViewHandler.getInstance().displayPrevious();
        } else if(c == clearCmd) {
            // Clear empties the shared back buffer as well, so the LogItem view loses those lines
            // too.
            Log.getBackBuffer().clear();
            deleteAll();
        }
    }
}
