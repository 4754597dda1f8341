package com.nokia.phone.sdk.concept.fca;

import com.nokia.phone.sdk.concept.fca.config.FCconfig;
import com.nokia.phone.sdk.concept.fca.utils.FolderEraser;
import com.nokia.phone.sdk.concept.fca.utils.URLconverter;
import com.nokia.phone.sdk.concept.gateway.DeviceGateway;
import com.nokia.phone.sdk.concept.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * FileSystems class implements file system roots handling: creating, deleting,
 * mounting and unmounting roots. File operations are delegated to the mounted
 * Root objects.
 * 
 * Creates instance specific file system roots to given path defined in the FCA
 * config file. If not specified, this optional feasure is switched off. In the
 * shutdown, instance specific roots are deleted, unless the erase configuration
 * specify otherwise.
 */
public class FileSystems implements IFileType {
    /** Type of event is root. i.e. root mounted */
    public static final int ROOT_EVENT = 0;
    
    /** Type of event is file. i.e. file created */
    public static final int FILE_EVENT = 1;

    /** Type of FCA event. */
    public static final int FCA_EVENT = 8;
    
    /** Type of event to add a file system root. */
    public static final int ROOT_ADDED = 0;
    
    /** Type of event to remove a file system root. */
    public static final int ROOT_REMOVED = 1;

    /** The singleton instance of FileSystems. */
    private static FileSystems INSTANCE = null;

    /** Whether this class is inited. */
    private boolean inited = false;


    /** Hashtable of mounted roots. */
    private Hashtable mountedRoots = null;

    /** Hashtable of unmounted roots. */
    private Hashtable unmountedRoots = null;

    /**
     * Private constructor to create an instance.
     */
    private FileSystems() {
        mountedRoots = new Hashtable();
        unmountedRoots = new Hashtable();
        // init runs inside the constructor, so the first getInstance call reads the config and
        // copies the instance folders before it returns.
        init();
    }

    /**
     * Returns an instance of this class.
     * @return An instance of this class.
     */
    public static FileSystems getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FileSystems();
        }
        return INSTANCE;
    }

    /**
     * Initializes MIDP File Connection Adapter (FCA). Reads roots information
     * from the configuration and creates Root objects for them. Instance
     * specific roots are created, if that is configured.
     */
    public void init() {

        // Further calls do nothing until shutdown clears the flag. The maps are not cleared, so a
        // later init replaces roots that have the same name and keeps any others.
        if (inited) {
            return;
        }
        Log.info("FCA: initing filesystems.");

        /*
         * Read info about available filesystem roots and create Root objects
         * for roots.
         */
        RootType[] roots = FCconfig.getConfigReader().readRoots();
        // Roots are keyed by getName. A name that appears twice in the config keeps the later root
        // in that map. Hashtable rejects null keys, so a root with a null name throws
        // NullPointerException here.
        for (int i = 0; i < roots.length; i++) {
            Root root = new Root(roots[i]);
            if (root.isMounted()) {
                mountedRoots.put(root.getName(), root);
                Log.info("mounted root: " + root.getName());
            } else {
                unmountedRoots.put(root.getName(), root);
                Log.info("unmounted root: " + root.getName());
            }
        }
        /* Create instance specific roots, if set on. */
        createInstanceRoots();
        // inited becomes true only after the copying. Until then, mountRoot, unmountRoot and
        // deleteInstanceRoots ignore calls.
        inited = true;
    }

    /**
     * Checks if file system supports removable roots. Returns true if at least
     * one removable root is found among mounted or unmounted roots.
     * 
     * @return True if removable roots are supported.
     */
    public boolean removeableRootsSupported() {
        // Both maps are checked because a removable root may be in either one, depending on its
        // current state. The method returns true at the first match.
        Root root;
        Enumeration keys = mountedRoots.elements();

        while (keys.hasMoreElements()) {
            root = (Root) keys.nextElement();
            if (root != null) {
                if (root.isUnmoutable()) {
                    return true;
                }
            }
        }
        keys = unmountedRoots.elements();
        while (keys.hasMoreElements()) {
            root = (Root) keys.nextElement();

            if (root != null) {
                if (root.isUnmoutable()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Updates a file system root. If the mounted state changes, root moves
     * from mounted to unmounted, and vice versa. Not creating or deleting
     * any roots.
     * 
     * @param rootData
     *                RootType from which will get attribute values to set them
     *                to the Root object.
     * @return True if root updating succeeded.
     */
    public boolean updateRoot(RootType rootData) {
        // An unknown name returns false. This method never adds a root. A null name throws
        // NullPointerException from the Hashtable lookup.
        Root root = getRoot(rootData.getName());

        if (root == null) {
            return false;
        } else {
            /* Update root data. */
            root.updateAttributes(rootData);

            // mounted state is read after updateAttributes, so the new data decides which map the
            // root ends up in. Putting it in one map and removing it from the other keeps each
            // name in at most one map.
            if (root.isMounted()) {
                /*
                 * If root is mounted with new information and is in
                 * unmountedRoots, then move it to mountedRoots.
                 */
                mountedRoots.put(rootData.getName(), root);
                unmountedRoots.remove(rootData.getName());
            } else {
                /*
                 * If root is unmounted with new information and is in
                 * mountedRoots, then move it to unmountedRoots.
                 */
                unmountedRoots.put(rootData.getName(), root);
                mountedRoots.remove(rootData.getName());
            }
        }

        return true;
    }

    /**
     * Creates instance specific roots by copying the default roots to the
     * configured instance path.
     */
    private void createInstanceRoots() {
        Log.info("FCA: creating instance roots");

        /* Get the default and instance paths. */
        String defaultPath = FCconfig.getConfigReader().getDefaultPath();
        String instancePath = FCconfig.getConfigReader().getInstancePath();

        // Instance roots are optional. A null path switches them off. So does a path whose last
        // part is the text "null", with or without a trailing slash or backslash. In that case
        // nothing is created or copied.
        if (instancePath == null || instancePath.endsWith("null")
                || instancePath.endsWith("null\\")
                || instancePath.endsWith("null/")) {
            return;
        }

        try {
            String rootname = null;
            /*
             * Read info about available filesystem roots and create those
             * roots.
             */
            Enumeration roots = mountedRoots.elements();
            while (roots.hasMoreElements()) {
                rootname = ((RootType) roots.nextElement()).getFSName();
                Log.info("FCA: creating root: " + rootname);
                Log.info("FCA: copying files...");

                Log.info("\tsource : " + defaultPath + rootname);
                Log.info("\tdest : " + instancePath + rootname);
                /* Need to create root before copying files to it. */
                FolderCopy.createRoot(instancePath + rootname);
                FolderCopy.copy(defaultPath + rootname, instancePath + rootname);
            }

            roots = unmountedRoots.elements();
            while (roots.hasMoreElements()) {
                rootname = ((RootType) roots.nextElement()).getFSName();
                Log.info("FCA: creating root: " + rootname);
                Log.info("FCA: copying files...");

                Log.info("\tsource : " + defaultPath + rootname);
                Log.info("\tdest : " + instancePath + rootname);

                /* Need to create root before copying files to it. */
                FolderCopy.createRoot(instancePath + rootname);
                FolderCopy.copy(defaultPath + rootname, instancePath + rootname);
            }
        } catch (IOException e) {
            // The first IOException stops copying for all remaining roots, in either map. It is
            // only logged, so init still finishes and sets inited.
            Log.warning("Failed to create instace specific filesystem roots.");
        }
    }

    /**
     * Stops MIDP File Connection Adapter (FCA). Shuts down mounted roots and
     * deletes instance roots, if that is configured.
     */
    public void shutdown() {
        Log.info("FCA: shuting down mounted filesystem roots.");
        // Only mounted roots get shutdown(). Roots in unmountedRoots are left as they are, and
        // both maps keep their entries after shutdown.
        Enumeration mounted = mountedRoots.elements();

        Root root = null;
        while (mounted.hasMoreElements()) {
            root = (Root) mounted.nextElement();
            root.shutdown();
        }

        // deleteInstanceRoots returns at once when inited is false, so it has to run before the
        // flag is cleared. Swapping these two lines would leave the instance folders on disk. The
        // mounted roots have already been shut down at this point, before any folder is erased.
        deleteInstanceRoots();
        inited = false;
    }

    /**
     * Returns array of mounted roots' names as Strings.
     * 
     * @return array of mounted roots' names as Strings
     */
    public String[] listMountedRoots() {
        Log.debug("FileSystems.listMountedRoots()");

        Enumeration roots = mountedRoots.elements();
        // The array is sized from the map, so it holds exactly one name per mounted root. The
        // order follows the Hashtable enumeration, which is neither sorted by name nor in config
        // order.
        String[] rootList = new String[mountedRoots.size()];
        int i = 0;
        while (roots.hasMoreElements()) {
            rootList[i++] = ((RootType) roots.nextElement()).getName();
            Log.debug("root found: " + rootList[i - 1]);
        }
        return rootList;
    }

    /**
     * Returns array of unmounted roots' names roots as Strings.
     * 
     * @return array of unmounted roots' roots' names as Strings
     * 
     */
    public String[] listUnmountedRoots() {
        // Same as listMountedRoots. An empty map gives an empty array, never null.
        Enumeration roots = unmountedRoots.elements();
        String[] rootList = new String[unmountedRoots.size()];
        int i = 0;
        while (roots.hasMoreElements()) {
            rootList[i++] = ((RootType) roots.nextElement()).getName();
        }
        return rootList;
    }

    /**
     * Mounts filesystem root with the given name. Nothing happens, if there is
     * no unmounted root with given name.
     * 
     * @param rootName
     *                Name of the root to be mounted.
     */
    public void mountRoot(final String rootName) {
        // Requests made before init or after shutdown are dropped without a log entry or an event.
        if (!inited) {
            return;
        }

        // A name that is already mounted, or not known at all, is ignored and no event is sent.
        if (unmountedRoots.containsKey(rootName)) {
            Root root = (Root) unmountedRoots.get(rootName);

            if (root != null) {
                root.mount();
                // Both maps are updated before the event is sent, so the root is already listed as
                // mounted when the event goes out.
                mountedRoots.put(rootName, root);
                unmountedRoots.remove(rootName);
                /* Send MIDP event of filesystem mounting. */
                sendEvent(ROOT_EVENT, ROOT_ADDED, rootName);
            } else {
                Log.debug("FCA: FileSystems.mountRoot() can not find requested "
                        + "mounted root: " + rootName);
            }

        } /* root already mounted, or root not found. */
    }

    /**
     * Unmounts filesystem root by the given name. Nothing happens, if there is
     * no mounted root with given name.
     * 
     * @param rootName
     *                Name of the root to be unmounted.
     */
    public void unmountRoot(String rootName) {
        if (!inited) {
            return;
        }

        if (mountedRoots.containsKey(rootName)) {
            Root root = (Root) mountedRoots.get(rootName);

            if (root == null) {

                Log.debug("FCA: FileSystems.mountRoot() can not find requested "
                        + "mounted root: " + rootName);

                return;
            }

            // A root that is not unmountable stays mounted, with no event and no log entry.
            if (root.isUnmoutable()) {
                root.unmount();
                unmountedRoots.put(rootName, root);
                mountedRoots.remove(rootName);
                /* Send MIDP Event of filesystem root removal. */
                sendEvent(ROOT_EVENT, ROOT_REMOVED, rootName);
            } /* root not unmountable. */
        } /* root already unmounted, or root not found. */
    }

    /*
     * Sets a file connection on the mounted root, converting the file name to
     * a native file name.
     */
    public void setFileConnection(String rootName, int fileURL, String fileName)
            throws IOException, IllegalArgumentException {

        // The file name is converted to a native file name here, before the root sees it. The
        // rootName itself is used unchanged as the map key.
        Root root = getMountedRoot(rootName);

        if (root != null) {
            root.setFileConnection(fileURL, 
                    URLconverter.toNativeFilename(fileName));
        } else {
            Log.error(this, "FCA: FileSystems.setFileConnection", "rootName="
                    + rootName);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Creates a new path to new handle and returns it.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param fileHandle
     *                Handle of the old file.
     * @param fileName
     *                File name of the old file.
     * 
     * @return New path.
     * @throws IOException
     *                 Thrown if root is not found.
     * @throws IOException
     *                 Thrown if the new path could not been created.
     */
    public String getNewPath(String rootName, int fileHandle, String fileName)
            throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            // The root builds the new path from the handle and the old name. This class only
            // checks that the root is mounted.
            return root.getNewPath(fileHandle, fileName);
        } else {
            Log.error(this, "FCA: FileSystems.getNewPath", "rootName="
                    + rootName);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Returns file or directory name by the handle.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param fileHandle
     *                File handle of given file.
     * @return File or directory name.
     * @throws IOException
     *                 When root name is not found or root is not mounted.
     */
    public String getFileName(String rootName, int fileHandle)
            throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            return root.getFileName(fileHandle);
        } else {
            Log.error(this, "FCA: FileSystems.getFileName", "rootName="
                    + rootName);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Returns file or directory path by the file or directory handle.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param fileHandle
     *                File handle of given file or directory
     * 
     * @return File or directory path.
     * @throws IOException
     *                 When root name is not found or root is not mounted.
     */
    public String getFilePath(String rootName, int fileHandle)
            throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            return root.getFilePath(fileHandle);
        } else {
            Log.error(this, "FCA: FileSystems.getFilePath", "rootName="
                    + rootName);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Creates a new file on a mounted file system root.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param fileHandle
     *                Handle of the file which to be created.
     * @return True if file is created, false otherwise.
     * @throws IOException
     *                 When root name is not found or root is not mounted.
     * 
     * @throws IOException
     *                 If the file could not been created.
     */
    public boolean createFile(String rootName, int fileHandle)
            throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            return root.createFile(fileHandle);
        } else {
            Log.error(this, "FCA: FileSystems.createFile", "rootName="
                    + rootName);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Sets the hidden attribute of the file with the given handle on a mounted root. Throws
     * IOException when the root is not mounted.
     */
    public void setFileHidden(String rootName, int fileHandle, boolean hidden)
            throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            root.setFileHidden(fileHandle, hidden);
        } else {
            Log.error(this, "FCA: FileSystems.setFileHidden", "rootName="
                    + rootName);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Sets whether the file with the given handle is readable on a mounted root. Throws
     * IOException when the root is not mounted.
     */
    public void setFileReadable(String rootName, int fileHandle,
            boolean readable) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            root.setFileReadable(fileHandle, readable);
        } else {
            Log.error(this, "FCA: FileSystems.setFileReadable", "rootName="
                    + rootName);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Sets whether the file with the given handle is writable on a mounted root. Throws
     * IOException when the root is not mounted.
     */
    public void setFileWritable(String rootName, int fileHandle,
            boolean writable) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            root.setFileWritable(fileHandle, writable);
        } else {
            Log.error(this, "FCA: FileSystems.setFileWritable", "rootName="
                    + rootName);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Deletes a file from system.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param fileHandle
     *                Handle of the file which to be deleted.
     * @return True if delete was successful.
     * @throws IOException
     *                 When root name is not found or root is not mounted.
     * @throws IOException
     *                 If the file could not been deleted.
     */
    public boolean delete(String rootName, int fileHandle) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            return root.deleteFile(fileHandle);
        } else {
            Log.error(this, "FCA: FileSystems.delete", "rootName=" + rootName);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }

    }

    /**
     * Renames the file with the given handle on a mounted root. newName is passed on without
     * native file name conversion.
     */
    public void rename(String rootName, int fileHandle, String newName)
            throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            root.rename(fileHandle, newName);
        } else {
            Log.error(this, "FCA: FileSystems.rename", "rootName=" + rootName);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Returns the root's last-modified value for the file with the given handle. Throws
     * IOException when the root is not mounted.
     */
    public long lastModified(String rootName, int fileHandle)
            throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            return root.lastModified(fileHandle);
        } else {
            Log.error(this, "FCA: FileSystems.lastModified", "rootName="
                    + rootName);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Returns a root with given name. No matter weather it is mounted or not.
     * 
     * @param rootName
     *                Name of the root which to be returned.
     * @return Root with rootName if exists, null otherwise.
     */
    public Root getRoot(String rootName) {

        // Mounted roots are looked up first. Each name sits in at most one map, so the order only
        // saves a lookup.
        if (mountedRoots.containsKey(rootName)) {
            return (Root) mountedRoots.get(rootName);
        } else if (unmountedRoots.containsKey(rootName)) {
            return (Root) unmountedRoots.get(rootName);
        }
        return null;
    }

    /**
     * Returns a mounted root with given name, null otherwise.
     * 
     * @param rootName
     *                Name of the root which to be returned
     * @return Root with rootName if exists and is mounted, null otherwise.
     */
    public Root getMountedRoot(String rootName) {
        // Every file operation below goes through this lookup. An unmounted or unknown root
        // therefore fails before any Root method runs. This checks the map only, not inited.
        if (mountedRoots.containsKey(rootName)) {
            return (Root) mountedRoots.get(rootName);
        }
        return null;
    }

    /**
     * Checks whether a minimum size is available. Always returns false.
     * 
     * @return True if minimum size is available.
     */
    public boolean minSizeAvailable() {
        if (!inited) {
            return false;
        }

        // The result is false whether or not the class is inited.
        boolean avail = false;
        return avail;
    }

    /**
     * Erases instance specific filesystem roots, if that is configured. Does
     * not delete roots at root removal.
     */
    public void deleteInstanceRoots() {
        if (!inited) {
            return;
        }

        // This erases the whole configured instance path at once, not root by root. When erasing
        // is off, the copied folders stay on disk and the next start copies over them.
        if (FCconfig.getConfigReader().eraseInstanceFS()) {
            Log.info("FCA: erasing instance filesystem roots.");
            FolderEraser.erase(FCconfig.getConfigReader().getInstancePath());
        } else {
            Log.info("FCA: leaving instance filesystem roots.");
        }

    }

    /**
     * Returns a type of a file.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param fileHandle
     *                Name of the wanted file.
     * @return File type.
     * @throws IOException
     *                 When root name is not found or root is not mounted.
     * @throws IOException
     *                 When there is no such file , etc.
     */
    public int getFileType(String rootName, String fileHandle)
            throws IOException {
        // The name is passed to the root as given, without the native file name conversion that
        // open and setFileConnection apply.
        Root root = getMountedRoot(rootName);

        if (root != null) {
            try {
                return root.getFileType(fileHandle);
            } catch (IOException e) {
                throw e;
            }
        } else {
            Log.error(this, "FCA: FileSystems.getFileType", "rootName="
                    + rootName + " fileName=" + fileHandle);

            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Returns an amount of used size in bytes.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @return An amount of used size.
     * @throws IOException
     *                 if root is not mounted.
     */
    public long usedSize(String rootName) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            return root.usedSize();
        } else {
            Log.error(this, "FCA: FileSystems.usedSize", "rootName=" + rootName);

            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Returns total size in bytes.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @return Total size.
     * @throws IOException
     *                 if root is not mounted.
     */
    public long totalSize(String rootName) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            return root.totalSize();
        } else {
            Log.error(this, "FCA: FileSystems.totalSize", "rootName="
                    + rootName);

            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Return size of the directory.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param fileHandle
     *                Handle of a directory to be sized.
     * @param includeSubDirs
     *                Boolean flag value. If flag value is <code>true</code>
     *                then subdirectories size is included in the caluculation.
     * @return a long value containing the number of used bytes.
     * @throws IOException
     *                 When root is not mounted.
     */
    public long directorySize(String rootName, int fileHandle,
            boolean includeSubDirs) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            return root.directorySize(fileHandle, includeSubDirs);
        } else {
            Log.error(this, "FCA: FileSystems.directorySize", "rootName="
                    + rootName);

            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Returns available size in bytes.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @return available size in bytes
     * @throws IOException
     *                 if root is not mounted
     */
    public long availableSize(String rootName) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            return root.availableSize();
        } else {
            Log.error(this, "FCA: FileSystems.availableSize", "rootName="
                    + rootName);

            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Changes the size of a file.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param fileHandle
     *                Handle of the file.
     * @param size
     *                The new size of the file.
     * @throws IOException
     *                 When root name is not found or root is not mounted.
     */
    public void truncate(String rootName, int fileHandle, long size)
            throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            root.truncate(fileHandle, size);
        } else {
            Log.error(this, "FCA: FileSystems.truncate", "rootName=" + rootName);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * This function creates a directory on a mounted file system root.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param fileHandle
     *                Directory to be created.
     * @return True if directory was created.
     * @throws IOException
     *                 When root name is not found or root is not mounted.
     * @throws IOException
     *                 if directory could not be created
     */
    public boolean mkdir(String rootName, int fileHandle)
            throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
                return root.mkdir(fileHandle);
        } else {
            Log.error(this, "FCA: FileSystems.mkdir", "rootName=" + rootName);
            // An unmounted root is reported as "Can not make a new directory." rather than with
            // the not-mounted message the other operations use.
            throw new IOException("Can not make a new directory.");
        }
    }

    /**
     * Opens given file on the demanded mode.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param name
     *                Name to be opened.
     * @param mode
     *                Mode to open the file.
     * @param timeout
     *                Boolean timeout flag passed to the root.
     * @return Handle for opened file.
     * @throws IOException
     *                 When root name is not found or root is not mounted.
     * @throws IOException
     *                 when file couldn't be opened.
     */
    public int open(String rootName, String name, int mode, boolean timeout)
            throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            try {
                // The name is converted to a native file name before the root opens it. mode and
                // timeout are passed through unchanged.
                return root.open(URLconverter.toNativeFilename(name), mode,
                        timeout);
            } catch (IOException e) {
                throw e;
            }
        } else {
            Log.error(this, "FCA: FileSystems.open", "rootName=" + rootName
                    + " fileName=" + name + " mode=" + mode + " timeout="
                    + timeout);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Returns a list of files and directories as Strings in this directory.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param handle
     *                Directory handle of which the list to be returned.
     * @return A list of files and directories in this directory.
     * @throws IOException
     *                 When root was not found or is not mounted.
     * @throws IOException
     *                 when directory could not be read.
     */
    public String[] list(String rootName, int handle) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            try {
                return root.list(handle);
            } catch (IOException e) {
                throw e;
            }
        } else {
            Log.error(this, "FCA: FileSystems.list()", "rootName=" + rootName
                    + " handle=" + handle);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Returns a list of files and directories as Strings in this directory,
     * using the given filter.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param handle
     *                Directory handle of which the list to be returned.
     * @param filter
     *                String representing filter to be used.
     * @param rec
     *                Is the list recursively searched.
     * @return A list of files and directories in this directory.
     * @throws IOException
     *                 When root was not found or is not mounted.
     * @throws IOException
     *                 when directory could not be read.
     */
    public String[] list(String rootName, int handle, String filter, boolean rec) 
        throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            try {
                return root.list(handle, filter, rec);
            } catch (IOException e) {
                throw e;
            }
        } else {
            Log.error(this, "FCA: FileSystems.list()", "rootName=" + rootName
                    + " handle=" + handle);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Returns true if file opened with given file handle can be read.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param handle
     *                File handle of given handle.
     * @return True if file with given handle can be read, false otherwise or
     *         if the root is not mounted.
     * @throws IOException
     *                 If the root fails to check the file.
     */
    public boolean canRead(String rootName, int handle) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            // Unlike most operations here, an unmounted root gives false instead of an
            // IOException. Callers cannot tell an unmounted root from an unreadable file.
            return root.canReadFile(handle);
        } else {
            Log.error(this, "FCA: FileSystems.canRead()", "rootName=" + rootName + 
                    " handle=" + handle);
            return false;
        }
    }

    /**
     * Returns true if file opened with given file handle can be written.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param handle
     *                File handle of given handle.
     * @return True if file can be written, false otherwise or if the root is
     *         not mounted.
     * @throws IOException
     *                 If the root fails to check the file.
     */
    public boolean canWrite(String rootName, int handle) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            return root.canWriteFile(handle);
        } else {
            // As in canRead, an unmounted root gives false rather than an IOException.
            Log.error(this, "FCA: FileSystems.canWrite()", "rootName=" + rootName + 
                    " handle=" + handle);
            return false;
        }
    }

    /**
     * Returns true if file with given handle exists.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param handle
     *                File handle of searched file.
     * @return True if file exists.
     * @throws IOException
     *                 When root was not found or is not mounted.
     * @throws IOException
     *                 If the existance could not be determined.
     */
    public boolean exists(String rootName, int handle) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            try {
                return root.exists(handle);
            } catch (IOException e) {
                throw e;
            }
        } else {
            Log.error(this, "FCA: FileSystems.exists()", "rootName=" + rootName
                    + " handle=" + handle);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Returns size of the file with given handle in bytes.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param handle
     *                File handle of searched file.
     * @return Size of the given file in bytes.
     * @throws IOException
     *                 When root was not found or is not mounted.
     * @throws IOException
     *                 when file size cannot be determined.
     */
    public long fileSize(String rootName, int handle) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            try {
                return root.fileSize(handle);
            } catch (IOException e) {
                throw e;
            }
        } else {
            Log.error(this, "FCA: FileSystems.fileSize()", "rootName=" + rootName
                    + " handle=" + handle);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Returns true if handle given as file handle is a directory.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param handle
     *                File handle of given file.
     * @return true if handle is a directory.
     * @throws IOException
     *                 When root was not found or is not mounted.
     */
    public boolean isDirectory(String rootName, int handle) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            return root.isDirectory(handle);
        } else {
            Log.error(this, "FCA: FileSystems.isDirectory()", "rootName=" + rootName
                    + " handle=" + handle);

            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Retruns true if given file handle is hidden.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param handle
     *                File handle of given file, which should be checked should
     *                it be hidden.
     * @return True if the file is hidden.
     * @throws IOException
     *                 When root was not found or is not mounted.
     */
    public boolean isHidden(String rootName, int handle) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            return root.isHidden(handle);
        } else {
            Log.error(this, "FCA: FileSystems.isHidden()", "rootName=" + rootName
                    + " handle=" + handle);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Closes the file with given handle.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param handle
     *                File handle of given file, which should be closed.
     * @throws IOException
     *                 When root was not found or is not mounted.
     * @throws IOException
     *                 if close fails.
     */
    public void close(String rootName, int handle) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            try {
                root.closeFile(handle);
            } catch (IOException e) {
                throw e;
            }
        } else {
            Log.error(this, "FCA: FileSystems.close()", "rootName=" + rootName
                    + " handle=" + handle);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Flushes content of the given open file.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param handle
     *                Handle of a file, which should be flushed.
     * @throws IOException
     *                 When root was not found or is not mounted.
     * @throws IOException
     *                 when flushing fails.
     */
    public void flush(String rootName, int handle) throws IOException {
        Root root = getMountedRoot(rootName);

        if (root != null) {
            try {
                root.flush(handle);
            } catch (IOException e) {
                throw e;
            }
        } else {
            Log.error(this, "FCA: FileSystems.flush()", "rootName=" + rootName
                    + " handle=" + handle);
            // Callers get an IOException whose text starts with "Filesystem flush" when the root
            // is not mounted.
            throw new IOException("Filesystem flush " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Fills given buffer from given position by reading characters to buffer
     * from given file handle.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param fileHandle
     *                File handle of which is read to given buffer.
     * @param buffer
     *                Buffer which is filled with characters read from given
     *                file.
     * @param offset
     *                Index of the buffer from where to write read bytes
     * @param length
     *                Count of bytes to read
     * @return buffer filled given buffer.
     * @throws IOException
     *                 When root was not found or is not mounted.
     * @throws IOException
     *                 when file reading failed.
     */
    public byte[] readBytes(String rootName, int fileHandle, byte[] buffer,
            int offset, int length) throws IOException {
        Log.debug("FCA: FileSystems.readBytes()");
        Root root = getMountedRoot(rootName);

        if (root != null) {
            try {
                // The buffer comes back from the root, so the caller should use the returned array
                // rather than assume its own was filled in place.
                return root.readBytes(fileHandle, buffer, offset, length);
            } catch (IOException e) {
                throw e;
            }
        } else {
            Log.error(this, "FCA: FileSystems.readBytes()", "rootName=" + rootName
                    + " handle=" + fileHandle);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Writes bytes from the given buffer position to given file handle.
     * 
     * @param rootName
     *                Name of the root from which the data is needed.
     * @param fileHandle
     *                File handle of the file to write to.
     * @param buffer
     *                Buffer which is written to file.
     * @param offset
     *                Index of the buffer from where to write.
     * @param length
     *                Count of bytes to write from buffer to file.
     * @return Result of the write returned by the root.
     * @throws IOException
     *                 When root was not found or is not mounted.
     * @throws IOException
     *                 When file writing failed.
     */
    public int writeBytes(String rootName, int fileHandle, byte[] buffer,
            int offset, int length) throws IOException {
        Log.debug("FCA: FileSystems.writeBytes()");
        Root root = getMountedRoot(rootName);
        if (root != null) {
            try {
                // The root's result is returned unchanged. offset and length are passed on without
                // any check here.
                return root.writeBytes(fileHandle, buffer, offset, length);
            } catch (IOException e) {
                throw e;
            }
        } else {
            Log.error(this, "FCA: FileSystems.writeBytes()", "rootName=" + rootName
                    + " handle=" + fileHandle);
            throw new IOException("Filesystem root " + rootName
                    + " is not mounted.");
        }
    }

    /**
     * Send the event to the MIDP environment.
     * 
     * @param eventType
     *               Type of the event.
     * @param eventCode
     *               Code of the event.
     * @param eventStr
     *               Message of the event.
     */
    public void sendEvent(final int eventType, final int eventCode,
            final String eventStr) {
        Log.info("FCA: sending send to midp: evt=" + eventType + ", type=" + eventCode
                + ", msg=" + eventStr);
        // Every event goes out under FCA_EVENT, with eventType and eventCode passed on in that
        // order. ROOT_EVENT and ROOT_ADDED are both 0, so swapped arguments go unnoticed for a
        // mount. For a removal, (0, 1) would become (1, 0), which reads as FILE_EVENT with
        // ROOT_ADDED.
        DeviceGateway.getInstance().sendEvent(FCA_EVENT,
                eventType, eventCode, eventStr);
    }
}
