/*
 * Holds the values and categories of one PIM contact, event or to-do item in memory, and checks
 * every typed add, get, set and remove call against a list opened through PIM for the item's own
 * type. Values live in a Hashtable from Integer field id to a Field: the first value of a field
 * creates the Field, and later values are appended as Attribute entries, so a value index is its
 * position in that Field. Adders and setters mark the item modified, while commit, read and
 * setPIMList mark it committed, which turns on the UID rules in addString, setString and
 * removeValue. write and read stream the fields and then the category strings in one shared
 * layout, and toByteArray wraps write. compare matches another item's first values against this
 * one.
 */
package com.nokia.phone.sdk.concept.pim.data.shared;

import com.nokia.phone.sdk.concept.pim.data.stubs.ContactList_Stub;
import com.nokia.phone.sdk.concept.pim.data.stubs.EventList_Stub;
import com.nokia.phone.sdk.concept.pim.data.stubs.ToDoList_Stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.Event;
import javax.microedition.pim.FieldFullException;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.ToDo;
import javax.microedition.pim.UnsupportedFieldException;

/**
 * FileName : PIMItem_Impl.java
 */
public class PIMItem_Impl implements PIMItem {

	// implementation details
	Hashtable fields = new Hashtable(10);
	/**
	 * Category names in insertion order, kept free of duplicates by addToCategory; write emits
	 * them in this order.
	 */
	Vector categories = new Vector(5);

	// reference pointer to the list from where the item was created
	public PIMList_Impl mylist = null;

	// indicates whether this item has made changes since last commit
	public boolean isModified = false;

	// indicates whether this item has commit call after last modify
	// this is needed to determine whehter can the UID field be written to or not
	// if it is written twice then exception must be thrown
	public boolean isCommited=false;

	// empty constructor
	public PIMItem_Impl() {
	}

	/**
	 * Ties the item to the list it came from; the cast throws ClassCastException unless the list
	 * is a PIMList_Impl. Type and support checks still go through getDefaultList, while commit,
	 * setBinary, compareFieldData and write use this list.
	 */
	public PIMItem_Impl(PIMList list) {
		this.mylist = (PIMList_Impl)list;
	}

	/**
	 * Appends a copy of value[offset .. offset+length) as a new BINARY value of the field. For a
	 * 10-byte value, offset 2 and length 3 store bytes 2, 3 and 4, while offset 8 and length 3
	 * fail the range check because 11 > 10. Only the copy is stored, never the caller's array
	 * itself.
	 */
	public void addBinary(int field, int attribute, byte[] value, int offset,
			int length) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.BINARY)
			throw new IllegalArgumentException(
					"addBinary().Field datatype not BINARY");
		if (value == null)
			throw new NullPointerException("addBinary() value null.");
		// An empty array, a negative or too large offset, or a non-positive length is rejected
		// before the end of the range is checked.
		if (offset < 0 || (offset >= value.length) || length <= 0
				|| value.length == 0)
			throw new IllegalArgumentException();
		if ((offset + length) > value.length)
			throw new IllegalArgumentException(
					"addBinary.(offset + length) > value.length");
		// An attribute the list does not support is reduced to ATTR_NONE instead of being
		// rejected, so the value is still stored.
		if(!getDefaultList().isSupportedAttribute(field, attribute))
			attribute = PIMItem.ATTR_NONE;
		if (!isValidField(field))
			throw new IllegalArgumentException("addBinary()"
					+ "Not a valid field " + field + ".");
		if (!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("addBinary() " + field
					+ " not supported.");
		// A maxValues of -1 means no limit; otherwise a field already holding that many values is
		// full, so with maxValues 1 and one stored value this throws FieldFullException.
		int maxValues = getDefaultList().maxValues(field);
		if (countValues(field) >= maxValues && maxValues != -1)
			throw new FieldFullException("addString()" + ".CountValues "
					+ countValues(field) + " >= maxValues " + maxValues + "");

		byte[] binValue = new byte[length];
		System.arraycopy(value, offset, binValue, 0, length);
		// The first value of a field creates its Field with this value at index 0, and later
		// values are appended as Attribute entries, so indexes follow the order of adds. Putting
		// an existing Field back under its own id changes nothing.
		Field temp = (Field) fields.get(new Integer(field));
		if (temp == null) {
			temp = new Field(field, binValue, attribute, PIMItem.BINARY,
					PIMItem.BINARY);
		} else
			temp.addAttribute(new Attribute(attribute, binValue, PIMItem.BINARY));
		fields.put(new Integer(field), temp);
		this.isModified = true;
	}

	/**
	 * Follows the same sequence as addBinary for a BOOLEAN value: type, validity and support
	 * checks, the ATTR_NONE fallback, the maxValues limit, then create or append, with the value
	 * boxed as a Boolean.
	 */
	public void addBoolean(int field, int attribute, boolean value) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.BOOLEAN)
			throw new IllegalArgumentException(
					"Field datatype not BOOLEAN");
		if (!isValidField(field))
			throw new IllegalArgumentException("Not a valid field " + field + ".");
        if (!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("Field " + field + " not supported.");
		if(!getDefaultList().isSupportedAttribute(field, attribute))
			attribute = PIMItem.ATTR_NONE;
		
		int maxValues = getDefaultList().maxValues(field);
		if (countValues(field) >= maxValues && maxValues != -1)
			throw new FieldFullException("addBoolean()" + ".CountValues "
					+ countValues(field) + " >= maxValues " + maxValues + "");
		
		Field temp = (Field) fields.get(new Integer(field));
		if (temp == null) {
			temp = new Field(field, new Boolean(value), attribute, 
					PIMItem.BOOLEAN, PIMItem.BOOLEAN);
		} else {
			temp.addAttribute(new Attribute(attribute, new Boolean(value), PIMItem.BOOLEAN));
		}
		
		fields.put(new Integer(field), temp);
		this.isModified = true;
	}

	/**
	 * Stores a DATE value boxed as a Long, with the same checks and create-or-append step as
	 * addBoolean.
	 */
	public void addDate(int field, int attribute, long value) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.DATE)
			throw new IllegalArgumentException(
					"Field datatype not DATE");
		if (!isValidField(field))
			throw new IllegalArgumentException("Not a valid field " + field + ".");
        if (!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("Field " + field + " not supported.");
		if(!getDefaultList().isSupportedAttribute(field, attribute))
			attribute = PIMItem.ATTR_NONE;
		
		int maxValues = getDefaultList().maxValues(field);
		if (countValues(field) >= maxValues && maxValues != -1)
			throw new FieldFullException("addDate()" + ".CountValues "
					+ countValues(field) + " >= maxValues " + maxValues + "");

		Field temp = (Field) fields.get(new Integer(field));
		if (temp == null) {
			temp = new Field(field, new Long(value), attribute, 
					PIMItem.DATE, PIMItem.DATE);
		} else {
			temp.addAttribute(new Attribute(attribute, new Long(value), PIMItem.DATE));
		}
		
		fields.put(new Integer(field), temp);
		this.isModified = true;
	}

	/**
	 * Stores an INT value boxed as an Integer, with the same checks and create-or-append step as
	 * addBoolean.
	 */
	public void addInt(int field, int attribute, int value) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.INT)
			throw new IllegalArgumentException("Field datatype not INT");
		if (!isValidField(field))
			throw new IllegalArgumentException("Not a valid field " + field + ".");
        if (!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("Field " + field + " not supported.");
		if(!getDefaultList().isSupportedAttribute(field, attribute))
			attribute = PIMItem.ATTR_NONE;
		
		
		int maxValues = getDefaultList().maxValues(field);
		if (countValues(field) >= maxValues && maxValues != -1)
			throw new FieldFullException("addInt()" + ".CountValues "
					+ countValues(field) + " >= maxValues " + maxValues + "");
		
		this.isModified = true;
		Field temp = (Field) fields.get(new Integer(field));
		if (temp == null) {
			temp = new Field(field,new Integer(value), attribute, PIMItem.INT, PIMItem.INT);
		} else
			temp.addAttribute(new Attribute(attribute, new Integer(value), PIMItem.INT));

		fields.put(new Integer(field), temp);
		this.isModified = true;
	}

	/**
	 * Unlike the other adders, this checks null first. An unsupported attribute goes through
	 * getModifiedAttribute, which lets the stub behind the default list map it to another
	 * attribute instead of clearing it.
	 */
	public void addString(int field, int attribute, String value) {
		if(value == null)
			throw new NullPointerException("Value is null");
		
		
		if(!getDefaultList().isSupportedAttribute(field, attribute))
			attribute = getModifiedAttribute(attribute);

        if (getDefaultList().getFieldDataType(field) != PIMItem.STRING)
			throw new IllegalArgumentException(
					"Field datatype not STRING");

		int maxValues = getDefaultList().maxValues(field);
		if (countValues(field) >= maxValues && maxValues != -1)
			throw new	FieldFullException("addString()" + ".CountValues "
								+ countValues(field) + " >= maxValues " + maxValues + "");

		if (!isValidField(field))
			throw new IllegalArgumentException("Not a valid field " + field + ".");
		
		if (!getDefaultList().isSupportedField(field)) 
			throw new UnsupportedFieldException("Field " + field + " not supported.");
		
		//a UID is not added to a committed item that already has one
		if(isCommited) {
			// get the PIM items UID field
			int uidField=0;
			if(this instanceof Contact)
				uidField=Contact.UID;
			else if(this instanceof Event) {
				uidField=Event.UID;
			}
				
			else if(this instanceof ToDo) {
				uidField=Event.UID;
			}
				
			// When the field is the UID field and the committed item already holds it, the call
			// returns without storing anything and leaves isModified unchanged, so the item keeps
			// its first UID.
			if(field == uidField) {
				int[] fields = getFields();
				for(int i=0; i<fields.length; i++) {
					if(fields[i] == uidField) {
						return;
					}
				}	
			}		
		}
		// Same create-or-append step as the other adders; the String is stored as given.
		Field temp = (Field) fields.get(new Integer(field));
		if (temp == null) {
			temp = new Field(field,value, attribute, PIMItem.STRING, PIMItem.STRING);
		} else
			temp.addAttribute(new Attribute(attribute, value, PIMItem.STRING));

		fields.put(new Integer(field), temp);
		this.isModified = true;
	}

	/**
	 * Appends one STRING_ARRAY value. The array may not be longer than the list's stringArraySize
	 * for the field, and an unsupported attribute is mapped through getModifiedAttribute as in
	 * addString.
	 */
	public void addStringArray(int field, int attribute, String[] value) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.STRING_ARRAY)
			throw new IllegalArgumentException(
					"Field datatype not STRING_ARRAY");
		
		if(getDefaultList().stringArraySize(field) < value.length)
			throw new IllegalArgumentException("Array size exceeds the allowed size.");
		
		
		if(!getDefaultList().isSupportedAttribute(field, attribute))
			attribute = getModifiedAttribute(attribute);
        
		if (value == null)
			throw new NullPointerException("addStringArray().Value null.");
		
		int maxValues = getDefaultList().maxValues(field);
		if (countValues(field) >= maxValues && maxValues != -1)
			throw new FieldFullException("addStringArray().Field " + field + " full." +
					"Values " + countValues(field) + ">= maxValue " + maxValues + "");

		// fail ends true once any element is non-null, so the array is rejected only when no
		// element is set: {null, "x"} passes, while {null, null} or an empty array throws.
		boolean fail = false;
		for (int i = 0; i < value.length; i++) {
			if (value[i] != null)
			fail = true;
		}
		if (!fail)
			throw new IllegalArgumentException(
					"addStringArray().All values null.");
		
		// Array fields are checked with isValidArrayField rather than isValidField.
		if (!isValidArrayField(field))
			throw new IllegalArgumentException("Not a valid field " + field + ".");
        if (!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException(
					"addStringArray() " + "Field not supported.");
    	Field temp = (Field) fields.get(new Integer(field));
    	if (temp == null) {
    		temp = new Field(field,value, attribute, PIMItem.STRING_ARRAY, PIMItem.STRING_ARRAY);
    		
    	} else
    		temp.addAttribute(new Attribute(attribute, value, PIMItem.STRING_ARRAY));
    	fields.put(new Integer(field), temp);
    	this.isModified = true;
    }

	/**
	 * Adds a category name once; a name already present (by equals) is ignored without touching
	 * isModified.
	 */
	public void addToCategory(String category) throws PIMException {
		boolean inList = false;
		for (int i = 0; i < categories.size(); i++) {
			if (((String) categories.elementAt(i)).equals(category))
				inList = true;
		}

		if (!inList) {
			// A new name is refused with PIMException once the item holds maxCategories() names,
			// unless that limit is -1; with a limit of 2 and two names held, a third new name
			// throws.
			if ((maxCategories() <= getCategories().length)
					&& maxCategories() != -1)
				throw new PIMException("Max amount exceeded");
			this.isModified = true;
			categories.addElement(category);
		}
	}

	/**
	 * Requires the item to belong to a list that is not closed. isModified is set first, so a
	 * failing commit leaves the item marked modified. On success the item becomes unmodified and
	 * committed, which enables the UID rules.
	 */
	public void commit() throws PIMException {
		this.isModified = true;

		if (mylist == null) throw new PIMException("Item belongs to no list.", PIMException.GENERAL_ERROR);
		if (mylist.isListClosed) throw new PIMException("The list is closed", PIMException.LIST_CLOSED);

		isModified = false;
		isCommited=true;
	}

	/**
	 * Returns how many values the field holds, or 0 when it has no Field entry. It still throws
	 * for an invalid or unsupported field, so every bounds check built on it repeats those checks.
	 */
	public int countValues(int field) {
		if (!isValidField(field))
			throw new IllegalArgumentException(
					"countValues(). Field " + field + " not valid.");
		if (!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("countValues(). Field "
					+ field + " not supported.");
		int valuesCount = 0;
		if (fields.size() == 0)
			return 0;
		// Locate the right data
		Field temp = getField(field);
		if (temp == null)
			return 0;
		valuesCount = temp.getValues();
		return valuesCount;
	}

	/**
	 * Returns the attribute stored with the value at index, which must lie in 0 .. countValues -
	 * 1. An absent field has zero values, so any index for it throws.
	 */
	public int getAttributes(int field, int index) {
		if (!isValidField(field))
			throw new IllegalArgumentException("getAttributes()"
					+ ".Not a valid field " + field + ".");
		if(!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("getAttributes().Field " 
					+ field + " not supported.");
		if(index < 0 || countValues(field) <= index)
			throw new IndexOutOfBoundsException();

		Field helper = getField(field);
		if (helper == null)
			return 0;
		return helper.getAttribute(index);
	}

	/**
	 * Returns the byte array stored at index. The checks run in the order data type, validity,
	 * support, then index range.
	 */
	public byte[] getBinary(int field, int index) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.BINARY)
			throw new IllegalArgumentException(
					"getBinary()Field datatype not BINARY");
		if (!isValidField(field))
			throw new IllegalArgumentException(
					"getBinary()" + ".Not a valid field " + field + ".");
		if(!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException(
					"getBinary().Not a supported field " + field + ".");
		if ((index < 0) || (countValues(field) <= index))
			throw new IndexOutOfBoundsException("getBinary()" 
					+ ".Index out of range.");
		Field helper = getField(field);
		if (helper == null)
			return new byte[0];
		return (byte []) helper.getValue(index);
	}

	/**
	 * Unboxes the Boolean stored at index by addBoolean or setBoolean.
	 */
	public boolean getBoolean(int field, int index) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.BOOLEAN)
			throw new IllegalArgumentException(
					"Field datatype not BOOLEAN");
		if (!isValidField(field))
			throw new IllegalArgumentException(
					"getBoolean()" + ".Not a valid field " + field + ".");
		if(!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException(
					"getBoolean().Not a supported field " + field + ".");
		if ((index < 0) || (countValues(field) <= index))
			throw new IndexOutOfBoundsException("getBoolean()" 
					+ ".Index out of range.");
		Field helper = getField(field);
		if (helper == null)
			return false;
		
		return ((Boolean)helper.getValue(index)).booleanValue();
	}

	/**
	 * Copies the category Vector into a new array, so changing the array does not alter the item;
	 * an item with no categories yields an empty array.
	 */
	public String[] getCategories() {
		String[] tempList = new String[categories.size()];
		for (int i = 0; i < tempList.length; i++) {
			tempList[i] = (String) categories.elementAt(i);
		}
		return tempList;
	}

	/**
	 * Unboxes the Long stored at index by addDate or setDate.
	 */
	public long getDate(int field, int index) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.DATE)
			throw new IllegalArgumentException(
					"Field datatype not DATE");
		if (!isValidField(field))
			throw new IllegalArgumentException("getDate()"
					+ ".Not a valid field " + field + ".");
		if(!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("getDate()" 
					+ ".Not a supported field " + field + ".");
		if ((index < 0) || (countValues(field) <= index))
			throw new IndexOutOfBoundsException(
					"getDate().Index out of range.");
	
		Field helper = getField(field);
		if (helper == null)
			return 0;
	
		return ((Long)helper.getValue(index)).longValue();
	}

	/**
	 * Lists the ids of fields that have a Field entry in Hashtable enumeration order, which need
	 * not match the order of adds.
	 */
	public int[] getFields() {
		int[] listOfFields = new int[fields.size()];
		Enumeration keys = fields.keys();
		int pointer = 0;
		while (keys.hasMoreElements()) {
			listOfFields[pointer] = ((Integer) keys.nextElement()).intValue();
			pointer++;
		}
		return listOfFields;
	}


	/**
	 * Unboxes the Integer stored at index by addInt or setInt.
	 */
	public int getInt(int field, int index) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.INT)
			throw new IllegalArgumentException("Field datatype not INT");
		if (!isValidField(field))
			throw new IllegalArgumentException("getInt()"
					+ ".Not a valid field " + field + ".");
		if(!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("getInt()" 
					+ ".Not a supported field " + field + ".");
		if ((index < 0) || (countValues(field) <= index))
			throw new IndexOutOfBoundsException("getInt()" + ".Index out of range.");
		Field helper = getField(field);
		if (helper == null) return 0;
		return ((Integer) helper.getValue(index)).intValue();
	}

	/**
	 * Returns the owning list, which is null for an item built with the empty constructor.
	 */
	public PIMList getPIMList() {
		return this.mylist;
	}

	
	/**
	 * Attaches the item to a list and marks it committed, so the UID rules apply from now on as if
	 * commit had run; isModified is left as it was.
	 */
	public void setPIMList(PIMList list){
		this.isCommited=true;
		mylist=(PIMList_Impl)list;
	}
	
	
	/**
	 * Returns the stored value through toString; the value is the String put there by addString or
	 * setString.
	 */
	public String getString(int field, int index) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.STRING)
			throw new IllegalArgumentException(
					"Field datatype not STRING");
		if (!isValidField(field))
			throw new IllegalArgumentException("getString()"
					+ ".Not a valid field " + field + ".");
		if(!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("getString()" 
					+ ".Not a valid field " + field + ".");
		if ((index < 0) || (countValues(field) <= index))
			throw new IndexOutOfBoundsException ("getString() " 
					+ field + ".Index out of range."
					+ " countValues(field) " + countValues(field) 
					+ " <= " + index);
		Field helper = getField(field);
		if (helper == null) return "";
		return helper.getValue(index).toString();
	}

	/**
	 * Returns the String array stored at index by addStringArray or setStringArray.
	 */
	public String[] getStringArray(int field, int index) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.STRING_ARRAY)
			throw new IllegalArgumentException(
					"Field datatype not STRING_ARRAY");
		if (!isValidField(field))
			throw new IllegalArgumentException(
					"getStringArray()" 
					+ ".Not a valid field " + field + ".");
		if(!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException(
					"getStringArray().Not a valid field " + field + ".");
		if(index < 0 || countValues(field) <= index)
			throw new IndexOutOfBoundsException("getStringArray()" + ".Index out of range.");
		Field helper = getField(field);
		if (helper == null) return new String[0];
		return (java.lang.String[])helper.getValue(index);
	}

	public boolean isModified() {return this.isModified;}

	/**
	 * Category limit consulted by addToCategory; with 0 returned, any name not already present is
	 * refused there.
	 */
	public int maxCategories() {return 0;}

	


	/**
	 * Removes each entry equal to category; a null category throws before the search.
	 */
	public void removeFromCategory(String category){
        if(category == null)
			throw new NullPointerException();
		boolean inList = false;
		for (int i = 0; i < categories.size(); i++) {
			if (((String) categories.elementAt(i)).equals(category)) {
				categories.removeElementAt(i);
				inList = true;
			}
		}
		if (!inList)
			isModified = false;
	}

	/**
	 * Removes the value at index from the field. isModified is cleared on entry and set again only
	 * after a value has been removed, so any exception leaves it false.
	 */
	public void removeValue(int field, int index) {
		this.isModified = false;
		if (!isValidField(field))
			throw new IllegalArgumentException("removeValue."
					+ "Field " + field + " not valid.");
		if(!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("Field " + field + " not supported ");
		if ((index < 0) || (countValues(field) <= index))
			throw new IndexOutOfBoundsException("removeValue()" + ".Index out of range");
		
		// Locate the right Field data
		Field tempField = getField(field);
		if (tempField == null)
			return;
		//one can remove value from the device but not a field itself
		//Trying to remove a UID field after the commit 
		//generates an exception
		if(isCommited) {
			
			// get the PIM items UID field
			int uidField=0;
			if(this instanceof Contact)
				uidField=Contact.UID;
			else if(this instanceof Event) {
				uidField=Event.UID;
			}
				
			else if(this instanceof ToDo) {
				uidField=ToDo.UID;
			}
			
			// a UID that is already set cannot be removed
			if(field == uidField) {
				// The index check above already requires at least one value, so this loop always
				// finds the UID field, and on a committed item any removeValue on the UID field
				// throws.
				int[] fields = getFields();
				for(int i=0; i<fields.length; i++)
					if(fields[i] == uidField) 
						throw new IllegalArgumentException("Field " + uidField
							+ " cannot be removed after commit");
			}
		}

		tempField.removeValue(index);
		isModified = true;
	}

	/**
	 * Replaces the value at index with a copy of value[offset .. offset+length). Unlike the other
	 * setters, the data type comes from this item's own list, so the item must have one. A bad
	 * index here gives IndexOutOfBoundsException rather than ArrayIndexOutOfBoundsException.
	 */
	public void setBinary(int field, int index, int attribute, byte[] value,
			int offset, int length) {
		if (this.mylist.getFieldDataType(field) != PIMItem.BINARY)
			throw new IllegalArgumentException();
		if (!isValidField(field))
			throw new IllegalArgumentException(
					"Not a valid field " + field + ".");
		if(!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException(
					"setBinary().Not a valid field " + field + ".");
		if(!getDefaultList().isSupportedAttribute(field, attribute))
			attribute = PIMItem.ATTR_NONE;
		if (value == null)
			throw new NullPointerException("setBinary() value == null");
		if (offset < 0 || (offset >= value.length) || length <= 0|| 
				value.length == 0)
			throw new IllegalArgumentException();
		// The index check comes before the end-of-range check, so a bad index is reported ahead of
		// a bad length.
		if (index < 0 || index >= countValues(field))
			throw new IndexOutOfBoundsException("Index out of range");
		if ((offset + length) > value.length)
			throw new IllegalArgumentException(
					"addBinary.(offset + length) > value.length");

		Field helper = getField(field);
		if (helper == null) return;
		byte[] binValue = new byte[length];
		System.arraycopy(value, offset, binValue, 0, length);
		if (helper == null) return;
		helper.setAttribute(new Attribute(attribute, binValue, PIMItem.BINARY),
				index);
		this.isModified = true;
	}

	/**
	 * Overwrites the value and attribute at an existing index through Field.setAttribute; setters
	 * never add values, so the index must already be below countValues.
	 */
	public void setBoolean(int field, int index, int attribute, boolean value) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.BOOLEAN)
			throw new IllegalArgumentException();
		if (!isValidField(field))
			throw new IllegalArgumentException("Not a valid field " + field + ".");
		if(!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("setBoolean."
					+ "Not a supported field " + field + ".");
		if(!getDefaultList().isSupportedAttribute(field, attribute))
			attribute = PIMItem.ATTR_NONE;
		// With no values in the field, index 0 is already out of range, so a setter cannot create
		// the first value.
		if (index < 0 || countValues(field) <= index)
			throw new ArrayIndexOutOfBoundsException("Index out of range");

		Field helper = getField(field);
		if (helper == null) return;
		helper.setAttribute(new Attribute(attribute, new Boolean(value),
				PIMItem.BOOLEAN), index);
		this.isModified = true;
	}

	/**
	 * Replaces a DATE value at an existing index, boxed as a Long, with the same checks as
	 * setBoolean.
	 */
	public void setDate(int field, int index, int attribute, long value) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.DATE)
			throw new IllegalArgumentException();
		if (!isValidField(field))
			throw new IllegalArgumentException("Not a valid field " + field + ".");
		if(!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("setDate."
					+ "Not a supported field " + field + ".");
		if(!getDefaultList().isSupportedAttribute(field, attribute))
			attribute = PIMItem.ATTR_NONE;
		if (index < 0 || countValues(field) <= index)
			throw new ArrayIndexOutOfBoundsException("Index out of range");
		
		Field helper = getField(field);
		if (helper == null) return;
		helper.setAttribute(new Attribute(attribute, new Long(value),
				PIMItem.DATE), index);
		this.isModified = true;
	}

	/**
	 * Replaces an INT value at an existing index, boxed as an Integer, with the same checks as
	 * setBoolean.
	 */
	public void setInt(int field, int index, int attribute, int value) {
		if(getDefaultList().getFieldDataType(field) != PIMItem.INT)
			throw new IllegalArgumentException();
		
		if(!isValidField(field))
			throw new IllegalArgumentException("Not a valid field "
				+ field + ".");
		
		if(!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("setInt.Not a supported field "
				+ field + ".");
		
		if(!getDefaultList().isSupportedAttribute(field, attribute))
			attribute = PIMItem.ATTR_NONE;
		
		if (index < 0 || countValues(field) <= index)
			throw new ArrayIndexOutOfBoundsException("Index out of range");

		Field helper = getField(field);
		if (helper ==null) return;
		helper.setAttribute(new Attribute(attribute, new Integer(value),
				PIMItem.INT), index);
		this.isModified = true;
	}

	/**
	 * Replaces a STRING value at an existing index; null is rejected after the attribute fallback.
	 */
	public void setString(int field, int index, int attribute, String value) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.STRING)
			throw new IllegalArgumentException();
		if (!isValidField(field))
			throw new IllegalArgumentException(
					"Not a valid field " + field + ".");
		if(!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("setString." 
					+ "Not a supported field " + field + ".");
		if(!getDefaultList().isSupportedAttribute(field, attribute))
			attribute = PIMItem.ATTR_NONE;
		if (value == null)
			throw new NullPointerException("setString().Value null.");
		if (index < 0 || countValues(field) <= index)
			throw new ArrayIndexOutOfBoundsException("Index out of range");
		
		//check that the UID field is set only once
		if(isCommited) {
			// get the PIM items UID field
			int uidField=0;
			if(this instanceof Contact)
				uidField=Contact.UID;
			else if(this instanceof Event) {
				uidField=Event.UID;
			}
				
			else if(this instanceof ToDo) {
				uidField=ToDo.UID;
			}
				
			// As in removeValue, the index check guarantees the UID field exists here, so the UID
			// of a committed item cannot be changed through setString.
			if(field == uidField) {
				int[] fields = getFields();
				for(int i=0; i<fields.length; i++) {
					if(fields[i] == uidField) {
						throw new IllegalArgumentException("setString()."
								+"Trying to set UID field("
								+field+" to item that already has an UID");
					}
				}
			}
		
		}

		Field helper = getField(field);
		if(helper == null) return;
		helper.setAttribute(new Attribute(attribute, value, PIMItem.STRING),
		        				index);
		 
		this.isModified = true;
	}

	/**
	 * Applies the same rules as addStringArray in a different order, including the all-null and
	 * stringArraySize checks, then replaces the array at index.
	 */
	public void setStringArray(int field, int index, int attribute,
			String[] value) {
		if (getDefaultList().getFieldDataType(field) != PIMItem.STRING_ARRAY)
			throw new IllegalArgumentException();
		if (!isValidArrayField(field))
			throw new IllegalArgumentException(
					"Not a valid field " + field + ".");
		if(!getDefaultList().isSupportedField(field))
			throw new UnsupportedFieldException("setStringArray."
					+ "Not a supported field " + field + ".");
		if(!getDefaultList().isSupportedAttribute(field, attribute))
			attribute = PIMItem.ATTR_NONE;
		if (value == null)
			throw new NullPointerException("setStringArray().Value null.");
		boolean fail = false;
		for (int i = 0; i < value.length; i++) {
			if (value[i] != null)
				fail = true;
		}
		if (!fail)
			throw new IllegalArgumentException(
					"setStringArray().All values null.");
		if(getDefaultList().stringArraySize(field) < value.length)
			throw new IllegalArgumentException("Array size exceeds " +
					"the allowed size.");
		if (index < 0 || countValues(field) <= index)
			throw new ArrayIndexOutOfBoundsException("Index out of range");
		Field helper = getField(field);
		if(helper == null) return;
		helper.setAttribute(new Attribute(attribute, value, PIMItem.STRING_ARRAY),
														index);
		this.isModified = true;
	}

	/**
	 * Gets the field object from the Hashtable that is related to the given field ID
	 * 
	 * @param id
	 *            of the field that is wanted
	 * @return {@link Field} -object found in the Hashtable, or null
	 */
	private Field getField(int id) {
		if (fields.containsKey(new Integer(id)))
			return (Field)fields.get(new Integer(id));
		return null;	
	}

	/**
	 * Stores the item data to DataOutputStream The DataOutputStream should be
	 * open before called this
	 * 
	 * @see DataOutputStream
	 * @param os
	 *            output stream to write the data to
	 */
	public synchronized void write(DataOutputStream os) throws IOException {
		// Record layout, which read() consumes in the same order: an int field count, each Field's
		// own record, an int category count, then each category as writeUTF. The count is that of
		// the fields written.
		if (getPIMList() != null) {
			// Write the fields in the order of the list's supported fields
			int[] idList = new int[0];
			// The order of supported fields comes from whichever stub class the list is. For any
			// other list, idList stays empty, so a count of 0 is written and no fields follow.
			if (getPIMList() instanceof ContactList_Stub)
				idList = ((ContactList_Stub) getPIMList()).getSupportedFields();
			else if (getPIMList() instanceof EventList_Stub)
				idList = ((EventList_Stub) getPIMList()).getSupportedFields();
			else if (getPIMList() instanceof ToDoList_Stub)
				idList = ((ToDoList_Stub)getPIMList()).getSupportedFields();

			// Counting first makes the written count equal the number of Field records that
			// follow, since fields outside the supported ids are skipped by both loops.
			int count = 0;
			for (int j = 0; j < idList.length; j++) {
				if (fields.containsKey(new Integer(idList[j])))
					count++;
			}
			os.writeInt(count);
			for (int j = 0; j < idList.length; j++) {
				if (fields.containsKey(new Integer(idList[j])))
					getField(idList[j]).write(os);
			}
		} else {
			// Without a list, every field is written in Hashtable order.
			os.writeInt(fields.size());
			Enumeration elements = fields.elements();
			while (elements.hasMoreElements())
				((Field) elements.nextElement()).write(os);
		}
		int tempI = categories.size();
		os.writeInt(tempI);

		if (tempI != 0) {
			String[] tempList = getCategories();
			for (int i = 0; i < tempList.length; i++) {
				os.writeUTF(tempList[i]);
			}
		}
		

		// Flushes so the whole record reaches the underlying stream before the caller continues.
		os.flush();
	}

	/**
	 * Loads the item data from DataInputStream. The DataInputStream should be
	 * open before called this
	 * 
	 * @see DataInputStream
	 * @param dis
	 *            input stream for reading data from a file
	 */
	public void read(DataInputStream dis) throws IOException {
		// Replaces the whole field table with the records read; if a field id is read twice, the
		// later record wins.
		int amountOfFields = dis.readInt();
		fields = new Hashtable(amountOfFields);

		// A failure inside the field records is printed and swallowed, so reading continues with
		// the category count from wherever the stream stopped.
		try {

			for (int i = 0; i < amountOfFields; i++) {
				Field helper = new Field();
				helper.read(dis);
				fields.put(new Integer(helper.getId()),helper);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		// Categories are appended through addToCategory onto those the item already has, so its
		// duplicate and limit rules apply. A PIMException or I/O error here is also printed and
		// swallowed.
		try{
			// read categories
			int categoriesSize = dis.readInt();
			if (categoriesSize != 0) {
				for (int i = 0; i < categoriesSize; i++)
					addToCategory(dis.readUTF());
			}
		} catch(Exception e) { 
			e.printStackTrace();
		}
		// A freshly read item counts as committed and unmodified, as if it had just been stored.
		isModified = false;
		this.isCommited=true;
	}

	/**
	 * Serializes the item with write into a growable buffer that starts at 255 bytes and returns
	 * the bytes in the layout read expects.
	 */
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(255);
		DataOutputStream dos = new DataOutputStream(bos);
		this.write(dos);
		dos.flush();
		
		return bos.toByteArray();
	}

    
	
	/**
	 * Matches one way: every field present in item must also be present here, and compareFieldData
	 * must accept its first value, while fields found only in this item are ignored. If this item
	 * has fields A and B and item has only A, just A is compared. An argument that is not a
	 * PIMItem_Impl gives false.
	 */
	public boolean compare(PIMItem item) {
		if(!(item instanceof PIMItem_Impl)) return false;
		PIMItem_Impl checkItem = (PIMItem_Impl)item;
		
		// every field of the given item must exist in this item with matching data
		int[] templist2 = checkItem.getFields();
		int[] templist = this.getFields();
		for(int i=0; i < templist2.length; i++) {
			boolean found = false;
			int tempI = templist2[i]; //get the field id that we want to find
			for(int a=0; a < templist.length; a++) 
				if(templist[a] == tempI) {
					found = compareFieldData(checkItem, tempI);
					break;
				}
			if(!found) return false;
		} 
		
		return true;
	}
	private boolean compareFieldData(PIMItem_Impl checkItem, int field) {
		byte[] data, data2;
	
		// Compares only the values at index 0 in both items, choosing the comparison by the data
		// type this item's own list reports, so the item must belong to a list.
		switch(mylist.getFieldDataType(field)) {
			
			// Binary values match only with equal length and identical bytes.
			case PIMItem.BINARY:
				data = getBinary(field,0);
				data2 = checkItem.getBinary(field,0);
				if(data.length != data2.length) return false;
				for(int i = 0; i < data.length; i++)
					if(data[i] != data2[i]) return false;
				return true;
			// Booleans, dates and ints match only when their values are equal.
			case PIMItem.BOOLEAN:
				boolean tempBoolean1 = getBoolean(field,0);
				boolean tempBoolean2 = checkItem.getBoolean(field,0);
				
				Boolean tempBol = new Boolean(tempBoolean1);
				Boolean tempBol2 = new Boolean(tempBoolean2);
				
				if(tempBol.equals(tempBol2)) {
					return true;
				} else {
					return false;
				}
			case PIMItem.DATE:
				long tempLong1 = getDate(field, 0);
				long tempLong2 = checkItem.getDate(field, 0);
				Long tempL = new Long(tempLong1);
				Long tempL2 = new Long(tempLong2);
				
				if(tempL.equals(tempL2)) {
					return true;
				} else {
					return false;
				}
				
			case PIMItem.INT:
				int tempInt1 = getInt(field, 0);
				int tempInt2 = checkItem.getInt(field, 0);
			
				Integer tempInt = new Integer(tempInt1);
				Integer tempInt22 = new Integer(tempInt2);
				if(tempInt.equals(tempInt22)) {
					return true;
				} else {
					return false;
				}
			// Strings match case-insensitively when the given item's value occurs inside this
			// item's value, so "Smithson" here and "smith" there match; an empty given value
			// matches anything.
			case PIMItem.STRING:
				String tempS = getString(field, 0);
				String tempS2 = checkItem.getString(field, 0);
				
				String cap1 = tempS.toLowerCase();
				String cap2 = tempS2.toLowerCase();
				
				if(cap2.equals("")) return true; 
				if(cap1.indexOf(cap2) != -1) 
					return true; 
				else 
					return false;
				
			// Each element here is tested against each given element. A null given element ends
			// the test with true, and a non-null given element fails against a null element here.
			// Otherwise the given element must be a case-insensitive substring unless it is empty.
			// {"ab","cd"} here against {"a"} fails at "cd", and an empty array here matches
			// anything.
			case PIMItem.STRING_ARRAY:
				String[] tempStrings = getStringArray(field, 0); 
				String[] tempStrings2 = checkItem.getStringArray(field, 0);
				
				for(int i = 0; i < tempStrings.length; i++) {
					String cap1_sa = tempStrings[i] == null ? null : tempStrings[i].toLowerCase();
					
					for(int a=0; a<tempStrings2.length;a++) {
						String cap2_sa = tempStrings2[a];
						if(tempStrings2[a] == null) return true;
						if(tempStrings2[a] != null && cap1_sa == null) return false;
						
						cap2_sa = cap2_sa.toLowerCase();
						if(cap1_sa.indexOf(cap2_sa) == -1) {
							if(cap2_sa.equals("")) continue;
							else return false;
						}
					}
				}
				return true;
			
			default:
				return false;
		}
		
	}
	
	
	/**
	 * Checks that both items hold each listed field and that the two Field objects agree in id and
	 * label; any missing field gives false.
	 */
	private boolean compareFieldData(PIMItem_Impl checkItem, int[] fields) {
		// check field ids and labels
		for(int i = 0; i < fields.length; i++) {
			Field tempGOT = getField(fields[i]);
			if(tempGOT == null) return false;
			Field tempNEED = checkItem.getField(fields[i]);
			if(tempNEED == null) return false;
			
			if(tempGOT.getId() != tempNEED.getId()) return false;
			if(!tempGOT.getLabel().equals(tempNEED.getLabel())) return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * For each listed field, both items must hold it and this item must have at least as many
	 * values as item. Each value of item is then compared through compareAttributeValue with each
	 * value here whose data type matches.
	 */
	private boolean compareAttributes(PIMItem_Impl checkItem, int[] fields) { 
		boolean found = false;
		for(int a=0; a < fields.length; a++) {
			Field tempGOT = getField(fields[a]);
			if(tempGOT == null) return false;
			Field tempNEED = checkItem.getField(fields[a]);
			if(tempNEED == null) return false;
			
			if(tempGOT.getValues()<tempNEED.getValues()) return false;
			boolean matched = false;
			for(int i=0; i<tempNEED.getValues(); i++) {
				for(int b=0; b<tempGOT.getValues(); b++) {
					if(tempGOT.getDataType(b) == tempNEED.getDataType(i))
						matched = compareAttributeValue(tempGOT, tempNEED, b, i, tempGOT.getDataType(b));
					if(!matched) return false;
				}
			}
			
		}
		return found;
	}
	
/**
 * Compares one value from each Field by the given type. Strings match when need's value occurs in
 * got's, case-sensitively. For arrays, got may not be shorter, and each need element must occur in
 * some got element, so {"main street","5"} covers {"main"}. Other types need equal values, with
 * binary compared by length and then byte by byte.
 */
private boolean compareAttributeValue(Field tempGot, Field tempNeed, int position_got, int position_need, int type) {
	switch(type) {
	case PIMItem.STRING_ARRAY:
		boolean tempB = false;
		String[] got_values = (String[])tempGot.getValue(position_got);
		String[] need_values = (String[])tempNeed.getValue(position_need);
		
		if(got_values.length < need_values.length) return false;
		for(int i=0; i<need_values.length; i++) {
			for(int a=0; a<got_values.length; a++){
				if(got_values[a].indexOf(need_values[i]) != -1)
					tempB = true;
			}
			if(!tempB) return false;
			else tempB = false;
				
		}
		return true;
	case PIMItem.STRING:
		String tempS = (String)tempGot.getValue(position_got);
		String tempS2 = (String)tempNeed.getValue(position_need);
		if(tempS.indexOf(tempS2) != -1) return true;
		else return false;
	case PIMItem.INT:
		Integer i_tempI1 = (Integer) tempGot.getValue(position_got);
		Integer i_tempI2 = (Integer) tempNeed.getValue(position_need);
		int tempI1 = i_tempI1.intValue();
		int tempI2 = i_tempI2.intValue();
		if(tempI1 == tempI2) return true;
		else return false;
	case PIMItem.DATE:
		Long l_tempL1 = (Long)tempGot.getValue(position_got);
		Long l_tempL2 = (Long)tempNeed.getValue(position_need);
		long tempL1 = l_tempL1.longValue();
		long tempL2 = l_tempL2.longValue();
		if(tempL1 == tempL2) return true;
		else return false;
	case PIMItem.BOOLEAN:
		Boolean tempBoolean1 = (Boolean)tempGot.getValue(position_got);
		Boolean tempBoolean2 = (Boolean)tempNeed.getValue(position_need);
		if(tempBoolean1.booleanValue() == tempBoolean2.booleanValue()) return true;
		else return false; 
		
	case PIMItem.BINARY:
		
		byte[] tempBinary = (byte[])tempGot.getValue(position_got);
		byte[] tempBinary2 = (byte[])tempNeed.getValue(position_need);
		if(tempBinary.length != tempBinary2.length) return false;
		for(int i=0; i<tempBinary2.length; i++)
			if(tempBinary[i] != tempBinary2[i])
				return false;
		return true;
	default:
		return false;
	}
}

	
	/**
	 * Delegates to the stub class behind the default list; for any other list, or none, no field
	 * counts as a valid array field.
	 */
	private boolean isValidArrayField(int field){
		
		if(getDefaultList() instanceof ContactList_Stub) 
			return ((ContactList_Stub)getDefaultList()).isValidArrayField(field);
		else if(getDefaultList() instanceof EventList_Stub) 
			return ((EventList_Stub)getDefaultList()).isValidArrayField(field);
		else if(getDefaultList() instanceof ToDoList_Stub)
			return ((ToDoList_Stub)getDefaultList()).isValidArrayField(field);
		return false;
	}
	
	/**
	 * Delegates to the stub class behind the default list; for any other list, or none, no field
	 * counts as valid.
	 */
	private boolean isValidField(int field){
		
		if(getDefaultList() instanceof ContactList_Stub) 
			return ((ContactList_Stub)getDefaultList()).isValidField(field);
		else if(getDefaultList() instanceof EventList_Stub) 
			return ((EventList_Stub)getDefaultList()).isValidField(field);
		else if(getDefaultList() instanceof ToDoList_Stub)
			return ((ToDoList_Stub)getDefaultList()).isValidField(field);
		
		return false;
	}
	
	/**
	 * Lets the stub behind the default list map an unsupported attribute for addString and
	 * addStringArray; with any other list, the attribute is returned unchanged.
	 */
	private int getModifiedAttribute(int attribute) {
		if(getDefaultList() instanceof ContactList_Stub) 
			return ((ContactList_Stub)getDefaultList()).getModifiedAttributes(attribute);
		else if(getDefaultList() instanceof EventList_Stub) 
			return ((EventList_Stub)getDefaultList()).getModifiedAttributes(attribute);
		 else if(getDefaultList() instanceof ToDoList_Stub) 
			return ((ToDoList_Stub)getDefaultList()).getModifiedAttributes(attribute);
		 
		return attribute;
	}
	
	/**
	 * Opens a list through PIM.getInstance on every call, in read-write mode, picking contact,
	 * event or to-do by which of those interfaces this item's class implements; the list is opened
	 * independently of mylist. Any exception is printed and gives null, as does an item of none of
	 * the three types.
	 */
	private PIMList getDefaultList() {
		PIMList tempList = null;
		try {
			PIM pim = PIM.getInstance();
			
			if(this instanceof Contact) 
				tempList = pim.openPIMList(PIM.CONTACT_LIST , PIM.READ_WRITE);
			else if(this instanceof Event) 
				tempList = pim.openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE);
			else if(this instanceof ToDo)
				tempList = pim.openPIMList(PIM.TODO_LIST, PIM.READ_WRITE);
			else tempList = null;
						
		}catch(Exception e){
			e.printStackTrace();
			tempList = null;
		}
		return tempList;
	}
}
