package com.nokia.phone.sdk.util;

import com.nokia.phone.sdk.UEIConstants;

import java.text.MessageFormat;


/**
 * Class for creating temporary JAD files needed by the UEI emulator.
 */
public class FakeJAD {

  private final String m_clas;
  private final String m_name;
  private String 	   m_JARURL;
  private long       m_JARSize;
  
  /**
   * Constructor that creates a FakeJAD object with the information deducted
   * from the given main class name.
   *  	
   * @param clas Main class name from which to build the JAD content.
   */
  public FakeJAD(String clas) {
  	m_clas = clas;
  	// Simple name after the last dot, e.g. "a.b.Main" gives "Main"; a name without a dot is kept
  	// whole.
  	m_name = FileUtils.resolveClassName(clas);
  	
  }


	/**
	 * Setter function for the jar archive url.
	 * 
	 * @param JARURL  Name of the jar archive without any path so location not potentially
	 *         invalid on different machines.
	 */	
	public void setJARURL(String JARURL) {
    m_JARURL = JARURL;
  }

  /**
   * Setter function for the jar archive size.
   * 
   * @param JARSize  Size of the jar archive in bytes.
   */
	public void setJARSize(long JARSize) {
    m_JARSize = JARSize;
  }
  
  public String getName() {
    return m_name;
  }
  
  @Override
  public String toString() {
	
	  // Arguments are filled in by position, so the array order below must match the placeholder
	  // numbers in the pattern.
	  MessageFormat mf = new MessageFormat(UEIConstants.FAKE_JAD_FILE_PATTERN);  	
  
  	// Pattern arguments: name, class, jar url, jar size
  	String[] args = new String[] {
  			m_name, 
  			m_clas, 
  			m_JARURL, 
  			(new Long(m_JARSize)).toString()
  	}; 
  	  	
    // If the setters were never called, the url is written as the text null and the size as 0.
    return mf.format(args).toString();
  }
}
