/*
 * Static pass-through layer for file connection operations: each method forwards its arguments to
 * the shared FileSystems instance and returns that result, and most of them first log the call
 * with its root and handle. open returns an int that the per-file methods later accept as handle,
 * together with the root it was opened on, and close takes that same pair. Failures mostly reach
 * the caller as the delegate's IOException, rethrown after a log line or a printed stack trace.
 * canRead and canWrite instead turn an IOException into false. totalSize, readBytes and writeBytes
 * log nothing at all.
 */
package com.nokia.phone.sdk.concept.mirrors.fca;

import com.nokia.phone.sdk.concept.fca.FileSystems;
import com.nokia.phone.sdk.concept.fca.IFileType;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.Protection;

import java.io.IOException;

/**
 * Has no fields, so nothing is cached between calls; every call reaches FileSystems.getInstance()
 * afresh and is routed only by the root and handle it is given.
 */
public class FCConnectionMirror implements IFileType, Protection {

    /**
     * Opens fileName under root with the given mode and create flag and returns the delegate's
     * int, which the per-file methods below take as handle.
     */
    public static int open(String root, String fileName, int mode, boolean create) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.open() root=" + root + " location=" + fileName);
        try {
            return FileSystems.getInstance().open(root, fileName, mode, create);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        }
    }

    /**
     * Asks the delegate for a path built from handle and fileName under root. An IOException is
     * printed and rethrown, while an IllegalArgumentException passes through unchanged with no
     * logging.
     */
    public static String getNewPath(String root, int handle, String fileName) throws IOException, IllegalArgumentException {
        Log.debug("FCA SIM: FCConnectionMirror.getNewPath() root=" + root + " handle=" + handle + " filename=" + fileName);
        try {
            return FileSystems.getInstance().getNewPath(root, handle, fileName);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } catch (IllegalArgumentException iae) {
            throw iae;
        }
    }
 
    /**
     * Returns the delegate's name for the handle, with the same print-then-rethrow error path as
     * open.
     */
    public static String getFileName(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.getName() root=" + root + " handle=" + handle);
        try {
            return FileSystems.getInstance().getFileName(root, handle);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        }
    }

    
    /**
     * Same shape as getFileName, but returns the delegate's path for the handle instead of its
     * name.
     */
    public static String getFilePath(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.getPath() root=" + root + " handle=" + handle);
        try {
            return FileSystems.getInstance().getFilePath(root, handle);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        }
    }


    /**
     * Logs BEGIN and END around the delegate call. When close fails, only the BEGIN line and the
     * error line appear, because the rethrow leaves before the END log is reached.
     */
    public static void close(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.close() BEGIN root=" + root + " handle=" + handle);
        try {
            FileSystems.getInstance().close(root, handle);
        } catch (IOException ioe) {
            Log.debug("FCA: Error in closing FileConnection.");
            throw ioe;         
        }
        Log.debug("FCA SIM: FCConnectionMirror.close() END root=" + root + " handle=" + handle);
    }

    /**
     * Same BEGIN and END pattern as close. A failed flush logs an error line and rethrows, so its
     * END line never appears.
     */
    public static void flush(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.flush() BEGIN root=" + root + " handle=" + handle);
        try {
            FileSystems.getInstance().flush(root, handle);
        } catch (IOException ioe) {
            Log.debug("FCA: Error in flushing FileConnection.");
            throw ioe;         
        }
        Log.debug("FCA SIM: FCConnectionMirror.flush() END root=" + root + " handle=" + handle);
    }

    
    /**
     * Unlike most methods here, an IOException from the delegate is not rethrown. It is logged and
     * reported as false, so a caller cannot tell a file it may not read from a query that failed.
     */
    public static boolean canRead(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.canRead() root=" + root + " handle=" + handle);
        try {
            return FileSystems.getInstance().canRead(root, handle);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.canRead() failed to get read status.");
            // This false covers any IOException, in addition to a false answer from the delegate
            // itself.
            return false;
        }
    } // End of method canRead


    /**
     * Same fallback as canRead: any IOException from the delegate yields false instead of
     * propagating.
     */
    public static boolean canWrite(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.canWrite() root=" + root + " handle=" + handle);
        try {
            return FileSystems.getInstance().canWrite(root, handle);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.canWrite() failed to get read status.");
            return false;
        }
    } // End of method canWrite


    /**
     * Forwards to the delegate's createFile and returns its boolean. An IOException is logged and
     * then rethrown to the caller.
     */
    public static boolean create(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.create() root=" + root + " handle=" + handle);
        try {
            return FileSystems.getInstance().createFile(root, handle);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: Error in creating a new file.");
            throw ioe; 
        }
    }

    
    /**
     * Returns the delegate's boolean for removing the file or directory behind handle. An
     * IOException is logged and rethrown.
     */
    public static boolean delete(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.delete() root=" + root + " handle=" + handle);
        try {
            return FileSystems.getInstance().delete(root, handle);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: Error in deleting file or directory.");
            throw ioe; 
        }
    }    

    /**
     * Takes only a root, so it needs no handle from open. The root is repeated in the error log so
     * a failure can be tied to the root it concerns.
     */
    public static long availableSize(String root) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.availableSize() root=" + root);
        try {
            return FileSystems.getInstance().availableSize(root);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.availableSize() Error in calculating available size on root: " + root);
            throw ioe; 
        }
    } // End of method availableSize


    /**
     * includeSubDirs is forwarded as is, and the size counting is done entirely by the delegate.
     * An IOException is logged and rethrown.
     */
    public static long directorySize(String root, int handle, boolean includeSubDirs) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.directorySize() root=" + root + " handle=" + handle + " includeSubDirs=" + includeSubDirs); 
        try {
            return FileSystems.getInstance().directorySize(root, handle, includeSubDirs);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.directorySize() Error in calculating directorySize.");
            throw ioe; 
        }
    } // End of method directorySize


    /**
     * Rethrows without an error log line, so a failure leaves only the entry log line behind.
     */
    public static boolean exists(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.exists() root=" + root + " handle=" + handle);
        try {
            return FileSystems.getInstance().exists(root, handle);
        } catch (IOException ioe) {
            throw ioe;
        }
    } // End of method exists


    /**
     * Like exists, a failure is rethrown with only the entry log line written.
     */
    public static long fileSize(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.fileSize() root=" + root + " handle=" + handle);
        try {
            return FileSystems.getInstance().fileSize(root, handle);
        } catch (IOException ioe) {
            throw ioe;
        }
    } // End of method fileSize


    /**
     * Returns the delegate's answer for the handle. An IOException is logged and then rethrown.
     */
    public static boolean isDirectory(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.isDirectory() root=" + root + " handle=" + handle);
        try {
            return FileSystems.getInstance().isDirectory(root, handle);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.isHidden() failed to get isDirectory attribute.");
            throw ioe;
        }
    } // End of method isDirectory


    /**
     * An IOException is logged and rethrown rather than turned into false as in canRead.
     */
    public static boolean isHidden(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.isHidden() root=" + root + " handle=" + handle);
        try {
            return FileSystems.getInstance().isHidden(root, handle);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.isHidden() failed to get hidden status.");
            throw ioe;
        }
    } // End of method isHidden


    /**
     * Returns the delegate's long unchanged. Its unit and reference point are whatever FileSystems
     * uses.
     */
    public static long lastModified(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.lastModified() root=" + root + " handle=" + handle);
        try {
            return FileSystems.getInstance().lastModified(root, handle);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.lastModified() failed to get last modification time.");
            throw ioe;
        }
    } // End of method lastModified


    /**
     * Uses the delegate's two-argument list, which takes no filter or hidden-file flag.
     */
    public static String[] list(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.list() root=" + root + " handle=" + handle);
        try {
            return FileSystems.getInstance().list(root, handle);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.list() Error in listing files and directories.");
            throw ioe; 
        }
    } // End of method list


    /**
     * Calls the four-argument list overload with the filter and hidden-file flag. Neither of those
     * two values appears in the entry log, only root and handle.
     */
    public static String[] filteredlist(String root, int handle, String fileNameFilter, boolean includeHiddenFiles) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.filteredlist() root=" + root + " handle=" + handle);
        try {
            return FileSystems.getInstance().list(root, handle, fileNameFilter, includeHiddenFiles);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.filteredlist() Error in listing files and directories.");
            throw ioe; 
        }
    } // End of method filteredlist


    /**
     * Returns the delegate's boolean. A failure is rethrown with no error log line.
     */
    public static boolean mkdir(String root, int handle) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.mkdir() root=" + root + " handle=" + handle);
        try {
            return FileSystems.getInstance().mkdir(root, handle);
        } catch (IOException ioe) {
            throw ioe;
        }
    } // End of method mkdir


    /**
     * newName is passed to the delegate exactly as given. An IOException is logged and rethrown.
     */
    public static void rename(String root, int handle, String newName) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.rename() root=" + root + " handle=" + handle + " newName=" + newName);
        try {
            FileSystems.getInstance().rename(root, handle, newName);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.rename() file or directory rename operation failed.");
            throw ioe;
        }
    } // End of method rename


    /**
     * Both IOException and IllegalArgumentException are logged with their type and rethrown. In
     * getNewPath, by contrast, an IllegalArgumentException passes through without a log line.
     */
    public static void setFileConnection(String root, int handle, String fileName) throws IOException, IllegalArgumentException {
        Log.debug("FCA SIM: FCConnectionMirror.setFileConnection() root=" + root + " handle=" + handle + " fileName=" + fileName);
        try {
            FileSystems.getInstance().setFileConnection(root, handle, fileName);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.setFileConnection() operation failed because of IOException");
            throw ioe;
        } catch (IllegalArgumentException iae) {
            Log.debug("FCA SIM: FCConnectionMirror.setFileConnection() operation failed because of IllegalArgumentException.");
            throw iae;
        }
    } // End of method setFileConnection


    /**
     * This and the next two setters share one shape: log the new state, call the matching setFile
     * method on the delegate, and on IOException log and rethrow.
     */
    public static void setHidden(String root, int handle, boolean state) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.setHidden() root=" + root + " handle=" + handle + " hidden=" + state);
        try {
            FileSystems.getInstance().setFileHidden(root, handle, state);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.setHidden() operation failed.");
            throw ioe;
        }
    } // End of method setHidden


    /**
     * Forwards state to setFileReadable, which is a different method from the canRead query above.
     */
    public static void setReadable(String root, int handle, boolean state) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.setReadable() root=" + root + " handle=" + handle + " readable=" + state);
        try {
            FileSystems.getInstance().setFileReadable(root, handle, state);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.setReadable() operation failed.");
            throw ioe;
        }
    } // End of method setReadable


    /**
     * Forwards state to setFileWritable. Its failure path is the same as setHidden and
     * setReadable.
     */
    public static void setWritable(String root, int handle, boolean state) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.setWritable() root=" + root + " handle=" + handle + " writable=" + state);
        try {
            FileSystems.getInstance().setFileWritable(root, handle, state);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.setWritable() operation failed.");
            throw ioe;
        }
    } // End of method setWritable


    /**
     * Unlike availableSize and usedSize, nothing is logged on entry or on failure. The exception
     * is simply rethrown.
     */
    public static long totalSize(String root) throws IOException {
        try {
            return FileSystems.getInstance().totalSize(root);
        } catch (IOException ioe) {
            throw ioe;
        }
    } // End of method totalSize


    /**
     * byteOffset is forwarded unchecked, so any range rule for it is enforced only by the
     * delegate.
     */
    public static void truncate(String root, int handle, long byteOffset) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.truncate() root=" + root + " handle=" + handle + " byteOffset=" + byteOffset);
        try {
            FileSystems.getInstance().truncate(root, handle, byteOffset);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.truncate() operation failed.");
            throw ioe;
        }
    } // End of method truncate


    /**
     * Takes only a root, like availableSize. The root is included in the failure log.
     */
    public static long usedSize(String root) throws IOException {
        Log.debug("FCA SIM: FCConnectionMirror.usedSize() root=" + root);
        try {
            return FileSystems.getInstance().usedSize(root);
        } catch (IOException ioe) {
            Log.debug("FCA SIM: FCConnectionMirror.usedSize() failed to get used size for root: " + root);
            throw ioe;
        }
    } // End of method usedSize


    /**
     * Forwards buffer, offset and numBytes and returns the byte array the delegate returns.
     * Nothing is logged, so reads leave no trace in debug output.
     */
    public static byte[] readBytes(String root, int handle, byte[] buffer, int offset, int numBytes) throws IOException {
        try {
            return FileSystems.getInstance().readBytes(root, handle, buffer, offset, numBytes);
        } catch (IOException ioe) {
            throw ioe;
        }
    } // End of method readBytes


    /**
     * Returns the delegate's int result. Like readBytes, it writes no log line on entry or on
     * failure.
     */
    public static int writeBytes(String root, int handle, byte[] bytes, int offset, int numBytes) throws IOException {
        try {
            return FileSystems.getInstance().writeBytes(root, handle, bytes, offset, numBytes);
        } catch (IOException ioe) {
            throw ioe;
        }
    } // End of method writeBytes


    /**
     * Takes a path string rather than a handle, so it can be called without an open connection.
     * The int result comes straight from FileSystems.
     */
    public static int getFileType(String rootname, String pathtofile) throws IOException {
        Log.debug("FCA FCConnectionMirror.getFileType() root=" + rootname + " fileName=" + pathtofile);
        try {
            return FileSystems.getInstance().getFileType(rootname, pathtofile);
        } catch (IOException ioe) {
            Log.debug("FCA FCConnectionMirror.getFileType() failed to get filetype.");
            throw ioe;
        }
    }

}
