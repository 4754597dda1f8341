/*
 * Runs LogServer in a child JVM on a port that was free a moment earlier. Once the child prints
 * its startup line, the test connects, sends one line and reads the child's merged output until
 * both the accept message and that line appear. The child is destroyed and reaped in finally.
 */
package com.nokia.phone.sdk.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** LogServer <port> started as a user starts it prints the bytes a client sends. */
public class LogServerTest {

    @Test(timeout = 30000)
    public void printsTheBytesItReceives() throws Exception {
        // Port 0 lets the OS pick a free port, which is closed again so the child can bind it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                LogServer.class.getName(), Integer.toString(port)).redirectErrorStream(true).start();
        try {
            InputStream out = p.getInputStream();
            ByteArrayOutputStream seen = new ByteArrayOutputStream();
            waitFor(out, seen, "Starting server...");
            Socket s = null;
            // The startup line may come before the server listens, so refused connections are
            // retried: attempts i = 0 to 101, 100 ms apart, before the error is rethrown.
            for (int i = 0; s == null; i++) {
                try {
                    s = new Socket("127.0.0.1", port);
                } catch (java.io.IOException e) {
                    if (i > 100)
                        throw e;
                    Thread.sleep(100);
                }
            }
            OutputStream os = s.getOutputStream();
            os.write("log line 1\n".getBytes("ISO-8859-1"));
            os.flush();
            s.close();
            waitFor(out, seen, "Connection accepted.");
            waitFor(out, seen, "log line 1");
        } finally {
            p.destroy();
            p.waitFor();
        }
    }

    private static void waitFor(InputStream in, ByteArrayOutputStream seen, String text) throws Exception {
        // Bytes pile up in seen across calls, so a text printed before an earlier awaited one is
        // still found; ISO-8859-1 gives one char per byte.
        while (seen.toString("ISO-8859-1").indexOf(text) < 0) {
            int c = in.read();
            assertTrue("end of output before: " + text + " in " + seen, c >= 0);
            seen.write(c);
        }
    }
}
