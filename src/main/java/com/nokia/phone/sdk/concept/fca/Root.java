package com.nokia.phone.sdk.concept.fca;

import com.nokia.phone.sdk.concept.fca.config.FCconfig;
import com.nokia.phone.sdk.concept.fca.utils.FolderUsage;
import com.nokia.phone.sdk.concept.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.TreeSet;

/**
 * Filesystem root that keeps track of its open files by handle.
 */
public class Root extends RootType implements IFileType
{

	private static class HandleComparator implements Comparator
	{
		@Override
		public int compare(Object h1, Object h2)
		{
			int handle1 = ((Integer) h1).intValue();
			int handle2 = ((Integer) h2).intValue();
			return Math.abs(handle1) - Math.abs(handle2);
		}

		private final Root root;

		private HandleComparator(Root root)
		{
			this.root = root;
		}
	}

	/** The minimum available size for the filesystem root. [bytes] */
	private int appminFileSize = 4096;
	/** The minimum amount of files that can be open at the same time. [number of files] */
	private int appminFileAmount = 5;

	private SystemTable sysTable = null;
	private Hashtable openFiles = null;
	private String rootPath = null;

	/**
	 * Creates Root from given RootType.
	 *
	 * @param source the RootType from which the Root is created.
	 */
	public Root(RootType source)
	{
		super(source.getName());
		updateAttributes(source);
		init();
	}

	/**
	 * Updates root's attributes.
	 *
	 * @param source the root that is used as the source attributes.
	 */
	public void updateAttributes(RootType source)
	{
		// Update root's attributes
		setMaxSize(source.getMaxSize());
		setMinSize(source.getMinSize());
		setSize(source.getSize());
		setType(source.getType());
		setMountStatus(source.isMounted(), source.isUnmoutable());
		setAccess(source.isReadable(), source.isWritable());
	}

	/**
	 * Initialize the root by creating a system table and creating the system folders.
	 */
	private void init()
	{
		// Initialize the path to the filesystem root
		rootPath = FCconfig.getConfigReader().getInstancePath() + File.separator + getFSName();
		// Initialize open files table
		openFiles = new Hashtable();
		// Initialize the system table
		FolderType[] folders = FCconfig.getConfigReader().readFolders(getName());
		sysTable = new SystemTable(folders);
		// Create the system folders
		String defaultPath = FCconfig.getConfigReader().getDefaultPath();
		File target = null;
		for (int i = 0; i < folders.length; i++)
		{
			target = new File(defaultPath + getFSName() + File.separator + folders[i].getLocation());
			target.mkdirs();
		}
	}

	/**
	 * Shuts down the filesystem root.
	 */
	public void shutdown()
	{
		setMountStatus(false, isUnmoutable());
		openFiles = new Hashtable();
	}

	/**
	 * Returns the new path as full path.
	 *
	 * @param handle the handle of the file to be changed.
	 * @param newName the new name of the file.
	 *
	 * @return the full path to the new name of the file.
	 */
	public String getNewPath(int handle, String newName) throws IOException
	{
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.getNewPath(newName);
		throw new IOException("File assosiated with the handle is missing.");
	}

	/**
	 * Returns the name of the file corresponding to the given handle.
	 *
	 * @param handle the handle used to get the name of the file.
	 *
	 * @return the name of the file.
	 */
	public String getFileName(int handle) throws IOException
	{
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.getName();
		throw new IOException("File assosiated with the handle is missing.");
	}

	/**
	 * Returns the path of the file corresponding to the given handle.
	 *
	 * @param handle the handle used to get the path.
	 *
	 * @return the path of the file.
	 */
	public String getFilePath(int handle) throws IOException
	{
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.getPath();
		throw new IOException("File assosiated with the handle is missing.");
	}

	/**
	 * Tests whether the file with given handle exists.
	 *
	 * @param handle the handle of the file.
	 *
	 * @return <b>true</b> if the file exists, otherwise <b>false</b>.
	 */
	public boolean exists(int handle) throws IOException
	{
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.exists();
		throw new IOException("File assosiated with the handle is missing.");
	}

	/**
	 * Returns the available size of the filesystem root.
	 *
	 * @return the available size of the filesystem root.
	 */
	public long availableSize() throws IOException
	{
		return getSize() - usedSize();
	}

	/**
	 * Truncates or increases the size of the given file.
	 *
	 * @param handle the handle of the file.
     *
     * @param size the new size of the file.
     *
     * @exception IOException if the file with the handle is missing or the
     *            file cannot be resized.
	 */
	public void truncate(int handle, long size) throws IOException
	{
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			source.truncate(size);
		else
			throw new IOException("File assosiated with the handle is missing.");
	}

	/**
	 * Returns the file size of the file corresponding to the given handle.
	 *
	 * @param handle the handle used to get the size of the file.
	 *
	 * @return the size of the file, or -1 if no file has the handle.
	 */
	public long fileSize(int handle) throws IOException
	{
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			try
			{
				return source.getFileSize();
			} catch (IOException ioe)
			{
				throw ioe;
			}
		Log.debug("FCA: Root.fileSize() can not find file with handle: " + handle);
		return -1;
	}

	/**
	 * Checks if the objects are directories.
	 *
	 * @return <b>true</b> if the target is a directory, otherwise <b>false</b>.
	 */
	public boolean isDirectory(int handle) throws IOException
	{
		Log.debug("FCA: Root.isDirectory() handle: " + handle);
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.isDirectory();
		Log.debug("FCA: Root.isDirectory() can not find file with handle: " + handle);
		throw new IOException("Can not find file with handle.");
	}

	/**
	 * Checks if the objects are hidden, i.e. are not listed by the filesystem
	 * root list method call.
	 *
	 * @return <b>true</b> if the file is hidden, otherwise <b>false</b>.
	 */
	public boolean isHidden(int handle) throws IOException
	{
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.isHidden();
		Log.debug("FCA: Root.isHidden() can not find file with handle: " + handle);
		throw new IOException("Can not find file with handle.");
	}

	/**
	 * Returns the time file was last modified.
	 *
	 * @param handle the handle of the file.
	 *
	 * @return the time when the file was last modified.
	 */
	public long lastModified(int handle) throws IOException
	{
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.lastModified();
		Log.debug("FCA: Root.lastModified() can not find file with handle: " + handle);
		throw new IOException("Can not find file with handle.");
	}

	/**
	 * Creates directory that corresponds with the file with given handle.
	 *
	 * @param handle the handle of the file.
	 *
	 * @return <b>true</b> if directory was created, otherwise <b>false</b>.
	 */
	public boolean mkdir(int handle) throws IOException
	{
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (!isWritable())
		{
			throw new IOException("Root filesystem is not writable.");
		} else if (source.canWrite() && spaceForDirectory())
		{
			String path = rootPath + File.separator + source.getLocation();
			return source.mkdir();
		} else
		{
			throw new IOException("Can not write to filesystem.");
		}
	}

	/**
	 * Change the file location according to the target string.
	 *
	 * @param handle the handle of the file.
	 * @param fileURL the new file URL.
	 *
     * @exception IllegalArgumentException invoked if this is a filesystem root
	 *                                     or target URL is root
     *
     * @exception IOException invoked in following situations :
     *            <li>If no file has the given handle
     *            <li>If this file connection is root filesystem
     *            <li>If source or target doesn't exist
     *            <li>If the moving of the file contents fails
     *            <li>If target already exists
     *            <li>If target URL is not local
     *            <li>If target URL is a directory
     *            <li>If no permission to write or read the source or target
	 */
	public void setFileConnection(int handle, String fileURL) throws IOException, IllegalArgumentException
	{
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			source.setFileConnection(fileURL);
		else
		{
			Log.debug("FCA: Root.setFileConnection() can not find file with handle: " + handle);
			throw new IOException("Can not file file with handle: " + handle);
		}
	}

	/**
	 * Returns the total size of the filesystem root. Size is measured in Bytes.
	 *
	 * @return the total size of the filesystem root.
	 */
	public long totalSize()
	{
		return getSize();
	}

	/**
	 * Returns the size used by the files under the filesystem root path.
	 * Size is measured in Bytes.
	 *
	 * @return the size used by the files of the filesystem root.
	 */
	public long usedSize()
	{
		return FolderUsage.usage(rootPath, true);
	}

	/**
	 * Returns the total size of the certain folder.
	 *
	 * @param handle the handle of the file.
	 * @param includeSubs Include the size of the sub directories.
	 *
	 * @return the total size of the certain folder.
	 */
	public long directorySize(int handle, boolean includeSubs) throws IOException
    {
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.directorySize(includeSubs);
		Log.debug("FCA: Root.directorySize() can not find file with handle: " + handle);
		throw new IOException("Can not file file with handle: " + handle);
    }

	/**
	 * Opens or creates a file and returns a unique handle for it.
	 * <p>Mode can be one of:
	 * <li>Connector.READ
	 * <li>Connector.WRITE
	 * <li>Connector.READ_WRITE
	 *
	 * @param absoluteURL the complete absolute URL starting from the filesystem
	 * root.
	 *
	 * @return a unique handle to the file.
	 */
	public synchronized int open(String absoluteURL, int mode, boolean create) throws IOException
	{
		// Check the access rights of the filesystem root and the file
		if (!isWritable() && (mode & WRITE) == WRITE)
			throw new IOException("Filesystem root + " + getName() + " has no write access");
		if (!isReadable() && (mode & READ) == READ)
			throw new IOException("Filesystem root + " + getName() + " has no read access");

		int newHandle = generateHandle();
		Log.info("FCA: Root.open() location=" + absoluteURL + " newHandle=" + newHandle);
		MemoryFile source = new MemoryFile(getName(), absoluteURL, rootPath, create, newHandle);
		source.setOpenMode((mode & READ) == READ, (mode & WRITE) == WRITE);
		source.setOpen(true);
		openFiles.put(new Integer(newHandle), source);
		return newHandle;
	}

	/**
	 * Checks if there is enough available memory to create a new file.
	 *
	 * @return <b>true</b> if there is enough available memory to create a new
	 * file, otherwise <b>false</b>.
	 */
	public boolean minSizeAvailable()
	{
		long available = 0;
		try
		{
			available = availableSize();
		} catch (IOException e)
		{
			Log.error(this, "Root.minSizeAvailable()", "IOException while looking available size on the filesystem root.");
		}
		if (available >= 0x8000)
			return true;
		return false;
	}

	/**
	 * Checks if there is enough available memory to create a new directory.
	 * Directory space is currently not limited.
	 *
	 * @return always <b>true</b>.
	 */
	public boolean spaceForDirectory()
	{
		return true;
	}

	/**
	 * Unmounts the filesystem root if it is unmountable.
	 */
	public void unmount()
	{
		if (isUnmoutable())
			setMountStatus(false, true);
	}

	/**
	 * Mounts the filesystem root.
	 */
	public void mount()
	{
		setMountStatus(true, isUnmoutable());
	}

	/**
	 * Deletes the file or folder with given handle.
	 *
	 * @param handle the handle of the deleted file.
	 *
	 * @return true if the file was deleted, false otherwise.
	 */
	public boolean deleteFile(int handle) throws IOException
	{
    	MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.delete();
		Log.debug("FCA: Root.deleteFile() can not find file with handle: " + handle);
		return false;
	}

	/**
	 * Renames the file or folder with given handle.
	 *
	 * @param handle the handle of the renamed file.
	 * @param newName the new name of the file.
	 *
	 * @exception IOException if the file cannot be renamed.
	 */
	public void rename(int handle, String newName) throws IOException
	{
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			source.rename(newName);
		else
			Log.debug("FCA: Root.rename() can not find file with handle: " + handle);
	}

	/**
	 * Returns list of files with given handle.
	 *
	 * @param handle the unique handle of the file or directory.
	 *
	 * @return the list of file names.
	 */
	public String[] list(int handle) throws IOException
	{
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		String[] result = null;
		if (source != null)
			result = source.list();
		else
			Log.debug("FCA: Root.list() can not find file with handle: " + handle);
		return result;
	}

	/**
	 * Returns list of files with given handle.
	 *
	 * @param handle the unique handle of the file or directory.
     * @param filter the file name filter.
     * @param includeHidden include hidden files to listing if set to <b>true</b>.
	 *
	 * @return the list of file names.
	 */
	public String[] list(int handle, String filter, boolean includeHidden) throws IOException
	{
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		String[] result = null;
		if (source != null)
			result = source.list(filter,includeHidden);
		else
			Log.debug("FCA: Root.list() can not find file with handle: " + handle);
		return result;
	}

	/**
	 * Tests whether the file with given handle can be read.
	 *
	 * @param handle the handle of the file.
	 *
	 * @return <b>true</b> if file can be read, otherwise <b>false</b>.
	 */
	public boolean canReadFile(int handle)
    {
		if (!isReadable())
			return false;
    	MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.canRead();
		Log.debug("FCA: Root.canReadFile() can not find file with handle: " + handle);
		return false;
    }

	/**
	 * Tests whether the file with given handle can be written to.
	 *
	 * @param handle the handle of the file.
	 *
	 * @return <b>true</b> if file can be written to, otherwise <b>false</b>.
	 */
	public boolean canWriteFile(int handle)
    {
		if (!isWritable())
			return false;
    	MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.canWrite();
		Log.debug("FCA: Root.canWriteFile() can not find file with handle: " + handle);
		return false;
    }

	/**
	 * Sets whether or not the file is hidden.
	 *
	 * @param state<li><b>true</b> If file is hidden
	 * <li><b>false</b>If file is not hidden
	 * @param handle the handle of the file.
	 */
	public void setFileHidden(int handle, boolean state) throws IOException
    {
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			source.setHidden(state);
		else
			Log.debug("FCA: Root.setFileHidden() can not find file with handle: " + handle);
    }

	/**
	 * Sets whether or not the file is readable.
	 *
	 * @param state<li><b>true</b> If file is readable
	 * <li><b>false</b>If file is not readable
	 * @param handle the handle of the file.
	 */
	public void setFileReadable(int handle, boolean state) throws IOException
    {
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			source.setReadable(state);
		else
			Log.debug("FCA: Root.setFileReadable() can not find file with handle: " + handle);
    }

	/**
	 * Sets whether or not the file is writable.
	 *
	 * @param state<li><b>true</b> If file is writable
	 * <li><b>false</b>If file is not writable
	 * @param handle the handle of the file.
	 */
	public void setFileWritable(int handle, boolean state) throws IOException
    {
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			source.setWritable(state);
		else
			Log.debug("FCA: Root.setFileWritable() can not find file with handle: " + handle);
    }

	/**
	 * Return the type of the file corresponding to given path.
	 *
	 * @param path the file path.
	 *
	 * @return the type of the file.
	 */
	public int getFileType(String path) throws IOException
    {
		if (sysTable == null)
			init();
    	return sysTable.getFileType(path);
    }

	/**
	 * Return the type of the file corresponding to given handle.
	 *
	 * @param handle the file handle.
	 *
	 * @return the type of the file.
	 */
	public int getFileType(int handle)
    {
    	MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.getFileType();
		return IFileType.UNKNOWN;
    }

	/**
	 * Closes the file with the given handle.
	 *
	 * @param handle the handle of the file.
     *
     * @exception IOException if there is a problem closing the file
	 */
	public void closeFile(int handle) throws IOException
	{
		Log.debug("FCA: Root.closeFile() handle=" + handle);
		Integer source = new Integer(handle);
    	MemoryFile file = (MemoryFile) openFiles.get(source);
		if (file != null)
		{
			file.close();
			openFiles.remove(source);
		}
		else
			throw new IOException("File handle missing.");
	}

	/**
     * Flushes the data output to the internal buffer into the file with given handle.
     *
	 * @param handle the handle of the file.
     *
     * @exception IOException if there is a problem in flushing the data output
	 */
	public void flush(int handle) throws IOException
	{
		Log.debug("FCA: Root.flush() handle=" + handle);
		Integer source = new Integer(handle);
    	MemoryFile file = (MemoryFile) openFiles.get(source);
		if (file != null)
			file.flush();
		else
			throw new IOException("File handle missing.");
	}

	/**
	 * Creates the file that corresponds with the file with given handle.
	 *
	 * @param handle the handle of the file.
	 *
	 * @return <b>true</b> if file was create, otherwise <b>false</b>.
	 */
	public boolean createFile(int handle) throws IOException
    {
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.create();
		throw new IOException("File handle missing.");
    }

	/**
	 * Reads data from the file given in as handle to the byte array given in
	 * as data parameter.
	 *
	 * @param handle the file handle.
	 * @param data the location in which the read bytes are stored.
	 * @param offset the position in the data where bytes are stored.
	 * @param length the number of bytes read.
	 *
	 * @return the data.
	 *
	 * @exception IOException if the root is not readable or no file has the handle.
	 */
	public byte[] readBytes(int handle,byte[] data, int offset, int length) throws IOException
	{
		// Check if the filesystem root is readable
		if (!isReadable())
			throw new IOException("Filesystem root is not readable.");
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.readBytes(data,offset,length);
		Log.error(this, "FCA: Root.readBytes()", "MemoryFile not found, handle=" + handle);
		throw new IOException();
	}

	/**
	 * Writes data from byte array given in as data parameter to a file connected
	 * to file with the handle given in as parameter.
	 *
	 * @param handle the file handle.
	 * @param data the data that will be written to file.
	 * @param offset denotes the start position of the data to buffer.
	 * @param length the number of bytes written.
	 *
	 * @return number of bytes actually written.
	 *
	 * @exception IOException if the root is not writable, not enough space is
	 * available or no file has the handle.
	 */
	public int writeBytes(int handle,byte[] data, int offset, int length) throws IOException
	{
		// Check if the filesystem root is writable
		if (!isWritable())
			throw new IOException("Filesystem root is not writable.");
		if (availableSize() < length)
			throw new IOException("Not enough space available on the filesystem root.");
		MemoryFile source = (MemoryFile) openFiles.get(new Integer(handle));
		if (source != null)
			return source.writeBytes(data,offset,length);
		Log.error(this, "FCA: Root.writeBytes()", "MemoryFile not found, handle=" + handle);
		throw new IOException();
	}

	/**
	 * Generates unique handle for new file.
	 *
	 * @return the unique handle of the file.
	 */
	private synchronized int generateHandle()
    {
		if (openFiles.keySet() != null && !openFiles.keySet().isEmpty())
		{
			TreeSet sortedKeys = new TreeSet(new HandleComparator(this));
			sortedKeys.addAll(openFiles.keySet());
			Integer lastInSet = (Integer) sortedKeys.last();
			if (lastInSet != null)
				return lastInSet.intValue() + 1;
			Log.error(this, "FCA: Root.gererateHandle()", "Failed to generate new unique file handle.");
			return (int) (0xFFFFL & System.currentTimeMillis());
		}
		return 1;
    }
}
