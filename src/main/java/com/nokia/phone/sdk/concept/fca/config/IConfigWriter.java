package com.nokia.phone.sdk.concept.fca.config;

import com.nokia.phone.sdk.concept.fca.FolderType;
import com.nokia.phone.sdk.concept.fca.RootType;
import com.nokia.phone.sdk.concept.util.Protection;

/**
 * This interface defines all operation that are required 
 * from the writer of the phone configuration file.
 * 
 */
public interface IConfigWriter extends Protection {
	/**
	 * Writes roots to configuration.
	 * @param roots are roots for serialisation.
	 */
	public void writeRoots(RootType[] roots);

	/**
	 * Writes root types to configuration.
	 * @param rootTypes are root Types for serialisation.
	 */
	public void writeRootTypes(RootType[] rootTypes);

	/**
	 * Writes folders to the configuration.
	 * @param root is a root that folders are belonging to.
	 * @param folders are folders for serialisation.
	 */
	public void writeFolders(String root, FolderType[] folders);

	/**
	 * Writes the in-memory tree back to the file it was loaded from, unless the tree is missing or
	 * empty.
	 */
	public void saveConfiguration();
}
