/*
 * Moves HCI packets between the host stack and a transport that subclasses supply through the
 * abstract wrap, unwrap, dispatch and poll methods. sendCommand sends one command at a time and
 * blocks until the reader thread stores the matching Command Complete or Command Status event, or
 * until the timeout passes. The reader thread is started by start and runs run. Responses sit in a
 * table keyed by opcode, whose monitor the waiting sender and the reader share through wait and
 * notify. Other events and ACL data go to an HCIEventDispatcher, and a failing poll closes the
 * dispatcher and ends the reader.
 */
package com.nokia.phone.sdk.concept.bluetooth.hci;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.ACLPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.AsciiCodec;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.CommandPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.EventPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCIPacket;

import java.util.Hashtable;

public abstract class HCIGateway implements Runnable {

    private String initInfo;

    /**
     * Serializes sendCommand so only one command is outstanding; a second caller waits until the
     * first gets its answer or times out.
     */
    private final Object lock = new Object();

    /**
     * Maps an Integer opcode to its response EventPacket; its monitor also carries the wait and
     * notify between sender and reader.
     */
    private Hashtable pendingResponses;

    private CommandPacket lastCommand;

    private HCIDataListener listener;

    public static int traceFlag;

    /** How long a command waits for its Command Complete or Command Status event. */
    public static long RESPONSE_TIMEOUT = 5000;

    private HCIEventDispatcher eventDispatcher;

    public HCIGateway(String initInfo) {
        this.initInfo = initInfo;
        pendingResponses = new Hashtable(10);
        eventDispatcher = new HCIEventDispatcher(this);
    }

    public String getInitInfo() {
        return initInfo;
    }

    public void setListener(HCIDataListener listener) {
        this.listener = listener;
    }

    public abstract void init();

    public void sendData(ACLPacket packet) {
        _nativeDispatch(_wrapHCI(packet));
    }

    public void notifyCommand(CommandPacket packet) {
    }

    public EventPacket sendCommand(CommandPacket packet) {
        EventPacket ep = null;
        synchronized (lock) {
            synchronized (pendingResponses) {
                // Dropping any older entry for this opcode before sending stops a stale response
                // from being taken as this command's answer; clearing it after sending could erase
                // a fast reply.
                pendingResponses.remove(new Integer(packet.getOpCode()));
            }
            _nativeDispatch(_wrapHCI(packet));
            ep = waitForResponse(packet.getOpCode());
        }
        return ep;
    }

    public void dispatchEvent(EventPacket packet) {
        // Command responses are stored for the waiting sender; when HCILog.flowFlag is false they
        // stop here and never reach the dispatcher.
        if (packet.getEventCode() == 0xE || packet.getEventCode() == 0xF) {
            storeResponse(packet);
            if (!HCILog.flowFlag)
                return;
        }

        eventDispatcher.handleEvent(packet);
    }

    public void deliverData(ACLPacket packet) {
        eventDispatcher.handleData(packet);
    }

    // waits at most RESPONSE_TIMEOUT ms; null when no answer came
    private EventPacket waitForResponse(int opCode) {
        EventPacket result = null;
        // The deadline is fixed once, so a wake-up for another opcode does not extend the total
        // wait; each pass waits only for the time left.
        long end = System.currentTimeMillis() + RESPONSE_TIMEOUT;

        synchronized (pendingResponses) {
            Integer opCodeKey = new Integer(opCode);
            boolean flag3 = !HCILog.flowFlag;
            while (true) {
                if (flag3) {
                    if (pendingResponses.containsKey(opCodeKey)) {
                        result = (EventPacket) pendingResponses.get(opCodeKey);
                        pendingResponses.remove(opCodeKey);
                        break;
                    }
                }
                flag3 = true;
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    // wait releases the monitor so storeResponse can put and notify. Only
                    // sendCommand calls this, under lock, so at most one thread waits here and a
                    // single notify reaches it.
                    pendingResponses.wait(left);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    // Command Complete (0x0E) and Command Status (0x0F) events are keyed by the opcode they answer.
    private void storeResponse(EventPacket packet) {
        int opCode = 0;
        AsciiCodec code2 = packet.getCodec();
        // Command Status carries one more byte before the opcode than Command Complete in the HCI
        // event layout, hence the different offsets.
        if (packet.getEventCode() == 0xE) {
            opCode = code2.readInt(1);
        }
        if (packet.getEventCode() == 0xF) {
            opCode = code2.readInt(2);
        }
        synchronized (pendingResponses) {
            // A later response for the same opcode replaces an earlier one that was never taken.
            pendingResponses.put(new Integer(opCode), packet);
            pendingResponses.notify();
        }
    }

    public abstract HCIPacket _wrapHCI(HCIPacket packet);

    public abstract HCIPacket _unWrapHCI(HCIPacket packet);

    public abstract void _nativeDispatch(HCIPacket packet);

    public abstract HCIPacket _nativePoll();

    public void start() {
        // Each call starts one more reader thread running run.
        new Thread(this, xorString("")).start();
    }

    public void run() {
        // Read once when the thread starts, so later changes to HCILog.flowFlag do not affect this
        // reader.
        boolean flag3 = HCILog.flowFlag;

        while (true) {
            HCIPacket packet;
            try {
                packet = _nativePoll();
            }
            catch (Exception ex) {
                // A failed poll ends the thread for good after closing the dispatcher; nothing
                // here restarts it.
                HCILog.warning(xorString("") + ex);
                eventDispatcher.close();
                return;
            }

            try {
                if (packet == null && !flag3) {
                    continue;
                }

                packet = _unWrapHCI(packet);

                if (packet instanceof EventPacket) {
                    EventPacket event = (EventPacket) packet;
                    dispatchEvent(event);
                    if (!flag3)
                        continue;
                }

                if (packet instanceof ACLPacket) {
                    deliverData((ACLPacket) packet);
                    if (!flag3)
                        continue;
                }

                // Packets that are neither events nor ACL data are logged at debug level, and a
                // failure while logging is ignored.
                try {
                    HCILog.debug(xorString("") + packet);
                }
                catch (Exception e) {
                }
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Static accessor that lets classes in this package read a gateway's private listener; it is
     * null until setListener is called.
     */
    static HCIDataListener getListener(HCIGateway gw) {
        return gw.listener;
    }

    /**
     * Same XOR scheme as in HCIHostInfo but with different key characters, so each call is its own
     * inverse.
     */
    private static String xorString(String value) {
        char[] crypt_value = value.toCharArray();
        int crypt_length = crypt_value.length;
        boolean flag3 = crypt_length == 1;

        for (int i = 0; flag3 || i < crypt_length; i++) {
            flag3 = false;

            char xor_value;
            switch (i % 5) {
            case 0:
                xor_value = 'b';
                break;
            case 1:
                xor_value = 'T';
                break;
            case 2:
                xor_value = '=';
                break;
            case 3:
                xor_value = '\u0010';
                break;
            default:
                xor_value = '>';
                break;
            }
            crypt_value[i] ^= xor_value;

        }

        return new String(crypt_value);
    }
}
