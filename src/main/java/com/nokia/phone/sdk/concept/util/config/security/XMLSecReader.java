/*
 * Reads security settings from a parsed XML tree held in a single root element. The active domain
 * and the SSL flag come from a user_configuration child; domain names, function groups, their
 * permission names and their per-domain modes come from a security_info child. Every query walks
 * the tree afresh from the root, so setXMLroot changes the source for all later calls.
 * getFunctionGroupModes calls getDomainNames to fix the order of its result. The array getters
 * return null when the expected elements are absent.
 */
package com.nokia.phone.sdk.concept.util.config.security;

import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;

import java.util.Vector;

/**
 * Security Infomation Reader via XMLParser.
 * 
 * 
 */

public class XMLSecReader implements Protection {

	/** xml parser obj */
	private XMLElement xmlRoot;

	/**
	 * Constructor
	 * 
	 * @param xmlRoot
	 *            XML parser require
	 */
	public XMLSecReader(XMLElement xmlRoot) {
		// Every getter dereferences xmlRoot without a null check, so a non-null root is a
		// precondition.
		this.xmlRoot = xmlRoot;
		return;
	}

	/**
	 * Replace xml parser
	 * 
	 * @param aXMLroot
	 */
	public void setXMLroot(XMLElement aXMLroot) {
		xmlRoot = aXMLroot;
	}

	/**
	 * Get security domain name
	 * 
	 * @return String: domain name from the user configuration, or
	 *         "real_life" if none is set
	 */
	public String getSecurityDomain() {
		XMLElement conf;
		XMLElement domain;

		// Falls back to "real_life" when user_configuration or domain is missing or domain has no
		// name attribute; for example, a bare <domain/> yields "real_life".
		if ((conf = xmlRoot.getChild("user_configuration")) != null) {
			if (((domain = conf.getChild("domain")) != null)
					&& domain.containsAttribute("name")) {
				return domain.getAttributeValue("name");
			}
		}

		return "real_life";
	}

	/**
	 * Get domain names
	 * 
	 * @return String[] : domain names
	 */
	public String[] getDomainNames() {
		XMLElement infos;
		XMLElement domID;

		if ((infos = xmlRoot.getChild("security_info")) != null) {
			if ((domID = infos.getChild("domain_description")) != null) {
				// Domain names are the tag names of domain_description's children, in document
				// order, so children <a/><b/> give {"a","b"}.
				XMLElement[] childNodes = domID.getChildren();

				if (childNodes != null) {
					String[] domainList = new String[childNodes.length];

					for (int i = 0; i < childNodes.length; i++) {
						domainList[i] = childNodes[i].getName();
					}

					return domainList;
				}
			}
		}

		return null;
	}

	/**
	 * Get function group names
	 * 
	 * @return String[] : function groups
	 */
	public String[] getFunctionGroups() {
		String[] funcList = null;

		try {
			XMLElement infos;
			XMLElement funcGrps;

			if ((infos = xmlRoot.getChild("security_info")) != null) {
				// Function groups are direct children of security_info; any exception while
				// walking them is caught below and leaves funcList null.
				funcGrps = infos;

				XMLElement childNode;
				XMLElement[] childNodes = funcGrps.getChildren();
				Vector tempVec = new Vector();
				int length;
				Object[] objectArray;

				for (int i = 0; i < childNodes.length; i++) {
					childNode = childNodes[i];

					// Other tags, and function elements without a name attribute, are skipped, so
					// the result can be shorter than the child count; no matches gives an empty
					// array, not null.
					if (childNode.getName().equals("function")
							&& childNode.containsAttribute("name")) {
						tempVec.addElement(childNode
								.getAttributeValue("name"));
					}
				}

				objectArray = tempVec.toArray();
				length = objectArray.length;
				funcList = new String[length];

				for (int i = 0; i < length; i++) {
					funcList[i] = (String) objectArray[i];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return funcList;
	}

	/**
	 * Get APIs include in the function group
	 * 
	 * @param funcName
	 *            : Function group's name
	 * @return String[]: APIs related to the function group
	 */
	public String[] getApiNames(String funcName) {
		String[] apiList = null;

		try {
			XMLElement infos;
			XMLElement funcGrps;

			if ((infos = xmlRoot.getChild("security_info")) != null) {
				funcGrps = infos;

				XMLElement childNode;
				XMLElement[] childNodes = funcGrps.getChildren();
				XMLElement[] grandNodes;
				XMLElement grandNode;
				Vector tempVec = new Vector();
				String grandNodeName;
				int length;
				Object[] objectArray;

				for (int i = 0; i < childNodes.length; i++) {
					childNode = childNodes[i];

					// Only the first function whose name equals funcName is read, and the break
					// stops the search; with no match, or a null funcName, the result stays null.
					if (childNode.getName().equals("function")
							&& childNode.containsAttribute("name")
							&& childNode.getAttributeValue("name")
									.equals(funcName)) {
						grandNodes = childNode.getChildren();

						for (int j = 0; j < grandNodes.length; j++) {
							grandNode = grandNodes[j];
							grandNodeName = grandNode.getName();

							if (grandNodeName.equals("permission")
									&& grandNode.containsAttribute("name")) {
								tempVec.addElement(grandNode
										.getAttributeValue("name"));
							}
						}

						objectArray = tempVec.toArray();
						length = objectArray.length;
						apiList = new String[length];

						for (int p = 0; p < length; p++) {
							apiList[p] = (String) objectArray[p];
						}

						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return apiList;
	}

	/**
	 * Get function group's permission mode list
	 * 
	 * @param funcName
	 *            : Function group's name
	 * @return int[] : function group's permission mode list
	 */
	public int[] getFunctionGroupModes(String funcName) {
		int[] permissionList = null;

		try {
			XMLElement infos;
			XMLElement funcGrps;

			// If getDomainNames returns null, the loop below throws once a matching function is
			// found, and the catch returns null.
			String[] domainNames = getDomainNames();
			String domainName;
			int mode;

			if ((infos = xmlRoot.getChild("security_info")) != null) {
				funcGrps = infos;
				XMLElement childNode;
				XMLElement[] childNodes = funcGrps.getChildren();
				XMLElement[] grandNodes;
				XMLElement grandNode;
				Vector tempVec = new Vector();
				String grandNodeName;
				Object[] objectArray;
				int length;

				for (int i = 0; i < childNodes.length; i++) {
					childNode = childNodes[i];

					if (childNode.getName().equals("function")
							&& childNode.containsAttribute("name")
							&& childNode.getAttributeValue("name")
									.equals(funcName)) {
						grandNodes = childNode.getChildren();

						// The outer loop runs over domains, so modes follow domain-list order, not
						// document order; domains {x,y} with children <y mode="2"/><x mode="1"/>
						// give {1,2}. A domain with no child adds nothing, so positions may not
						// line up with the domain list.
						for (int k = 0; k < domainNames.length; k++) {
							domainName = domainNames[k];

							for (int j = 0; j < grandNodes.length; j++) {
								grandNode = grandNodes[j];
								grandNodeName = grandNode.getName();

								if (grandNodeName.equals(domainName)
										&& grandNode
												.containsAttribute("mode")) {
									mode = grandNode
											.getIntAttribute("mode");
									tempVec.addElement(new Integer(mode));
								}
							}
						}

						objectArray = tempVec.toArray();
						length = objectArray.length;
						permissionList = new int[length];

						for (int p = 0; p < length; p++) {
							permissionList[p] = ((Integer) objectArray[p])
									.intValue();
						}

						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return permissionList;
	}

	/**
	 * Get SLL certification status
	 * 
	 * @return boolean
	 */
	public boolean isSLLcertificationEnabled() {
		XMLElement conf;
		XMLElement sslCf;

		// Enabled unless an explicit enabled attribute says otherwise.
		if ((conf = xmlRoot.getChild("user_configuration")) != null) {
			if (((sslCf = conf.getChild("ssl_certificate")) != null)
					&& sslCf.containsAttribute("enabled")) {
				return sslCf.getBooleanAttribute("enabled");
			}
		}

		return true;
	}

}
