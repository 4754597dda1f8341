/*
 * Loads security_config.xml into a static XML root and shares it through one lazily created
 * instance. The file is taken from the first of four locations under the exec home directory. The
 * instance passes that root to a reader, which answers the domain, function-group and API queries,
 * and to a writer. saveConfiguration writes the whole root back to the file it was read from. The
 * root and the file path are static, so init runs before the reader and writer are built.
 */
package com.nokia.phone.sdk.concept.util.config;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.config.security.XMLSecReader;
import com.nokia.phone.sdk.concept.util.config.security.XMLSecWriter;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;
import com.nokia.phone.sdk.concept.util.xml.XMLParser;
import com.nokia.phone.sdk.concept.util.xml.XMLWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SecurityConfiguration implements Protection {
  /**
   * These four candidates are tried in declaration order by findSecurityConfig.
   */
  private static String BIN_TARGET =
      "bin" + File.separator + "security_config.xml";
  private static String CLASSES_TARGET =
      "classes" + File.separator + "security_config.xml";
  private static String CURDIR_TARGET =
      "." + File.separator + "security_config.xml";
  private static String RESOURCES_TARGET =
      "resources" + File.separator + "security_config.xml";
  /**
   * Replaced on each init and visible to the whole package.
   */
  static XMLElement root;
  private static File xmlFile;
  private XMLSecReader secReader;
  private XMLSecWriter secWriter;
  private static SecurityConfiguration INSTANCE = null;

  private SecurityConfiguration() {
    // init must come first, because the reader and writer are given root when they are built.
    this.init();
    this.secReader = new XMLSecReader(root);
    this.secWriter = new XMLSecWriter(root);
  }

  public static SecurityConfiguration getInstance() {
    // Built on the first call; later calls return the same instance, so the file is read once.
    if (INSTANCE == null) {
      INSTANCE = new SecurityConfiguration();
    }
    return INSTANCE;
  }

  static void init() {
    FileInputStream fis = null;
    String execHome = SimulatorBase.getConfigurationBase().getExecHomeDir();
    try {
      XMLParser xp = new XMLParser();
      // When no file is found, null reaches FileInputStream and causes an exception. The catch
      // logs it and the fallback below supplies an empty root.
      xmlFile = findSecurityConfig(execHome);
       fis = new FileInputStream(xmlFile);
      root = xp.parseXMLData(fis);
    } catch (Exception e) {
      e.printStackTrace();
      Log.warning("Error while loading security configuration");
    }finally{
      try {
        fis.close();
      } catch (Exception e) {
      }
    }
    // without a readable file the readers give their defaults
    if (root == null)
      root = new XMLElement("security_config");
  }

  /**
   * The first existing candidate wins: bin, then classes, then the current directory, then
   * resources. If none exists, the failure is logged through Log.fatal and null is returned.
   */
  private static File findSecurityConfig(String execHome) {
    File f = null;
    try {
      f = new File(execHome);
      File f1 = new File(f, BIN_TARGET);
      if (f1.exists()) {
        return f1;
      }
      f1 = new File(f, CLASSES_TARGET);
      if (f1.exists()) {
        return f1;
      }
      f1 = new File(f, CURDIR_TARGET);
      if (f1.exists()) {
        return f1;
      }
      f1 = new File(f, RESOURCES_TARGET);
      if (f1.exists()) {
        return f1;
      }
    } catch (Exception e) {
    }
    Log.fatal(new FileNotFoundException(), null, "findSecurityConfig",
              "FW : No security_config.xml found!");
    return null;
  }

  public String getSecurityDomain() {
    return secReader.getSecurityDomain();
  }

  public String[] getDomainNames() {
    return secReader.getDomainNames();
  }

  public String[] getFunctionGroups() {
    return secReader.getFunctionGroups();
  }

  public String[] getApiNames(String functionGroup) {
    return secReader.getApiNames(functionGroup);
  }

  public int[] getFunctionGroupModes(String functionGroup) {
    return secReader.getFunctionGroupModes(functionGroup);
  }

  public boolean isSLLcertificationEnabled() {
    return secReader.isSLLcertificationEnabled();
  }

  public XMLElement getSecurityRoot(){
    return root;
  }
  public void saveConfiguration() {
    try {
      // If no file was found, xmlFile is null and opening the stream fails. That failure is
      // reported through Log.fatal, like any write error.
      FileOutputStream fos=new FileOutputStream(xmlFile);
      new XMLWriter().writeXMLFile(root, fos);
      fos.close();
    } catch (Exception e) {
      Log.fatal(this,"saveConfiguration()","save configuration failed for reason: "+e);
    }
  }
}
