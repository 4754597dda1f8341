/*
 * Shows an implicit list of manual tests and opens the chosen one as a TestForm created by
 * reflection. The tests array holds pairs: each even index is a display name and the following odd
 * index is the class source, which may be null. Item selection and the logging toggles all arrive
 * in commandAction. Each toggle swaps its Enable command for the matching Disable command, so only
 * the one that fits the current logging state is offered. Opened forms are handed to ViewHandler,
 * which must already be initialized.
 */
package com.nokia.example.nfc.app.test.manual.ui;

import com.nokia.example.nfc.app.test.manual.Control;
import com.nokia.example.nfc.app.util.Log;
import com.nokia.example.nfc.app.util.LogLevel;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class TestSelector extends List
    implements CommandListener
{    
    /**
     * Priority 100, against 1 to 3 for the test and logging commands, ranks exit after them in
     * menus.
     */
    private Command exitCmd = new Command("Exit", Command.EXIT, 100);
    private Command selectCmd = new Command("Open", Command.OK, 1);
    private Command enableFileLogCmd = new Command("Enable file log", Command.OK, 2);
    private Command disableFileLogCmd = new Command("Disable file log", Command.OK, 2);
    private Command enableConsoleLogCmd = new Command("Enable console log", Command.OK, 3);
    private Command disableConsoleLogCmd = new Command("Disable console log", Command.OK, 3);
    private Command viewLogCmd = new Command("View log", Command.OK, 90);
    
    private Control ctrl;
    /**
     * Holds name/source pairs, so list item k maps to entries 2k and 2k+1.
     */
    private final String[] tests;
    
    public TestSelector(Control ctrl, String[] tests)
    {
        super("Select test", Choice.IMPLICIT);
        this.ctrl = ctrl;
        this.tests = tests;
        initList();
        addCommand(exitCmd);
        // In an IMPLICIT list, selecting an item fires selectCmd through commandAction instead of
        // the default select command.
        setSelectCommand(selectCmd);
        setCommandListener(this);
        // The starting toggle commands reflect the logging state at construction time.
        if (Log.isUsingFiles()) addCommand(disableFileLogCmd);
        else addCommand(enableFileLogCmd);
        if (Log.isUsingConsole()) addCommand(disableConsoleLogCmd);
        else addCommand(enableConsoleLogCmd);
        addCommand(viewLogCmd);
    }
    
    private final void initList()
    {
        // Steps by two so only names are listed; e.g. {"A", null, "B", "x.C"} shows A and B.
        for (int i = 0; i < tests.length; i += 2)
        {
            append(tests[i], null);
        }
    }
    
    public void commandAction(Command c, Displayable d)
    {
        if (c == exitCmd) ctrl.exit();
        else if (c == selectCmd)
        {
            int index = getSelectedIndex();
            open(index);
        }
        else if (c == enableConsoleLogCmd)
        {
            ctrl.setConsoleLogging(true, true);
            removeCommand(enableConsoleLogCmd);
            addCommand(disableConsoleLogCmd);
        }
        else if (c == disableConsoleLogCmd)
        {
            ctrl.setConsoleLogging(false, true);
            removeCommand(disableConsoleLogCmd);
            addCommand(enableConsoleLogCmd);
        }
        else if (c == enableFileLogCmd)
        {
            // The file-logging commands are swapped only when setFileLogging reports success, so a
            // failed enable leaves Enable in the menu. The console commands are always swapped.
            if (ctrl.setFileLogging(true, true))
            {
                removeCommand(enableFileLogCmd);
                addCommand(disableFileLogCmd);
            }
        }
        else if (c == disableFileLogCmd)
        {
            ctrl.setFileLogging(false, true);
            removeCommand(disableFileLogCmd);
            addCommand(enableFileLogCmd);
        }
        else if (c == viewLogCmd) ViewHandler.getInstance().display(new LogView());
    }
    
    private final void open(int index)
    {
        try
        {
            // For item 1 of the pairs above, this reads tests[3] as the source and tests[2] as the
            // name, giving "x.C".
            String className = completeTestClassName(tests[index*2+1], tests[index*2]);
            TestForm testForm = (TestForm)Class.forName(className).newInstance();
            testForm.open();
            ViewHandler.getInstance().display(testForm);
        }
        catch (Exception e)
        {
            // Failures in class lookup, the cast or instantiation end here and are logged only
            // when LogLevel.level is at least 2. The current view stays on screen.
            if (LogLevel.level >= 2) Log.log("Could not open test view", e);
        }
    }

    /**
     * Names without a package, or starting with a dot, are resolved
     * against the default tests package.
     */
    private static final String completeTestClassName(String src, String testName)
    {
        StringBuffer tmp = new StringBuffer();
        // With no source, the test name becomes the simple class name under the default tests
        // package.
        if (src == null)
        {
            tmp.append("com.nokia.example.nfc.app.test.manual.tests.");
            tmp.append(testName);
        }
        else
        {
            int firstDot = src.indexOf('.');
            // E.g. "Foo" becomes the default package plus "Foo", ".sub.Foo" drops its dot and
            // becomes the default package plus "sub.Foo", and "a.b.Foo" is used as is.
            if (firstDot == -1)
            {
                tmp.append("com.nokia.example.nfc.app.test.manual.tests.");
                tmp.append(src);
            }
            else if (firstDot == 0)
            {
                tmp.append("com.nokia.example.nfc.app.test.manual.tests.");
                tmp.append(src.substring(1));
            }
            else tmp.append(src);
        }
        return tmp.toString();
    }
}
