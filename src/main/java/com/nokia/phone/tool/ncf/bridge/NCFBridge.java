package com.nokia.phone.tool.ncf.bridge;

import com.nokia.connect.p2p.BluetoothEndpointService;
import com.nokia.connect.p2p.LocalPeer;
import com.nokia.connect.p2p.PeerIdentityService;
import com.nokia.connect.p2p.SMSEndpointService;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The simulator's end of the connectivity layer: a LocalPeer with an SMS and a Bluetooth
 * endpoint service. send passes data out through the endpoint its channel names, receive
 * hands over what the endpoints received on a channel, oldest first.
 */
public class NCFBridge {

    /** Channel of SMS datagrams (the SMS endpoint profile). */
    public static final String SMS_CHANNEL = SMSEndpointService.PROFILE;

    /** Channel of Bluetooth HCI packets in H4 (UART) form (the Bluetooth endpoint profile). */
    public static final String BLUETOOTH_CHANNEL = BluetoothEndpointService.PROFILE;

    /** Told when the bridge joins or leaves the peer group. */
    public interface Listener {
        void stateChanged(NCFBridge bridge, boolean connected);
    }

    private final String instanceId;
    /**
     * One FIFO queue per channel, created when first used.
     */
    private final Hashtable queues = new Hashtable();
    private final Vector listeners = new Vector();
    private LocalPeer peer;
    private SMSEndpointService sms;
    private BluetoothEndpointService bluetooth;
    private boolean connected;

    public NCFBridge(String instanceId) {
        this.instanceId = instanceId;
        try {
            peer = LocalPeer.getLocalPeer();
            PeerIdentityService identity = (PeerIdentityService) peer.getService(PeerIdentityService.PROFILE);
            // Peers see this simulator under its instance id.
            identity.addValue(identity.createTextValue(String.valueOf(instanceId), "name"));
            peer.registerService(SMS_CHANNEL, SMSEndpointService.class);
            peer.registerService(BLUETOOTH_CHANNEL, BluetoothEndpointService.class);
            // Listeners are set after joining the group.
            peer.joinGroup();
            sms = (SMSEndpointService) peer.getService(SMS_CHANNEL);
            sms.setSMSEventListener(new SMSEndpointService.SMSEventListener() {
                public void receivedSMSDatagram(String phoneNumber, byte[] data) {
                    put(SMS_CHANNEL, data);
                }
            });
            bluetooth = (BluetoothEndpointService) peer.getService(BLUETOOTH_CHANNEL);
            bluetooth.setBluetoothEndpointEventListener(new BluetoothEndpointService.BluetoothEndpointEventListener() {
                public void receivedBluetoothDatagram(String source, String contentType, byte[] data) {
                    put(BLUETOOTH_CHANNEL, data);
                }
            });
            // Set only when every step succeeded. Any failure leaves the bridge unconnected, and
            // send then throws.
            connected = true;
        } catch (Exception e) {
            System.out.println("[NCFBridge] " + instanceId + " not connected: " + e);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void addStateListener(Listener listener) {
        listeners.addElement(listener);
        // Reports the current state at once, so a new listener does not have to wait for a change.
        listener.stateChanged(this, connected);
    }

    /**
     * Sends data out on a channel: SMS_CHANNEL data as an SMS datagram to the number and port of
     * an "sms://number:port" line that starts the data, every other channel as an H4 packet
     * (first byte the HCI packet type) to the Bluetooth host controller.
     */
    public void send(String channel, byte[] data) throws Exception {
        if (!connected) {
            throw new IllegalStateException("NCF bridge not connected");
        }
        if (SMS_CHANNEL.equals(channel)) {
            // ISO-8859-1 maps each byte to one character, so only the first 80 bytes are searched
            // for the address line.
            String head = new String(data, 0, Math.min(data.length, 80), "ISO-8859-1");
            int eol = head.indexOf('\n');
            String address = (eol < 0 ? head : head.substring(0, eol)).trim();
            address = address.startsWith("sms://") ? address.substring(6) : address;
            int colon = address.indexOf(':');
            String number = colon < 0 ? address : address.substring(0, colon);
            String port = colon < 0 ? null : address.substring(colon + 1);
            // The whole data is sent, including the address line.
            sms.sendSMSDatagram(port, number, data);
        } else {
            String type = BluetoothEndpointService.HCI_COMMAND;
            // H4 type byte 2 means ACL data and 3 means SCO data. Any other byte, and empty data,
            // is sent as a command.
            if (data.length > 0 && data[0] == 2) {
                type = BluetoothEndpointService.HCI_ACL_DATA;
            } else if (data.length > 0 && data[0] == 3) {
                type = BluetoothEndpointService.HCI_SCO_DATA;
            }
            bluetooth.sendBluetoothDatagram(type, instanceId, data);
        }
    }

    /**
     * Waits for the next data received on the channel.
     * @return the data, or null when the waiting thread is interrupted
     */
    public Object receive(String channel) {
        Vector queue = queue(channel);
        synchronized (queue) {
            try {
                // The wait runs in a loop, because a wake-up does not guarantee data and another
                // receiver may have taken it.
                while (queue.isEmpty()) {
                    queue.wait();
                }
            } catch (InterruptedException e) {
                // On interrupt, queued data stays for the next receive.
                return null;
            }
            Object data = queue.elementAt(0);
            // Removed under the queue's lock, so each item goes to exactly one receiver.
            queue.removeElementAt(0);
            return data;
        }
    }

    public void close() {
        // Only the first close leaves the group and notifies listeners.
        if (connected) {
            connected = false;
            try {
                peer.leaveGroup();
            } catch (Exception e) {
                // already left
            }
            // Listeners are told after the group has been left.
            for (int i = 0; i < listeners.size(); i++) {
                ((Listener) listeners.elementAt(i)).stateChanged(this, false);
            }
        }
    }

    void put(String channel, byte[] data) {
        Vector queue = queue(channel);
        synchronized (queue) {
            queue.addElement(data);
            // Wakes every waiting receiver on this channel. Only one of them takes the item.
            queue.notifyAll();
        }
    }

    /**
     * Synchronized so that two threads asking for a new channel get the same queue, not two
     * separate ones.
     */
    private synchronized Vector queue(String channel) {
        Vector queue = (Vector) queues.get(channel);
        if (queue == null) {
            queue = new Vector();
            queues.put(channel, queue);
        }
        return queue;
    }
}
