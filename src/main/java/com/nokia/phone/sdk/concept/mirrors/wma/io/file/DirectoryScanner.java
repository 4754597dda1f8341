/*
 * While the provider runs, each regular file in its directory is read in name order, deleted, and
 * its bytes added to the provider's pool. Between passes the loop sleeps up to POLL_INTERVAL_MS on
 * the provider's write lock. The wait is skipped when the notified flag is already set, so a
 * wake-up that arrives during a scan still starts the next scan at once.
 */
package com.nokia.phone.sdk.concept.mirrors.wma.io.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Polls the folder of an SMSFileProvider: every file found is read, removed and handed to the
 * pool as message bytes. Waits between polls unless woken up (SMSFileProvider.wakeUp).
 */
public class DirectoryScanner implements Runnable {

    static final long POLL_INTERVAL_MS = 500;

    private final SMSFileProvider provider;

    public DirectoryScanner(SMSFileProvider provider) {
        this.provider = provider;
    }

    public void run() {
        while (SMSFileProvider.isRunningOf(provider)) {
            synchronized (SMSFileProvider.getReadLock(provider)) {
                scan();
            }
            Object lock = SMSFileProvider.getWriteLock(provider);
            synchronized (lock) {
                try {
                    if (!SMSFileProvider.isNotified(provider)) {
                        lock.wait(POLL_INTERVAL_MS);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                // The flag is cleared after each pause, whether the wait timed out, was notified
                // or was skipped.
                SMSFileProvider.setNotified(provider, false);
            }
        }
    }

    private void scan() {
        File[] files = SMSFileProvider.getDirectory(provider).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isFile()) {
                continue;
            }
            try {
                byte[] bytes = read(files[i]);
                // Bytes reach the pool only when the delete succeeds, so a file that cannot be
                // removed is not queued on this pass and is read again on the next scan.
                if (files[i].delete()) {
                    SMSFileProvider.getPool(provider).addBytes(bytes);
                }
            } catch (Exception e) {
                // A failure on one file is logged and the loop goes on with the next file.
                System.out.println("[DirectoryScanner] cannot read " + files[i] + ": " + e);
            }
        }
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
