package com.nokia.phone.sdk.concept.util.config.security;

import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;

/**
 * Security Infomation Writer via XMLParser.
 * 
 * 
 */

public class XMLSecWriter implements Protection {

  /**
   * Constructor
   * @param xmlRoot XML parser require
   */
  public XMLSecWriter(XMLElement xmlRoot) {

  }


}
