/*
 * Holds one SMS fragment: its two addresses, its position, the fragment count of its message and
 * its bytes. The constructor sets every field, and afterwards only the source address can change.
 */
package com.nokia.wtk.data;

import com.nokia.wtk.device.DeviceMessageFragment;

/**
 * One fragment of an SMS message; the index runs from 1 (or 0 for a lone fragment) up to the
 * message length.
 */
public class SMSMessageFragment implements DeviceMessageFragment {
    private String sourceAddress;
    private String destinationAddress;
    private int indexInMessage;
    private int messageLength;
    /**
     * The array given to the constructor is kept and returned as it is, not copied, so a caller's
     * later changes to it show in the fragment.
     */
    private byte[] data;

    public SMSMessageFragment(String sourceAddress, String destinationAddress,
                              int indexInMessage, int messageLength, byte[] data) {
        this.sourceAddress = sourceAddress;
        this.destinationAddress = destinationAddress;
        this.indexInMessage = indexInMessage;
        this.messageLength = messageLength;
        this.data = data;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    /**
     * This is the only setter, so the source address can be replaced after construction while
     * every other field keeps its constructor value.
     */
    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public int getIndexInMessage() {
        return indexInMessage;
    }

    public int getMessageLength() {
        return messageLength;
    }

    public byte[] getData() {
        return data;
    }
}
