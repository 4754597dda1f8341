/*
 * Packs location events into small binary messages and puts them on the shared event queue. Each
 * sender builds a fresh byte buffer, writes the handler slot, the event kind and a payload with
 * DataOutputStream, then enqueues the bytes. Any exception prints a fixed message and drops the
 * event, so callers never see a failure.
 */
package com.nokia.phone.sdk.concept.mirrors.location;

import com.nokia.phone.sdk.concept.mirrors.lcdui.EventQueue;
import com.nokia.phone.sdk.concept.util.Protection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class LocationEventDispatcher implements Protection {

    /**
     * Written first in every message, ahead of the event kind, by all three senders.
     */
    public static final int LOCATION_EVENT_HANDLER_SLOT = 9;

    public static final int LOCATION_EVENT_STATE_CHANGED = 1;
    public static final int LOCATION_EVENT_DATA_CHANGED = 3;
    public static final int LOCATION_EVENT_SET_ENABLED = 2;

    /**
     * State values defined for sendStateChangedEvent; that method writes whatever int it is given
     * without checking it against these.
     */
    public static final int STATE_EVENT_VALUE_AVAILABLE = 0;
    public static final int STATE_EVENT_VALUE_TEMPORARY_UNAVAILABLE = 1;
    public static final int STATE_EVENT_VALUE_OUT_OF_SERVICE = 2;

    public static final int PROMPT_EVENT_VALUE_JAVA = 0;
    public static final int PROMPT_EVENT_VALUE_ALL = 1;

    public void sendStateChangedEvent(final int state) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // DataOutputStream writes ints big-endian, so this message is 12 bytes: slot, kind,
            // state.
            dos.writeInt(LOCATION_EVENT_HANDLER_SLOT); // Slot number
            dos.writeInt(LOCATION_EVENT_STATE_CHANGED);
            dos.writeInt(state);

            byte[] eventData = bos.toByteArray();
            EventQueue.getInstance().enqueue(eventData);

        } catch (Exception e) {
            System.out.println("Exception during service state changed event sending");
            return;
        }
    }

    public void sendApiEnabledEvent(final boolean enabled) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeInt(LOCATION_EVENT_HANDLER_SLOT); // Slot number
            dos.writeInt(LOCATION_EVENT_SET_ENABLED);
            // The boolean travels as an int; sendApiEnabledEvent(true) yields the ints 9, 2, 1.
            dos.writeInt(enabled ? 1 : 0);

            byte[] eventData = bos.toByteArray();
            EventQueue.getInstance().enqueue(eventData);

        } catch (Exception e) {
            System.out.println("Exception during privacy settings changed event sending");
            return;
        }
    }

    public void sendDataChangedEvent(final int eventID, final String data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeInt(LOCATION_EVENT_HANDLER_SLOT); // Slot number
            dos.writeInt(LOCATION_EVENT_DATA_CHANGED);
            dos.writeInt(eventID);
            // writeUTF puts a 2-byte length before the modified UTF-8 text; a null string or text
            // over 65535 encoded bytes throws, lands in the catch, and nothing is enqueued.
            dos.writeUTF(data);

            byte[] eventData = bos.toByteArray();
            EventQueue.getInstance().enqueue(eventData);

        } catch (Exception e) {
            System.out.println("Exception during privacy settings changed event sending");
            return;
        }
    }
}
