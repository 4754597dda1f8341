package com.nokia.conn.p2p.util;

/**
 * Message-Type defines the types of messages coming or from the Short Message Service Center.
 * 
 * 
 */
public final class SMSMessageType
{
    /**
     * The message from the SMSC to a mobile.
     */
    public static final SMSMessageType SMS_DELIVER = new SMSMessageType(0);

    /**
     * The message for acknowledging SMS_DELIVER.
     */
    public static final SMSMessageType SMS_DELIVER_REPORT = SMS_DELIVER;

    /**
     * The message from a mobile to the SMSC.
     */
    public static final SMSMessageType SMS_SUBMIT = new SMSMessageType(0x01);

    /**
     * The message for acknowledging SMS_SUBMIT.
     */
    public static final SMSMessageType SMS_SUBMIT_REPORT = SMS_SUBMIT;

    /**
     * The command message.
     */
    public static final SMSMessageType SMS_COMMAND = new SMSMessageType(0x02);

    /**
     * The status report message; shares its value with SMS_COMMAND.
     */
    public static final SMSMessageType SMS_STATUS_REPORT = SMS_COMMAND;

    /**
     * The message is reserved and cannot be identified at this moment.
     */
    public static final SMSMessageType SMS_RESERVED = new SMSMessageType(0x03);

    private int MTI = 0x03;

    /**
     * Get the value of this instance.
     * 
     * @return The value of this instance.
     */
    public final int getValue() {
        return MTI;
    }

    /**
     * Check if this object is the same as the specified.
     * 
     * @param msgt The MessageType to compare to.
     * @return True if the type of the message if the same.
     */
    public boolean equals(SMSMessageType msgt) {
        // Compares the MTI values only; a null argument throws NullPointerException.
        return (MTI == msgt.getValue());
    }

    /**
     * Constructor. Since all SMSMessageType objects are static,
     * the only instances created are assigned to SMS constants, which
     * are visible to users.
     * The user sees the SMSMessageType as a C-style enum
     * 
     * @param type The type of this message.
     */
    private SMSMessageType(int type) {
        // Only the constants above can call this, so getValue is always one of 0..3.
        this.MTI = type;
    }
}
