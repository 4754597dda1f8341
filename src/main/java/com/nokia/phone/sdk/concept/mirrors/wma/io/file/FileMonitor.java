/*
 * Keeps a queue of files to write, each due the provider's message delay after it is scheduled. A
 * daemon thread waits on the queue, writes the head entry once it is due and then drops it.
 * isPending reports a file as taken from the moment it is scheduled until its write has finished.
 */
package com.nokia.phone.sdk.concept.mirrors.wma.io.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Writes the message files of an SMSFileProvider once the configured message delay has passed
 * since they were scheduled; until then the file counts as pending (its name is taken).
 */
public class FileMonitor extends Thread {

    private final SMSFileProvider provider;

    /** pending entries: Object[] { File, byte[], Long due time } in due order */
    private final Vector pending = new Vector();

    public FileMonitor(SMSFileProvider provider) {
        super("SMS FileMonitor");
        this.provider = provider;
        setDaemon(true);
    }

    public void schedule(File file, byte[] data) {
        long due = System.currentTimeMillis() + SMSFileProvider.getMessageDelay(provider);
        synchronized (pending) {
            // The head is the entry scheduled first; with a constant delay it is also the one due
            // first.
            pending.addElement(new Object[] { file, data, Long.valueOf(due) });
            pending.notifyAll();
        }
    }

    public boolean isPending(File file) {
        synchronized (pending) {
            for (int i = 0; i < pending.size(); i++) {
                if (((Object[]) pending.elementAt(i))[0].equals(file)) {
                    return true;
                }
            }
            return false;
        }
    }

    public void run() {
        try {
            while (!isInterrupted()) {
                Object[] entry;
                synchronized (pending) {
                    while (pending.isEmpty()) {
                        pending.wait();
                    }
                    entry = (Object[]) pending.elementAt(0);
                    long wait = ((Long) entry[2]).longValue() - System.currentTimeMillis();
                    if (wait > 0) {
                        pending.wait(wait);
                        // After a timed wait the head is looked up again, since a schedule call
                        // may have woken the thread early.
                        continue;
                    }
                }
                // The file is written outside the lock, so schedule and isPending are not held up
                // by the disk write. The entry is removed only afterwards, which keeps the name
                // pending until the file exists.
                write((File) entry[0], (byte[]) entry[1]);
                synchronized (pending) {
                    pending.removeElement(entry);
                }
            }
        } catch (InterruptedException e) {
            // provider stopped
        }
    }

    private void write(File file, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.out.println("[FileMonitor] cannot write " + file + ": " + e);
        }
    }
}
