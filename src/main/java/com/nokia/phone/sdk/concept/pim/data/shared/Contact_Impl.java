/*
 * Contact item that adds a lookup of a field's preferred value on top of PIMItem_Impl's value
 * storage.
 */
package com.nokia.phone.sdk.concept.pim.data.shared;

import com.nokia.phone.sdk.concept.pim.data.stubs.ContactList_Stub;

import java.util.Hashtable;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.UnsupportedFieldException;

/**
 * An item in a contact list.
 */

public class Contact_Impl extends PIMItem_Impl implements Contact {
	
	private int[] supported_fields = null;
	private Hashtable supported_attributes = new Hashtable();
	private byte[] data = null;


	public Contact_Impl() { }

	public Contact_Impl(PIMList list) {
		super(list);
	}

	public int getPreferredIndex(int field) {
		
		// A stub owner can reject the field as invalid with IllegalArgumentException before the
		// owner's support check raises UnsupportedFieldException.
		if ( (mylist instanceof ContactList_Stub) && (!((ContactList_Stub)mylist).isValidField(field)))  { 
			throw new IllegalArgumentException("getPreferredIndex()."+"Field "+field+" not valid.");
		}		
		
		if (!mylist.isSupportedField(field)) {
			throw new UnsupportedFieldException("getPreferredIndex()."+"Field not supported."); 
		}
		
		int retValue = -1;
		int values = super.countValues(field);
		
		// Returns the first value index whose attribute bits include ATTR_PREFERRED, or -1 if none
		// does. For example, values with attributes 0 and ATTR_PREFERRED|ATTR_HOME give 1, and a
		// field with no values gives -1.
		for (int i=0;i<values;i++) {
			int atts = super.getAttributes(field,i);
			
			if ((atts & ATTR_PREFERRED) > 0) {
				retValue = i;
				break;
			}			
		}
				
		return retValue;
	}

}
