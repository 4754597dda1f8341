/*
 * Claims a per-phone storage directory under a media root and derives the data, cache and
 * temporary paths from it. setup must run before getPath if the paths are to include the claimed
 * directory. setup marks a free directory with a marker file, falling back to a numbered directory
 * when the phone directory is taken. It then creates the three subdirectories and copies a backup
 * tree into the data path. cleanUp deletes the marker so the directory can be claimed again, and
 * copyTree and copyFile are static helpers that share one static read buffer.
 */
package com.nokia.phone.sdk.util;

import com.nokia.phone.sdk.concept.util.Log;

import java.io.File;

/**
 * The data storage manager handles how data is saved to the file system. It
 * separates the storage based on the phone number.
 */
public class StorageManager {

	/**
	 * Identifiers accepted by getPath; any other value makes it return null.
	 */
	public static final int PATH_ROOT = 0;

	public static final int PATH_INTERNAL = 1;

	public static final int PATH_EXTERNAL = 2;

	public static final int PATH_TEMP = 3;

	/**
	 * Relative at first. setup prefixes it with the media root and then replaces it with the
	 * claimed phone directory.
	 */
	private String rootPath = File.separator + decodeStorageString("") + File.separator + decodeStorageString("");

	/**
	 * Field initializers run in declaration order, so this is built from rootPath before setup
	 * changes it.
	 */
	private String backupPath = rootPath + File.separator
			+ decodeStorageString("") + File.separator + "" + File.separator + decodeStorageString("") + File.separator
			+ decodeStorageString("");

	/**
	 * dataPath, cachePath and tempPath start as relative suffixes, and createSubdirectories
	 * prefixes each with the claimed root.
	 */
	private String dataPath = File.separator + "" + File.separator + decodeStorageString("") + File.separator
			+ decodeStorageString("");

	private String cachePath = File.separator + "" + File.separator + decodeStorageString("") + File.separator
			+ decodeStorageString("");

	private String tempPath = File.separator + "" + File.separator + decodeStorageString("") + File.separator
			+ decodeStorageString("");

	/**
	 * The directory name actually claimed. It differs from the number given to setup when that
	 * directory was already marked.
	 */
	private String phoneNumber;

	private boolean keepFiles;

	/**
	 * The marker file this instance created; cleanUp deletes it unless keepFiles is set.
	 */
	private java.io.File currentFile;

	private boolean unusedFlag;

	private static final String EMPTY_STRING = "";

	/**
	 * Shared by every copyFile call as its read chunk.
	 */
	private static byte[] buffer = new byte[2048];

	public StorageManager() {
	}

	/**
	 * A null root or null number stops setup right after the backup path is adjusted and logged.
	 * In that case rootPath and the three sub-paths stay unprefixed.
	 */
	public void setup(String extramediaRoot, String phoneNumberMask_DISABLED,
			boolean preserveFiles) {
		backupPath = extramediaRoot == null ? backupPath : extramediaRoot.concat(File.separator + backupPath);
		this.keepFiles = preserveFiles;
		Log.info(decodeStorageString("") + extramediaRoot); //$NON-NLS-1$
		Log.info(decodeStorageString("") + phoneNumberMask_DISABLED); //$NON-NLS-1$
		Log.info(decodeStorageString("") + preserveFiles); //$NON-NLS-1$
		Log.info(decodeStorageString("") + backupPath); //$NON-NLS-1$

		if (extramediaRoot == null || phoneNumberMask_DISABLED == null) {
			return;
		}

		// prefix the root path with the media root
		rootPath = extramediaRoot + rootPath;

		String phoneDirectory = null;
		phoneNumber = phoneNumberMask_DISABLED;

		// remove a trailing slash
		if (rootPath.endsWith(File.separator)) {
			// Cutting at the last separator drops exactly one trailing separator, so the join
			// below does not double it.
			rootPath = rootPath.substring(0, rootPath
					.lastIndexOf(File.separatorChar));
		}
		phoneDirectory = rootPath + File.separator + phoneNumber;
		Log.info(decodeStorageString("") + phoneDirectory); //$NON-NLS-1$
		boolean done = false;
		// Every branch that claims a directory or fails to copy leaves with break. The loop
		// repeats only after a numbered candidate is picked, which is then checked again for a
		// marker.
		while (!done) {
			if (!hasMarkerFile(phoneDirectory)) {
				// claim this directory with a marker file
				currentFile = new File(phoneDirectory
						+ File.separator + decodeStorageString(""));
				currentFile.getParentFile().mkdirs();
				try {
					// createNewFile fails when the file already exists, so rootPath moves into the
					// directory only when this call creates the marker.
					if (currentFile.createNewFile()) {
						// deleteOnExit releases the claim when the JVM ends, even if cleanUp is
						// never called.
						currentFile.deleteOnExit();
						rootPath = phoneDirectory;
						createSubdirectories(rootPath);
					}

				} catch (Exception e1) {
				}

				try {
					// copyFile prints and swallows its own I/O errors. This catch therefore sees
					// errors raised by copyTree itself, such as a destination that exists but is
					// not a directory.
					copyTree(new File(backupPath),
							new File(getPath(PATH_INTERNAL)));
				} catch (Exception e) {
					done = true;
					break;
				}
				break;
			} else {
				// phone number already in use
				String nextFreeNum = findNextNumberedDir(rootPath);
				// The candidate number becomes the phone number. Creating its directory lets the
				// next pass claim it with a marker.
				phoneDirectory = rootPath
						+ (File.separator + nextFreeNum);
				phoneNumber = nextFreeNum;

				File testDir = new File(phoneDirectory);
				if (!testDir.exists()) {
					// found an empty slot
					testDir.mkdirs();
				}
			}
		}
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPath(int pathID) {
		switch (pathID) {
		case PATH_ROOT:
			return rootPath;
		case PATH_EXTERNAL:
			return cachePath;
		case PATH_INTERNAL:
			return dataPath;
		case PATH_TEMP:
			return tempPath;
		}
		return null;
	}

	public void cleanUp() {
		Log.info(decodeStorageString("") + rootPath); //$NON-NLS-1$
		// Setting currentFile to null makes a second cleanUp do nothing.
		if (currentFile != null && !keepFiles) {
			currentFile.delete();
			currentFile = null;
		}
	}

	// deletes the directory tree.
	private static void deleteTree(File deleteMe) {
		// clearDirectory empties the directory first, since File.delete does not remove a
		// non-empty directory.
		clearDirectory(deleteMe);
		try {
			deleteMe.delete();
		} catch (Exception exx) {
		}
	}

	private static void clearDirectory(File deleteMe) {

		// A non-directory is deleted at once. A directory has its files deleted and its
		// subdirectories removed through deleteTree.
		if (deleteMe.isDirectory()) {

			String[] children = deleteMe.list();
			for (int i = 0; i < children.length; i++) {
				File archivo = new File(deleteMe, children[i]);
				if (archivo.isDirectory()) {
					deleteTree(archivo);
					archivo.delete();
				} else {
					archivo.delete();
				}
			}

			return;
		}
		deleteMe.delete();
	}

	private boolean hasMarkerFile(String phoneDirectory) {
		boolean inUse = false;
		String marker = decodeStorageString(""); //$NON-NLS-1$
		File tf = new File(phoneDirectory + File.separator + marker);
		// an empty marker name is not set: no folder counts as in use
		if (marker.length() > 0 && tf.exists()) {
			inUse = true;
		}
		return inUse;
	}

	/**
	 * Prefixes the relative sub-paths in place, so each further call would add the prefix again.
	 */
	private void createSubdirectories(String rootPath) {
		Log.info(decodeStorageString("")); //$NON-NLS-1$

		dataPath = rootPath + dataPath;
		cachePath = rootPath + cachePath;
		tempPath = rootPath + tempPath;
		try {
			File makeDir = new File(dataPath);
			makeDir.mkdirs();
			makeDir = new File(cachePath);
			makeDir.mkdirs();
			makeDir = new File(tempPath);
			makeDir.mkdirs();
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns the first unmarked numeric subdirectory, in the order File.list gives, or else one
	 * above the highest marked number. For example, marked folders 3 and 7 plus a folder abc give
	 * "8". Returns null when the directory is missing or holds no numeric subdirectories.
	 */
	private String findNextNumberedDir(String phoneNumberMask_DISABLED) {
		// look inside the directory for a numbered directory without a
		// marker file, otherwise use the number after the highest one

		String lastNum = null;
		File targetDir = new File(phoneNumberMask_DISABLED);
		if (targetDir.exists()) {

			int maxDirNum = -1;

			String[] findings = targetDir.list();
			if (findings != null) {
				for (int i = 0; i < findings.length; i++) {
					File entry = new File(targetDir, findings[i]);
					if (entry.isDirectory()) {
						try {
							String phoneDirectory = entry.getCanonicalPath();
							String number = phoneDirectory
									.substring(phoneDirectory
											.lastIndexOf(File.separatorChar) + 1);

							// The number is parsed before the marker check, so the catch skips
							// non-numeric folders even when they are unmarked.
							int numeric = Integer.parseInt(number);
							if (!hasMarkerFile(phoneDirectory)) {
								return number;
							}
							if (numeric > maxDirNum) {
								maxDirNum = numeric;
							}

						} catch (Exception ex) {
							// name problem 
							continue;
						}
					}
				}
			}

			if (maxDirNum > -1) {
				Log.info(decodeStorageString("") + (maxDirNum + 1)); //$NON-NLS-1$
				lastNum = new String(EMPTY_STRING + (maxDirNum + 1));

			}

		}

		if (lastNum == null) {
			Log.info(decodeStorageString("")); //$NON-NLS-1$
		}

		return lastNum;

	}

	/**
	 * Recursively copies a file or directory tree.
	 *
	 * @param source
	 *             the file or directory to copy
	 * @param dest
	 *             the destination file or directory
	 * @throws Exception
	 *             if the destination exists and is not a directory
	 */
	public static void copyTree(File source, File dest) throws Exception {

		// Directories are mirrored recursively, and every file is copied with overwrite enabled.
		if (source.isDirectory()) {
			// must have a destination dir now if this is a source 
			if (!dest.exists()) {
				dest.mkdirs();
			} else if ( !dest.isDirectory()) {
				throw new IllegalArgumentException(
						decodeStorageString("")); //$NON-NLS-1$
			}
			String[] children = source.list();
			for (int i = 0; i < children.length; i++) {
				copyTree(new File(source, children[i]), new File(dest,
						children[i]));
			}
			return;
		}
		copyFile(source, dest, true);

	}

	public static void copyFile(File f1, File f2, boolean overWrite)
			throws Exception {
		java.io.FileInputStream fi = null;
		java.io.FileOutputStream fo = null;
		try {
			// nothing is copied unless overwriting is allowed
			if (!overWrite) {
				return;
			}
			// An existing destination is deleted before a new stream opens it.
			if (f2.exists()) {
				f2.delete();
			}

			fi = new java.io.FileInputStream(f1);
			fo = new java.io.FileOutputStream(f2);
			if (fo == null) {
				System.out.println(decodeStorageString("")); //$NON-NLS-1$
			}
			int bytesRead;
			// Read until end
			do {
				// read returns -1 at end of stream, which ends the loop; only positive counts are
				// written.
				bytesRead = fi.read(buffer, 0, buffer.length);
				if (bytesRead > 0) {
					fo.write(buffer, 0, bytesRead);
				}
			} while (bytesRead > 0);
			fo.flush();
		} catch (Exception ex) {
			// Errors are printed rather than rethrown, so the caller sees a normal return after a
			// failed copy.
			ex.printStackTrace();
		}

		finally {
			try {
				fi.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				fo.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Uses the same index-keyed XOR scheme with its own five masks. For example, a character at
	 * index 7 uses the third mask, 0x09.
	 */
	private static String decodeStorageString(String s) {
		char[] data = s.toCharArray();
		int i = 0;
		int size = data.length;
		while (i < size) {
			int mask = 0;
			switch (i % 5) {
			case 0:
				mask = 0x4a;
				break;
			case 1:
				mask = 0x46;
				break;
			case 2:
				mask = 0x09;
				break;
			case 3:
				mask = 0x77;
				break;
			case 4:
				mask = 0x35;
				break;
			}
			data[i] ^= mask;
			++i;
		}
		return new String(data);
	}
}
