package com.nokia.phone.sdk.concept.mirrors.j2me.storage;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.util.Protection;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Mirror class that keeps storage files in memory and synchronizes them with
 * files on the host filesystem.
 */
public class StorageFile implements Protection {
    /**
     * The current virtual filesystem, mapping file names to their in-memory
     * contents.
     */
    private static Hashtable FILES = new Hashtable(5);

    private static String STORAGE_ROOT;

    /**
     * The maximum size for all files in total.
     */
    private static int FILESYSTEM_SIZE = 8196000;

    private static int ID_COUNTER = 0;

    public synchronized static String getStorageRoot() {
        if (STORAGE_ROOT == null) {
            STORAGE_ROOT = initStorageRoot();
        }

        return STORAGE_ROOT;
    }

    public static boolean delete(String filename) {
        if (FILES.remove(filename) == null) {
            // file on the host filesystem
            File f = new File(filename);
            if (isInStorageRoot(f) && f.exists()) {
                f.delete();
                return true;
            } else {
                return false;
            }
        }

        File f = new File(filename);
        if (isInStorageRoot(f) && f.exists()) {
            f.delete();
        }
        return true;
    }

    public static boolean exists(String filename) {
        if (FILES.containsKey(filename)) {
            return true;
        }

        File f = new File(filename);
        if (isInStorageRoot(f) && f.exists()) {
            return true;
        }

        return false;
    }

    public static String[] filenamesThatStartWith(String prefix) {
        String[] result = new String[0];

        try {
            Vector nameVect = new Vector(10);

            Enumeration keys = FILES.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();

                if (key.startsWith(prefix)) {
                    nameVect.addElement(key);
                }
            }

            // kopija
            result = new String[nameVect.size()];
            nameVect.copyInto(result);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static int getBytesAvailableForFiles() {
        return FILESYSTEM_SIZE;
    }

    public static boolean rename(String fromFile, String toFile) {
        if (FILES.containsKey(fromFile)) {
            com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory raf = (com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory) FILES
                    .get(fromFile);
            FILES.remove(fromFile);
            FILES.put(toFile, raf);
            // the host copy it was loaded from moves too, so the old name is gone
            renameOnHost(fromFile, toFile);
            return true;
        } else {
            return renameOnHost(fromFile, toFile);
        }
    }

    /**
     * Renames a file on the host filesystem; both names must lie within the storage root.
     */
    private static boolean renameOnHost(String fromFile, String toFile) {
        try {
            // files on the host filesystem
            File f1 = new File(fromFile);
            File f2 = new File(toFile);
            if (!isInStorageRoot(f1) || !isInStorageRoot(f2)) {
                return false;
            }
            if (!f1.exists()) {
                return false;
            }

            if (f2.exists()) {
                f2.delete();
            }

            if (f1.renameTo(f2)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Inits the storage root and creates it if necessary.
     */
    private static String initStorageRoot() {
        String storageRoot = null;

        String homeDir = ConceptSimulator.getInstance().getConfigurationBase().getExecHomeDir();

        if (!homeDir.endsWith(File.separator)) {
            homeDir = homeDir + File.separator;
        }

        storageRoot = homeDir + "";
        try {
            File f = new File(storageRoot);
            f.mkdirs();
        } catch (Exception ex) {
            storageRoot = null;
            ex.printStackTrace();
        }

        storageRoot = storageRoot + File.separator;
        return storageRoot;
    }

    /**
     * Returns true if the given host file lies within the storage root.
     */
    private static boolean isInStorageRoot(File f) {
        try {
            String root = new File(getStorageRoot()).getCanonicalPath();
            String path = f.getCanonicalPath();
            String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
            return path.equals(root) || path.startsWith(rootPrefix);
        } catch (IOException ex) {
            return false;
        }
    }

    // ------------------------------------------------------------------------------------------------
    // Main class methods
    // ------------------------------------------------------------------------------------------------

    static synchronized com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory getStorageFile(
            String fileName) {
        com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory raw;
        if (FILES.containsKey(fileName)) {
            raw = (com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory) FILES.get(fileName);
        } else {
            raw = new com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory(ID_COUNTER++, fileName);

            File f = new File(fileName);
            if (f != null && isInStorageRoot(f) && f.exists()) {
                // load contents to memory
                byte[] buf = new byte[(int) f.length()];
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(f);
                    fis.read(buf);
                    raw.write(buf, 0, buf.length);
                    fis.close();

                } catch (Exception ex) {
                    // an unreadable file is left with empty contents
                }
            }
            FILES.put(fileName, raw);
        }
        return raw;
    }

    /**
     * Writes the in-memory contents of the given file back to the host
     * filesystem and, once written, removes it from the virtual filesystem.
     */
    public static synchronized void disconnect(String name) {
        if (FILES.containsKey(name)) {
            com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory raf = getStorageFile(name);
            try {
                File f = new File(name);
                if (!isInStorageRoot(f)) {
                    throw new IOException(name);
                }
                if (f.exists()) {
                    f.delete();
                }

                f = new File(name);
                BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(f));
                byte[] data = new byte[raf.length()];
                raf.seek(0);
                raf.read(data, 0, data.length);
                os.write(data);
                os.close();
                FILES.remove(name);
            } catch (Exception ex) {
                // the entry stays in memory when writing fails
            }
        }
    }

    public synchronized static Hashtable getAllFiles() {
        return FILES;
    }

    /**
     * A filename filter capable of filtering based on a string-prefix
     */
    static class StorageFilenameFilter implements FilenameFilter {
        private String prefix;

        public StorageFilenameFilter(String prefix) {
            this.prefix = prefix;
        }

        /**
         * @see java.io.FilenameFilter#accept(File, String)
         */
        public boolean accept(File dir, String name) {
            return name.startsWith(this.prefix);
        }
    }
}
