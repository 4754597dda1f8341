package com.nokia.phone.sdk.concept.fca.config;

import com.nokia.phone.sdk.concept.fca.FolderType;
import com.nokia.phone.sdk.concept.fca.RootType;
import com.nokia.phone.sdk.concept.util.Protection;

/**
 * This interface defines all operation that are required 
 * from the reader of the phone configuration file.
 * 
 */
public interface IConfigReader extends Protection {
	/**
	 * Reads roots from xml configuration file.
	 * @return an array of RootType objects.
	 */
	public RootType[] readRoots();
	
	/**
	 * Reads root types from xml configuration file.
	 * @return an array of RootType objects.
	 */
	public RootType[] readRootTypes();

	/**
	 * Reads folder for the specified root.
	 * @param root an root for which folders are asked.
	 * @return an array of FolderType objects.
	 */
	public FolderType[] readFolders(String root);
	
	/**
	 * Reads max mounted.
	 * @return max mounted, default value 2 if not configured.
	 */
	public int readMaxMounted();
	
	/**
	 * FCconfig only prints a message here; nothing is read.
	 */
	public void readAppRequirements();
	
	/**
	 * Gets default FS root.
	 * @return the FS root path.
	 */
	public String getDefaultPath();

	/**
	 * Gets instance FS root.
	 * @return the FS root path.
	 */
	public String getInstancePath();
	
	/**
	 * Returns whether the instance filesystem should be erased on close, true when not configured.
	 */
	public boolean eraseInstanceFS();
	
	/**
	 * Roots taken from the defaultroots element; null when that element is absent.
	 */
	public RootType[] loadDefaultRoots();
	/**
	 * Returns the os attribute of settings/base, or null; compare against OS_LINUX or OS_WIN32.
	 */
	public String getOS();
	public String[] loadSystemProperties();
}
