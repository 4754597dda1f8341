/*
 * Singleton pool that turns message bytes into DatagramRecords and hands them to a consumer.
 * registerPath creates and caches one SMSFileProvider per directory path. addBytes parses bytes
 * with MessageParser, and storeRecord either queues a record at once or buffers it as one part of
 * a multi-part message until every part can be joined. takeRecord blocks on the pool's monitor
 * until a record is queued, and addBytes and addRecord notify only when something was queued;
 * records and the part buffer are guarded by the instance lock, while providersByPath is used
 * without it.
 */
package com.nokia.phone.sdk.concept.mirrors.wma.io.file;

import com.sun.midp.io.j2me.sms.DatagramRecord;

import java.util.Hashtable;
import java.util.Vector;

public class SMSFilePool {

    private static SMSFilePool   instance;

    /**
     * FIFO of complete records waiting for takeRecord.
     */
    private Vector               records;

    /**
     * Buffered parts keyed by the decimal value of id[0], each a Vector kept in ascending id[2]
     * order.
     */
    private Hashtable            recordsByPrefix;

    /**
     * Keys are the path strings as given, so two spellings of the same directory get separate
     * providers.
     */
    private Hashtable            providersByPath = new Hashtable(10);
    /**
     * Read by SMSFileProvider.start: when nonzero, a DirectoryScanner is started even after an
     * NCFFeeder was started.
     */
    public static int waitFlag;
    /**
     * Synchronized on the class, so concurrent first callers still share one instance.
     */
    public static synchronized SMSFilePool getInstance() {
        if (instance == null) {
            instance = new SMSFilePool();
        }
        return instance;
    }

    private SMSFilePool() {
        records = new Vector(10);
        recordsByPrefix = new Hashtable(10);
    }

    /**
     * The queue is checked again after each wake-up before taking. If interrupted while the queue
     * is empty, the loop exits and elementAt(0) throws ArrayIndexOutOfBoundsException to the
     * caller.
     */
    public synchronized DatagramRecord takeRecord() {
        for (;;) {
            if (!records.isEmpty()) {
                break;
            }
            try {
                wait();
            } catch (InterruptedException ie) {
                break;
            } catch (Exception e) {
                continue;
            }
        }
        DatagramRecord record =
            (DatagramRecord) records.elementAt(0);
        records.removeElementAt(0);
        return record;
    }

    /**
     * A single notify matches the single record that became available to one waiting taker.
     */
    public synchronized void addBytes(byte[] msg) {
        if (storeBytes(msg)) {
            notify();
        }
    }

    public synchronized void addRecord(DatagramRecord rec) {
        if (storeRecord(rec)) {
            notify();
        }
    }

    /**
     * Registers the path without starting its worker and returns the first free index at or after
     * initial.
     */
    public int getInitialNumber(String path, int initial, int providerId) {
        SMSFileProvider provider = registerPath(path, false);
        return provider.findFreeIndex(initial, providerId);
    }

    /**
     * Returns the index actually scheduled, which is higher than messageId when files for lower
     * indexes already exist.
     */
    public int writeMessageData(String path, int messageId, int providerId,
            byte[] data) {
        SMSFileProvider provider = registerPath(path, false);
        return provider.writeMessage(messageId, data, providerId);
    }

    /**
     * A cached provider is started only if startIt is set and it is not running. A new provider
     * starts its FileMonitor in its constructor whatever startIt says.
     */
    public SMSFileProvider registerPath(String path, boolean startIt) {
        if (providersByPath.containsKey(path)) {
            SMSFileProvider sfp = (SMSFileProvider) providersByPath.get(path);
            if (startIt && !sfp.isRunning()) {
                sfp.start();
            }
            return sfp;
        }
        SMSFileProvider provider = new SMSFileProvider(path, this);

        providersByPath.put(path, provider);
        if (startIt) {
            provider.start();
        }
        return provider;
    }

    /**
     * Stops the provider's threads before dropping it, so a later registerPath builds a new
     * provider.
     */
    public void unregisterPath(String path) {
        if (!providersByPath.containsKey(path)) {
            return;
        }
        SMSFileProvider sfp = (SMSFileProvider) providersByPath.get(path);
        sfp.stop();
        providersByPath.remove(path);
    }

    // Multi-part records are buffered per reference number, kept in sequence
    // order and joined into one record once the last missing part arrives.
    private boolean storeRecord(DatagramRecord rec) {
        if (rec != null) {
            rec.getHeader(decodeString(""));
            // id[0] groups parts, id[1] is the number of parts the join waits for, and id[2]
            // orders them.
            int[] id = parseHeaderInts(rec.getHeader(decodeString("")));
            // parseHeaderInts always returns three values, so in practice only id[1] > 1 sends a
            // record to the part buffer; every other record is queued directly.
            if (id == null || id.length < 3 || id[1] > 1) {
                int msgId = id[0];
                int subId = id[1];
                int seq = id[2];
                String idStr = Integer.toString(msgId);
                if (recordsByPrefix.containsKey(idStr)) {
                    Vector r = (Vector) recordsByPrefix.get(idStr);
                    int numOfSubrecords = r.size();
                    int pos = -1;
                    for (int i = 0; i < numOfSubrecords; i++) {
                        int[] current =
                            parseHeaderInts(((DatagramRecord) r.elementAt(i))
                                .getHeader(decodeString("")));
                        // A part whose id[2] is already buffered is dropped as a duplicate and
                        // nothing is queued.
                        if (current[2] == seq) {
                            return false;
                        }
                        // Inserting before the first larger id[2] keeps the Vector sorted; when
                        // none is larger the part is appended at the end.
                        if (current[2] > seq) {
                            r.insertElementAt(rec, i);
                            pos = i;
                            break;
                        }
                        if (i == numOfSubrecords - 1) {
                            r.addElement(rec);
                            pos = numOfSubrecords;
                        }
                    }
                    // numOfSubrecords is the size before this insert, so the join fires when this
                    // part brings the buffer to id[1] parts, e.g. with id[1] = 3 it fires on the
                    // third distinct part.
                    if (numOfSubrecords == subId - 1 && pos != -1) {
                        int r_size = r.size();
                        // The first part's record is reused as the result, so it keeps that part's
                        // other headers.
                        DatagramRecord res =
                            (DatagramRecord) r.elementAt(0);
                        byte[] complete = res.getData();
                        // Each pass allocates a new array and copies the prefix joined so far,
                        // then the next part's data.
                        for (int r_ind = 1; r_ind < r_size; r_ind++) {
                            byte[] addData =
                                ((DatagramRecord) r.elementAt(r_ind))
                                    .getData();
                            byte[] newData =
                                new byte[complete.length + addData.length];
                            System.arraycopy(complete, 0, newData, 0,
                                complete.length);
                            System.arraycopy(addData, 0, newData,
                                complete.length, addData.length);
                            complete = newData;
                        }

                        res.setData(complete);
                        // One header is set to the joined byte count and another to an empty
                        // string before the record is queued and its buffer removed.
                        res.setHeader(decodeString(""), (new StringBuffer()).append("").append(complete.length).toString());
                        res.setHeader(decodeString(""), "");
                        records.addElement(res);
                        recordsByPrefix.remove(idStr);
                        return true;
                    }
                    return false;
                }
                // The first part of a new group opens its buffer; nothing is queued yet, so the
                // caller does not notify.
                Vector r = new Vector();
                r.addElement(rec);
                recordsByPrefix.put(idStr, r);
                return false;
            }
            records.addElement(rec);
            return true;
        }
        return false;
    }

    /**
     * Parses and stores without notifying; addBytes holds the lock and notifies on a true result.
     */
    private boolean storeBytes(byte[] msgs) {
        return storeRecord(MessageParser.parseMessage(msgs));
    }

    // reads the last three hex-encoded bytes of the header value
    private int[] parseHeaderInts(String headerValue) {
        int id[] = new int[3];
        int nextId = 0;
        String hexRep = "";
        // Values shorter than six characters give {0, 0, 0}, which storeRecord treats as one
        // complete record.
        if (headerValue.length() < 6) {
            return id;
        }

        int ind = headerValue.length() - 6;
        while (ind < headerValue.length()) {
            try {
                byte[] temp =
                    MessageParser.hexToBytes(headerValue.substring(ind,
                        ind + 2));
                if (temp.length > 0) {
                    // Bytes are signed, so the pair "ff" is stored as -1, not 255.
                    id[nextId] = temp[0];
                }
            } catch (Exception e) {
                System.out.println(decodeString(""));
                e.printStackTrace();
            }
            nextId++;
            ind += 2;
        }
        return id;
    }

    // XOR-decodes an obfuscated string literal; an empty string stays empty
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; ) {
            int m = i % 5;
            chars[i] ^=
                (m == 0 ? '\u0014' : m == 1 ? '0' : m == 2 ? ':' : m == 3 ? 'M' : '\\');
            i++;
        }
        return new String(chars);
    }
}
