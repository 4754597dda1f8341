package com.nokia.phone.sdk.concept.fca;

import com.nokia.phone.sdk.concept.util.Protection;

/**
 * Partial implementation for filesystem root.
 *
 */
public class RootType implements Protection
{
	/** The fully qualified name of the root. */
    private String rootName = null;
    /** The name of the filesystem (Name without ":/"). */
    private String filesystemName = null;
    /** Storage type is FLASH, EEPROM, RAM, HD, etc. */
    private String rootType = null;
    /** The smallest possible storage unit. */
    private long minSize;
    /** Maximum size assigned to this filesystem. */
    private long maxSize;
    /** The current maximum allowed size of the filesystem root. */
    private long size = 0;
    /** The accessability of the filesystem root. */
    private boolean readable;
    /** The accessability of the filesystem root. */
    private boolean writable = false;
    /** The mount status of the filesystem root. */
    private boolean mountedRoot = false;
    /** The status of if the filesystem root is unmoutable. */
    private boolean unmountableRoot = false;
    /** The status of reboot if manufacturer can not guarantee that a type requiring media can be accessed immediately. */
    private boolean reboot = false;

	/**
	 * Public constructor that requires the name of the root.
	 *
	 * @param   name    name of the filesystem root.
	 */
    public RootType(String name)
    {
    	setName(name);
    }

	/**
	 * Returns the fully qualified name of the root.
     *
	 * @return the name of the filesystem root.
	 */
    public String getName()
    {
        return rootName;
    }

	/**
	 * Sets the full name of the root.
     *
     * @param   name    name of the filesystem root.
	 */
    public void setName(String name)
    {
        rootName = name;
        if (name.endsWith(":/"))
        	filesystemName = name.substring(0,name.length() - 2);
        else
        	filesystemName = name;
    }

	/**
	 * Returns the name of the filesystem.
     *
	 * @return the name of the filesystem.
	 */
    public String getFSName()
    {
        return filesystemName;
    }

	/**
	 * Sets the name of the filesystem.
     *
	 * @param name the name of the filesystem.
	 */
    public void setFSName(String name)
    {
    	filesystemName = name;
    }

	/**
	 * Returns the storage type of the root.
     *
     * @return the storage type of the root.
	 */
    public String getType()
    {
        return rootType;
    }

	/**
	 * Sets the storage type of the root.
     *
	 * @param type the storage type of the root.
	 */
    public void setType(String type)
    {
    	rootType = type;
    }

	/**
	 * Tests if the root needs reboot.
     *
	 * @return <b>true</b> if the root needs reboot, otherwise <b>false</b>.
	 */
    public boolean needsReboot()
    {
        return reboot;
    }

	/**
	 * Sets the status of reboot if manufacturer can not guarantee that a type
	 * requiring media can be accessed immediately.
     *
	 * @param state If <b>true</b> root needs reboot before it can be used.
	 */
    public void setNeedsReboot(boolean state)
    {
    	reboot = state;
    }

	/**
	 * Returns minimum size.
     *
	 * @return minimum size.
	 */
    public long getMinSize()
    {
        return minSize;
    }

	/**
	 * Sets minimum size.
     *
	 * @param size minimum size.
	 */
    public void setMinSize(long size)
    {
        minSize = size;
    }

	/**
	 * Returns maximum size.
     *
	 * @return maximum size.
	 */
    public long getMaxSize()
    {
        return maxSize;
    }

	/**
	 * Sets maximum size.
     *
	 * @param size maximum size.
	 */
    public void setMaxSize(long size)
    {
        maxSize = size;
    }

	/**
	 * Returns size.
     *
	 * @return size.
	 */
    public long getSize()
    {
        return size;
    }

	/**
	 * Sets size.
     *
	 * @param size size.
	 */
    public void setSize(long size)
    {
        this.size = size;
    }

	/**
     * Sets the mount status of the filesystem root.
     *
     * @param mount If <b>true</b> filesystem root is mounted.
     *
     * @param unmount If <b>true</b> filesystem root is unmountable.
	 */
    public void setMountStatus(boolean mount, boolean unmount)
    {
    	mountedRoot = mount;
    	unmountableRoot = unmount;
    }

	/**
	 * Tests if the root is mounted or not.
     *
	 * @return <b>true</b> if the root is mounted, otherwise <b>false</b>.
	 */
    public boolean isMounted()
    {
        return mountedRoot;
    }

	/**
	 * Tests if the root is unmountable.
     *
	 * @return <b>true</b> if the root is unmountable, otherwise <b>false</b>.
	 */
    public boolean isUnmoutable()
    {
        return unmountableRoot;
    }

	/**
	 * Sets the access rights of the filesystem root.
     *
	 * @param read If <b>true</b> filesystem root is readable.
     *
	 * @param write If <b>true</b> filesystem root is writable.
	 */
    public void setAccess(boolean read, boolean write)
    {
    	readable = read;
    	writable = write;
    }

	/**
	 * Tests if the root is readable or not.
     *
	 * @return <b>true</b> if the root is readable, otherwise <b>false</b>.
	 */
    public boolean isReadable()
    {
        return readable;
    }

	/**
	 * Tests if the root is writable or not.
     *
	 * @return <b>true</b> if the root is writable, otherwise <b>false</b>.
	 */
    public boolean isWritable()
    {
        return writable;
    }

}
