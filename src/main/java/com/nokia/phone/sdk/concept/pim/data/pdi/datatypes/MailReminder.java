package com.nokia.phone.sdk.concept.pim.data.pdi.datatypes;

/**  
 * A reminder addressed to an email address, with an optional note.
 */

public class MailReminder extends Reminder {
    /**
     * Both fields stay null until they are set.
     */
    private String emailAddress;
    private String note;

    /**
     * Sets the email address field to the given value
     *
     * @param email The new email address
     */
    public void setEmailAddress(String email) {
        // The address is stored as given; null and empty strings are accepted unchanged.
        this.emailAddress = email;
    }

    /**
     * Gets the email address field
     *
     * @return The current email address
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Sets the <code>note</code> to contain the supplied text.
     *
     * @param note A note, or <code>null</code> if there is no note to be attached to this email
     */
    public void setNote(String note) {
        // A null note means none is attached, as getNote documents.
        this.note = note;
    }

    /**
     * Gets the text that has been set, or <code>null</code> if an email 
     * reminder has no note attached to it.
     * @return The current note, or a <CODE>null</CODE> value if the
     * email reminder has no note 
     */
    public String getNote() {
        return note;
    }
}
