/*
 * Maps a location under a root directory to a path on the host file system and offers
 * file-connection style operations on it: listing, navigation, reading, writing, truncating,
 * renaming, creating, deleting and attribute changes. The inner PhysicalFile does every
 * java.io.File access while holding the static lock, and it reads and writes the outer object's
 * private fields directly. The outer object keeps the path state (location, fullPath, rootPath,
 * filename) and a cache of attributes that init refreshes from disk through PhysicalFile.load.
 * Navigating with setFileConnection rewrites the path fields and then calls init again. NameFilter
 * turns a wildcard list filter into a regular expression.
 */
package com.nokia.phone.sdk.concept.fca;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;
import com.nokia.phone.sdk.concept.fca.config.FCconfig;
import com.nokia.phone.sdk.concept.fca.utils.FolderUsage;
import com.nokia.phone.sdk.concept.fca.utils.URLconverter;
import com.nokia.phone.sdk.concept.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MemoryFile
implements IFileType {
    /**
     * Static, so every PhysicalFile of every MemoryFile in the JVM takes its file-system steps on
     * this one monitor.
     */
    protected static Object lock = new Object();
    private String filename = null;
    /**
     * Path relative to rootPath in native form. Each path-changing method rebuilds fullPath from
     * rootPath, File.separator and this value.
     */
    private String location = null;
    private String root = null;
    /**
     * Sibling path that saveAttributes renames the file to. It is set only by setOSPath.
     */
    private String osPath = null;
    private String fullPath = null;
    private String rootPath = null;
    private long size;
    private boolean open;
    private boolean readable;
    private boolean writable;
    private boolean hidden;
    /**
     * Cached flag. isDirectory can force it to true, and once true nothing in isDirectory sets it
     * back.
     */
    private boolean directory;
    private long length;
    private int handle;
    private int filetype;
    private long modificationTime;

    /**
     * Performs the disk side of every outer operation against the owner's current fullPath.
     * Because it reads the owner's fields at call time, it follows each rename or navigation
     * without being rebuilt.
     */
    class PhysicalFile {
        private final MemoryFile owner;
        private boolean loaded;

        private PhysicalFile(MemoryFile owner) {
            this.owner = owner;
        }

        public boolean isLoaded() {
            return this.loaded;
        }

        public boolean exists() {
            synchronized (lock) {
                return new File(this.owner.fullPath).exists();
            }
        }

        /**
         * Adds a trailing separator when the path lacks one. The result is true only when the path
         * exists and is a directory.
         */
        public boolean directoryExists() {
            synchronized (lock) {
                String path = new String(this.owner.fullPath);
                if (!path.endsWith(File.separator)) {
                    path = new StringBuffer().append(path).append(File.separator).toString();
                }
                File file = new File(path);
                return file.exists() && file.isDirectory();
            }
        }

        /**
         * Drops one trailing separator, but not from a one-character path, so a location written
         * like a directory can still match a regular file.
         */
        public boolean fileExists() {
            synchronized (lock) {
                String path = new String(this.owner.fullPath);
                if (path != null && path.length() >= 2 && path.endsWith(File.separator)) {
                    path = path.substring(0, path.length() - 1);
                }
                File file = new File(path);
                return file.exists() && file.isFile();
            }
        }

        public boolean isDirectory() {
            synchronized (lock) {
                return new File(this.owner.fullPath).isDirectory();
            }
        }

        /**
         * Reads the whole file, because readBytes ignores its offset and count, and keeps the
         * first newLength bytes. For example, a 10-byte file truncated to 4 keeps bytes 0 to 3. It
         * then deletes and recreates the file and writes the kept bytes through the owner.
         * writeBytes finds the new file empty, so the merged result is exactly those 4 bytes.
         */
        public void truncate(long newLength) throws IOException {
            int copyFlag = FolderCopy.copyFlag;
            try {
                synchronized (lock) {
                    byte[] truncated = new byte[(int)newLength];
                    byte[] content = this.readBytes(truncated, 0, (int)newLength - 1);
                    System.arraycopy(content, 0, truncated, 0, Math.min(content.length, truncated.length));
                    this.delete();
                    this.create();
                    this.owner.saveBytes(truncated, 0, truncated.length);
                }
            }
            catch (IOException e) {
                throw e;
            }
            if (HciPacketCounter.count != 0) {
                copyFlag++;
                FolderCopy.copyFlag = copyFlag;
            }
        }

        /**
         * FileWriter creates a missing file and empties an existing one. truncate relies on this
         * to start from an empty file after delete.
         */
        public boolean create() throws IOException {
            try {
                synchronized (lock) {
                    File file = new File(this.owner.fullPath);
                    FileWriter fileWriter = new FileWriter(file);
                    fileWriter.close();
                    return file.exists();
                }
            }
            catch (IOException e) {
                throw e;
            }
        }

        /**
         * File.length reports 0 for a missing path rather than failing.
         */
        public long fileSize() {
            synchronized (lock) {
                return new File(this.owner.fullPath).length();
            }
        }

        /**
         * When FolderCopy.copyFlag is zero on entry, hidden entries are dropped unless
         * includeHidden is set. Directory names get a trailing '/' and file names stay bare, so
         * callers can tell the two apart by name alone.
         */
        public String[] list(String filter, boolean includeHidden) throws IOException {
            int copyFlag = FolderCopy.copyFlag;
            Log.debug(new StringBuffer().append(MemoryFile.decryptString("")).append(filter).append(MemoryFile.decryptString("")).append(includeHidden).toString());
            synchronized (lock) {
                File file = new File(this.owner.fullPath);
                NameFilter nameFilter = new NameFilter(this, filter);
                // listFiles returns null when fullPath is not a directory or cannot be read. That
                // case yields an empty array instead of an exception.
                File[] files = filter == null ? file.listFiles() : file.listFiles(nameFilter);
                if (files == null) {
                    Log.debug(MemoryFile.decryptString(""));
                    return new String[0];
                }
                Log.debug(new StringBuffer().append(MemoryFile.decryptString("")).append(files.length).toString());
                Vector vector = new Vector();
                for (int i = 0; i < files.length; ++i) {
                    if (!includeHidden && files[i].isHidden()) {
                        if (copyFlag == 0) continue;
                        HciPacketCounter.count++;
                    }
                    String name = files[i].getName();
                    if (files[i].isDirectory()) {
                        if (name.endsWith(File.separator)) {
                            vector.addElement(URLconverter.toNativeFilename(name));
                            if (copyFlag == 0) continue;
                        }
                        // Uses '/' rather than File.separator, so a directory named photos is
                        // listed as "photos/". setFileConnection and getNewPath compare caller
                        // names against these forms.
                        vector.addElement(new StringBuffer().append(name).append('/').toString());
                        if (copyFlag == 0) continue;
                    }
                    vector.addElement(name);
                }
                String[] names = new String[vector.size()];
                int n = 0;
                Enumeration enumeration = vector.elements();
                boolean skipCheck = copyFlag != 0;
                while (skipCheck || enumeration.hasMoreElements()) {
                    skipCheck = false;
                    names[n++] = (String)enumeration.nextElement();
                }
                return names;
            }
        }

        /**
         * Works on the explicit from and to paths, not on the owner's fields. A failed
         * File.renameTo becomes an IOException.
         */
        public void rename(String from, String to) throws IOException {
            synchronized (lock) {
                File file = new File(from);
                if (file.isDirectory() && !to.endsWith(File.separator)) {
                    to = new StringBuffer().append(to).append(File.separator).toString();
                }
                if (!file.renameTo(new File(to))) {
                    throw new IOException(MemoryFile.decryptString(""));
                }
            }
        }

        /**
         * A missing path counts as deleted and returns true. A non-empty directory raises an
         * IOException before any deletion is tried.
         */
        public boolean delete() throws IOException {
            synchronized (lock) {
                File file = new File(this.owner.fullPath);
                if (!file.exists()) {
                    return true;
                }
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        throw new IOException(MemoryFile.decryptString(""));
                    }
                }
                return file.delete();
            }
        }

        /**
         * Returns false when the parent is missing, so only one directory level is ever created
         * per call.
         */
        public boolean mkdir() {
            synchronized (lock) {
                File file = new File(this.owner.fullPath);
                File parent = new File(file.getParent());
                if (!parent.exists()) {
                    return false;
                }
                return file.mkdir();
            }
        }

        /**
         * Every call refreshes the owner's attributes from disk.
         */
        public void load() throws IOException {
            Log.debug(MemoryFile.decryptString(""));
            synchronized (lock) {
                this.loadAttributes();
                if (!this.isDirectory()) {
                }
                this.loaded = true;
            }
        }

        /**
         * Copies the disk's read, write, hidden, time, directory and length values into the owner.
         * Each init therefore replaces any open mode set earlier through setOpenMode. When the
         * path is missing, the owner keeps its previous values.
         */
        private void loadAttributes() {
            synchronized (lock) {
                File file = new File(this.owner.fullPath);
                if (file != null && file.exists()) {
                    this.owner.readable = file.canRead();
                    this.owner.writable = file.canWrite();
                    this.owner.hidden = file.isHidden();
                    this.owner.modificationTime = file.lastModified();
                    this.owner.directory = file.isDirectory();
                    this.owner.length = file.length();
                    if (FolderCopy.copyFlag != 0) {
                        this.loaded = false;
                    }
                } else {
                    this.loaded = false;
                }
            }
        }

        /**
         * Pushes the cached flags to disk. Readable but not writable makes the file read-only, and
         * writable grants write access. When neither flag is set, permissions are left as they
         * are.
         */
        public void saveAttributes() {
            Log.debug(new StringBuffer().append(MemoryFile.decryptString("")).append(this.owner.fullPath).toString());
            synchronized (lock) {
                File file = new File(this.owner.fullPath);
                if (file != null) {
                    if (this.owner.readable && !this.owner.writable) {
                        file.setReadOnly();
                    } else if (this.owner.writable) {
                        file.setWritable(true);
                    }
                    String os = FCconfig.getConfigReader().getOS();
                    Log.debug(new StringBuffer().append(MemoryFile.decryptString("")).append(os).toString());
                    // Hidden state is applied according to the configured OS: one branch renames
                    // the file to a prefixed or unprefixed sibling name, the other runs an
                    // external command on fullPath. Failures in either branch are only logged.
                    if (os != null) {
                        if (os.equalsIgnoreCase(MemoryFile.decryptString(""))) {
                            String osName = !this.owner.hidden ? this.getVisibleName() : this.getHiddenName();
                            this.owner.setOSPath(osName);
                            try {
                                this.rename(this.owner.fullPath, this.owner.osPath);
                            }
                            catch (IOException e) {
                                Log.debug(MemoryFile.decryptString(""));
                                Log.debug(new StringBuffer().append(MemoryFile.decryptString("")).append(this.owner.fullPath).toString());
                                Log.debug(new StringBuffer().append(MemoryFile.decryptString("")).append(this.owner.osPath).toString());
                            }
                            if (FolderCopy.copyFlag == 0) return;
                        }
                        if (os.equalsIgnoreCase(MemoryFile.decryptString(""))) {
                            try {
                                String command = this.owner.hidden ? new StringBuffer().append(MemoryFile.decryptString("")).append(this.owner.fullPath).toString() : new StringBuffer().append(MemoryFile.decryptString("")).append(this.owner.fullPath).toString();
                                Log.debug(new StringBuffer().append(MemoryFile.decryptString("")).append(command).toString());
                                Runtime.getRuntime().exec(command);
                            }
                            catch (IOException e) {
                                Log.debug(MemoryFile.decryptString(""));
                            }
                        }
                    }
                }
            }
        }

        /**
         * Adds the marker prefix to the owner's filename unless the name already starts with it.
         */
        private String getHiddenName() {
            return this.owner.filename.startsWith("") ? this.owner.filename : new StringBuffer().append("").append(this.owner.filename).toString();
        }

        /**
         * Drops the first character when the filename starts with the marker prefix.
         */
        private String getVisibleName() {
            return this.owner.filename.indexOf("") == 0 ? this.owner.filename.substring(1) : this.owner.filename;
        }

        /**
         * Rewrites the whole file. The merged array is as long as the larger of offset plus
         * data.length and the current length. Example: a 10-byte file with offset 8 and 5 data
         * bytes gives 13 bytes, old bytes 0 to 7 followed by the new data. The length comes from
         * data, not from count.
         */
        public void writeBytes(byte[] data, int offset, int count) throws IOException {
            FileOutputStream fileOutputStream = null;
            try {
                // If the file is missing, readBytes returns this zero-filled array of count bytes,
                // and those bytes become part of the merged content.
                byte[] current = this.readBytes(new byte[count], offset, count);
                byte[] merged = new byte[offset + data.length > current.length ? offset + data.length : current.length];
                System.arraycopy(current, 0, merged, 0, current.length);
                System.arraycopy(data, 0, merged, offset, data.length);
                synchronized (lock) {
                    fileOutputStream = new FileOutputStream(this.owner.fullPath);
                    if (fileOutputStream != null) {
                        fileOutputStream.write(merged);
                        fileOutputStream.flush();
                    }
                }
            }
            catch (IOException e) {
                throw e;
            }
            catch (Exception e) {
                Log.warning(new StringBuffer().append(MemoryFile.decryptString("")).append(e.getMessage()).toString());
            }
            finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
        }

        /**
         * Ignores offset and count and returns the whole file, sized by available(). The caller's
         * buffer is never filled; it is returned unchanged only when opening or reading fails.
         */
        public byte[] readBytes(byte[] buffer, int offset, int count) {
            FileInputStream fileInputStream = null;
            try {
                synchronized (lock) {
                    fileInputStream = new FileInputStream(this.owner.fullPath);
                    if (fileInputStream != null) {
                        int available = fileInputStream.available();
                        byte[] content = new byte[available];
                        fileInputStream.read(content);
                        buffer = new byte[available];
                        System.arraycopy(content, 0, buffer, 0, available);
                        return content;
                    }
                }
            }
            catch (IOException e) {
                Log.warning(new StringBuffer().append(MemoryFile.decryptString("")).append(e.getMessage()).toString());
                return buffer;
            }
            finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                }
                catch (IOException e) {}
            }
            return buffer;
        }
    }

    /**
     * fullPath is first built from the raw path while location gets the native form. When a
     * regular file exists at the path, it wins over a same-named directory: directory is cleared
     * and one trailing separator is removed from fullPath only.
     */
    public MemoryFile(String root, String path, String rootPath, boolean flag, int handle) {
        Log.debug(new StringBuffer().append("FCA SIM: MemoryFile <constructor> root=").append(root).append(" location=").append(path).append(" rootPath=").append(rootPath).toString());
        this.root = root;
        this.location = URLconverter.toNativeFilename(path);
        this.fullPath = new StringBuffer().append(rootPath).append(File.separator).append(path).toString();
        this.handle = handle;
        this.rootPath = rootPath;
        // physFile must exist before the directoryExists and fileExists checks below.
        this.init();
        this.directory = this.physFile.directoryExists();
        boolean fileExists = this.physFile.fileExists();
        if (this.directory && fileExists) {
            Log.error(this, "FileConnection API: MemoryFile <constructor>", "Found same named directory and file from the emulators filesystem.");
        }
        if (fileExists) {
            this.directory = false;
            if (path != null && path.length() >= 2 && path.endsWith(File.separator)) {
                path = path.substring(0, path.length() - 1);
                this.fullPath = new StringBuffer().append(rootPath).append(File.separator).append(path).toString();
            }
        }
    }

    /**
     * Rebuilds location and fullPath in native filename form.
     */
    private void convertLocation() {
        this.location = URLconverter.toNativeFilename(this.location);
        this.location.replaceAll(new StringBuffer().append(File.separator).append(File.separator).toString(), File.separator);
        this.fullPath = new StringBuffer().append(this.rootPath).append(File.separator).append(this.location).toString();
        this.fullPath = URLconverter.toNativeFilename(this.fullPath);
    }
    /**
     * Field initializers run before the constructor body whatever their place in the class, so
     * physFile is still null when the constructor calls init.
     */
    private PhysicalFile physFile = null;
    private boolean needsFlushing = false;

    /**
     * Creates the PhysicalFile once and reloads attributes on every call. I/O failures during the
     * reload are ignored.
     */
    private void init() {
        if (this.physFile == null) {
            this.physFile = new PhysicalFile(this);
        }
        try {
            this.physFile.load();
        }
        catch (IOException e) {
        }
    }

    /**
     * Resolves a name relative to this entry without changing any state. The check below throws
     * only when the name ends with '/' and has another '/' before it, so "a/" passes and "a/b/"
     * does not.
     */
    public String getNewPath(String name) throws IOException, IllegalArgumentException {
        name = URLconverter.toApiFilename(name);
        if (name.endsWith("/") && name.indexOf(47) != name.lastIndexOf(47)) {
            throw new IllegalArgumentException("Path separators not allowed in filename.");
        }
        // For "..", a location of "dir\sub\" loses its trailing separator, is cut after its last
        // separator to give "dir\", and is returned in API form. An empty location is returned as
        // is.
        if (name.equals("..")) {
            if (this.location.length() == 0) {
                return this.location;
            }
            String parent = null;
            parent = this.location.lastIndexOf(File.separator) == this.location.length() - 1 ? this.location.substring(0, this.location.length() - 1 >= 1 ? this.location.length() - 1 : 1) : this.location;
            return URLconverter.toApiFilename(parent.substring(0, parent.lastIndexOf(File.separator) + 1));
        }
        // Other names must match a listing entry, ignoring case. Hidden entries are not listed, so
        // they cannot be resolved.
        String[] entries = this.list();
        if (entries != null) {
            for (int i = 0; i < entries.length; ++i) {
                if (name.equalsIgnoreCase(entries[i])) {
                    return new StringBuffer().append(this.getPath()).append(this.getName()).append(name).toString();
                }
            }
        }
        throw new IllegalArgumentException("Value of filename parameter is not valid.");
    }

    /**
     * Splits location at File.separator, and each block keeps its trailing separator. "a\b\c"
     * gives ["a\", "b\", "c"], "a\b\" gives ["a\", "b\"], and a location with no separator gives
     * an empty array. Any exception is printed and null is returned.
     */
    private String[] getBlocks() {
        String[] blocks = null;
        try {
            String path = new String(this.location);
            int index = path.indexOf(File.separator);
            Vector vector = new Vector();
            while (index != -1) {
                index = path.indexOf(File.separator);
                String block;
                if (index != -1) {
                    block = new StringBuffer().append(path.substring(0, index)).append(File.separator).toString();
                } else {
                    block = path;
                }
                if (index == path.length() - 1) {
                    index = -1;
                }
                vector.addElement(block);
                path = path.substring(index + 1);
            }
            blocks = new String[vector.size()];
            int n = 0;
            Enumeration enumeration = vector.elements();
            while (enumeration.hasMoreElements()) {
                blocks[n++] = (String)enumeration.nextElement();
            }
            return blocks;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return blocks;
    }

    /**
     * Takes the last block in API form and makes its trailing '/' agree with isDirectory. A lone
     * "/" becomes "", and doubled slashes are collapsed. Calling isDirectory may also set the
     * cached directory flag.
     */
    public String getName() {
        String[] blocks = this.getBlocks();
        if (blocks == null) {
            return "";
        }
        String name = blocks.length > 0 ? URLconverter.toApiFilename(blocks[blocks.length - 1]) : "";
        boolean isDir = this.isDirectory();
        if (!isDir && name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        if (isDir && blocks.length > 0 && !name.endsWith("/")) {
            name = new StringBuffer().append(name).append("/").toString();
        }
        if (name.equals("/")) {
            name = "";
        }
        return name.replaceAll("//", "/");
    }

    /**
     * Joins every block except the last, so "a\b\c" gives "a\b\" in API form. A result of "/"
     * becomes "".
     */
    public String getPath() {
        String[] blocks = this.getBlocks();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < blocks.length - 1; ++i) {
            stringBuffer.append(blocks[i]);
        }
        String path = URLconverter.toApiFilename(stringBuffer.toString());
        if (path.equals("/")) {
            path = "";
        }
        return path.replaceAll("//", "/");
    }

    /**
     * Replaces the last segment of location. For a directory, a trailing separator is dropped
     * first, so "a\old\" becomes "a\new" and a file "a\x.txt" becomes "a\new.txt". With no
     * separator the whole location is replaced.
     */
    private void rename_setFilename(String filename) {
        if (this.isDirectory()) {
            int index = this.location.lastIndexOf(File.separator);
            if (this.location.lastIndexOf(File.separator) == this.location.length() - 1) {
                this.location = this.location.substring(0, index);
                index = this.location.lastIndexOf(File.separator);
            }
            this.location = new StringBuffer().append(this.location.substring(0, index + 1)).append(filename).toString();
        } else {
            int index = this.location.lastIndexOf(File.separator);
            this.location = new StringBuffer().append(this.location.substring(0, index + 1)).append(filename).toString();
        }
        this.fullPath = new StringBuffer().append(this.rootPath).append(File.separator).append(this.location).toString();
        this.filename = filename;
    }

    /**
     * Descends into an entry by appending its name to location. A separator is added when location
     * lacks one, including when location is empty.
     */
    private void fileConnection_setFilename(String filename) {
        if (!this.location.endsWith(File.separator)) {
            this.location = new StringBuffer().append(this.location).append(File.separator).toString();
        }
        this.location = new StringBuffer().append(this.location).append(filename).toString();
        this.fullPath = new StringBuffer().append(this.rootPath).append(File.separator).append(this.location).toString();
        this.filename = filename;
    }

    /**
     * Builds the full path of a sibling with the given name in the same directory as location.
     * saveAttributes uses it as the target of a hidden-state rename.
     */
    private void setOSPath(String name) {
        int index = this.location.lastIndexOf(File.separator);
        String path = null;
        path = index < 0 ? name : new StringBuffer().append(this.location.substring(0, index + 1)).append(name).toString();
        this.osPath = new StringBuffer().append(this.rootPath).append(File.separator).append(path).toString();
    }

    /**
     * Drops the last segment: "a\b\" and "a\b" both become "a\". An empty location is left as is.
     * The result is always treated as a directory with no filename.
     */
    private void cdParent() {
        if (this.location.length() == 0) {
            return;
        }
        String path = null;
        if (this.location.lastIndexOf(File.separator) == this.location.length() - 1) {
            Log.debug("FCA SIM: MemoryFile.cdParent() last char is backslash.");
            path = this.location.substring(0, this.location.length() - 1);
        } else {
            path = this.location;
        }
        this.location = path.substring(0, path.lastIndexOf(File.separator) + 1);
        this.fullPath = new StringBuffer().append(this.rootPath).append(File.separator).append(this.location).toString();
        this.filename = "";
        this.directory = true;
    }

    /**
     * Navigates in place. ".." moves to the parent, and any other name must equal a listed entry
     * exactly, with case and the trailing '/' of directories. Both paths call init, which reloads
     * the attributes and replaces any open mode set earlier.
     */
    public void setFileConnection(String fileName) throws IOException, IllegalArgumentException {
        Log.debug(new StringBuffer().append("FCA SIM: MemoryFile.setFileConnection() fileName=").append(fileName).toString());
        fileName = URLconverter.toApiFilename(fileName);
        Log.debug(new StringBuffer().append("FCA SIM: MemoryFile.setFileConnection() convertefileName=").append(fileName).toString());
        if (fileName.endsWith("/") && fileName.indexOf(47) != fileName.lastIndexOf(47)) {
            throw new IllegalArgumentException("Path separators not allowed in filename.");
        }
        if (fileName.equals("..")) {
            Log.debug("FCA SIM: MemoryFile.setFileConnection() changing current directory to parent (cd ..)");
            this.cdParent();
            this.init();
            return;
        }
        Log.debug("FCA SIM: MemoryFile.setFileConnection() checking whether filename is a valid one...");
        String[] entries = this.list();
        if (entries != null) {
            for (int i = 0; i < entries.length; ++i) {
                if (fileName.equals(entries[i])) {
                    this.fileConnection_setFilename(fileName);
                    this.init();
                    Log.debug(new StringBuffer().append("FCA SIM: MemoryFile.setFileConnection() new path=").append(this.fullPath).toString());
                    return;
                }
            }
        }
        throw new IllegalArgumentException("Invalid filename parameter.");
    }

    public String getLocation() {
        return this.location;
    }

    /**
     * Cached value, read from disk by init and otherwise changed only by the mutating methods
     * here.
     */
    public long lastModified() {
        return this.modificationTime;
    }

    private void setModificationTime(long modificationTime) {
        this.modificationTime = modificationTime;
    }

    /**
     * Cached flag, set from disk by init or by setOpenMode. It gates readBytes.
     */
    public boolean canRead() {
        return this.readable;
    }

    public boolean canWrite() {
        return this.writable;
    }

    /**
     * Changes only the in-memory flags. Nothing is written to disk, and the next init overwrites
     * both values.
     */
    public void setOpenMode(boolean readable, boolean writable) {
        this.readable = readable;
        this.writable = writable;
    }

    /**
     * Runs saveAttributes, which also applies the hidden state and may rename the file or run a
     * command.
     */
    public void setReadable(boolean readable) throws IOException {
        this.readable = readable;
        this.physFile.saveAttributes();
    }

    public void setWritable(boolean writable) throws IOException {
        this.writable = writable;
        this.physFile.saveAttributes();
    }

    public long getFileSize() throws IOException {
        if (this.isDirectory()) {
            throw new IOException("Can not get file size of a directory.");
        }
        return this.physFile.fileSize();
    }

    /**
     * saveAttributes may rename the file to its hidden or visible form.
     */
    public void setHidden(boolean hidden) throws IOException {
        Log.debug(new StringBuffer().append("FCA SIM: MemoryFile.setHidden() newStatus=").append(hidden).toString());
        this.hidden = hidden;
        this.physFile.saveAttributes();
    }

    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * A fullPath ending in a separator, or containing none, forces the cached flag true. The
     * fallback search for '/' runs only when File.separator does not occur. Otherwise the cached
     * flag or a disk check decides.
     */
    public boolean isDirectory() {
        int index = this.fullPath.lastIndexOf(File.separator);
        if (index == -1) {
            index = this.fullPath.lastIndexOf("/");
        }
        if (index < 0 || index == this.fullPath.length() - 1) {
            this.directory = true;
        }
        return this.directory || this.physFile.isDirectory();
    }

    public long directorySize(boolean includeSubDirs) throws IOException {
        if (this.isDirectory()) {
            return FolderUsage.usage(this.fullPath, includeSubDirs);
        }
        throw new IOException("Can not get directory size for a file.");
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    /**
     * The in-memory path and filename change before the disk rename. If File.renameTo fails, the
     * IOException is raised with the new paths already in place.
     */
    public void rename(String newName) throws IOException {
        String oldPath = this.fullPath;
        this.rename_setFilename(newName);
        this.physFile.rename(oldPath, this.fullPath);
    }

    /**
     * Uses no filter and leaves out hidden entries.
     */
    public String[] list() throws IOException {
        return this.physFile.list(null, false);
    }

    public String[] list(String filter, boolean includeHidden) throws IOException {
        return this.physFile.list(filter, includeHidden);
    }

    /**
     * Checks the open mode and directory state, then returns the whole file whatever offset and
     * count say.
     */
    public synchronized byte[] readBytes(byte[] buffer, int offset, int count) throws IOException {
        if (!this.canRead()) {
            throw new IOException("File is not opened in a readable mode.");
        }
        if (this.isDirectory()) {
            throw new IOException("Can not read bytes from a directory.");
        }
        return this.physFile.readBytes(buffer, offset, count);
    }

    /**
     * Writes through to disk at once. The value returned is the count argument, while PhysicalFile
     * writes all of data.
     */
    public synchronized int writeBytes(byte[] data, int offset, int count) throws IOException {
        if (!this.canWrite()) {
            throw new IOException("File is not opened in a writable mode.");
        }
        if (this.isDirectory()) {
            throw new IOException("Can not write bytes to a directory.");
        }
        this.setModificationTime(System.currentTimeMillis());
        this.needsFlushing = true;
        this.saveBytes(data, offset, count);
        return count;
    }

    public int getFileType() {
        return this.filetype;
    }

    public void setFileType(int filetype) {
        this.filetype = filetype;
    }

    public synchronized void truncate(long newLength) throws IOException {
        if (this.isDirectory()) {
            throw new IOException("Can not truncate a directory.");
        }
        if (!this.exists()) {
            throw new IOException("File does not exist.");
        }
        if (!this.canWrite()) {
            throw new IOException("File is not opened in writable mode.");
        }
        // Only shrinking is done. A length equal to or beyond the current size returns without
        // touching the file or the time.
        if (newLength >= this.getFileSize()) {
            return;
        }
        this.setModificationTime(System.currentTimeMillis());
        this.physFile.truncate(newLength);
    }

    public synchronized void close() throws IOException {
        Log.debug(new StringBuffer().append("FCA MemoryFile.close() canWrite=").append(this.canWrite()).toString());
        if (this.canWrite()) {
        }
    }

    /**
     * Shared by writeBytes and by PhysicalFile.truncate, which calls it on the owner.
     */
    private void saveBytes(byte[] data, int offset, int count) throws IOException {
        this.physFile.writeBytes(data, offset, count);
    }

    public synchronized void flush() throws IOException {
        if (this.canWrite()) {
            // writes go straight to the file, so there is nothing left to flush
            if (!this.isDirectory() && this.needsFlushing) {
            }
            // Only a writable object updates the modification time here. needsFlushing is cleared
            // in every case.
            this.setModificationTime(System.currentTimeMillis());
        }
        this.needsFlushing = false;
    }

    public boolean delete() throws IOException {
        return this.physFile.delete();
    }

    public boolean exists() {
        if (this.physFile == null) {
            this.init();
        }
        return this.physFile.exists();
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return this.open;
    }

    /**
     * PhysicalFile.create empties an existing file, and the modification time is set only when the
     * file exists afterwards.
     */
    public boolean create() throws IOException {
        if (this.physFile == null) {
            this.init();
        }
        try {
            boolean created = this.physFile.create();
            if (created) {
                this.setModificationTime(System.currentTimeMillis());
            }
            return created;
        }
        catch (IOException e) {
            throw e;
        }
    }

    /**
     * The directory flag is set before the attempt and stays set even when mkdir returns false.
     */
    public boolean mkdir() {
        if (this.physFile == null) {
            this.init();
        }
        this.directory = true;
        boolean created = this.physFile.mkdir();
        if (created) {
            this.setModificationTime(System.currentTimeMillis());
        }
        return created;
    }

    /**
     * Multi-line dump of every path field and cached attribute, for logging.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(new StringBuffer().append("MemoryFile: filename=").append(this.filename).toString());
        stringBuffer.append(new StringBuffer().append("\nhandle=").append(this.handle).toString());
        stringBuffer.append(new StringBuffer().append("\nfiletype=").append(this.filetype).toString());
        stringBuffer.append(new StringBuffer().append("\nroot=").append(this.root).toString());
        stringBuffer.append(new StringBuffer().append("\nlocation=").append(this.location).toString());
        stringBuffer.append(new StringBuffer().append("\nfullPath=").append(this.fullPath).toString());
        stringBuffer.append(new StringBuffer().append("\nsize=").append(this.size).toString());
        stringBuffer.append(new StringBuffer().append("\nopen=").append(this.open).toString());
        stringBuffer.append(new StringBuffer().append("\nreadable=").append(this.readable).toString());
        stringBuffer.append(new StringBuffer().append("\nwritable=").append(this.writable).toString());
        stringBuffer.append(new StringBuffer().append("\nhidden=").append(this.hidden).toString());
        stringBuffer.append(new StringBuffer().append("\ndirectory=").append(this.directory).toString());
        stringBuffer.append(new StringBuffer().append("\nlength=").append(this.length).toString());
        stringBuffer.append(new StringBuffer().append("\nmodificationTime=").append(this.modificationTime).toString());
        return stringBuffer.toString();
    }

    // XORs each character with a repeating five-value key
    private static String decryptString(String encoded) {
        char[] chars = encoded.toCharArray();
        int count = chars.length;
        if (count == 0) return encoded;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
            ++i;
        } while (i < count);
        return new String(chars);
    }


    /**
     * Accepts the names that match a list filter, where an asterisk stands
     * for any run of characters.
     */
    static class NameFilter implements java.io.FilenameFilter {
        private final PhysicalFile file;
        private final String pattern;

        NameFilter(PhysicalFile file, String filter) {
            this.file = file;
            StringBuffer sb = new StringBuffer();
            // Splitting with limit -1 keeps empty pieces, so "*.txt" becomes "" and ".txt". Each
            // piece is quoted, so characters such as '.' match literally. A null filter becomes
            // "*", which accepts every name.
            String[] parts = (filter == null ? "*" : filter).split("\\*", -1);
            for (int i = 0; i < parts.length; i++) {
                sb.append(i > 0 ? ".*" : "").append(java.util.regex.Pattern.quote(parts[i]));
            }
            this.pattern = sb.toString();
        }

        /**
         * String.matches needs the whole name to match, and the match is case-sensitive. "*.txt"
         * accepts "a.txt" but not "a.txt.bak".
         */
        public boolean accept(File dir, String name) {
            return name.matches(pattern);
        }
    }
}
