package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**  
 * PDI item can optionally have a reminder which will
 * alert the user or execute a procedure. Reminder 
 * descendants include
 * <ul>
 * <li>ProcedureReminder
 * <li>MailReminder
 * </ul>
 */

public abstract class Reminder {
    private SingleDate runTime;
    /**
     * The snooze time is stored separately from the repeat setting; nothing here requires it to be
     * set when repeating is enabled.
     */
    private Duration snoozeTime;
    private int repeatCount;
    /**
     * A new reminder does not repeat, and repeatCount stays 0 until setRepeatCount is called.
     */
    private boolean repeatEnabled = false;
	
    /**
     * Sets the time to run the reminder
     *
     * @param runTime The date and time to run the reminder
     */
    public void setRunTime(SingleDate runTime) {
	// A null run time is stored as is; nothing here checks it.
	this.runTime = runTime;
    }

    /**
     * Gets the runtime set for the reminder
     *
     * @return The time to run the reminder
     */
    public SingleDate getRunTime() {
	return runTime;
    }

    /**
     * Set the time the reminder is snoozed between repeats
     *
     * @param snoozeTime The snooze duration
     */
    public void setSnoozeTime(Duration snoozeTime) {
	this.snoozeTime = snoozeTime;
    }

    /**
     * Get the time between repeats when repeating the reminder
     *
     * @return The snooze time when the reminder is repeated
     */
    public Duration getSnoozeTime() {
	return snoozeTime;
    }

    /**
     * Sets the number of repeats and enables repeating
     *
     * @param repeatCount The number of repeats
     */
    public void setRepeatCount(int repeatCount) {
	this.repeatCount = repeatCount;
	// Any call turns repeating on, even with 0 or a negative count; no method turns it off again.
	this.repeatEnabled = true;
    }

    /**
     * Gets the repeat count
     *
     * @return The repeat count
     */
    public int getRepeatCount() {
	return repeatCount;
    }

    /**
     * Checks if the reminder will repeat
     *
     * @return <code>true</code> if the reminder will repeat, otherwise <code>false</code>
     */
    public boolean isRepeatEnabled() {
	return repeatEnabled;
    }
}
