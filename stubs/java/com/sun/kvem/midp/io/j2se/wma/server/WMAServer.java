/*
 * Stand-in for the toolkit's WMA message routing server com.sun.kvem.midp.io.j2se.wma.server.WMAServer
 * (not served by any registry); not the real thing. launch() runs it in this process on loopback:
 * a TCP control port (ping, client type, phone number, listen port, GETLISTENERS) and a UDP traffic
 * port that forwards each datagram record to the client whose number its Address header names.
 * The ports are written as "control:traffic" to STAT_FILE_NAME, where WMAClient reads them.
 */
package com.sun.kvem.midp.io.j2se.wma.server;

import com.sun.midp.io.j2me.sms.DatagramRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class WMAServer {

    public static final String STAT_FILE_NAME = System.getProperty("java.io.tmpdir") + File.separator
            + "wmaserver-" + System.getProperty("user.name") + ".stat";

    /** phone number -> client UDP port */
    private static final Hashtable clients = new Hashtable();
    private static int nextNumber = 5550000;

    public static synchronized void launch(boolean background) throws IOException {
        final InetAddress host = InetAddress.getLocalHost();
        final ServerSocket control = new ServerSocket(0, 50, host);
        final DatagramSocket traffic = new DatagramSocket(0, host);
        FileWriter stat = new FileWriter(STAT_FILE_NAME);
        stat.write(control.getLocalPort() + ":" + traffic.getLocalPort() + "\n");
        stat.close();
        new File(STAT_FILE_NAME).deleteOnExit();
        Thread accept = new Thread("WMAServer control") {
            public void run() {
                try {
                    while (true) {
                        final Socket s = control.accept();
                        Thread t = new Thread("WMAServer client") {
                            public void run() { serve(s); }
                        };
                        t.setDaemon(true);
                        t.start();
                    }
                } catch (IOException e) {
                    // server socket closed
                }
            }
        };
        Thread relay = new Thread("WMAServer traffic") {
            public void run() { relay(traffic, host); }
        };
        accept.setDaemon(background);
        relay.setDaemon(background);
        accept.start();
        relay.start();
    }

    private static void serve(Socket s) {
        String number = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            String line = in.readLine();
            if ("PingWMAServer".equals(line)) {
                out.write("pong\n".getBytes());
                return;
            }
            out.write("\n".getBytes()); // every client type is accepted
            number = in.readLine();
            synchronized (clients) {
                if (number == null || number.equals("unspecified") || clients.containsKey(number)) {
                    number = "+" + (nextNumber++);
                }
                clients.put(number, Integer.valueOf(0));
            }
            out.write((number + "\n").getBytes());
            clients.put(number, Integer.valueOf(Integer.parseInt(in.readLine().trim())));
            while ((line = in.readLine()) != null) {
                if (line.equals("GETLISTENERS")) {
                    StringBuffer sb = new StringBuffer();
                    int count = 0;
                    for (Enumeration e = clients.keys(); e.hasMoreElements();) {
                        String n = (String) e.nextElement();
                        if (((Integer) clients.get(n)).intValue() != 0) {
                            sb.append(n).append('\n');
                            count++;
                        }
                    }
                    out.write((count + "\n" + sb).getBytes());
                }
            }
        } catch (Exception e) {
            // client went away
        } finally {
            if (number != null) {
                clients.remove(number);
            }
            try { s.close(); } catch (IOException e) { }
        }
    }

    private static void relay(DatagramSocket traffic, InetAddress host) {
        byte[] buf = new byte[1500];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                traffic.receive(p);
                DatagramRecord record = new DatagramRecord();
                record.parseData(p.getData(), p.getLength());
                String address = record.getHeader("Address");
                if (address == null) {
                    continue;
                }
                String number = address.startsWith("sms://") ? address.substring(6) : address;
                int colon = number.indexOf(':');
                if (colon >= 0) {
                    number = number.substring(0, colon);
                }
                Integer port = (Integer) clients.get(number);
                if (port != null && port.intValue() != 0) {
                    traffic.send(new DatagramPacket(p.getData(), p.getLength(), host, port.intValue()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }
}
