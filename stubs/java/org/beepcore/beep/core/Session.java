/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.core;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.beepcore.beep.util.Log;

/**
 * A BEEP-like session over a byte stream. Frame: type byte, channel int, msgno int, header
 * count short, (name, value) UTF pairs, body length int, body. Channel 0 carries the greeting
 * (the advertised profiles, one a line) and channel start/close; the initiator numbers its
 * channels odd, the listener even. Each incoming MSG is handed to its listener on a new thread.
 */
public abstract class Session {
    static final byte GREETING = (byte) 'G', START = (byte) 'S', START_OK = (byte) 'O',
            START_ERR = (byte) 'E', CLOSE = (byte) 'C', MSG = (byte) 'M', RPY = (byte) 'R',
            ERR = (byte) 'X';
    private static final Map NO_HEADERS = Collections.EMPTY_MAP;

    private final ProfileRegistry registry;
    private int nextChannel;
    private int nextMsgno = 1;
    private final Hashtable channels = new Hashtable();
    private final Hashtable pendingReplies = new Hashtable();
    private final Hashtable pendingStarts = new Hashtable();
    private List peerProfiles;
    private volatile boolean closed;
    private DataInputStream in;
    private DataOutputStream out;

    protected Session(ProfileRegistry registry, boolean initiator) {
        this.registry = registry;
        nextChannel = initiator ? 1 : 2;
    }

    /** Exchanges greetings over the streams and starts the reader thread. */
    protected void start(InputStream is, OutputStream os, String name) throws BEEPException {
        in = new DataInputStream(is);
        out = new DataOutputStream(os);
        StringBuffer sb = new StringBuffer();
        for (Iterator i = registry.getAdvertisedProfiles(this).iterator(); i.hasNext();) {
            sb.append(i.next()).append('\n');
        }
        sendFrame(GREETING, 0, 0, NO_HEADERS, toBytes(sb.toString()));
        Thread reader = new Thread(new Runnable() {
            public void run() {
                readLoop();
            }
        }, "BEEP reader " + name);
        reader.start();
        synchronized (this) {
            while (peerProfiles == null && !closed) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new BEEPInterruptedException("Interrupted waiting for greeting.");
                }
            }
            if (peerProfiles == null) {
                throw new BEEPException("Session closed before greeting.");
            }
        }
    }

    /** Closes the underlying transport. */
    protected abstract void closeTransport();

    public Collection getPeerSupportedProfiles() {
        synchronized (this) {
            return peerProfiles == null ? Collections.EMPTY_LIST
                    : Collections.unmodifiableList(peerProfiles);
        }
    }

    /** Starts a channel for the profile; the peer refuses a profile it does not offer. */
    public Channel startChannel(String profile, MessageListener listener) throws BEEPException {
        Integer n;
        Object[] result = new Object[1];
        synchronized (this) {
            n = Integer.valueOf(nextChannel);
            nextChannel += 2;
            pendingStarts.put(n, result);
        }
        Map h = new LinkedHashMap();
        h.put("profile", profile);
        try {
            sendFrame(START, n.intValue(), 0, h, new byte[0]);
        } catch (BEEPException e) {
            pendingStarts.remove(n);
            throw e;
        }
        synchronized (result) {
            while (result[0] == null) {
                try {
                    result.wait();
                } catch (InterruptedException e) {
                    pendingStarts.remove(n);
                    throw new BEEPInterruptedException("Interrupted starting channel.");
                }
            }
        }
        if (result[0] instanceof BEEPError) {
            throw (BEEPError) result[0];
        }
        Channel ch = new Channel(this, n.intValue(), profile, listener, null);
        channels.put(n, ch);
        return ch;
    }

    void sendMSG(Channel ch, OutputDataStream stream, ReplyListener rl) throws BEEPException {
        String key;
        int msgno;
        synchronized (this) {
            msgno = nextMsgno++;
            key = ch.getNumber() + "/" + msgno;
            pendingReplies.put(key, rl);
        }
        try {
            sendFrame(MSG, ch.getNumber(), msgno, stream.headers, stream.data);
        } catch (BEEPException e) {
            pendingReplies.remove(key);
            throw e;
        }
    }

    void closeChannel(Channel ch) throws BEEPException {
        channels.remove(Integer.valueOf(ch.getNumber()));
        // The channel is dropped locally and CLOSE is sent without waiting for an answer, unlike
        // the BEEP library, where closing is a request on channel 0 that the peer answers and may
        // refuse.
        sendFrame(CLOSE, ch.getNumber(), 0, NO_HEADERS, new byte[0]);
    }

    void sendError(byte type, int channel, int msgno, int code, String diagnostic)
            throws BEEPException {
        Map h = new LinkedHashMap();
        h.put(OutputDataStream.CONTENT_TYPE, "application/beep+xml");
        sendFrame(type, channel, msgno, h, toBytes(errorBody(code, diagnostic)));
    }

    static String errorBody(int code, String text) {
        String t = text == null ? "" : text;
        t = t.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        return "<error code='" + code + "'>" + t + "</error>";
    }

    void sendFrame(byte type, int channel, int msgno, Map headers, byte[] body)
            throws BEEPException {
        if (closed) {
            throw new BEEPException("Session closed.");
        }
        log(">>", type, channel, msgno, headers, body);
        try {
            synchronized (out) {
                out.writeByte(type);
                out.writeInt(channel);
                out.writeInt(msgno);
                out.writeShort(headers.size());
                for (Iterator i = headers.entrySet().iterator(); i.hasNext();) {
                    Map.Entry e = (Map.Entry) i.next();
                    out.writeUTF((String) e.getKey());
                    out.writeUTF((String) e.getValue());
                }
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            }
        } catch (IOException e) {
            shutdown();
            throw new BEEPException("Error writing to session: " + e.getMessage());
        }
    }

    private void readLoop() {
        try {
            while (!closed) {
                byte type = in.readByte();
                int channel = in.readInt();
                int msgno = in.readInt();
                int n = in.readUnsignedShort();
                Map headers = new LinkedHashMap();
                for (int i = 0; i < n; i++) {
                    String name = in.readUTF();
                    headers.put(name, in.readUTF());
                }
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                log("<<", type, channel, msgno, headers, body);
                dispatch(type, channel, msgno, headers, body);
            }
        } catch (EOFException e) {
            // peer closed the session
        } catch (IOException e) {
            if (!closed) {
                Log.logEntry(Log.SEV_ERROR, "beep", "Session read error: " + e.getMessage());
            }
        } finally {
            shutdown();
        }
    }

    private void dispatch(byte type, int channel, int msgno, Map headers, byte[] body)
            throws IOException {
        Integer n = Integer.valueOf(channel);
        switch (type) {
        case GREETING:
            List profiles = new ArrayList();
            String[] lines = new String(body, "UTF-8").split("\\n");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].length() > 0) {
                    profiles.add(lines[i]);
                }
            }
            synchronized (this) {
                peerProfiles = profiles;
                notifyAll();
            }
            break;
        case START:
            startRequested(n, (String) headers.get("profile"));
            break;
        case START_OK:
        case START_ERR:
            Object[] result = (Object[]) pendingStarts.remove(n);
            if (result != null) {
                synchronized (result) {
                    result[0] = type == START_OK ? (Object) Boolean.TRUE
                            : new BEEPError(Integer.parseInt((String) headers.get("code")),
                                    (String) headers.get("diagnostic"));
                    result.notifyAll();
                }
            }
            break;
        case CLOSE:
            Channel closedCh = (Channel) channels.remove(n);
            if (closedCh != null && closedCh.starter != null) {
                try {
                    closedCh.starter.closeChannel(closedCh);
                } catch (CloseChannelException e) {
                    Log.logEntry(Log.SEV_ERROR, "beep", "Close channel: " + e.getMessage());
                }
            }
            break;
        case MSG:
            Channel ch = (Channel) channels.get(n);
            final Message m = new Message(ch, msgno, new InputDataStream(headers, body));
            if (ch == null) {
                try {
                    sendError(ERR, channel, msgno, 550, "Channel not open.");
                } catch (BEEPException e) {
                    throw new IOException(e.getMessage());
                }
            } else {
                // Each MSG gets its own new thread here, so answers to MSGs on one channel can go
                // out in any order, whereas BEEP requires the replies on a channel to follow the
                // order of their MSGs.
                new Thread(new Runnable() {
                    public void run() {
                        deliver(m);
                    }
                }, "BEEP MSG " + channel + "/" + msgno).start();
            }
            break;
        case RPY:
        case ERR:
            ReplyListener rl = (ReplyListener) pendingReplies.remove(channel + "/" + msgno);
            if (rl != null) {
                Message reply = new Message((Channel) channels.get(n), msgno,
                        new InputDataStream(headers, body));
                if (type == RPY) {
                    rl.receiveRPY(reply);
                } else {
                    rl.receiveERR(reply);
                }
            }
            break;
        default:
            throw new IOException("Unknown frame type " + type);
        }
    }

    private void startRequested(Integer n, String profile) throws IOException {
        StartChannelListener scl = profile == null ? null : registry.getStartChannelListener(profile);
        int code = 550;
        String diagnostic = "Profile not supported: " + profile;
        if (scl != null) {
            Channel ch = new Channel(this, n.intValue(), profile, null, scl);
            channels.put(n, ch);
            try {
                // The encoding and start data are always null in this stub, whereas a BEEP start
                // request can carry piggybacked data for the profile.
                scl.startChannel(ch, null, null);
                sendFrame(START_OK, n.intValue(), 0, NO_HEADERS, new byte[0]);
                return;
            } catch (StartChannelException e) {
                channels.remove(n);
                code = e.getCode();
                diagnostic = e.getDiagnostic();
            } catch (BEEPException e) {
                throw new IOException(e.getMessage());
            }
        }
        Map h = new LinkedHashMap();
        h.put("code", String.valueOf(code));
        h.put("diagnostic", diagnostic == null ? "" : diagnostic);
        try {
            sendFrame(START_ERR, n.intValue(), 0, h, new byte[0]);
        } catch (BEEPException e) {
            throw new IOException(e.getMessage());
        }
    }

    /** Runs on its own thread: a BEEPError thrown by the listener goes back as an ERR. */
    private void deliver(Message m) {
        try {
            try {
                MessageListener l = m.getChannel().getMessageListener();
                if (l == null) {
                    m.sendERR(550, "No listener on channel.");
                } else {
                    l.receiveMSG(m);
                }
            } catch (BEEPError e) {
                m.sendERR(e.getCode(), e.getDiagnostic());
            } catch (AbortChannelException e) {
                m.sendERR(451, e.getMessage());
            } catch (RuntimeException e) {
                Log.logEntry(Log.SEV_ERROR, "beep", "Message listener failed: " + e);
                m.sendERR(451, String.valueOf(e.getMessage()));
            }
        } catch (BEEPException e) {
            Log.logEntry(Log.SEV_ERROR, "beep", "Could not answer message: " + e.getMessage());
        }
    }

    /** Ends the session: waiting starts and requests get an error 421. */
    private void shutdown() {
        List waiting;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            notifyAll();
            waiting = new ArrayList(pendingReplies.values());
            pendingReplies.clear();
        }
        closeTransport();
        for (Iterator i = pendingStarts.values().iterator(); i.hasNext();) {
            Object[] result = (Object[]) i.next();
            synchronized (result) {
                result[0] = new BEEPError(421, "Session closed.");
                result.notifyAll();
            }
        }
        pendingStarts.clear();
        Map h = new LinkedHashMap();
        h.put(OutputDataStream.CONTENT_TYPE, "application/beep+xml");
        for (Iterator i = waiting.iterator(); i.hasNext();) {
            ((ReplyListener) i.next()).receiveERR(new Message(null, 0, new InputDataStream(h,
                    toBytes(errorBody(421, "Session closed.")))));
        }
    }

    private void log(String dir, byte type, int channel, int msgno, Map headers, byte[] body) {
        if (Log.isLogged(Log.SEV_DEBUG)) {
            String s = dir + " " + (char) type + " ch=" + channel + " msgno=" + msgno + " "
                    + headers + " " + body.length + " bytes";
            if (Log.isLogged(Log.SEV_DEBUG_VERBOSE)) {
                StringBuffer text = new StringBuffer(": ");
                for (int i = 0; i < body.length; i++) {
                    int b = body[i] & 0xFF;
                    if (b >= 0x20 && b < 0x7F || b == '\n') {
                        text.append((char) b);
                    } else {
                        text.append(b < 0x10 ? "\\x0" : "\\x").append(Integer.toHexString(b));
                    }
                }
                s += text;
            }
            Log.logEntry(Log.SEV_DEBUG, "beep", s);
        }
    }

    private static byte[] toBytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
