package com.nokia.example.nfc.app.test.manual.ui;

import com.nokia.example.nfc.app.util.CommPortInput;
import com.nokia.example.nfc.app.util.InputListener;
import com.nokia.example.nfc.app.util.StringValuesManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * This text field lets user select from a list of previous values.
 * <p>
 * Selectable values are stored by providing an ID at constructor.
 * If ID is not used, the label of the text field is used as ID.
 */
public class SelectableTextField extends TextField implements ItemCommandListener, InputListener {
    
    private Command chooseCmd;
    private Command openCommCmd;
    private Command closeCommCmd;
    private Command clearCmd;
    private String[] previousValues;
    private boolean selectable;
    private CommPortInput commInput;
    private boolean ignoreCase = false;
    private Font selectionFont = null;
    private String id;
    
    /**
     * Constructor.
     * 
     * @param label the text field label.
     * @param text the initial text field value.
     * @param maxSize the maximum length for the field.
     */
    public SelectableTextField(String label, String text, int maxSize) {
        this(label, text, maxSize, TextField.NON_PREDICTIVE, true, true);
    }
    
    /**
     * Constructor.
     * 
     * @param label the text field label.
     * @param text the initial text field value.
     * @param maxSize the maximum length for the field.
     * @param constraints the field input constraints.
     * @param selectable if selectable from previous values.
     * @param enableCommInput if input can be received from comm port (still needs to be explicitly enabled).
     */
    public SelectableTextField(String label, String text, int maxSize, int constraints,
            boolean selectable, boolean enableCommInput) {
        this(label, text, maxSize, constraints, selectable, enableCommInput, null, null);
    }
    
    /**
     * Constructor.
     * 
     * @param label the text field label.
     * @param text the initial text field value.
     * @param maxSize the maximum length for the field.
     * @param constraints the field input constraints.
     * @param selectable if selectable from previous values.
     * @param enableCommInput if input can be received from comm port (still needs to be explicitly enabled).
     * @param initialValues initial set of strings that are used as values.
     * @param id the ID that distinguishes this field from others, or null to use label as this.
     */
    public SelectableTextField(String label, String text, int maxSize, int constraints,
            boolean selectable, boolean enableCommInput, String[] initialValues, String id) {
        super(label, text, maxSize, constraints);
        this.selectable = selectable;
        if(id == null) {
            // When no ID is given, the label is used as the storage key, so fields that share a
            // label share their stored values.
            id = label;
        }
        this.id = id;
        if(selectable) {
            chooseCmd = new Command("Choose", Command.ITEM, 2);
            // Stored values load only for selectable fields; chooseCmd exists only in that case.
            String[] values = StringValuesManager.loadGroupValues(getId(), initialValues);
            setPreviousValues(values);
        }
        clearCmd = new Command("Clear", Command.ITEM, 10);
        addCommand(clearCmd);
        if(enableCommInput) {
            openCommCmd = new Command("Enable COMM input", Command.ITEM, 20);
            // The Disable command has higher priority, 1, than Enable, 20, so it is easier to
            // reach while COMM input is active.
            closeCommCmd = new Command("Disable COMM input", Command.ITEM, 1);
            addCommand(openCommCmd);
        }
        setItemCommandListener(this);
    }
    
    /**
     * Returns identifier used to identify this instance and the stored values.
     * 
     * @return identifier.
     * @see #SelectableTextField(String, String, int, int, boolean, boolean, String[], String)
     */
    public String getId() {
        return id;
    }
    
    /**
     * Sets the font used to draw all string values at
     * the selection list.
     * 
     * @param font the font to set.
     */
    public void setSelectionFont(Font font) {
        selectionFont = font;
    }
    
    /**
     * Sets whether case is ignored when finding duplicate entries
     * from previous values.
     * 
     * @param enabled true to ignore case.
     */
    public void setIgnoreCase(boolean enabled) {
        ignoreCase = enabled;
    }

    /**
     * Called to clean up this field when closing.
     */
    public void cleanUp() {
        if(commInput != null) {
            commInput.close();
        }
    }

    /**
     * Appends string to this field.
     * Handles length of field so it won't
     * exceed the max length of this field.
     * If max length is exceeded, appends only
     * what is possible.
     * 
     * @param input the input string to append.
     */
    public synchronized void notifyInput(String input, Object src) {
        String current = getString();
        int curLen = current.length();
        int addLen = input.length();
        String combined = null;
        // Input is cut to the space left; for example, maxSize 10 with 8 characters already
        // present appends only 2.
        if(curLen + addLen > getMaxSize()) {
            combined = new StringBuffer().append(current).append(input.substring(0, getMaxSize()-curLen)).toString();
        } else {
            combined = new StringBuffer().append(current).append(input).toString();
        }
        setString(combined);
    }

    /**
     * Set new previous values.
     * Enable/disable "choose" command according to previous value
     * amount (disable if there are not previous values).
     * 
     * @param previousValues the new values to set (String[]).
     */
    private void setPreviousValues(String[] previousValues) {
        this.previousValues = previousValues;
        // The Choose command is shown only while there is at least one stored value.
        if(previousValues != null && previousValues.length > 0) {
            addCommand(chooseCmd);
        } else {
            removeCommand(chooseCmd);
        }
    }

    public void commandAction(Command c, Item item) {
        if(c == chooseCmd) {
            PreviousValueSelection pvs = new PreviousValueSelection(this, previousValues);
            ViewHandler.getInstance().display(pvs);
        } else if(c == openCommCmd) {
            commInput = CommPortInput.createDefaultInput();
            // The listener and commands switch over only if the port opened; if it fails, Enable
            // stays available.
            if(commInput.open()) {
                commInput.addListener(this);
                removeCommand(openCommCmd);
                addCommand(closeCommCmd);
            }
        } else if(c == closeCommCmd) {
            commInput.removeListener(this);
            commInput.close();
            removeCommand(closeCommCmd);
            addCommand(openCommCmd);
        } else if(c == clearCmd) {
            // A null value empties the field.
            setString(null);
        }
    }

    /**
     * Store value to previous values.
     * Does nothing, if selection was not enabled at creation phase.
     */
    public void storeValue() {
        if(selectable) {
            // The list of previous values is replaced by whatever the manager returns after adding
            // the current text.
            setPreviousValues(StringValuesManager.addPreviousValue(getId(), getString(), ignoreCase));
        }
    }
    
    /**
     * Class for previous values selection and removal if that needs to be done.
     */
    private static class PreviousValueSelection extends List implements CommandListener {
        
        private Command backCmd;
        private Command selectCmd;
        private Command deleteCmd;
        private Command deleteAllCmd;
        private final SelectableTextField owner;
        
        PreviousValueSelection(SelectableTextField owner, String[] previousValues) {
            super("Previous values", List.IMPLICIT);
            this.owner = owner;
            backCmd = new Command("Back", Command.BACK, 1);
            selectCmd = new Command("Select", Command.OK, 1);
            deleteCmd = new Command("Delete", Command.OK, 2);
            deleteAllCmd = new Command("Delete all", Command.OK, 3);
            setCommandListener(this);
            addCommand(backCmd);
            setSelectCommand(selectCmd);
            initList(previousValues);
            
        }
        
        private void initList(String[] values) {
            // The delete commands are removed first and added back only when values remain, so
            // they never act on an empty list.
            removeCommand(deleteCmd);
            removeCommand(deleteAllCmd);
            deleteAll();
            if(values != null) {
                for(int i=0; i<values.length; i++) {
                    append(values[i], null);
                    if(owner.selectionFont != null) {
                        setFont(i, owner.selectionFont);
                    }
                }
                if(values.length > 0) {
                    addCommand(deleteCmd);
                    addCommand(deleteAllCmd);
                }
            }
        }

        public void commandAction(Command c, Displayable d) {
            if(c == backCmd) {
                ViewHandler.getInstance().displayPrevious();
            } else if(c == selectCmd) {
                owner.setString(getString(getSelectedIndex()));
                ViewHandler.getInstance().displayPrevious();
            } else if(c == deleteCmd) {
                String[] newSet = null;
                newSet = StringValuesManager.removeGroupValue(owner.getId(), getString(getSelectedIndex()));
                // A null result means nothing changed, and the list is left as it is.
                if(newSet != null) {
                    owner.setPreviousValues(newSet);
                    initList(owner.previousValues);
                }
            } else if(c == deleteAllCmd) {
                String[] newSet = StringValuesManager.removeAllGroupValues(owner.getId());
                owner.setPreviousValues(newSet);
                initList(owner.previousValues);
            }
        }
    }
}
