package com.nokia.phone.sdk.concept.fca.config.xml;

import com.nokia.phone.sdk.concept.fca.FolderType;
import com.nokia.phone.sdk.concept.fca.IFileType;
import com.nokia.phone.sdk.concept.fca.RootType;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;

/**
 * This class implements the writer of the phone configuration file.
 * 
 */
public class XMLwriter implements IFileType, Protection {
	
	private XMLElement xmlRoot = null;

	public XMLwriter(XMLElement root) {
		xmlRoot = root;
	}

	/**
	 * Writes roots to configuration.
	 * @param roots are roots for serialisation.
	 */
	public void writeRoots(RootType[] roots) {
		XMLElement tmpRoots = xmlRoot.getChild("roots");
		// The outer loop only repeats the same work roots.length times; roots[j] is matched to the
		// j-th child by position, so the arrays must line up and roots must be at least as long as
		// the child list.
		for (int i = 0; i < roots.length; i++) {
			XMLElement[] rootElems = tmpRoots.getChildren();
			if (rootElems != null) {
				for (int j = 0; j < rootElems.length; j++) {
						rootElems[j].setAttribute("size", parseSize(roots[j].getSize()));
						if (roots[j].isMounted()) {
							rootElems[j].setAttribute("status", "mounted");
						} else if (!roots[j].isMounted()) {
							rootElems[j].setAttribute("status", "unmounted");
						}
				}
			}
		}
	}

	/**
	 * Not implemented, does nothing.
	 * @param rootTypes are root Types for serialisation.
	 */
	public void writeRootTypes(RootType[] rootTypes) {

	}

	/**
	 * Not implemented, does nothing.
	 * @param root is a root that folders are belonging to.
	 * @param folders are folders for serialisation.
	 */
	public void writeFolders(String root, FolderType[] folders) {

	}


	/**
	 * Parses the size values to string meant for fc_config.xml.
	 * @param size is a long value to be parsed.
	 * @return a parsed string value ("8Mb").
	 */
	private String parseSize(long size) {
		Log.debug("FCA: XMLwriter.parseSize() value=" + size);
		String result = null;
		long kb = 0;
		long mb = 0;
		try {
			kb = size / 1024;
			// Integer division truncates: 1536Kb worth of bytes (1572864) becomes "1Mb", so sizes
			// are not round-trip exact unless they are whole megabytes.
			mb = size / 1024 / 1024;
			if (mb >= 1) {
				result = new String(String.valueOf(mb) + "Mb");
			} else {
				// Below 1024 bytes this produces "0Kb", which XMLreader.parseSize reads back as 0.
				result = new String(String.valueOf(kb) + "Kb");
			}
		} catch (Exception ex) {
			Log.warning("FCA: error in parsing size value to FC_config.xml");
			result = new String("0");
		}
		return result;
	}
}
