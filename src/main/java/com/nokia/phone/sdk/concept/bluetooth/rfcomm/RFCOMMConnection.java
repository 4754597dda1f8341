/*
 * Runs one RFCOMM data link over its own L2CAP channel. A daemon thread, started by the
 * constructor, reads frames and drives the state, while callers write UIH frames and read from a
 * shared buffer. Both sides meet on the object's monitor: the reader appends data and changes
 * state, and read, connect and close wait on or notify that lock. A client calls connect to send
 * SABM and wait for UA; on the server side an incoming SABM is offered to the registry, and the
 * answer is UA or DM.
 */
package com.nokia.phone.sdk.concept.bluetooth.rfcomm;

import com.nokia.phone.sdk.concept.bluetooth.HCIACLConnection;
import com.nokia.phone.sdk.concept.bluetooth.HCIHostInfo;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPConnection;

import java.io.ByteArrayOutputStream;

/**
 * One RFCOMM data link on an L2CAP channel of its own. Frames: address (DLCI &lt;&lt; 2 | EA | C/R),
 * control (SABM, UA, DM, DISC, UIH), 16-bit big-endian length, information. States: 0 opening,
 * 1 open, -1 closed.
 */
public class RFCOMMConnection implements Runnable {

    static final int SABM = 0x2F, UA = 0x63, DM = 0x0F, DISC = 0x43, UIH = 0xEF;
    public static final int STATE_OPENING = 0, STATE_OPEN = 1, STATE_CLOSED = -1;

    private final L2CAPConnection channel;
    private int dlci;
    private final int id;
    private int state = STATE_OPENING;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    RFCOMMConnection(L2CAPConnection channel, int dlci, int id) {
        this.channel = channel;
        this.dlci = dlci;
        this.id = id;
        // The reader thread starts only after every field is set, and as a daemon it does not keep
        // the JVM alive.
        Thread t = new Thread(this, "RFCOMM " + id);
        t.setDaemon(true);
        t.start();
    }

    public HCIHostInfo getTargetHost() {
        return channel.getTargetHost();
    }

    public HCIACLConnection getTargetACLConnection() {
        return channel.getTargetACLConnection();
    }

    public int getID() {
        return id;
    }

    public synchronized int getState() {
        return state;
    }

    void sendFrame(int control, byte[] b, int off, int len) {
        byte[] f = new byte[4 + len];
        // Address byte: the DLCI shifted past the two low bits, and both of those bits are set.
        f[0] = (byte) (dlci << 2 | 3);
        f[1] = (byte) control;
        f[2] = (byte) (len >> 8);
        f[3] = (byte) len;
        System.arraycopy(b, off, f, 4, len);
        channel.send(f, 0, f.length);
    }

    public void write(byte[] data) {
        // The length field is 16 bits, so data goes out in frames of at most 0xFFFF bytes: 70000
        // bytes are sent as 65535 and then 4465, and an empty array sends no frame.
        for (int off = 0; off < data.length; off += 0xFFFF) {
            sendFrame(UIH, data, off, Math.min(0xFFFF, data.length - off));
        }
    }

    /** Up to <code>maxlen</code> received bytes; waits for some. Empty once closed and read out. */
    public synchronized byte[] read(int maxlen) {
        while (buffer.size() == 0 && state != STATE_CLOSED) {
            try {
                wait();
            } catch (InterruptedException e) {
                break;
            }
        }
        // Returns at most maxlen bytes and puts the rest back: with 10 bytes buffered and maxlen
        // 4, four are returned and six stay. An interrupt ends the wait early and may return an
        // empty array.
        byte[] all = buffer.toByteArray();
        int n = Math.min(maxlen, all.length);
        byte[] r = new byte[n];
        System.arraycopy(all, 0, r, 0, n);
        buffer.reset();
        buffer.write(all, n, all.length - n);
        return r;
    }

    public synchronized boolean available() {
        return buffer.size() > 0;
    }

    /** Sends DISC and closes the channel. */
    public void close() {
        synchronized (this) {
            // Marking the link closed under the lock lets close run only once and wakes any
            // blocked read or connect.
            if (state == STATE_CLOSED) {
                return;
            }
            state = STATE_CLOSED;
            notifyAll();
        }
        // A failed DISC send is ignored so that the channel is still closed.
        try {
            sendFrame(DISC, new byte[0], 0, 0);
        } catch (RuntimeException e) {
        }
        channel.close();
    }

    /** Client side: SABM, then waits up to 5 s for UA. */
    boolean connect() {
        sendFrame(SABM, new byte[0], 0, 0);
        synchronized (this) {
            long end = System.currentTimeMillis() + 5000;
            // Waits in 100 ms slices until run moves the state off opening (UA gives open, DM
            // gives closed) or 5 s pass.
            while (state == STATE_OPENING && System.currentTimeMillis() < end) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return state == STATE_OPEN;
        }
    }

    private synchronized void setState(int s) {
        state = s;
        notifyAll();
    }

    public void run() {
        byte[] f;
        while ((f = channel.receive()) != null) {
            if (f.length < 4) {
                continue;
            }
            int control = f[1] & 0xFF;
            int len = (f[2] & 0xFF) << 8 | f[3] & 0xFF;
            switch (control) {
            case SABM:
                // The remote SABM fixes the DLCI; shifted right once more, it gives the server
                // channel number that the registry looks up.
                dlci = (f[0] & 0xFF) >> 2;
                if (RFCOMMRegistry.getInstance().incoming(this, dlci >> 1)) {
                    setState(STATE_OPEN);
                    sendFrame(UA, new byte[0], 0, 0);
                } else {
                    sendFrame(DM, new byte[0], 0, 0);
                }
                break;
            case UA:
                if (getState() == STATE_OPENING) {
                    setState(STATE_OPEN);
                }
                break;
            case DM:
                setState(STATE_CLOSED);
                channel.close();
                return;
            case DISC:
                remoteClosed();
                return;
            case UIH:
                synchronized (this) {
                    // Copies no more than the frame actually holds, so a length field larger than
                    // the frame cannot overrun it.
                    buffer.write(f, 4, Math.min(len, f.length - 4));
                    notifyAll();
                }
                break;
            default:
                HCILog.rfcomm_io("unknown frame " + control);
            }
        }
        remoteClosed();
    }

    private void remoteClosed() {
        boolean wasOpen;
        synchronized (this) {
            wasOpen = state == STATE_OPEN;
            state = STATE_CLOSED;
            notifyAll();
        }
        // Only a link that was open closes its channel and reports to the registry. One already
        // closed by close() or by DM is not reported again.
        if (wasOpen) {
            channel.close();
            RFCOMMRegistry.getInstance().connectionClosed(this);
        }
    }
}
