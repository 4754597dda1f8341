/*
 * Contact list that creates Contact_Impl items bound to itself and copies contacts from elsewhere
 * into new ones. The access mode and name go to PIMList_Impl, which owns the closed flag and the
 * category and item queries. importContact relies on that base class's getFieldDataType to choose
 * how each field is copied.
 */
package com.nokia.phone.sdk.concept.pim.data.shared;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIMException;

/**
 * A Contact List.
 */

public class ContactList_Impl extends PIMList_Impl implements ContactList {
	
	/**
	 * Private copy of the constructor's access mode; the base class holds the same value in its
	 * public mode field.
	 */
	private int list_mode=PIMConstants.READ_ONLY;
	private Vector categories = new Vector(5);

	public ContactList_Impl(int mode) throws PIMException
	{
		super(mode);
		this.list_mode=mode;
	}
		
	public ContactList_Impl(int mode, String name) throws PIMException 
	{
		super(mode,name);
		this.list_mode=mode;
	}
		
	public Contact createContact() {
		// The new contact keeps this list as its owner; getPreferredIndex, for example, asks that
		// owner whether a field is supported.
		return new Contact_Impl(this);
	}
		
	public void removeContact(Contact contact) throws PIMException {
		
	}
	
	public Contact importContact(Contact contact) {
		
		Contact contact_new = createContact();
		// A null category array from the source is treated as empty, and a category that cannot be
		// added is printed and skipped.
		String[] categories = contact.getCategories();
		if (categories == null) {
			categories = new String[0];
		}
		for (int i = 0; i < categories.length; i++) {
			try {
				contact_new.addToCategory(categories[i]);
			} catch (PIMException e) {
				e.printStackTrace();
			}
		}
		
		// Only the first value (index 0) of each field is copied, with its attributes. The data
		// type this list reports for the field chooses the getter and adder, and a type with no
		// matching case leaves the field out.
		int[] fields = contact.getFields();
		
		for (int i = 0; i < fields.length; i++) {
			
			int id = fields[i];
			int dataType = getFieldDataType(id);
			
			switch (dataType) {				
			case Contact.BINARY:
				byte[] binaryValue = contact.getBinary(id,0);				
				contact_new.addBinary(id,contact.getAttributes(id,0), binaryValue, 0, binaryValue.length);
				break;
				
			case Contact.BOOLEAN:
				boolean booleanValue = contact.getBoolean(id,0);				
				contact_new.addBoolean(id,contact.getAttributes(id,0),booleanValue);
				break;
				
			case Contact.DATE:
				long dateValue = contact.getDate(id,0);			
				contact_new.addDate(id, contact.getAttributes(id,0), dateValue);
				break;
				
			case Contact.INT:				
				int intValue = contact.getInt(id,0);				
				contact_new.addInt(id,contact.getAttributes(id,0), intValue);
				break;
				
			case Contact.STRING:		
				String stringValue = contact.getString(id,0);				
				contact_new.addString(id,contact.getAttributes(id,0), stringValue);
				break;
				
			case Contact.STRING_ARRAY:
				String[] stringArrayValue = contact.getStringArray(id,0);		
				contact_new.addStringArray(id,contact.getAttributes(id,0), stringArrayValue);
				break;
			}
		}
		
		return contact_new;
	}
	
	
	public Enumeration itemsByCategory(String category) throws PIMException{		
		return super.itemsByCategory(category);
	}
	
	

}
