package com.nokia.phone.sdk.concept.pim.data.shared;

/**
 * The list-type values and the mode values both run from 1 to 3, so a number alone does not say
 * which kind it is. The list classes compare mode against the last three.
 */
public interface PIMConstants {
	
	/**
	 * Constant for the Contact list type.
	 */
	static final int CONTACT_LIST = 1;
	
	/**
	 * Constant for the Event list type.
	 */
	static final int EVENT_LIST = 2;
	
	/**
	 * Constant for the ToDo list type.
	 */
	static final int TODO_LIST = 3;
	
	
	   /**
     * Constant to pass to the parameter <code>mode</code> of method
     * <code>PIM.openPIMList</code>. <code>READ_ONLY</code> indicates read
     * only access to the list.
     */
    static final int READ_ONLY = 1;

    /**
     * Constant to pass to the parameter <code>mode</code> of method
     * <code>PIM.openPIMList</code>. <code>WRITE_ONLY</code> indicates write
     * only access to the list.
     */
   static final int WRITE_ONLY = 2;

    /**
     * Constant to pass to the parameter <code>mode</code> of method
     * <code>PIM.openPIMList</code>. <code>READ_WRITE</code> indicates read
     * and write access to the list.
     */
  static final int READ_WRITE = 3;
 
}
