/*
 * Static link between emulator code and the configured transport. It holds the reader and writer
 * that WMAConfigMirror.init installs, plus a WTK client. open and close start or stop both once,
 * tracked by the active flag. Outgoing bytes go to the writer and the client; incoming bytes come
 * only from the reader.
 */
package com.nokia.phone.sdk.concept.mirrors.wma;

import com.nokia.phone.sdk.concept.mirrors.wma.io.MessageReader;
import com.nokia.phone.sdk.concept.mirrors.wma.io.MessageWriter;

/**
 * Emulator side WMA connectivity
 */
public class WMAConnectionMirror {

    private static MessageReader reader;

    private static MessageWriter writer;
    private static WTKWMAClient wtkClient;

    private static boolean active = false;

    static void init(MessageReader reader, MessageWriter writer) {
        WMAConnectionMirror.reader = reader;
        WMAConnectionMirror.writer = writer;
    }

    public static void wantsMessageNotify() {
        if (reader != null) {
            reader.wantsMessageNotify();
        }
    }

    /**
     * The active flag makes repeated calls do nothing until close runs.
     */
    public static void open() {
        if (!active) {
            if (reader != null) {
                reader.start();
            }

            if (writer != null) {
                writer.start();
            }
            active = true;
        }
    }

    public static void close() {
        if (active) {
            if (reader != null) {
                reader.stop();
            }

            if (writer != null) {
                writer.stop();
            }
            active = false;
        }
    }

    /**
     * Each present target receives the same bytes; a missing target is skipped.
     */
    public static void send(byte[] message) {
        if (writer != null) {
            writer.writeMessage(message);
        }
        if (wtkClient != null) {
            wtkClient.writeMessage(message);
        }
    }

    /**
     * Passes maxSize to the reader, so a reader must have been configured before this is called.
     */
    public static byte[] getNextMessage(int maxSize) {
        return reader.getNextMessage(maxSize);
    }

    public static void setWTKClient(WTKWMAClient client) {
        wtkClient = client;
    }
}
