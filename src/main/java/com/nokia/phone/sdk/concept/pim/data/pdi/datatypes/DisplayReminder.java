package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**
 * Encapsulates a display type <code>Reminder</code> object. A DisplayReminder field object.
 * value is a String.
 */
public class DisplayReminder extends Reminder
{
    /**
     * Stays null until setDisplayString is called.
     */
    private String displayString;
    
    /**
     * Sets the display string value of this reminder.
     *
     * @param displayString The String
     */
    public void setDisplayString(String displayString)
    {
    	this.displayString = displayString;
    }
    
    /**
     * Gets the display string value of this reminder.
     *
     * @return String
     */
    public String getDisplayString(){
    	return displayString;
    }
}
