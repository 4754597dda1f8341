package com.nokia.phone.sdk.concept.fca.config;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.fca.FolderType;
import com.nokia.phone.sdk.concept.fca.RootType;
import com.nokia.phone.sdk.concept.fca.config.xml.XMLreader;
import com.nokia.phone.sdk.concept.fca.config.xml.XMLwriter;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;
import com.nokia.phone.sdk.concept.util.xml.XMLParser;
import com.nokia.phone.sdk.concept.util.xml.XMLWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Singleton that reads and writes the FC API configuration file.
 */
public class FCconfig implements IConfigReader, IConfigWriter, Protection {

	/**
	 * Lookup candidates are relative to the exec home directory and tried in the order bin,
	 * classes, current directory, resources; the first existing file wins.
	 */
	private static String BIN_TARGET = "bin" + File.separator +
										"fc_config.xml"; 
	private static String CLASSES_TARGET = "classes" + File.separator +
										"fc_config.xml"; 
	private static String CURDIR_TARGET = "." + File.separator +
										"fc_config.xml"; 
	private static String RESOURCES_TARGET = "resources" + File.separator +
										"fc_config.xml"; 
	/**
	 * Shared by every instance and handed to both the reader and the writer, so edits made through
	 * the writer change the tree that saveConfiguration later writes out.
	 */
	private static XMLElement xmlRoot;
	private static File xmlFile;
	private static FCconfig INSTANCE = null;
	private static XMLreader reader = null;
	private static XMLwriter writer = null;
	private static String defaultFS = null;
	private static String instanceFS = null;

	public static final String OS_LINUX = "linux";
	public static final String OS_WIN32 = "win32";

	/**
	 * Minimum amount of required space.
	 */
    public static final int REQUIRED_SPACE = 32768;

	/**
	 * Private so the only way in is getConfigReader or getConfigWriter, which hand out the same
	 * instance.
	 */
	private FCconfig() {
		init();
	}

	/**
	 * Lazy creation without synchronization; two threads calling this or getConfigWriter at once
	 * could each run init.
	 */
	public static IConfigReader getConfigReader() {
		if (INSTANCE == null) {
			INSTANCE = new FCconfig();
		}
		return INSTANCE;
	}

	public static IConfigWriter getConfigWriter() {
		if (INSTANCE == null) {
			INSTANCE = new FCconfig();
		}
		return INSTANCE;
	}

	/**
	 * Loads fc_config.xml once; on any failure xmlRoot stays null, and the reader and writer are
	 * still built around that null root.
	 */
	private void init() {
		String execHomeDir = SimulatorBase.getConfigurationBase().getExecHomeDir();
		FileInputStream fis = null;
		try {
			XMLParser parser = new XMLParser();
			xmlFile = findFSConfig(execHomeDir);
			fis = new FileInputStream(xmlFile);
			xmlRoot = parser.parseXMLData(fis);
		} catch (Exception e) {
			e.printStackTrace();
			Log.warning("Error while FC API's configuration");
		} finally {
			// fis is null when no file was found or opening failed; the empty catch absorbs the
			// resulting exception.
			try {fis.close();} catch (Exception e) {}
		}
		reader = new XMLreader(xmlRoot);
		writer = new XMLwriter(xmlRoot);
		defaultFS = new File(execHomeDir, "bin" + File.separator + "Storage" + File.separator + "Default").getAbsolutePath() + File.separator;
		// When the system.storage_root property is unset this yields the text "null" followed by
		// the separator.
		instanceFS = System.getProperty("system.storage_root") + File.separator;
		Log.info("FCA: default filesystem root=" + defaultFS);
		Log.info("FCA: instance filesystem root=" + instanceFS);
	}

	/**
	 * Tries to find the fc_config.xml file in specified path.
	 * @param path is a path to use.
	 * @return first found configuration file out of
	 *          \bin\fc_config.xml, \classes\fc_config.xml, .\fc_config.xml and as last resort
	 *          \resources\fc_config.xml. If file is not found logs a fatal error and returns null.
	 */
	private File findFSConfig(String path) {
		// Any exception while probing is swallowed and treated as not found.
		try {
			File tmp = new File(path);
			File result = new File(tmp, BIN_TARGET);
			if (result.exists()) {
				return result;
			}
			result = new File(tmp, CLASSES_TARGET);
			if (result.exists()) {
				return result;
			}
			result = new File(tmp, CURDIR_TARGET);
			if (result.exists()) {
				return result;
			}
			result = new File(tmp, RESOURCES_TARGET);
			if (result.exists()) {
				return result;
			}
		} catch (Exception e) {
		}
		Log.fatal(new FileNotFoundException(), null, "findFSConfig", 
			"FC API: No fc_config.xml found!");
		// Callers receive null here; init then fails when opening the stream and falls into its
		// warning path.
		return null;
	}

	public void saveConfiguration() {
		try {
			// A missing or childless tree is never written, so a failed load cannot wipe the file
			// on disk.
			if (xmlRoot== null || xmlRoot.getChildCount() < 1) {
				//xml structure is missing or empty, do NOT overwrite cfg file
				return;
			}
			// Overwrites the file that was found at load time; the stream is not closed if writing
			// throws.
			FileOutputStream fos = new FileOutputStream(xmlFile);
			XMLWriter writer = new XMLWriter();
			writer.writeXMLFile(xmlRoot, fos);
			fos.close();
		} catch (Exception ex) {
			Log.fatal(this, "saveConfiguration()", 
				"save configuration failed for reason: " + ex);
		}
	}

	/**
	 * Reads roots from xml configuration file.
	 * @return an array of RootType objects.
	 */
	public RootType[] readRoots() {
		return reader.readRoots();
	}

	/**
	 * Reads root types from xml configuration file.
	 * @return an array of RootType objects.
	 */
	public RootType[] readRootTypes() {
		return reader.readRootTypes();
	}

	/**
	 * Reads folder for the specified root.
	 * @param root an root for which folders are asked.
	 * @return an array of FolderType objects.
	 */
	public FolderType[] readFolders(String root) {
		return reader.readFolders(root);
	}

	/**
	 * Reads max mounted.
	 * @return max mounted.
	 */
	public int readMaxMounted() {
		return reader.readMaxMounted();
	}

	/**
	 * Gets default filesystem root.
	 * @return the filesystem root.
	 */
	public String getDefaultPath() {
		return defaultFS;
	}

	/**
	 * Gets instance filesystem root.
	 * @return the filesystem root.
	 */
	public String getInstancePath() {
		return instanceFS;
	}

	/**
	 * Writes roots to configuration.
	 * @param roots are roots for serialisation.
	 */
	public void writeRoots(RootType[] roots) {
		writer.writeRoots(roots);
	}

	/**
	 * Writes root types to configuration.
	 * @param rootTypes are root Types for serialisation.
	 */
	public void writeRootTypes(RootType[] rootTypes) {
		writer.writeRootTypes(rootTypes);
	}

	/**
	 * Writes folders to the configuration.
	 * @param root is a root that folders are belonging to.
	 * @param folders are folders for serialisation.
	 */
	public void writeFolders(String root, FolderType[] folders) {
		writer.writeFolders(root, folders);
	}

	public void readAppRequirements()
	{
		// Prints only; XMLreader.readAppRequirements is never called.
		System.out.println("Method not implemented.");
	}

	public boolean eraseInstanceFS()
	{
		return reader.readEraseInstanceFS();
	}

    public RootType[] loadDefaultRoots()
    {
    	return reader.readDefaultRoots();
    }
	
	public String getOS()
	{
		return reader.readOS();
	}

	public String[] loadSystemProperties()
	{
		return reader.readSystemProperties();
	}
}
