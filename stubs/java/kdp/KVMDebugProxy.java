/*
 * Stand-in for the toolkit's KVM debug proxy kdp.KVMDebugProxy (not served by any registry); not
 * the real thing. It relays a debugger's JDWP connection to the VM's debug port and back, byte for
 * byte; it does not translate class information for the VM.
 *
 * Options: -l <port> (listen for the debugger), -r <host> <port> (the VM's debug port),
 * -p (proxy class information; accepted, nothing to do here), -classpath <path>, -v <level>.
 */
package kdp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class KVMDebugProxy {

    private int localPort = -1;
    private String remoteHost = null;
    private int remotePort = -1;
    private String classPath = null;
    private int verbose = 0;
    private long connectTimeout = 20000;

    public boolean parseArgs(String[] args) {
        try {
            for (int i = 0; i < args.length; i++) {
                String a = args[i];
                if (a.equals("-l")) {
                    localPort = Integer.parseInt(args[++i]);
                } else if (a.equals("-r")) {
                    remoteHost = args[++i];
                    remotePort = Integer.parseInt(args[++i]);
                } else if (a.equals("-p")) {
                    // class information proxying: nothing to do for a plain relay
                } else if (a.equals("-classpath") || a.equals("-cp")) {
                    classPath = args[++i];
                } else if (a.equals("-v")) {
                    verbose = Integer.parseInt(args[++i]);
                } else {
                    return false;
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return localPort >= 0 && remoteHost != null && remotePort >= 0;
    }

    public void help() {
        System.out.println("Usage: kdp.KVMDebugProxy -l <localport> -r <host> <port> [-p] [-classpath <path>] [-v <level>]");
        System.out.println("  -l <localport>     port the debugger connects to");
        System.out.println("  -r <host> <port>   the VM's debug port");
        System.out.println("  -p                 proxy class information for the VM");
        System.out.println("  -classpath <path>  classes of the application being debugged");
        System.out.println("  -v <level>         trace level (0 to 9)");
    }

    /**
     * Listens for the debugger and returns; the session (accept, connect to the VM, relay both
     * ways) runs on its own thread, which keeps the JVM alive until the session ends.
     * @return 0 when listening, 1 when the arguments are incomplete or the port cannot be bound
     */
    public int go() {
        if (localPort < 0 || remoteHost == null || remotePort < 0)
            return 1;
        final ServerSocket server;
        try {
            server = new ServerSocket(localPort, 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            System.err.println("KVMDebugProxy: cannot listen on port " + localPort + ": " + e);
            return 1;
        }
        System.out.println("KVMDebugProxy: waiting for a debugger on port " + server.getLocalPort());
        Thread session = new Thread(new Runnable() {
            public void run() {
                session(server);
            }
        }, "KDP session");
        session.start();
        return 0;
    }

    private void session(ServerSocket server) {
        Socket debugger = null;
        Socket vm = null;
        try {
            debugger = server.accept();
            trace(1, "debugger connected from " + debugger.getRemoteSocketAddress());
            vm = connectVM();
            trace(1, "connected to VM at " + remoteHost + ":" + remotePort
                    + (classPath != null ? " (classpath " + classPath + ")" : ""));
            Thread up = relay(debugger, vm, "debugger->VM");
            Thread down = relay(vm, debugger, "VM->debugger");
            up.join();
            down.join();
        } catch (Exception e) {
            System.err.println("KVMDebugProxy: " + e);
        } finally {
            close(debugger);
            close(vm);
            try { server.close(); } catch (IOException e) { }
        }
    }

    private Socket connectVM() throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + connectTimeout;
        while (true) {
            try {
                return new Socket(remoteHost, remotePort);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(200);
            }
        }
    }

    private Thread relay(final Socket from, final Socket to, final String name) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[4096];
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        out.flush();
                        trace(2, name + ": " + n + " bytes");
                    }
                } catch (IOException e) {
                    trace(1, name + ": " + e);
                }
                close(from);
                close(to);
            }
        }, "KDP " + name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void trace(int level, String s) {
        if (verbose >= level)
            System.out.println("KVMDebugProxy: " + s);
    }

    private static void close(Socket s) {
        try { if (s != null) s.close(); } catch (IOException e) { }
    }
}
