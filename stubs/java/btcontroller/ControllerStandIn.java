/*
 * Stand-in for the Bluetooth host controller (the radio the simulator's HCI transport talks to),
 * not the real thing. It listens on loopback; every TCP client is one host with a controller of
 * its own (its own BD_ADDR), speaking HCI with H4 (UART) framing. It answers Reset and the Read_*
 * and Write_* commands with Command Complete, runs inquiries that find the other hosts with
 * inquiry scan on and the devices given with -device, makes ACL links between hosts (Connection
 * Request to the paged host, Connection Complete to both once it accepts) and relays ACL data
 * between the two ends of a link.
 *
 * Usage: java btcontroller.ControllerStandIn [port] [-device ADDR,COD,NAME]...
 *   port defaults to 14550; ADDR is 12 hex digits, COD hex.
 */
package btcontroller;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ControllerStandIn {

    public static final int DEFAULT_PORT = 14550;

    /** A device that only answers inquiries and name requests. */
    static class Device {
        long addr;
        int cod;
        String name;
    }

    /** One ACL link between two hosts. */
    static class Link {
        Host a, b;
        int handleA, handleB;

        Host peer(Host h) {
            return h == a ? b : a;
        }

        int handleOf(Host h) {
            return h == a ? handleA : handleB;
        }
    }

    private final ServerSocket server;
    private final List hosts = new ArrayList();
    private final List devices = new ArrayList();
    private final List links = new ArrayList();
    private int nextAddr = 1;

    public ControllerStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void addDevice(long addr, int cod, String name) {
        Device d = new Device();
        d.addr = addr;
        d.cod = cod;
        d.name = name;
        synchronized (this) {
            devices.add(d);
        }
    }

    /** Accepts hosts until {@link #close()}. */
    public void serve() {
        while (true) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                return;
            }
            Host h;
            synchronized (this) {
                h = new Host(s, 0x0002C7000000L + nextAddr++);
                hosts.add(h);
            }
            log("host " + hex(h.addr) + " connected");
            Thread t = new Thread(h, "controller " + hex(h.addr));
            t.setDaemon(true);
            t.start();
        }
    }

    public void close() {
        try {
            server.close();
        } catch (IOException e) {
        }
        Object[] hs;
        synchronized (this) {
            hs = hosts.toArray();
        }
        for (int i = 0; i < hs.length; i++) {
            ((Host) hs[i]).close();
        }
    }

    static void log(String s) {
        System.out.println("controller: " + s);
    }

    static String hex(long addr) {
        String s = Long.toHexString(addr).toUpperCase();
        while (s.length() < 12) {
            s = "0" + s;
        }
        return s;
    }

    synchronized Host findHost(long addr) {
        for (int i = 0; i < hosts.size(); i++) {
            Host h = (Host) hosts.get(i);
            if (h.addr == addr) {
                return h;
            }
        }
        return null;
    }

    synchronized Link findLink(Host h, int handle) {
        for (int i = 0; i < links.size(); i++) {
            Link l = (Link) links.get(i);
            if ((l.a == h && l.handleA == handle) || (l.b == h && l.handleB == handle)) {
                return l;
            }
        }
        return null;
    }

    /** One host's controller. */
    class Host implements Runnable {
        final Socket socket;
        final long addr;
        InputStream in;
        OutputStream out;
        String name;
        int cod;
        int scan;
        int[] iacs = { 0x9E8B33 };
        int nextHandle = 1;
        volatile boolean inquiring;
        final List pagedBy = new ArrayList();

        Host(Socket socket, long addr) {
            this.socket = socket;
            this.addr = addr;
            this.name = "Device " + hex(addr);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
                while (true) {
                    int type = read();
                    if (type == 1) {
                        int opcode = read() | read() << 8;
                        byte[] p = readN(read());
                        command(opcode, p);
                    } else if (type == 2) {
                        int hw = read() | read() << 8;
                        byte[] d = readN(read() | read() << 8);
                        acl(hw, d);
                    } else {
                        throw new IOException("unknown packet type " + type);
                    }
                }
            } catch (IOException e) {
                log("host " + hex(addr) + " gone");
            } finally {
                dropped();
            }
        }

        int read() throws IOException {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            return b;
        }

        byte[] readN(int n) throws IOException {
            byte[] b = new byte[n];
            for (int i = 0; i < n; i++) {
                b[i] = (byte) read();
            }
            return b;
        }

        synchronized void send(byte[] packet) {
            try {
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void event(int code, byte[] params) {
            byte[] p = new byte[3 + params.length];
            p[0] = 4;
            p[1] = (byte) code;
            p[2] = (byte) params.length;
            System.arraycopy(params, 0, p, 3, params.length);
            send(p);
        }

        void complete(int opcode, byte[] ret) {
            byte[] p = new byte[3 + ret.length];
            p[0] = 1;
            p[1] = (byte) opcode;
            p[2] = (byte) (opcode >> 8);
            System.arraycopy(ret, 0, p, 3, ret.length);
            event(0x0E, p);
        }

        void status(int opcode, int status) {
            event(0x0F, new byte[] { (byte) status, 1, (byte) opcode, (byte) (opcode >> 8) });
        }

        void command(int opcode, byte[] p) {
            switch (opcode) {
            case 0x0C13: // Change_Local_Name
                name = string(p, 0, p.length);
                complete(opcode, new byte[1]);
                break;
            case 0x0C14: // Read_Local_Name
                complete(opcode, cat(new byte[1], field(name, 248)));
                break;
            case 0x1009: // Read_BD_ADDR
                complete(opcode, cat(new byte[1], le(addr, 6)));
                break;
            case 0x0C23: // Read_Class_of_Device
                complete(opcode, cat(new byte[1], le(cod, 3)));
                break;
            case 0x0C24: // Write_Class_of_Device
                cod = (int) getLe(p, 0, 3);
                complete(opcode, new byte[1]);
                break;
            case 0x1001: // Read_Local_Version_Information: HCI 1.1, LMP 1.1
                complete(opcode, cat(new byte[] { 0, 1 }, cat(le(0, 2), cat(new byte[] { 1 }, cat(le(0xFFFF, 2), le(0, 2))))));
                break;
            case 0x1003: // Read_Local_Supported_Features
                complete(opcode, cat(new byte[1], new byte[] { (byte) 0xFF, (byte) 0xFF, 0x0F, 0, 0x18, 0x18, 0, 0 }));
                break;
            case 0x1005: // Read_Buffer_Size: ACL 339 bytes x 8, no SCO
                complete(opcode, cat(new byte[1], cat(le(339, 2), cat(new byte[1], cat(le(8, 2), le(0, 2))))));
                break;
            case 0x0C19: // Read_Scan_Enable
                complete(opcode, new byte[] { 0, (byte) scan });
                break;
            case 0x0C1A: // Write_Scan_Enable
                scan = p[0] & 0xFF;
                complete(opcode, new byte[1]);
                break;
            case 0x0C39: { // Read_Current_IAC_LAP
                byte[] r = new byte[2 + 3 * iacs.length];
                r[1] = (byte) iacs.length;
                for (int i = 0; i < iacs.length; i++) {
                    System.arraycopy(le(iacs[i], 3), 0, r, 2 + 3 * i, 3);
                }
                complete(opcode, r);
                break;
            }
            case 0x0C3A: { // Write_Current_IAC_LAP
                int[] l = new int[p[0] & 0xFF];
                for (int i = 0; i < l.length; i++) {
                    l[i] = (int) getLe(p, 1 + 3 * i, 3);
                }
                iacs = l;
                complete(opcode, new byte[1]);
                break;
            }
            // Only scan enable goes back to 0 here; links and IAC LAPs stay as they were, whereas
            // a real HCI Reset returns the controller to its defaults and drops its connections.
            case 0x0C03: // Reset
                scan = 0;
                complete(opcode, new byte[1]);
                break;
            // These commands get a success status but their parameters are ignored, so, unlike on
            // a real controller, no event mask or event filter ever takes effect.
            case 0x0C01: case 0x0C20: case 0x0C22: case 0x0C05:
                complete(opcode, new byte[1]);
                break;
            case 0x0401: // Inquiry
                status(opcode, 0);
                inquiry((int) getLe(p, 0, 3), p[3] & 0xFF);
                break;
            case 0x0402: // Inquiry_Cancel
                inquiring = false;
                complete(opcode, new byte[1]);
                break;
            case 0x0405: // Create_Connection
                status(opcode, 0);
                page(getLe(p, 0, 6));
                break;
            case 0x0409: // Accept_Connection_Request
                status(opcode, 0);
                accept(getLe(p, 0, 6));
                break;
            case 0x040A: { // Reject_Connection_Request
                status(opcode, 0);
                Host from = findHost(getLe(p, 0, 6));
                synchronized (pagedBy) {
                    pagedBy.remove(from);
                }
                if (from != null) {
                    from.event(0x03, cat(new byte[] { p[6], 0, 0 }, cat(le(addr, 6), new byte[] { 1, 0 })));
                }
                break;
            }
            case 0x0406: // Disconnect
                status(opcode, 0);
                disconnect((int) getLe(p, 0, 2), p[2] & 0xFF);
                break;
            case 0x0419: { // Remote_Name_Request
                status(opcode, 0);
                long a = getLe(p, 0, 6);
                String n = nameOf(a);
                event(0x07, cat(new byte[] { (byte) (n == null ? 4 : 0) }, cat(le(a, 6), field(n == null ? "" : n, 248))));
                break;
            }
            case 0x041B: // Read_Remote_Supported_Features
                status(opcode, 0);
                event(0x0B, cat(new byte[] { 0, p[0], p[1] }, new byte[] { (byte) 0xFF, (byte) 0xFF, 0x0F, 0, 0x18, 0x18, 0, 0 }));
                break;
            case 0x041D: // Read_Remote_Version_Information
                status(opcode, 0);
                event(0x0C, cat(new byte[] { 0, p[0], p[1], 1 }, cat(le(0xFFFF, 2), le(0, 2))));
                break;
            // A real controller would first ask the host for a link key or PIN; here
            // Authentication Complete with success is sent at once, with no pairing events.
            case 0x0411: // Authentication_Requested
                status(opcode, 0);
                event(0x06, new byte[] { 0, p[0], p[1] });
                break;
            // Encryption Change with success follows at once, with no key exchange as on a real
            // link.
            case 0x0413: // Set_Connection_Encryption
                status(opcode, 0);
                event(0x08, new byte[] { 0, p[0], p[1], p[2] });
                break;
            case 0x040B: case 0x040C: case 0x040D: case 0x040E: // link key / PIN replies
                complete(opcode, cat(new byte[1], copy(p, 0, 6)));
                break;
            default:
                complete(opcode, new byte[] { 1 }); // Unknown HCI Command
            }
        }

        void inquiry(final int lap, final int length) {
            inquiring = true;
            Thread t = new Thread("inquiry " + hex(addr)) {
                public void run() {
                    List found = new ArrayList();
                    synchronized (ControllerStandIn.this) {
                        for (int i = 0; i < hosts.size(); i++) {
                            Host h = (Host) hosts.get(i);
                            if (h != Host.this && (h.scan & 1) != 0 && contains(h.iacs, lap)) {
                                Device d = new Device();
                                d.addr = h.addr;
                                d.cod = h.cod;
                                found.add(d);
                            }
                        }
                        found.addAll(devices);
                    }
                    for (int i = 0; i < found.size() && inquiring; i++) {
                        Device d = (Device) found.get(i);
                        pause(100);
                        byte[] r = cat(new byte[] { 1 }, cat(le(d.addr, 6), new byte[] { 1, 0, 0 }));
                        event(0x02, cat(r, cat(le(d.cod, 3), le(0, 2))));
                    }
                    // On a real controller Inquiry_Length counts 1.28 s units; here it only sets a
                    // wait of length × 50 ms, capped at 500 ms, after results that each come 100
                    // ms apart.
                    pause(Math.min(length, 10) * 50);
                    if (inquiring) {
                        inquiring = false;
                        event(0x01, new byte[] { 0 });
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }

        void page(long target) {
            Host h = findHost(target);
            if (h == null || h == this || (h.scan & 2) == 0) {
                event(0x03, cat(new byte[] { 4, 0, 0 }, cat(le(target, 6), new byte[] { 1, 0 })));
                return;
            }
            synchronized (h.pagedBy) {
                h.pagedBy.add(this);
            }
            h.event(0x04, cat(le(addr, 6), cat(le(cod, 3), new byte[] { 1 })));
        }

        void accept(long from) {
            Host h = findHost(from);
            boolean paged;
            synchronized (pagedBy) {
                paged = pagedBy.remove(h);
            }
            if (!paged) {
                event(0x03, cat(new byte[] { 2, 0, 0 }, cat(le(from, 6), new byte[] { 1, 0 })));
                return;
            }
            Link l = new Link();
            l.a = h;
            l.b = this;
            synchronized (ControllerStandIn.this) {
                l.handleA = h.nextHandle++;
                l.handleB = nextHandle++;
                links.add(l);
            }
            log("link " + hex(h.addr) + " <-> " + hex(addr));
            event(0x03, cat(new byte[] { 0 }, cat(le(l.handleB, 2), cat(le(h.addr, 6), new byte[] { 1, 0 }))));
            h.event(0x03, cat(new byte[] { 0 }, cat(le(l.handleA, 2), cat(le(addr, 6), new byte[] { 1, 0 }))));
        }

        void disconnect(int handle, int reason) {
            Link l = findLink(this, handle);
            if (l == null) {
                event(0x05, cat(new byte[] { 2 }, cat(le(handle, 2), new byte[] { (byte) reason })));
                return;
            }
            synchronized (ControllerStandIn.this) {
                links.remove(l);
            }
            event(0x05, cat(new byte[] { 0 }, cat(le(handle, 2), new byte[] { 0x16 })));
            Host p = l.peer(this);
            p.event(0x05, cat(new byte[] { 0 }, cat(le(l.handleOf(p), 2), new byte[] { (byte) reason })));
        }

        /**
         * Data is relayed to the peer as received; unlike a real controller, no Number Of
         * Completed Packets event is ever sent back to return ACL buffer credits.
         */
        void acl(int hw, byte[] data) {
            Link l = findLink(this, hw & 0x0FFF);
            if (l == null) {
                return;
            }
            Host p = l.peer(this);
            int w = hw & 0xF000 | l.handleOf(p);
            byte[] pkt = cat(new byte[] { 2, (byte) w, (byte) (w >> 8), (byte) data.length, (byte) (data.length >> 8) }, data);
            p.send(pkt);
        }

        void dropped() {
            List mine = new ArrayList();
            synchronized (ControllerStandIn.this) {
                hosts.remove(this);
                for (int i = 0; i < links.size(); i++) {
                    Link l = (Link) links.get(i);
                    if (l.a == this || l.b == this) {
                        mine.add(l);
                    }
                }
                links.removeAll(mine);
            }
            for (int i = 0; i < mine.size(); i++) {
                Link l = (Link) mine.get(i);
                Host p = l.peer(this);
                p.event(0x05, cat(new byte[] { 0 }, cat(le(l.handleOf(p), 2), new byte[] { 0x13 })));
            }
            close();
        }
    }

    synchronized String nameOf(long a) {
        for (int i = 0; i < hosts.size(); i++) {
            Host h = (Host) hosts.get(i);
            if (h.addr == a) {
                return h.name;
            }
        }
        for (int i = 0; i < devices.size(); i++) {
            Device d = (Device) devices.get(i);
            if (d.addr == a) {
                return d.name;
            }
        }
        return null;
    }

    static boolean contains(int[] a, int v) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == v) {
                return true;
            }
        }
        return false;
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    static byte[] le(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (v >> (8 * i));
        }
        return b;
    }

    static long getLe(byte[] b, int off, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = v << 8 | b[off + i] & 0xFF;
        }
        return v;
    }

    static byte[] cat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static byte[] copy(byte[] b, int off, int n) {
        byte[] r = new byte[n];
        System.arraycopy(b, off, r, 0, n);
        return r;
    }

    static byte[] field(String s, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < s.length() && i < n - 1; i++) {
            b[i] = (byte) s.charAt(i);
        }
        return b;
    }

    static String string(byte[] b, int off, int n) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        for (int i = off; i < off + n && b[i] != 0; i++) {
            bs.write(b[i]);
        }
        try {
            return bs.toString("ISO-8859-1");
        } catch (IOException e) {
            return bs.toString();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        ControllerStandIn c = null;
        List told = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-device") && i + 1 < args.length) {
                told.add(args[++i]);
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        c = new ControllerStandIn(port);
        for (int i = 0; i < told.size(); i++) {
            String[] f = ((String) told.get(i)).split(",", 3);
            c.addDevice(Long.parseLong(f[0], 16), f.length > 1 ? Integer.parseInt(f[1], 16) : 0, f.length > 2 ? f[2] : f[0]);
        }
        log("listening on 127.0.0.1:" + c.getPort());
        c.serve();
    }
}
