/*
 * Passes each event and ACL packet a gateway reads to a single daemon worker through an unlimited
 * queue. Callbacks therefore run one at a time, in read order, and off the reader's thread. The
 * worker starts on the first packet and sends ACL data straight to the listener. It decodes events
 * into HCIEventAdapter calls through dispatch. After close(), new packets are dropped, and the
 * worker drains what is already queued and then ends.
 */
package com.nokia.phone.sdk.concept.bluetooth.hci;

import com.nokia.phone.sdk.concept.bluetooth.PacketQueue;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.ACLPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.AsciiCodec;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.EventPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCIEventConstants;

/**
 * Turns the events and ACL data a gateway reads into calls on the host's
 * {@link HCIEventAdapter}. Both go through one queue and one thread, in the order they were
 * read, so that the gateway's reader is free to take the answers to commands the callbacks send.
 */
public class HCIEventDispatcher implements HCIEventConstants, Runnable {

    private final HCIGateway gateway;
    /**
     * Limit 0 means no packet is dropped, however far the worker falls behind.
     */
    private final PacketQueue queue = new PacketQueue(0);
    private Thread worker;

    public HCIEventDispatcher(HCIGateway gateway) {
        this.gateway = gateway;
    }

    public void handleEvent(EventPacket packet) {
        enqueue(packet);
    }

    public void handleData(ACLPacket packet) {
        enqueue(packet);
    }

    public void close() {
        queue.close();
    }

    /**
     * Synchronized so that concurrent calls start only one worker; as a daemon thread, it does not
     * keep the JVM alive.
     */
    private synchronized void enqueue(Object packet) {
        if (worker == null) {
            worker = new Thread(this, "HCI events");
            worker.setDaemon(true);
            worker.start();
        }
        queue.put(packet);
    }

    public void run() {
        while (true) {
            Object p;
            try {
                // Waits without a timeout; take returns null only once the queue is closed and
                // empty.
                p = queue.take(0);
            } catch (InterruptedException e) {
                return;
            }
            if (p == null) {
                return;
            }
            // The listener is read for every packet, so one set later is used from its next packet
            // on. With no listener, ACL data is dropped; events are dropped unless the listener is
            // an HCIDriverBase with a non-null handler.
            HCIDataListener listener = HCIGateway.getListener(gateway);
            try {
                if (p instanceof ACLPacket) {
                    if (listener != null) {
                        listener.dataReceived((ACLPacket) p);
                    }
                } else if (listener instanceof HCIDriverBase) {
                    HCIEventAdapter handler = ((HCIDriverBase) listener).getEventHandler();
                    if (handler != null) {
                        dispatch((EventPacket) p, handler);
                    }
                }
            } catch (RuntimeException e) {
                // A failing callback is logged and skipped. If the exception escaped, the only
                // worker would end, and enqueue starts no other once worker is set.
                HCILog.warning("event handling failed: " + e);
            }
        }
    }

    /** Reads a 6-byte BD_ADDR (sent least significant byte first) into display order. */
    static byte[] readAddr(AsciiCodec c, int off) {
        // Byte off holds the lowest address byte: 11 22 33 44 55 66 read from off comes out as 66
        // 55 44 33 22 11.
        byte[] a = new byte[6];
        for (int i = 0; i < 6; i++) {
            a[5 - i] = (byte) c.readByte(off + i);
        }
        return a;
    }

    /** Maps one event to its callback. */
    void dispatch(EventPacket packet, HCIEventAdapter h) {
        AsciiCodec c = packet.getCodec();
        int code = packet.getEventCode();
        switch (code) {
        case EVT_Inquiry_Complete:
            h.onInquiryComplete(c.readByte(0));
            break;
        case EVT_Inquiry_Result: {
            // The parameters come array by array after the count byte. With n = 2, addresses start
            // at 1 and 7, the three one-byte modes at 13, 15 and 17, the classes at 19 and 22, and
            // the clock offsets at 25 and 27.
            int n = c.readByte(0);
            byte[][] addr = new byte[n][];
            int[] psrm = new int[n], pspm = new int[n], psm = new int[n], cod = new int[n], clk = new int[n];
            for (int i = 0; i < n; i++) {
                addr[i] = readAddr(c, 1 + 6 * i);
                psrm[i] = c.readByte(1 + 6 * n + i);
                pspm[i] = c.readByte(1 + 7 * n + i);
                psm[i] = c.readByte(1 + 8 * n + i);
                cod[i] = c.readInt24(1 + 9 * n + 3 * i);
                clk[i] = c.readInt(1 + 12 * n + 2 * i);
            }
            h.addHostInfos(n, addr, psrm, pspm, psm, cod, clk);
            break;
        }
        case EVT_Connection_Complete:
            // The mask keeps the 12-bit connection handle from the two-byte field: 0x2ABC gives
            // 0x0ABC.
            h.onConnectionComplete(c.readByte(0), c.readInt(1) & 0x0FFF, readAddr(c, 3), c.readByte(9), c.readByte(10));
            break;
        case EVT_Connection_Request:
            h.onConnectionRequest(readAddr(c, 0), c.readInt24(6), c.readByte(9));
            break;
        case EVT_Disconnection_Complete:
            h.onDisconnectComplete(c.readByte(0), c.readInt(1) & 0x0FFF, c.readByte(3));
            break;
        case EVT_Authentication_Complete:
            h.onAclMode(c.readByte(0), c.readInt(1) & 0x0FFF);
            break;
        case EVT_Remote_Name_Request_Complete:
            h.onRemoteName(c.readByte(0), readAddr(c, 1), c.readString(7, c.getDataLength() - 7));
            break;
        case EVT_Encryption_Change:
            h.onEncryptionChange(c.readByte(0), c.readInt(1) & 0x0FFF, c.readByte(3));
            break;
        case EVT_Change_Connection_Link_Key_Complete:
            h.onPinRequest(c.readByte(0), c.readInt(1) & 0x0FFF, code);
            break;
        case EVT_Read_Remote_Supported_Features_Complete:
            h.onLinkKey(c.readByte(0), c.readInt(1) & 0x0FFF, c.readRange(3, 8));
            break;
        case EVT_Read_Remote_Version_Information_Complete:
            // The offsets are read as 6 then 4 because the callback takes the subversion before
            // the manufacturer id.
            h.onPageScanSettings(c.readByte(0), c.readInt(1) & 0x0FFF, c.readByte(3), c.readInt(6), c.readInt(4));
            break;
        case EVT_Command_Complete:
            // The opcode follows the one-byte command count at 0; in Command Status a status byte
            // comes first, which puts the opcode at offset 2.
            h.onCommandComplete(c.readInt(1));
            break;
        case EVT_Command_Status:
            h.onCommandStatus(c.readInt(2));
            break;
        case EVT_Hardware_Error:
            h.onError(c.readByte(0));
            break;
        case EVT_Flush_Occurred:
            h.onLinkQuality(0, c.readInt(0) & 0x0FFF);
            break;
        case EVT_Number_Of_Completed_Packets: {
            // n handles come first, then n counts; with n = 3, the handles are at 1, 3 and 5 and
            // the counts at 7, 9 and 11.
            int n = c.readByte(0);
            int[] handles = new int[n], counts = new int[n];
            for (int i = 0; i < n; i++) {
                handles[i] = c.readInt(1 + 2 * i) & 0x0FFF;
                counts[i] = c.readInt(1 + 2 * n + 2 * i);
            }
            h.updateConnectionValues(n, handles, counts);
            break;
        }
        case EVT_Mode_Change:
            // Passes status, the handle, the byte at 3 as driverState and the two-byte value at 4
            // as root; every other slot gets 0.
            h.onAclSettingsUpdate(c.readByte(0), c.readInt(1) & 0x0FFF, 0, c.readByte(3), 0, 0, c.readInt(4), 0);
            break;
        case EVT_PIN_Code_Request:
            h.startEncryption(readAddr(c, 0));
            break;
        case EVT_Link_Key_Request:
            h.setLinkKey(readAddr(c, 0));
            break;
        case EVT_Link_Key_Notification:
            // The 16-byte key follows the 6-byte address, and the key type is the byte at 22.
            h.onLinkKeyNotification(readAddr(c, 0), c.readRange(6, 16), c.readByte(22));
            break;
        case EVT_Data_Buffer_Overflow:
            h.onNotification(c.readByte(0));
            break;
        case EVT_Max_Slots_Change:
            h.onLinkQualityUpdate(c.readInt(0) & 0x0FFF, c.readByte(2));
            break;
        case EVT_Read_Clock_Offset_Complete:
            h.onConnectionAccepted(c.readByte(0), c.readInt(1) & 0x0FFF, c.readInt(3));
            break;
        case EVT_Connection_Packet_Type_Changed:
            h.onConnectionSettingsChanged(c.readByte(0), c.readInt(1) & 0x0FFF, c.readInt(3), 0);
            break;
        case EVT_Page_Scan_Mode_Change:
            h.setSupervisionTimeout(readAddr(c, 0), c.readByte(6));
            break;
        case EVT_Page_Scan_Repetition_Mode_Change:
            h.setLinkMode(readAddr(c, 0), c.readByte(6));
            break;
        default:
            // Any other event code goes to onUnhandledEvent in its opcode slot.
            h.onUnhandledEvent(0, code, 0);
        }
    }
}
