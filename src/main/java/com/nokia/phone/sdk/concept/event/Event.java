package com.nokia.phone.sdk.concept.event;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One event of the command channel as the device receives it: the bytes begin with the int32
 * handler slot and the int32 event id; readInt and readUTF then read the payload in order.
 */
public class Event {
    private final int slot;
    private final int id;
    private final DataInputStream in;

    /**
     * @param data the event bytes without the channel's length prefix
     * @throws IOException if the bytes are shorter than slot and id
     */
    public Event(byte[] data) throws IOException {
        in = new DataInputStream(new ByteArrayInputStream(data));
        // Slot and id are read here, so an event shorter than 8 bytes fails at construction rather
        // than in a handler.
        slot = in.readInt();
        id = in.readInt();
    }

    /** The handler slot the event is addressed to. */
    public int getSlot() {
        return slot;
    }

    public int getID() {
        return id;
    }

    /** The next int of the payload; a payload read past its end throws IllegalStateException. */
    public int readInt() {
        try {
            return in.readInt();
        } catch (IOException e) {
            // The IOException is wrapped unchecked, so handlers need no throws clause.
            throw new IllegalStateException("event " + id + ": " + e);
        }
    }

    /** The next modified-UTF-8 string of the payload. */
    public String readUTF() {
        // Expects the two-byte length prefix written by DataOutputStream.writeUTF.
        try {
            return in.readUTF();
        } catch (IOException e) {
            throw new IllegalStateException("event " + id + ": " + e);
        }
    }
}
