/*
 * A stand-in for the native device VM (bin/midp), not the real thing. It does
 * what the device does towards the phone simulator: starts ConceptSimulator in
 * its own process with the -Ssimulator.param values (free TCP ports where the
 * native VM used a pipe) and the simulator's gateway, calls the display mirrors through the project's device-side mirror
 * client to draw the MIDlet's name, prints the events of the command channel,
 * and on VM stop signals that it is ready to shut down.
 */
package midp;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class MidpStandIn {

    private static final String LCDUI = "com.nokia.phone.sdk.concept.mirrors.lcdui.";

    public static void main(String[] args) throws Exception {
        List params = new ArrayList();
        String name = "MIDlet";
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-Ssimulator.param=")) {
                params.add(args[i].substring(18));
            } else if (args[i].startsWith("-Xdescriptor:")) {
                name = new File(args[i].substring(13)).getName();
            } else if (!args[i].startsWith("-")) {
                name = args[i];
            }
        }
        if (params.size() < 5) {
            System.err.println("usage: midp -Ssimulator.param=<home> (x5: home mirror command mode parentPort) [name]");
            System.exit(2);
        }
        // The native VM hosts the simulator in its own process; so does the stand-in.
        int mirrorPort = freePort();
        int commandPort = freePort();
        System.setProperty("system.use_gui", "true");
        com.nokia.phone.sdk.concept.ConceptSimulator.main(new String[] {(String) params.get(0),
                String.valueOf(mirrorPort), String.valueOf(commandPort), (String) params.get(3), (String) params.get(4)});
        // The configured service list is hidden, so the gateway is started here.
        new com.nokia.phone.sdk.concept.gateway.GatewayService().startService();
        new com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManagerService().startService();
        System.setProperty("mirrorPort", String.valueOf(mirrorPort));
        EventRouter.register(6, new com.nokia.phone.sdk.concept.event.MMAEventHandler());
        EventRouter.register(9, new com.nokia.phone.sdk.concept.event.LocationEventHandler());
        System.exit(run(commandPort, name, 60000));
    }

    /**
     * Plays the device against a running simulator until the VM stop event.
     *
     * @return 0 after a clean shutdown handshake
     */
    public static int run(int commandPort, String name, long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            try {
                call("Device", "waitForStartUp");
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        Socket commands = new Socket("localhost", commandPort);
        int[] info = call("Display", "getDisplayInfo").readIntArray();
        int width = info[0];
        int height = info[1];
        System.out.println("device: display " + width + "x" + height);

        MirrorInputStream in = call("Font", "createFont1", new Object[] {new Integer(0), new Integer(0), new Integer(0)});
        int font = in.readIntArray()[0];
        int image = call("ImageCache", "createMutableImage1",
                new Object[] {new Integer(width), new Integer(height), new Integer(0xffffffff)}).readIntArray()[0];
        System.out.println("device: font " + font + ", image " + image);
        short[] clip = {0, 0, (short) width, (short) height};
        call("Graphics", "fillRect", new Object[] {new Integer(0), new Integer(0xffffffff), clip,
                new Short((short) 0), new Short((short) 0), new Short((short) width), new Short((short) height)});
        char[] chars = name.toCharArray();
        call("Graphics", "drawChars", new Object[] {new Integer(0), new Integer(font), new Integer(0),
                new Integer(0xff000000), clip, chars, new Short((short) 0), new Short((short) chars.length),
                new Short((short) (width / 2)), new Short((short) (height / 2)), new Integer(1 | 16)});
        call("Display", "refresh", new Object[] {new Integer(0), new Integer(0), new Integer(width), new Integer(height)});
        System.out.println("device: drew \"" + name + "\"");

        DataInputStream events = new DataInputStream(commands.getInputStream());
        try {
            while (true) {
                byte[] event = new byte[events.readInt()];
                events.readFully(event);
                String text = describe(event);
                System.out.println("device: event " + text);
                EventRouter.route(event);
                if (text.startsWith("vm-stop") || text.startsWith("exit")) {
                    call("Device", "signalReadyToShutdown");
                    System.out.println("device: ready to shut down");
                    return 0;
                }
            }
        } catch (IOException e) {
            System.out.println("device: command channel closed");
            return 1;
        } finally {
            commands.close();
            MEMirrorConnectionPool.getInstance().getConnection(1).close();
        }
    }

    /** Names an event of the command channel. */
    static String describe(byte[] event) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(event));
        int slot = in.readInt();
        int state = event.length >= 8 ? in.readInt() : 0;
        if (slot == -1) {
            return "exit";
        }
        if (slot == 0 && state == 4 && event.length == 12 && in.readInt() == 3) {
            return "vm-stop";
        }
        if (state == 3 && event.length == 12 && slot != 0) {
            String[] kinds = {"", "pressed", "repeated", "", "released"};
            return "key " + (slot < kinds.length ? kinds[slot] : String.valueOf(slot)) + " code=" + in.readInt();
        }
        if (slot == 0 && state == 1 && event.length >= 14) {
            int first = in.readInt();
            if (first == 5 && event.length > 14 && event.length == 14 + ((event[12] & 0xff) << 8 | (event[13] & 0xff))) {
                return "text \"" + in.readUTF() + "\"";
            }
            return "pointer x=" + first + " y=" + in.readInt();
        }
        StringBuffer ints = new StringBuffer("slot " + slot + " state " + state);
        while (in.available() >= 4) {
            ints.append(' ').append(in.readInt());
        }
        return ints.toString();
    }

    private static MirrorInputStream call(String mirror, String method) throws IOException {
        return call(mirror, method, new Object[0]);
    }

    /** Calls a public static method of an lcdui mirror; rethrows a remote exception. */
    static MirrorInputStream call(String mirror, String method, Object[] args) throws IOException {
        MirrorConnection connection = MEMirrorConnectionPool.getInstance().getConnection(1);
        connection.reserve();
        try {
            MirrorOutputStream out = connection.getMirrorOutput();
            MirrorInputStream in = connection.getMirrorInput();
            out.writeRequestHeader(LCDUI + mirror, method, false);
            for (int i = 0; i < args.length; i++) {
                Object a = args[i];
                if (a instanceof Integer) {
                    out.writeInt(((Integer) a).intValue());
                } else if (a instanceof Short) {
                    out.writeShort(((Short) a).shortValue());
                } else if (a instanceof short[]) {
                    short[] s = (short[]) a;
                    out.writeInt(s.length);
                    for (int j = 0; j < s.length; j++) {
                        out.writeShort(s[j]);
                    }
                } else if (a instanceof char[]) {
                    char[] c = (char[]) a;
                    out.writeInt(c.length);
                    for (int j = 0; j < c.length; j++) {
                        out.writeChar(c[j]);
                    }
                }
            }
            out.flush();
            in.readResponseHeader();
            if (in.isError()) {
                throw new RuntimeException(in.getErrorClassName() + ": " + in.getErrorMsg());
            }
            return in;
        } finally {
            connection.release();
        }
    }

    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }
}
