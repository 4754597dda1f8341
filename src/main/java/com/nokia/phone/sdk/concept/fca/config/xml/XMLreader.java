/*
 * Turns a parsed configuration tree, handed in once at construction, into values the file-system
 * code uses: system property pairs, the base OS, the mount limit, the erase-on-close flag, and
 * lists of roots, root types, default roots and per-root folders. Each read method looks up one
 * named child of the shared root element and walks its children, so the methods are independent
 * and may be called in any order. Several methods fall back to built-in defaults when an element
 * is absent or parsing fails, while others return null. Size attributes go through parseSize, and
 * collected Vectors become typed arrays through obj2RootType and obj2FolderType.
 */
package com.nokia.phone.sdk.concept.fca.config.xml;

import com.nokia.phone.sdk.concept.fca.FolderType;
import com.nokia.phone.sdk.concept.fca.IFileType;
import com.nokia.phone.sdk.concept.fca.RootType;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;

import java.util.Vector;

/**
 * This class implements the reader of the phone configuration file.
 * 
 */
public class XMLreader implements IFileType, Protection {
	
	/**
	 * The parsed tree every read method queries; only the constructor assigns it.
	 */
	private XMLElement xmlRoot = null;

	/**
	 * Read methods call getChild on this element directly, so a null root makes them throw; only
	 * readSystemProperties and readRootTypes catch that and return their defaults.
	 */
	public XMLreader(XMLElement root) {
		xmlRoot = root;
	}


	/**
	 * Returns a flat array that alternates name and value, so entry 2k is a property name and
	 * entry 2k+1 its value; two property elements give an array of length four.
	 */
	public String[] readSystemProperties()
	{
		Vector result = new Vector();
			
			// Any exception here, such as a missing system_properties element leaving node null,
			// discards what was collected and returns the built-in list below.
			try {
				XMLElement node = xmlRoot.getChild("system_properties");
				XMLElement[] nodes = node.getChildren();
				for(int i = 0; i < nodes.length; i++)
				{
					// Children with any other name are skipped, and the "property" match ignores
					// case.
					if(nodes[i].getName().equalsIgnoreCase("property"))
					{
						result.addElement(nodes[i].getAttributeValue("name"));
						result.addElement(nodes[i].getAttributeValue("value"));
					}
				}
			}  catch (Exception e) {
					System.out.println("Error in reading FC API's system properties. Using default ones.");
					// The fallback keeps the same alternating name, value layout as the parsed
					// result.
					return new String [] {"file.separator", "/", "microedition.io.file.FileConnection.version","1.0",
								"fileconn.dir.photos","file:///c:/documents/images/",
								"fileconn.dir.videos","file:///c:/documents/videos/",
								"fileconn.dir.graphics","file:///c:/documents/images/",
								"fileconn.dir.tones","file:///c:/documents/tones/",
								"fileconn.dir.music","file:///c:/documents/sounds/digital/",
								"fileconn.dir.recordings","file:///c:/documents/sounds/digital/",
								"fileconn.dir.memorycard","file:///e:/",
								"fileconn.dir.private","file:///c:/mydocs/",
								"fileconn.dir.photos.name","Photos",
								"fileconn.dir.videos.name","Video clips",
								"fileconn.dir.graphics.name","Graphics",
								"fileconn.dir.tones.name","Tones",
								"fileconn.dir.music.name","Music",
								"fileconn.dir.recordings.name","Recordings",
								"fileconn.dir.memorycard.name","Memory card",
								"fileconn.dir.private.name","MIDlet suites work directory"
					};
			}

			// The Vector holds only the values added above, in insertion order, so copying it
			// index by index keeps each name next to its value.
			String[] resultprop = new String[result.size()];
			for(int i = 0; i < result.size(); i++)
				resultprop[i] = (String)result.elementAt(i);

        return resultprop;
    }
	
	//read the OS type from the configuration file
	public String readOS()
	{
		Log.info("FCA: XMLreader reading base OS.");
		// Stays null unless both the settings element and its base child exist.
		String result = null;
		XMLElement settings = xmlRoot.getChild("settings");
		if (settings != null) {
			XMLElement onclose = settings.getChild("base");
			if (onclose != null) {
				result = onclose.getAttributeValue("os");
			}
		}
		return result;
	}

	/**
	 * Reads max mounted.
	 * @return max mounted, default value 2 if not configured.
	 */
	public int readMaxMounted() {
		Log.info("FCA: XMLreader reading erase instance fs.");
		// Defaults to 2 when settings or its maxmounted child is absent; otherwise the amount
		// attribute replaces it.
		int result = 2;
		XMLElement settings = xmlRoot.getChild("settings");
		if (settings != null) {
			XMLElement onclose = settings.getChild("maxmounted");
			if (onclose != null) {
				result = onclose.getIntAttribute("amount");
			}
		}
		return result;	
	}

	/**
	 * Not implemented, does nothing.
	 */
	public void readAppRequirements() 
	{
	}

	/**
	 * Reads erase instance fs.
	 * @return true if the instance filesystem is erased on close, default value true.
	 */
	public boolean readEraseInstanceFS() {
		Log.info("FCA: XMLreader reading erase instance fs.");
		// Defaults to true, so the instance filesystem is treated as erased on close unless an
		// onclose element says otherwise.
		boolean result = true;
		XMLElement settings = xmlRoot.getChild("settings");
		if (settings != null) {
			XMLElement onclose = settings.getChild("onclose");
			if (onclose != null) {
				//if true, erase instance directory	
				result = onclose.getBooleanAttribute("eraseinstancefs");
			}
		}
		return result;
	}

	/**
	 * Reads roots from xml configuration file.
	 * @return an array of RootType objects.
	 */
	public RootType[] readRoots() {
		Log.info("FCA: XMLreader reading filesystem roots.");
		// A missing roots element gives null, while a roots element with no root children gives an
		// empty array.
		XMLElement tmpRoots = xmlRoot.getChild("roots");
		Vector roots = new Vector();
		String rootName = null;
		if (tmpRoots != null) {
			XMLElement[] rootElems = tmpRoots.getChildren();
			if (rootElems != null) {
				for (int i = 0; i < rootElems.length; i++) {
					if (rootElems[i].getName().equals("root")) {
						 rootName = rootElems[i].getAttributeValue("name");
						 // Names are stored lowercased; readFolders compares root names ignoring
						 // case, so either spelling finds the same folders.
						 rootName = rootName.toLowerCase();
						RootType root = new RootType(rootName);
						root.setType(rootElems[i].getAttributeValue("type"));
						String access = rootElems[i].getAttributeValue("access");
						// Access maps case-insensitively: "rw" gives read and write, "r" read
						// only, "w" write only, and anything else, including a missing attribute,
						// neither.
						if ("rw".equalsIgnoreCase(access)) {
							root.setAccess(true, true);
						} else if ("r".equalsIgnoreCase(access)) {
							root.setAccess(true, false);
						} else if ("w".equalsIgnoreCase(access)) {
							root.setAccess(false, true);
						} else {
							root.setAccess(false, false);
						}
						// For example "80Mb" becomes 83886080 bytes through parseSize; a missing
						// attribute gives 0.
						root.setSize(parseSize(rootElems[i].getAttributeValue("size")));
						root.setMinSize(parseSize(rootElems[i].getAttributeValue("minsize")));
						root.setMaxSize(parseSize(rootElems[i].getAttributeValue("maxsize")));

						boolean unmountable = rootElems[i].getBooleanAttribute("unmountable");
						// A root counts as mounted only when status equals "mounted" ignoring
						// case; any other value means unmounted.
						boolean mounted = rootElems[i].getAttributeValue("status").equalsIgnoreCase("mounted");
						boolean needsReboot = rootElems[i].getBooleanAttribute("needsReboot");

						root.setMountStatus(mounted, unmountable);
						root.setNeedsReboot(needsReboot);
						roots.addElement(root);
					}
				}
				return obj2RootType(roots.toArray());
			}
		}
		return null;
	}

	/**
	 * Reads root types from xml configuration file. 
	 * @return an array of RootType objects.
	 */
	public RootType[] readRootTypes() {
		// Any exception inside the try drops the partial list and returns the single default type
		// built after the catch.
		String rootName = null;
		try {
			XMLElement tmpRootTypes = xmlRoot.getChild("roottypes");
			Vector rootTypes = new Vector();
			if (tmpRootTypes != null) {
				XMLElement[] rootTypeElems = tmpRootTypes.getChildren();
				if (rootTypeElems != null) {
					for (int i = 0; i < rootTypeElems.length; i++) {
						if (rootTypeElems[i].getName().equals("root")) {
							rootName = rootTypeElems[i].getAttributeValue("name");
							rootName = rootName.toLowerCase();
							RootType rootType = new RootType(rootName);
							rootType.setType(rootTypeElems[i].getAttributeValue("type"));
							String access = rootTypeElems[i].getAttributeValue("access");
							// Unlike readRoots, calling equalsIgnoreCase on the attribute means a
							// missing access throws, which the catch turns into the default
							// result.
							if (access.equalsIgnoreCase("rw")) {
								rootType.setAccess(true, true);
							} else if (access.equalsIgnoreCase("r")) {
								rootType.setAccess(true, false);
							} else if (access.equalsIgnoreCase("w")) {
								rootType.setAccess(false, true);
							} else {
								rootType.setAccess(false, false);
							}
							rootType.setSize(parseSize(rootTypeElems[i].getAttributeValue("size")));
							rootType.setMaxSize(parseSize(rootTypeElems[i].getAttributeValue("maxsize")));
							rootType.setMinSize(parseSize(rootTypeElems[i].getAttributeValue("minsize")));
							boolean unmountable = rootTypeElems[i].getBooleanAttribute("unmountable");
							// Root types are always recorded unmounted; only the unmountable flag
							// comes from the file.
							rootType.setMountStatus(false, unmountable);
							rootType.setNeedsReboot(rootTypeElems[i].getBooleanAttribute("needsReboot"));
							rootTypes.addElement(rootType);
						}
					}
					return obj2RootType(rootTypes.toArray());
				}
			}
		} catch (Exception ex) {
		}
		// Used when roottypes is missing, has no child array, or fails to parse: one read-write
		// type named DTS of 80Mb (83886080 bytes), sized between 4Mb and 256Mb, unmounted but
		// unmountable.
		RootType rootType = new RootType("DTS");
		rootType.setAccess(true, true);
		rootType.setSize(parseSize("80Mb"));
		rootType.setMinSize(parseSize("4Mb"));
		rootType.setMaxSize(parseSize("256Mb"));
		rootType.setMountStatus(false, true);
		rootType.setNeedsReboot(false);
		return new RootType[]{rootType};
	}

	/**
	 * Reads folders for the specified root.
	 * @param root an root for which folders are asked.
	 * @return an array of FolderType objects.
	 */
	public FolderType[] readFolders(String root) {
		Log.info("FCA: XMLreader reading folders for root: " + root);
		XMLElement rootNode = xmlRoot.getChild("roots");
		Vector folders = new Vector();
		String type = null;
		String folderName = null;
		int folderType = -1;
		String location = null;
		if (rootNode != null) {
			XMLElement[] xmlRoots = rootNode.getChildren();
			if (xmlRoots != null) {
				for (int i = 0; i < xmlRoots.length; i++) {
					// Only the first root element whose name matches, ignoring case, is used; its
					// folder list is returned even when empty, so an empty array means the root
					// exists without folders.
					if (xmlRoots[i] != null
							&& xmlRoots[i].getName().equals("root")
								&& xmlRoots[i].getAttributeValue("name").equalsIgnoreCase(root)) {
						XMLElement[] xmlFolders = xmlRoots[i].getChildren();
						if (xmlFolders != null) {
							for (int j = 0; j < xmlFolders.length; j++) {															
								if (xmlFolders[j] != null
											&& xmlFolders[j].getName().equals("folder")) {
									folderName = xmlFolders[j].getAttributeValue("name");
									type = xmlFolders[j].getAttributeValue("folderType");
									location = xmlFolders[j].getAttributeValue("location");
									// Reset for each folder so an unrecognised type yields -1
									// instead of the previous folder's value.
									folderType = -1;
									// Types map case-insensitively as system 0, public 1, app 2,
									// user 3.
									if (type.equalsIgnoreCase("public")) {
										folderType = 1;
									} else if (type.equalsIgnoreCase("user")) {
										folderType = 3;
									} else if (type.equalsIgnoreCase("app")) {
										folderType = 2;
									} else if (type.equalsIgnoreCase("system")) {
										folderType = 0;
									}
									folders.addElement(new FolderType(folderName, folderType, location));
								}
							}
						}
						return obj2FolderType(folders.toArray());
					}
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		// Reached when roots has children but none of them matches the requested name.
		return null;
	}

	/**
	 * Reads default roots from xml configuration file.
	 * @return an array of RootType objects.
	 */
	public RootType[] readDefaultRoots() {
		Log.info("FCA: XMLreader reading default filesystem roots.");
		XMLElement tmpRoots = xmlRoot.getChild("defaultroots");
		Vector roots = new Vector();
		String rootName = null;
		if (tmpRoots != null) {
			XMLElement[] rootElems = tmpRoots.getChildren();
			if (rootElems != null) {
				for (int i = 0; i < rootElems.length; i++) {
					if (rootElems[i].getName().equals("root")) {
						 rootName = rootElems[i].getAttributeValue("name");
						 rootName = rootName.toLowerCase();
						RootType root = new RootType(rootName);
						root.setType(rootElems[i].getAttributeValue("type"));
						String access = rootElems[i].getAttributeValue("access");
						if (access.equalsIgnoreCase("rw")) {
							root.setAccess(true, true);
						} else if (access.equalsIgnoreCase("r")) {
							root.setAccess(true, false);
						} else if (access.equalsIgnoreCase("w")) {
							root.setAccess(false, true);
						} else {
							root.setAccess(false, false);
						}
						root.setSize(parseSize(rootElems[i].getAttributeValue("size")));
						root.setMinSize(parseSize(rootElems[i].getAttributeValue("minsize")));
						root.setMaxSize(parseSize(rootElems[i].getAttributeValue("maxsize")));

						boolean unmountable = rootElems[i].getBooleanAttribute("unmountable");
						boolean mounted = rootElems[i].getAttributeValue("status").equalsIgnoreCase("mounted");
						boolean needsReboot = rootElems[i].getBooleanAttribute("needsReboot");

						root.setMountStatus(mounted, unmountable);
						root.setNeedsReboot(needsReboot);
						roots.addElement(root);
					}
				}
				return obj2RootType(roots.toArray());
			}
		}
		return null;
	}

	/**
	 * Parses the size values from string meant for fc_config.xml.
	 * @param sizeStr is a string to be parsed.
	 * @return a parsed long value (8Mb = 8388608L).
	 */
	private long parseSize(String sizeStr) {		
		Log.debug("FCA: XMLreader.parseSize() sizeStr=" + sizeStr);
		String type = null;
		String sizeVal = null;
		long size = 0L;
		try {
			// Inputs shorter than three characters return 0, because the last two characters are
			// always taken as the unit.
			if(sizeStr == null || sizeStr.length() < 3) return 0;
			// For example "8Mb" splits into "8" and "Mb", giving 8 * 1024 * 1024 = 8388608, and
			// "4Kb" gives 4096.
			type = sizeStr.substring(sizeStr.length() - 2);
			sizeVal = sizeStr.substring(0, sizeStr.length() - 2);
			Log.debug("FCA: unit=" + type + ", number=" + sizeVal);
			if (type.equalsIgnoreCase("Kb")) {
				size = Long.parseLong(sizeVal) * 1024;
			} else if (type.equalsIgnoreCase("Mb")) {
				size = Long.parseLong(sizeVal) * 1024 * 1024;
			} else if (type.equalsIgnoreCase("Gb")) {
				size = Long.parseLong(sizeVal) * 1024 * 1024 * 1024;
			} else {
				// Any other two-character tail is still dropped and the rest read as bytes, so
				// "1000" yields 10.
				size = Long.parseLong(sizeVal);
			}
		} catch (Exception ex) {
			// A non-numeric prefix leaves size at 0, so callers receive 0 rather than an
			// exception.
			Log.warning("FCA: invalid size format in fc_config.xml");
		}
		return size;
	}

	/**
	 * Parses an array of objects to an array of FolderType objects.
	 * @param obj is an array of objects to be parsed.
	 * @return an array of FolderType objects.
	 */
	private FolderType[] obj2FolderType(Object[] obj) {
		// Vector.toArray returns a plain Object array that cannot be cast to FolderType[] as a
		// whole, so each element is cast and copied into a new typed array.
		if (obj == null) return null;
		FolderType[] folders = new FolderType[obj.length];
		for (int i = 0; i < obj.length; i++) {
			folders[i] = (FolderType)obj[i];
		}
		return folders;
	}

	/**
	 * Parses an array of objects to an array of RootType objects.
	 * @param obj is an array of objects to be parsed.
	 * @return an array of RootType objects.
	 */
	private RootType[] obj2RootType(Object[] obj) {
		// Same element-by-element copy as obj2FolderType, producing a RootType array of equal
		// length.
		if (obj == null) return null;
		RootType[] roots = new RootType[obj.length];
		for (int i = 0; i < obj.length; i++) {
			roots[i] = (RootType)obj[i];
		}
		return roots;
	}
}
