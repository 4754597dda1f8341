package com.nokia.conn.p2p.util;

/**
 * SMS submit defines the SMS information fields of an SMS-SUBMIT packet
 * sent to a destination. It is used in conjuction with <i>SMSMessageType.SMS_SUBMIT</i>.
 * 
 */
public interface SMSSubmit {
    /**
     * Tells whether the generated PDU should require the RP (reply path).
     * 
     * @return True if the ReplyPath is present.
     */
    public boolean isReplyPath();

    /**
     * True if the user data has the UDHI present.
     * 
     * @return True if the data has the UDHI.
     */
    public boolean isUserDataHeaderIndicated();

    /**
     * True if a status report should be generated after the submission.
     * 
     * @return True if a status report is required.
     */
    public boolean isStatusReportRequested();

    /**
     * The destination Address that identifies the party being sent the SMS.
     * 
     * @return A string of the Destination Address to the party.
     */
    public String getDestinationAddress();

    /**
     * The protocol identifier of the message.
     * @return The protocol id.
     */
    public byte getProtocolIdentifier();

    /**
     * The data coding scheme of data that follows the packet.
     * @return The protocol format
     */
    public byte getDataCodingScheme();

    /**
     * The length of data that follows the data field.
     * @return The length of the data sent.
     */
    public int getUserDataLength();

    /**
     * The sequence of octet follows the packet, having a length of <i>UDL</i>.
     * @return The data to follow.
     */
    public byte[] getUserData();
}
