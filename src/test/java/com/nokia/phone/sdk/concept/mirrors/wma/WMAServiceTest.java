/*
 * Builds a temporary emulator home holding the shipped messaging config, points the simulator
 * configuration at it, and starts the service and connection mirror once for both tests. One test
 * drops a message file into the inbox and reads the event and message that follow. The other test
 * checks that an outgoing message file appears only after the configured delay.
 */
package com.nokia.phone.sdk.concept.mirrors.wma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.mirrors.lcdui.EventQueue;
import com.nokia.phone.sdk.concept.mirrors.wma.io.file.SMSFile;
import com.nokia.phone.sdk.concept.mirrors.wma.io.file.SMSFilePool;
import com.nokia.phone.sdk.concept.util.config.Configuration;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The messaging service on the shipped home: inbox file -> slot-5 event -> getNextMessage, and
 * send -> outbox file.
 */
public class WMAServiceTest {

    /**
     * Static because the class-level setup and teardown are static, so both tests share one
     * running service.
     */
    private static final WMAService service = new WMAService();
    private static File home;

    @BeforeClass
    public static void startService() throws Exception {
        home = Files.createTempDirectory("wmahome").toFile();
        new File(home, "bin").mkdirs();
        Files.copy(new File("src/main/home/bin/wma_config.xml").toPath(),
                new File(home, "bin/wma_config.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Configuration config = new Configuration(new FileInputStream("src/main/home/bin/concept_config.xml"));
        // The exec home is the temp directory, so the service makes its smsinbox there, as the
        // first test checks.
        config.setExecHomeDir(home.getPath());
        SimulatorBase.setConfiguration(config);
        service.startService();
        WMAConnectionMirror.open();
    }

    @AfterClass
    public static void stopService() {
        // Closes in reverse order of opening: the mirror first, then the service.
        WMAConnectionMirror.close();
        service.stopService();
    }

    @Test(timeout = 10000)
    public void inboxFileBecomesMessage() throws Exception {
        File inbox = new File(home, "smsinbox");
        assertTrue(inbox.isDirectory());
        // The file is written under a .tmp name and then renamed, so it carries its .sms name only
        // once fully written.
        FileOutputStream out = new FileOutputStream(new File(inbox, "in1.sms.tmp"));
        out.write(("Destination address=+5550000:5000\nOriginating address=+5551234\nData coding scheme=00\n"
                + "User data header=010101\nUser data=hello\nUser data binary=\nMore Messages to Send=0\n").getBytes());
        out.close();
        new File(inbox, "in1.sms.tmp").renameTo(new File(inbox, "in1.sms"));
        // take blocks until the service posts an event; its ints read as 5, then 0, then the port
        // used to fetch the message.
        byte[] event = EventQueue.getInstance().take();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(event));
        assertEquals(5, in.readInt());
        assertEquals(0, in.readInt());
        int port = in.readInt();
        byte[] message = WMAConnectionMirror.getNextMessage(port);
        System.out.println("event port " + port + ", message: " + new String(message));
        assertTrue(message.length > 0);
        // A second fetch on the same port gives an empty array, so each message is handed out
        // once.
        assertEquals(0, WMAConnectionMirror.getNextMessage(port).length);
    }

    @Test(timeout = 10000)
    public void outboxFileIsWrittenAfterTheMessageDelay() throws Exception {
        File outbox = Files.createTempDirectory("wmaout").toFile();
        String path = outbox.getPath() + File.separator;
        SMSFilePool pool = SMSFilePool.getInstance();
        // The delay is 300 ms, and the sleep below waits 1000 ms, well past it.
        WMAConfigMirror.setMessageDelay(300);
        int n = pool.writeMessageData(path, 0, -1, "Destination address=+5551234\n".getBytes());
        // the scheduled name counts as taken while the delay runs, though no file exists yet
        assertEquals(0, outbox.list().length);
        assertEquals(n + 1, pool.getInitialNumber(path, n, -1));
        Thread.sleep(1000);
        File[] files = outbox.listFiles();
        assertEquals(1, files.length);
        SMSFile written = new SMSFile();
        written.load(new FileInputStream(files[0]));
        // The written file reads back through SMSFile with the destination it was given.
        assertEquals("+5551234", written.getProperty("Destination address"));
    }
}
