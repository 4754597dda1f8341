/*
 * Manages one message directory for an SMSFilePool. The constructor creates the directory and
 * starts a FileMonitor that receives scheduled writes, and start launches an NCFFeeder or a
 * DirectoryScanner worker, or both, depending on NCFWrapper and SMSFilePool.waitFlag.
 * findFreeIndex and writeMessage build file names from a message index and an optional center
 * number, raising the index until neither the message file nor its companion file exists and the
 * monitor holds no pending write for it. The static accessors give other classes in the package
 * access to private fields and to the three lock objects.
 */
package com.nokia.phone.sdk.concept.mirrors.wma.io.file;

import com.nokia.phone.sdk.concept.mirrors.wma.WMAConfigMirror;
import com.nokia.phone.sdk.concept.util.ncf.NCFWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

public class SMSFileProvider {

    /**
     * Static, so nextFileName numbering continues across all providers.
     */
    private static int fileCounter;

    private Object     lockC     = new Object();

    private Object     writeLock = new Object();

    private Object     readLock  = new Object();

    /**
     * Set true by wakeUp while holding writeLock; read and reset through isNotified and
     * setNotified.
     */
    private boolean    notified;

    private String     path;

    private File       directory;

    private SMSFilePool   pool;

    private Thread     worker;

    private Vector     pending;

    private boolean    running;

    private FileMonitor fileMonitor;

    /**
     * Refreshed from WMAConfigMirror on each writeMessage call and 0 before the first one.
     */
    private int        messageDelay = 0;
    private static final String decodeKey = "";

    /**
     * Errors from mkdirs are ignored, and the FileMonitor thread starts here, before start is ever
     * called.
     */
    public SMSFileProvider(String filePath, SMSFilePool filePool) {
        pool = filePool;
        path = filePath;

        directory = new File(path);
        if (!directory.exists()) {
            try {
                directory.mkdirs();
            } catch (Exception e) {
            }
        }

        String dir =
            (filePath.endsWith(File.separator)) ? filePath
                          : (new StringBuffer()).append(filePath).append(File.separator).toString();
        fileMonitor = new FileMonitor(this);
        fileMonitor.start();

    }

    /**
     * running is cleared before the interrupts, so a thread checking isRunningOf after waking sees
     * the stop; start can then create a new worker.
     */
    public void stop() {
        running = false;
        if (worker != null) {
            worker.interrupt();
        }
        worker = null;
        if (fileMonitor != null) {
            fileMonitor.interrupt();
        }
        fileMonitor = null;
    }

    /**
     * Does nothing while already running. With NCFWrapper active an NCFFeeder runs, and only when
     * waitFlag is nonzero is a DirectoryScanner also started, after which worker refers to the
     * scanner.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        if (NCFWrapper.isActive()) {
            worker = new Thread(new NCFFeeder(this));
            worker.start();
            if (SMSFilePool.waitFlag == 0) {
                return;
            }
        }
        worker = new Thread(new DirectoryScanner(this));
        worker.start();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Returns a name holding the current counter value, then increments the counter.
     */
    public synchronized String nextFileName() {
        String fileName =
            (new StringBuffer()).append(path).append(decodeString("")).append(fileCounter).append("").toString();
        fileCounter++;
        return fileName;
    }

    /**
     * notify wakes one thread waiting on writeLock, and the flag is set first so it is visible
     * when that thread resumes.
     */
    public void wakeUp() {
        synchronized (writeLock) {
            notified = true;
            writeLock.notify();
        }
    }

    /**
     * An index is free only when the message file, its companion file (the name plus a suffix) and
     * any pending monitor entry for it are all absent; e.g. with indexes 5 and 6 taken, startIndex
     * 5 returns 7. An exception ends the search and the index reached so far is returned.
     */
    public int findFreeIndex(int startIndex, int msgcenter) {
        File sms = null;
        File data = null;
        String fileName = buildFileName(startIndex, msgcenter);
        try {
            sms = new File(fileName);
            data = new File((new StringBuffer()).append(fileName).append(decodeString("")).toString());
            boolean fileFree = false;
            while (!fileFree) {
                if (!sms.exists()) {
                    if (!data.exists()) {
                        if (!fileMonitor.isPending(sms)) {
                            fileFree = true;
                            continue;
                        }
                    }
                }
                startIndex++;
                fileName = buildFileName(startIndex, msgcenter);
                sms = null;
                data = null;
                sms = new File(fileName);
                data = new File((new StringBuffer()).append(fileName).append(decodeString("")).toString());
            }
        } catch (Exception e) {
        }
        return startIndex;
    }

    /**
     * Repeats the free-index search of findFreeIndex, then hands the file and data to the
     * FileMonitor instead of writing them here.
     */
    public int writeMessage(int startIndex, byte[] data, int msgcenter) {
        messageDelay = WMAConfigMirror.getMessageDelay();
        FileOutputStream fout = null;
        String fileName = buildFileName(startIndex, msgcenter);
        try {
            File sms = null;
            File dataFile = null;
            sms = new File(fileName);
            dataFile = new File((new StringBuffer()).append(fileName).append(decodeString("")).toString());
            boolean fileFree = false;
            while (!fileFree) {
                if (!sms.exists()) {
                    if (!dataFile.exists()) {
                        if (!fileMonitor.isPending(sms)) {
                            fileFree = true;
                            continue;
                        }
                    }
                }
                startIndex++;
                fileName = buildFileName(startIndex, msgcenter);
                sms = null;
                dataFile = null;
                sms = new File(fileName);
                dataFile = new File((new StringBuffer()).append(fileName).append(decodeString("")).toString());
            }

            fileMonitor.schedule(sms, data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fout.close();
            } catch (Exception e) {
            }
        }

        return startIndex;
    }

    /**
     * Builds path, fixed text and mesId, then the center number only when sci is non-negative,
     * then a fixed suffix; a negative sci such as -1 leaves the center part out.
     */
    private String buildFileName(int mesId, int sci) {
        String fileName =
            (new StringBuffer()).append(path).append(decodeString("")).append(mesId).toString();
        if (sci >= 0) {
            fileName = (new StringBuffer()).append(fileName).append(decodeString("")).append(sci).append("").toString();
        }
        return (new StringBuffer()).append(fileName).append(decodeString("")).toString();
    }

    /**
     * These static accessors take the provider as an argument and give package classes access to
     * its private state.
     */
    static boolean isRunningOf(SMSFileProvider provider) {
        return provider.running;
    }

    static SMSFilePool getPool(SMSFileProvider provider) {
        return provider.pool;
    }

    static Object getWriteLock(SMSFileProvider provider) {
        return provider.writeLock;
    }

    /**
     * Returns the value just assigned.
     */
    static boolean setNotified(SMSFileProvider provider, boolean notified) {
        return provider.notified = notified;
    }

    static Object getReadLock(SMSFileProvider provider) {
        return provider.readLock;
    }

    static File getDirectory(SMSFileProvider provider) {
        return provider.directory;
    }

    static String getPath(SMSFileProvider provider) {
        return provider.path;
    }

    static boolean isNotified(SMSFileProvider provider) {
        return provider.notified;
    }

    static Object getLockC(SMSFileProvider provider) {
        return provider.lockC;
    }

    static int getMessageDelay(SMSFileProvider provider) {
        return provider.messageDelay;
    }

    // XOR-decodes an obfuscated string literal; an empty string stays empty
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; ) {
            int m = i % 5;
            chars[i] ^=
                (m == 0 ? 'F' : m == 1 ? 'F' : m == 2 ? '{' : m == 3 ? '\u001c' : '_');
            i++;
        }
        return new String(chars);
    }
}
