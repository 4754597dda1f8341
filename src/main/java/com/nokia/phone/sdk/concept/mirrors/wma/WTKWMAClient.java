/*
 * Bridges emulator SMS datagrams and a WTK WMAClient. writeMessage parses each outgoing datagram
 * into a Message with addresses, encoding and fragment data. It holds unfinished fragments in
 * pendingFragment and sends when the last part arrives. onMessage, the listener callback, gathers
 * an incoming message's fragments and writes one DatagramRecord per part into SMSFilePool. Header
 * names and prefixes come from xorDecode, and the static altPath flag changes several branches in
 * both directions. The constructor and then startService must run first; without a created,
 * connected client, nothing is sent.
 */
package com.nokia.phone.sdk.concept.mirrors.wma;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;
import com.nokia.phone.sdk.concept.mirrors.wma.io.file.MessageParser;
import com.nokia.phone.sdk.concept.mirrors.wma.io.file.SMSFilePool;
import com.sun.kvem.midp.io.j2se.wma.Message;
import com.sun.kvem.midp.io.j2se.wma.client.PhoneNumberNotAvailableException;
import com.sun.kvem.midp.io.j2se.wma.client.WMAClient;
import com.sun.midp.io.j2me.sms.DatagramRecord;

import java.io.File;
import java.util.Vector;

/**
 * Client class that abstracts interaction with the WTK SMS server. If the
 * client cannot be created or connected nothing is done (no exceptions are
 * thrown).
 * 
 * Multipart datagram records are combined through a fragment header made of
 * message reference, part count and part number, see buildFragmentHeader.
 */
public class WTKWMAClient implements WMAClient.MessageListener {

    private WMAClient wmaClient;
    /**
     * Default built from the execution home directory; the constructor replaces it when a system
     * property named by a decoded key is set.
     */
    private String homeDir = SimulatorBase.getConfigurationBase().getExecHomeDir()
            + xorDecode("")
            + File.separatorChar;
    /**
     * Outgoing fragment that earlier parts have been chained onto, waiting for the message's final
     * part.
     */
    private Message pendingFragment;
    /**
     * Reference for incoming messages, lowered by one per message in onMessage. Only its low byte
     * reaches the header, so after 0xFF, 0xFE and so on down to 0x00, it shows 0xFF again at -1.
     */
    private int messageRef = 0xFF;
    private boolean connected = false;
    /**
     * Read at the start of writeMessage and onMessage, and inside collectFragments.
     */
    public static boolean altPath;

    public WTKWMAClient() {

        try {

            // Reads a system property with a default. Only the part after the last file separator
            // character becomes the local address.
            String phoneNoStr = System.getProperty(
                    xorDecode(""),
                    xorDecode(""));

            String localAddress = phoneNoStr.substring(phoneNoStr
                    .lastIndexOf(File.separatorChar) + 1);
            // Any exception or error here leaves wmaClient null, which makes startService,
            // stopService and writeMessage return at once.
            this.wmaClient = new WMAClient(localAddress, 3);

        } catch (Exception ignored) {

        } catch (Error ignored) {

        }

        String homeKey = xorDecode("");
        // The property is looked up only when the decoded key is non-empty.
        if (homeKey.length() > 0 && System
                .getProperty(homeKey) != null) {
            this.homeDir = System
                    .getProperty(xorDecode(""))
                    + File.separatorChar;
        }
    }

    /**
     * Connects, registers this object as the message listener and marks the client connected. A
     * failure leaves connected false, so writeMessage keeps returning early.
     */
    public void startService() {
        if (this.wmaClient == null)
            return;
        try {
            this.wmaClient.connect();
            this.wmaClient.setMessageListener(this);
            connected = true;
            System.out
                    .println(xorDecode("")
                            + this.wmaClient.getPhoneNumber());
        } catch (PhoneNumberNotAvailableException e) {
            System.out
                    .println(xorDecode(""));
        } catch (Exception con) {

        } catch (Error err) {

        }
    }

    public void stopService() {
        if (this.wmaClient == null)
            return;
        try {
            this.wmaClient.setMessageListener(null);
            this.wmaClient.unregisterFromServer();
            // Cleared only when unregistering succeeded.
            connected = false;
        } catch (Exception e) {
            System
                    .out
                    .println(xorDecode(""));
            e.printStackTrace();
        }
    }

    public void writeMessage(byte[] message) {
        boolean actionNeeded = WTKWMAClient.altPath;
        boolean multiPart = false;
        if (this.wmaClient == null || !connected) {
            return;
        }
        DatagramRecord record = new DatagramRecord();
        // parseData reports whether the datagram is one part of a multi-part message.
        multiPart = record.parseData(message, message.length);
        byte[] data = record.getData();

        Message msg = new Message(data);
        String mask = record
                .getHeader(xorDecode(""));

        if (!mask.startsWith(xorDecode(""))) {
            mask = xorDecode("") + mask;
        }
        // When the address has a distinct last occurrence of the searched marker, the text after
        // it is parsed as a fragment number. The address is then cut to lie between the
        // six-character prefix and that marker.
        int talIndex = mask.indexOf("");
        int lastIndex = mask.lastIndexOf("");
        int fragNo = -1;

        // lose 6 initial characters
        if (lastIndex > 0 && talIndex != lastIndex && lastIndex < mask.length()) {
            String fromArray = mask.substring(lastIndex + 1);

            try {
                fragNo = Integer.parseInt(fromArray);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mask = mask.substring(6, lastIndex);

            if (actionNeeded) {
                // lose 6 initial characters
                mask = mask.substring(6);
            }
        } else {
            // lose 6 initial characters
            mask = mask.substring(6);
        }

        // A type header of 0 or 2 selects one of two encodings; any other value, or text that does
        // not parse (which gives -1), leaves the encoding null.
        String typeStr = record.getHeader(xorDecode(""));
        int type = -1;
        try {
            type = Integer.parseInt(typeStr);
        } catch (Exception e) {

        }

        String encoding = null;

        if (type == 0) {
            encoding = xorDecode("");
        } else if (type == 2) {
            encoding = xorDecode("");
        }

        // A positive fragment number is appended to the destination address, unless altPath
        // replaces that with the plain address.
        if (fragNo > 0) {
            msg.setToAddress(xorDecode("") + mask + "" + fragNo);

            if (actionNeeded) {
                msg.setToAddress(xorDecode("") + mask);
            }
        } else {
            msg.setToAddress(xorDecode("") + mask);
        }

        msg.setTextEncoding(encoding);
        msg.setFromAddress(xorDecode("") + this.wmaClient.getPhoneNumber());

        if (multiPart) {
            // The segment count and fragment index come from datagram headers; a missing or
            // non-numeric value throws out of writeMessage.
            int numSegments = Integer.parseInt(record
                    .getHeader(xorDecode("")));
            int fragmentNum = Integer
                    .parseInt(record
                            .getHeader(xorDecode("")));
            // expected to start from zero...
            fragmentNum++;
            // Example with 3 segments: index 0 becomes fragment 1, and 1<3 makes it pending. Index
            // 1 becomes 2 and is chained onto it. Index 2 becomes 3, which is not less than 3, so
            // it is chained and sent.
            msg.setFragmentNum(fragmentNum);

            msg.setNumSegments(numSegments);
            msg.setFragmentSize(data.length);
            msg.setFragmentOffset(0);

            String timeStr = record
                    .getHeader(xorDecode(""));
            // The current time is used when the time header is missing or unparsable.
            long sendTime = System.currentTimeMillis();

            if (timeStr != null) {

                try {
                    sendTime = Long.parseLong(timeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            msg.setSendTime(sendTime);

            if (numSegments > fragmentNum) {
                if (this.pendingFragment != null) {
                    try {
                        msg.addPreviousFragment(this.pendingFragment);
                    } catch (Exception e) {
                        System.out
                                .println(xorDecode(""));
                        e.printStackTrace();

                    }
                }

                this.pendingFragment = msg;
                // Without altPath an unfinished message stops here; with it, control falls through
                // to the later steps.
                if (!actionNeeded) {
                    return;
                }
            }

            if (this.pendingFragment != null) {
                try {
                    msg.addPreviousFragment(this.pendingFragment);
                } catch (Exception e) {
                    System
                            .out
                            .println(xorDecode(""));
                    e.printStackTrace();

                }
            }

            try {
                // Send failures are swallowed; the pending fragment is cleared either way.
                this.wmaClient.send(msg);
            } catch (Exception e) {

            }

            this.pendingFragment = null;
            if (!actionNeeded) {
                return;
            }
        }

        // Single-part datagrams reach here directly and are sent on their own.
        try {
            this.wmaClient.send(msg);
        } catch (Exception e) {

        }

        this.pendingFragment = null;
    }

    /**
     * Called by WMAClient when a message is waiting. Receives one fragment, collects the rest, and
     * stores each part as a DatagramRecord. All parts share messageRef and the part count and are
     * numbered from 1. The reference is lowered once the message is done.
     */
    public void onMessage(WMAClient client) {
        boolean actionNeeded = WTKWMAClient.altPath;
        Message msg = null;
        try {
            msg = wmaClient.receiveOneFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (msg == null) {
            return;
        }

        Vector messages = collectFragments(msg);
        boolean go = false;
        int n = 0;
        int length = messages.size();

        // With altPath the loop body runs at least once, even when the collected list is empty,
        // and HciPacketCounter.count is incremented.
        if (actionNeeded) {
            go = true;
            HciPacketCounter.count++;
        }

        while (go || n < length) {
            go = false;
            DatagramRecord record = new DatagramRecord();
            byte[] data = (byte[]) messages.elementAt(n);

            // Example: messageRef 0xFF, 3 parts and part 2 give the hex forms of bytes 0xFF, 0x03
            // and 0x02 joined in that order.
            String mask = buildFragmentHeader(messageRef, length, n + 1);

            record.setData(data);

            record
                    .setHeader(xorDecode(""),
                            String.valueOf(data.length));

            // A default encoding value, replaced by a second value for text messages.
            String encoding = xorDecode("");
            if (msg.isText()) {
                encoding = xorDecode("");
            }

            record.setHeader(xorDecode(""), encoding);

            long sendTime = msg.getSendTime();
            record
                    .setHeader(xorDecode(""),
                            String.valueOf(sendTime));

            String to = msg.getToAddress();
            record.setHeader(xorDecode(""), to);

            String from = msg.getFromAddress();
            record.setHeader(xorDecode(""), from);

            record.setHeader(xorDecode(""),
                    String.valueOf(length));

            record
                    .setHeader(xorDecode(""),
                            mask);

            // For text messages one more header depends on the text encoding: a null encoding, two
            // named encodings, or a fallback. Without altPath, a break skips the checks that
            // follow a match.
            textHeaders:
            if (msg.isText()) {
                String textEncoding = msg.getTextEncoding();
                if (textEncoding == null) {
                    record
                            .setHeader(xorDecode(""),
                                    xorDecode(""));
                    if (!actionNeeded)
                        break textHeaders;
                }
                if (textEncoding
                        .equals(xorDecode(""))) {
                    record
                            .setHeader(xorDecode(""),
                                    xorDecode(""));
                    if (!actionNeeded)
                        break textHeaders;
                }
                if (textEncoding
                        .equals(xorDecode(""))) {
                    record
                            .setHeader(xorDecode(""),
                                    xorDecode(""));

                    if (actionNeeded) {
                        record
                                .setHeader(
                                        xorDecode(""),
                                                xorDecode(""));
                    }
                } else {
                    record
                            .setHeader(xorDecode(""),
                                    xorDecode(""));
                }
            }

            SMSFilePool.getInstance().addRecord(record);
            n++;
        }

        // Lowered once per incoming message, so every record of one message carries the same
        // reference.
        messageRef--;
    }

    /**
     * Builds the fragment header from three one-byte fields in hex: reference, part count and part
     * number. A part count below 1 becomes 1 and a part number of -1 becomes 1. The byte casts
     * keep only the low eight bits of each value.
     */
    private String buildFragmentHeader(int messageRef, int messageParts,
            int messagePartsNo) {

        String bytes1and2 = MessageParser.toHexString(new byte[] { (byte) messageRef });
        String refNo = null;
        String fromArray = null;
        if (messageParts < 1) {
            messageParts = 1;
        }
        if (messageParts < 1) {
            messageParts = 1;
        }

        if (messagePartsNo == -1) {
            messagePartsNo = 1;
        }

        refNo = MessageParser.toHexString(new byte[] { (byte) messageParts });
        fromArray = MessageParser
                .toHexString(new byte[] { (byte) messagePartsNo });

        String hexMask = new String(bytes1and2 + refNo + fromArray);

        return hexMask;
    }

    /**
     * Starts with the first fragment's data. For a fragmented message it receives fragments until
     * numSegments parts are held; for example, 3 segments mean two more receives. With altPath the
     * loop condition is always true, so the loop ends only when a receive throws, and the
     * exception is printed.
     */
    private Vector collectFragments(Message msg) {
        Vector messages = new Vector();

        int partCount = 1;
        int length = msg.getNumSegments();
        int restLength = msg.getFragmentSize();

        messages.addElement(msg.getData());
        if (msg.isFragmented()) {
            try {
                boolean go = true;
                if (altPath)
                    go = false;
                while (go ? partCount < length : true) {
                    go = false;
                    Message frag = this.wmaClient.receiveOneFragment();
                    restLength = frag.getFragmentSize();
                    messages.addElement(frag.getData());
                    partCount++;
                    go = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return messages;
    }

    /**
     * XORs each character with a key that cycles through five fixed characters by position modulo
     * 5. Applying it twice gives back the input, so the same function both encodes and decodes.
     */
    private static String xorDecode(String string) {
        char[] array = string.toCharArray();
        int length = array.length;
        int i = 0;
        // an empty (hidden) string stays empty
        while (i < length) {
            char key;
            switch (i % 5) {
            case 0:
                key = 'q';
                break;
            case 1:
                key = '<';
                break;
            case 2:
                key = 'z';
                break;
            case 3:
                key = '-';
                break;
            default:
                key = '>';
            }
            array[i] ^= key;
            i++;
        }
        return new String(array);
    }

}
