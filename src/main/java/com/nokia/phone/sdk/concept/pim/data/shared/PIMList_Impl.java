package com.nokia.phone.sdk.concept.pim.data.shared;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

/**
 * Defines behaviour common to all PIM list implementations. This includes all
 * methods defined by the <code>javax.microedition.pim.PIMList</code>
 * interface.
 */
public class PIMList_Impl implements PIMList {
	/**
	 * These fields are public. Subclasses also keep their own list_mode, set from the same
	 * constructor argument.
	 */
	public int mode = PIMConstants.READ_ONLY;
	private String name = "default";
	/**
	 * Both constructors open the list. Once close sets this flag, close, addCategory,
	 * getCategories, isCategory, items and renameCategory throw PIMException with LIST_CLOSED.
	 */
	public boolean isListClosed = true;
	public int uid = 0;

	public PIMList_Impl(int mode) {
		this.mode = mode;
		isListClosed = false;
	}

	public PIMList_Impl(int mode, String name) {
		this.mode = mode;
		this.name = name;
		isListClosed = false;
	}

	/**
	 * Every call advances the counter, so ids come out 1, 2, 3 and so on, and a call made only to
	 * read the id uses one up.
	 */
	public int getUID() {
		uid++;
		return uid;
	}

	public void addCategory(String category) throws PIMException {
		// A closed list throws a PIMException with exception code
		// PIMException.LIST_CLOSED.
		if (isListClosed) {
			throw new PIMException("", PIMException.LIST_CLOSED);
		}

	}

	public void close() throws PIMException {

		// Closing a list that is already closed throws a PIMException with
		// exception code PIMException.LIST_CLOSED.
		if (isListClosed) {

			throw new PIMException("List is closed.",
					PIMException.LIST_CLOSED);
		}

		// The list is closed and no further values can be retrieved from the
		// list
		isListClosed = true;
	}

	public void deleteCategory(String category, boolean deleteItems)
			throws PIMException {

	}

	public String getArrayElementLabel(int field, int index) {

		return "";
	}

	public String getAttributeLabel(int attribute) {

		return "";
	}

	public String[] getCategories() throws PIMException {
		// A closed list throws a PIMException with exception code
		// PIMException.LIST_CLOSED.
		if (isListClosed) {
			throw new PIMException("", PIMException.LIST_CLOSED);
		}

		return new String[] {};
	}

	/**
	 * Returns 0 for every field unless a subclass overrides it.
	 */
	public int getFieldDataType(int field) {

		return 0;
	}

	public String getFieldLabel(int field) {

		return null;
	}

	public String getName() {
		return name;
	}

	public int[] getSupportedArrayElements(int field) {

		return null;
	}

	public int[] getSupportedAttributes(int field) {
		return null;
	}

	public int[] getSupportedFields() {
		return new int[] {};
	}

	public boolean isCategory(String category) throws PIMException {
		// If <code>category</code> was a <code>null</code> reference then a
		// <code>NullPointerException</code> should be thrown.
		if (category == null) {
			throw new NullPointerException("Category null.");
		}

		// A closed list throws a PIMException with exception code
		// PIMException.LIST_CLOSED.
		if (isListClosed) {
			throw new PIMException("List is closed.",
					PIMException.LIST_CLOSED);
		}

		return false;
	}

	public boolean isSupportedArrayElement(int field, int index) {

		return true;
	}

	public boolean isSupportedAttribute(int field, int attribute) {

		return true;
	}

	public boolean isSupportedField(int field) {

		return true;
	}

	public Enumeration items() throws PIMException {
		// A closed list throws a PIMException with exception code
		// PIMException.LIST_CLOSED.
		if (isListClosed) {
			throw new PIMException("", PIMException.LIST_CLOSED);
		}

		return null;
	}

	/**
	 * Keeps, in enumeration order, the items for which compare returns true.
	 */
	public Enumeration items(PIMItem matchingItem) throws PIMException {
		// A closed list throws a PIMException with exception code
		// PIMException.LIST_CLOSED.
		if (isListClosed) {
			throw new PIMException("", PIMException.LIST_CLOSED);
		}

		Enumeration retValue = items();
		Vector vector = new Vector(5);

		while (retValue.hasMoreElements()) {

			PIMItem_Impl item = (PIMItem_Impl) retValue.nextElement();

			matchingItem.getFields();

			if (item.compare(matchingItem)) {

				vector.addElement(item);
			}

		}

		return vector.elements();
	}

	public Enumeration items(String matchingValue) throws PIMException {

		if (isListClosed) {
			throw new PIMException("", PIMException.LIST_CLOSED);
		}

		Enumeration retValue = items();

		Vector vector = new Vector(5);

		while (retValue.hasMoreElements()) {

			PIMItem_Impl item = (PIMItem_Impl) retValue.nextElement();

			// An item is added once for each field that matches, so the same item can appear
			// several times in the result.
			int[] fields = item.getFields();
			for (int i = 0; i < fields.length; i++) {

				boolean found = false;
				if (getFieldDataType(fields[i]) == PIMItem.STRING) {
					if ((item.getString(fields[i], 0)
							.indexOf(matchingValue)) != -1) {
						found = true;
					}

				}
				if (found) {
					vector.addElement(item);
				}
			}

		}

		return vector.elements();

	}

	public Enumeration itemsByCategory(String category) throws PIMException {
		// A null category is treated as PIMList.UNCATEGORIZED.

		if (isListClosed) {
			throw new PIMException("", PIMException.LIST_CLOSED);
		}

		// The closed check comes first, and only after it is null mapped to UNCATEGORIZED.
		if (category == null) {
			category = PIMList.UNCATEGORIZED;
		}

		Enumeration retValue = items();
		Vector vector = new Vector(5);

		while (retValue.hasMoreElements()) {

			PIMItem_Impl item = (PIMItem_Impl) retValue.nextElement();

			String[] categories = item.getCategories();

			if (category == null && categories.length == 0) {
				vector.addElement(item);
			}

			// An item is added once for each matching entry, so a category listed twice gives two
			// entries.
			for (int i = 0; i < categories.length; i++) {
				boolean found = false;
				if (categories[i].equals(category)) {
					found = true;
				}

				if (found) {

					vector.addElement(item);
				}
			}
		}

		return vector.elements();

	}

	public int maxCategories() {
		return 0;
	}

	/**
	 * Every field allows exactly one value in this base list.
	 */
	public int maxValues(int field) {

		return 1;
	}

	public void renameCategory(String currentCategory, String newCategory)
			throws PIMException {
		// A closed list throws a PIMException with exception code
		// PIMException.LIST_CLOSED.
		if (isListClosed) {
			throw new PIMException("", PIMException.LIST_CLOSED);
		}
	}

	public int stringArraySize(int stringarrayField) {

		return 5;
	}

}
