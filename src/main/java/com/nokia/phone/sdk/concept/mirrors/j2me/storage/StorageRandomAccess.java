/*
 * Gives simulated applications integer handles to in-memory storage files. connect obtains the
 * shared buffer for a name from StorageFile, records it under that buffer's own id and returns the
 * id. Every later call passes the id back and resolves it through getRafForID; an unknown id has
 * no effect, gives size 0 or gives an empty array. Position and mode live in the shared buffer, so
 * connecting the same name again returns the same id and rewinds it.
 */
package com.nokia.phone.sdk.concept.mirrors.j2me.storage;

import com.nokia.phone.sdk.concept.util.Protection;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Random access to storage files, delegating to StorageFile.
 */
public class StorageRandomAccess implements Protection {
    /**
     * Maps Integer ids to RandomAccessMemory buffers; entries are added by connect and replaced by
     * renameStorage.
     */
    private static Hashtable FILES = new Hashtable(5);

    private static int NEXT_FILE_ID = 0;

    public static Integer getStorageID(String name) {
        Enumeration e = FILES.keys();

        // Matching is by name suffix and Hashtable order is unspecified, so when several names end
        // with the argument, which id is returned is not fixed.
        while (e.hasMoreElements()) {
            Integer nextId = (Integer) e.nextElement();
            com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory file = getRafForID(nextId);
            if (file != null && file.getName().endsWith(name)) {
                return nextId;
            }
        }

        return null;
    }

    public static boolean renameStorage(Integer id, String name) {
        com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory file = getRafForID(id);
        if (file != null) {
            // After a successful rename, getStorageFile returns the buffer now held under the new
            // name, or loads a fresh one from the host file, and the old id is then pointed at it.
            if (StorageFile.rename(file.getName(), name)) {
                com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory newItem = StorageFile
                        .getStorageFile(name);

                FILES.remove(id);
                FILES.put(id, newItem);

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static int connect(String name, int mode) {
        com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory raw = StorageFile.getStorageFile(name);
        Integer id = new Integer(raw.getId());
        if (!FILES.containsKey(id)) {
            FILES.put(id, raw);
        }

        // Each connect rewinds to the start; mode 1 allows only reads, 2 only writes and 3 both,
        // and a write to a buffer without the write bit stores nothing.
        raw.seek(0);
        raw.setMode(mode);

        return raw.getId();
    }

    public static void disconnect(int id) {
        // do nothing
    }

    public static int getSizeOf(int id) {
        int size = 0;
        com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory raf = getRafForID(id);
        if (raf != null) {
            size = raf.length();
        }

        return size;
    }

    public static void setPosition(int id, int newPos) {
        Integer internalId = new Integer(id);
        com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory raf = getRafForID(id);
        if (raf != null) {
            raf.seek(newPos);
        }
    }

    public static void truncate(int id, int newSize) {
        Integer internalId = new Integer(id);
        com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory raf = getRafForID(id);
        if (raf != null) {
            // Only shrinks: with length 100, newSize 40 zeroes bytes 40 to 99 and pulls a later
            // position back to 40, while a larger size is ignored.
            raf.setLength(newSize);
        }
    }

    public static void writeBytes(int id, byte[] contents, int offset, int len) {
        Integer internalId = new Integer(id);
        com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory raf = getRafForID(id);
        if (raf != null) {
            raf.write(contents, offset, len);
        }
    }

    public static byte[] read(int id, int len) {
        Integer internalId = new Integer(id);
        com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory raf = getRafForID(id);
        byte[] res = new byte[0];
        if (raf != null) {
            // The request is capped at the bytes left, so with length 10, position 7 and len 5 the
            // result holds 3 bytes.
            int leftToRead = raf.available();
            len = len > leftToRead ? leftToRead : len;
            res = new byte[len];
            raf.read(res, 0, len);
        }

        return res;
    }

    // ------------------------------------------------------------------------------------------------
    // Private methods
    // ------------------------------------------------------------------------------------------------

    /**
     * Returns the next available ID for a file.
     */
    private static int getNextID() {
        return NEXT_FILE_ID++;
    }

    /**
     * Returns the raf for the given id. If the id was not found, null is
     * returned.
     */
    synchronized public static RandomAccessMemory getRafForID(int id) {
        Integer internalId = new Integer(id);
        if (FILES.containsKey(internalId)) {
            return (RandomAccessMemory) FILES.get(internalId);
        }

        return null;
    }

}
