/*
 * Acts as the client side of a contact list in the PIM API. Questions about supported fields,
 * attributes, labels and limits, the stored contacts, removals and the starting uid go to a remote
 * mirror over a pooled connection. Category names are kept only in a local vector. Every mirror
 * call follows the same steps: take connection 1 from the pool, reserve it, write a prebuilt
 * header and any arguments, flush, read the response header, read the result only when no error is
 * flagged, and release the connection in finally. Failures are mostly printed and replaced by a
 * default (empty array, empty string or 0), and mirror answers about fields and limits are fetched
 * again on each call rather than cached.
 */
package com.nokia.phone.sdk.concept.pim.data.stubs;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;
import com.nokia.phone.sdk.concept.pim.data.shared.ContactList_Impl;
import com.nokia.phone.sdk.concept.pim.data.shared.PIMItem_Impl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.Event;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.ToDo;
import javax.microedition.pim.UnsupportedFieldException;

/**
 * Stub implementation of a ContactList. Queries about supported fields,
 * attributes, labels and the stored contacts are forwarded to the
 * ContactListMirror over a mirror connection.
 * 
 * @see Contact
 * @see PIMList
 */
public class ContactList_Stub extends ContactList_Impl {
    // 1 = read only, 2 = write only
    private int mode = 1;

    /**
     * Set by init() to maxCategories() != 0; checkCategorySupport() can overwrite it from the
     * mirror's own answer.
     */
    private boolean isCategoriesSupported;

    /**
     * Local cache of category names: addCategory, deleteCategory and renameCategory change only
     * this vector, and getCategories and isCategory read only it.
     */
    private Vector categories = new Vector(5);

    private Hashtable attribute_labels = new Hashtable(10);

    // variables for mirror functions
    private static final String CONTACTLIST_MIRROR_PACKAGE = "com.nokia.phone.sdk.concept.pim.mirrors.ContactListMirror";

    /**
     * Each HDR_ constant is a request header built once at class load; it names one method of the
     * mirror target, and the call sites append that method's arguments after it.
     */
    private static final byte[] HDR_GET_SUPPORTED_FIELDS = MirrorOutputStream
            .mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE,
                    "getSupportedFields", false);

    private static final byte[] HDR_GET_SUPPORTED_ATTRIBUTES = MirrorOutputStream
            .mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE,
                    "getSupportedAttributes", false);

    private static final byte[] HDR_GET_SUPPORTED_ARRAY_ELEMENTS = MirrorOutputStream
            .mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE,
                    "getSupportedArrayElements", false);

    /**
     * Followed by one int field id; the reply is one int, which stringArraySize returns.
     */
    private static final byte[] HDR_STRINGARRAYSIZE = MirrorOutputStream
            .mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE,
                    "stringArraySize", false);

    /**
     * Followed by the list name as UTF; the reply is one byte array holding an int count and then
     * that many serialized contacts, which items() decodes.
     */
    private static final byte[] HDR_ITEMS = MirrorOutputStream.mirrorTargetToBytes(
            CONTACTLIST_MIRROR_PACKAGE, "items", false);

    private static final byte[] HDR_GET_ARRAY_ELEMENT_LABEL = MirrorOutputStream
            .mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE,
                    "getArrayElementLabel", false);

    private static final byte[] HDR_GET_ATTRIBUTE_LABEL = MirrorOutputStream
            .mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE,
                    "getAttributeLabel", false);

    private static final byte[] HDR_MAX_VALUES = MirrorOutputStream
            .mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE,
                    "maxValues", false);

    private static final byte[] HDR_MAX_CATEGORIES = MirrorOutputStream
            .mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE,
                    "maxCategories", false);

    private static final byte[] HDR_GET_FIELD_LABEL = MirrorOutputStream
            .mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE, "getFieldLabel",
                    false);

    /**
     * Sent with no arguments; the int reply becomes the inherited uid.
     */
    private static final byte[] HDR_GET_UID = MirrorOutputStream
            .mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE, "getUID",
                    false);

    /**
     * Followed by the contact's serialized bytes and its list's name; only the response header is
     * checked.
     */
    private static final byte[] HDR_REMOVE_CONTACT = MirrorOutputStream
            .mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE, "removeContact",
                    false);

    /**
     * Sent with no arguments; the reply is a string array of category names.
     */
    private static final byte[] HDR_LOAD_CATEGORIES = MirrorOutputStream
            .mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE, "loadCategories",
                    false);

    private static final byte[] HDR_CHECK_CATEGORY_SUPPORT = MirrorOutputStream
            .mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE, "checkCategorySupport",
                    false);

    /**
     * Uses the list name "default"; the delegated constructor has already set the mode and called
     * init(), and the two lines after it reset the cache and query the mirror again.
     */
    public ContactList_Stub(int mode) throws PIMException {
        this(mode, "default");
        categories = new Vector(5);
        init();
    }

    /**
     * The mode goes both to the superclass and to the local field that items() and the category
     * methods test.
     */
    public ContactList_Stub(int mode, String listName)
            throws PIMException {
        super(mode, listName);
        this.mode = mode;
        categories = new Vector(5);
        init();
    }

    /**
     * Two mirror round trips: the first sets the inherited uid, the second derives category
     * support. A mirror failure makes maxCategories() return 0, so the list then treats categories
     * as unsupported.
     */
    private void init() {
        getInitialUID();
        if (this.maxCategories() == 0)
            isCategoriesSupported = false;
        else
            isCategoriesSupported = true;
    }

    /**
     * Overwrites isCategoriesSupported only when the reply carries no error; on any exception the
     * current value stays.
     */
    private void checkCategorySupport() {
        MirrorConnection conn = null;
        try {
            MEMirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
            conn = pool.getConnection(1);
            conn.reserve();
            MirrorInputStream mis = conn.getMirrorInput();
            MirrorOutputStream mos = conn.getMirrorOutput();
            mos.write(HDR_CHECK_CATEGORY_SUPPORT);
            mos.flush();
            mis.readResponseHeader();
            if(!mis.isError()){
                isCategoriesSupported=mis.readBoolean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            conn.release();
        }
	}

	/**
	 * Appends the mirror's names to the cache without clearing it first, so each call adds the
	 * full set again.
	 */
	private void loadCategories() {
		MirrorConnection conn = null;
        try {
            MEMirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
            conn = pool.getConnection(1);
            conn.reserve();
            MirrorInputStream mis = conn.getMirrorInput();
            MirrorOutputStream mos = conn.getMirrorOutput();
            mos.write(HDR_LOAD_CATEGORIES);
            mos.flush();
            mis.readResponseHeader();
            if(!mis.isError()){
				String [] categoriesArray = mis.readStringArray();
				// Keeps the mirror's order; an empty reply array adds nothing.
				for(int i=0;i<categoriesArray.length;i++){
					categories.addElement(categoriesArray[i]);
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            conn.release();
        }
	}

    /**
     * The new contact is bound to this list but nothing is sent to the mirror here.
     */
    public Contact createContact() {
        Contact_Stub cs = new Contact_Stub(this);
        return cs;
    }

    /**
     * Copies categories and then every supported field value into a fresh Contact_Stub of this
     * list. The copy is returned without a commit, and the source contact ends up with no list
     * again if it had none to begin with.
     */
    public Contact importContact(Contact contact) {
        Contact cs = createContact();
        // Categories go first; a category that addToCategory rejects is printed and skipped, and
        // the field copy still goes on.
        String[] categories = contact.getCategories();
        if (categories == null)
            categories = new String[0];
        for (int i = 0; i < categories.length; i++) {
            try {
                cs.addToCategory(categories[i]);
            } catch (PIMException e) {
                e.printStackTrace();
            }
        }
        int fields[] = contact.getFields();
        boolean oldList = false;
        // A listless PIMItem_Impl is attached to this list only while its values are read; oldList
        // records that it must be detached at the end.
        if (contact.getPIMList() == null) {
            if (contact instanceof PIMItem_Impl) {
                oldList = true;
                ((PIMItem_Impl) contact).setPIMList(this);
            }
        }
        // Fields outside 100 to 118 or not reported by the mirror are dropped silently rather than
        // raising an error.
        for (int i = 0; i < fields.length; i++) {
            if (!isValidField(fields[i]))
                continue;
            if (!isSupportedField(fields[i]))
                continue;
            // The switch is the whole body of this loop, so it runs once per stored value. For
            // example, a string field with two values gives two addString calls, each with that
            // value's own attributes, using the type codes documented on getFieldDataType.
            for (int j = 0; j < contact.countValues(fields[i]); j++)
            switch (getFieldDataType(fields[i])) {
            case 0: // binary
                byte[] b = contact.getBinary(fields[i], j);
                cs.addBinary(fields[i], contact.getAttributes(fields[i], j), b, 0,
                        b.length);
                break;
            case 1: // boolean
                cs.addBoolean(fields[i], contact.getAttributes(fields[i], j), contact
                        .getBoolean(fields[i], j));
                break;
            case 2: // date
                cs.addDate(fields[i], contact.getAttributes(fields[i], j), contact
                        .getDate(fields[i], j));
                break;
            case 3: // int
                cs.addInt(fields[i], contact.getAttributes(fields[i], j), contact
                        .getInt(fields[i], j));
                break;
            case 4: // string
                cs.addString(fields[i], contact.getAttributes(fields[i], j), contact
                        .getString(fields[i], j));
                break;
            case 5: // string array
                cs.addStringArray(fields[i], contact.getAttributes(fields[i], j),
                        contact.getStringArray(fields[i], j));
                break;
            default:
                break;
            }
        }
        // Detaching the temporary list also clears isCommited, so the source contact is left
        // without a list and uncommitted.
        if (oldList) {
            if (contact instanceof PIMItem_Impl) {
                ((PIMItem_Impl) contact).setPIMList(null);
                ((PIMItem_Impl) contact).isCommited = false;
            }
        }
        return cs;
    }

    /**
     * Returns all contacts or an empty enumeration if none is found.
     * <p>
     * 
     * @return Enumeration of contacts.
     * @throws PIMException
     *             if the list has been closed.
     * @throws SecurityException
     *             if the list is write only.
     */
    public synchronized Enumeration items() throws PIMException {
        // The closed check comes before the mode check, so a closed write-only list reports the
        // PIMException rather than SecurityException.
        if (isListClosed)
            throw new PIMException("List is closed.", 2);
        if (mode == 2)
            throw new SecurityException("List is write only.");
        // Stays null if the transfer throws anything other than PIMException; the parsing step
        // below then fails inside its own try, and the result is empty.
        byte[] mycontacts = null;
        Vector tmp = new Vector(5);
        MirrorConnection conn = null;
        try {
            MEMirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
            conn = pool.getConnection(1);
            conn.reserve();
            MirrorInputStream mis = conn.getMirrorInput();
            MirrorOutputStream mos = conn.getMirrorOutput();
            // The list name follows the header so the mirror can pick which stored list to return.
            mos.write(HDR_ITEMS);
            mos.writeUTF(getName());
            mos.flush();
            mis.readResponseHeader();
            if(mis.isError()){
                // This PIMException is passed on to the caller by the catch just below.
                throw new PIMException("Error while getting contacts",1);
            }
            // Read only after a clean header, so an error reply never reaches this line.
            mycontacts = mis.readByteArray();
        } catch (PIMException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            conn.release();
        }
        try {
            // Decodes the reply as one int count followed by that many contacts, each read in
            // order by Contact_Stub.read from the shared stream.
            ByteArrayInputStream bais = new ByteArrayInputStream(mycontacts);
            DataInputStream dis = new DataInputStream(bais);
            int size = dis.readInt();
            for (int k = 0; k < size; k++) {
                Contact_Stub contactStub = new Contact_Stub(this);
                // If a contact fails to decode, the loop ends through the catch below and only the
                // contacts read before it are returned.
                contactStub.read(dis);
                contactStub.setPIMList(this);
                // Each decoded contact is tied to this list and marked unmodified, so it starts
                // out as a clean copy of the stored data.
                contactStub.isModified = false;
                tmp.addElement(contactStub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new vector is built on every call, so the enumeration is a snapshot; later changes to
        // the stored list are not reflected in it.
        Enumeration e = tmp.elements();
        return e;
    }

    /**
     * Checks run in this order: closed, null name, read-only mode 1, and categories unsupported
     * (max 0). A name that already exists is accepted silently and not added twice.
     */
    public void addCategory(String category) throws PIMException {
        if (isListClosed)
            throw new PIMException("List is closed", 2);
        if (category == null)
            throw new NullPointerException();
        if (mode == 1)
            throw new SecurityException();
        if (maxCategories() == 0)
            throw new PIMException("Categories not supported.");
        // The match is exact and case-sensitive, using String.equals against each cached name.
        boolean f = false;
        for (int k = 0; k < categories.size(); k++) {
            String tmp = (String) categories.elementAt(k);
            if (tmp.equals(category))
                f = true;
        }
        if (f == false) {
            // -1 means no limit. For example, with a maximum of 3 and 3 names cached, a fourth new
            // name throws, while re-adding one of the existing three succeeds as a no-op.
            if (maxCategories() == this.getCategories().length
                    && maxCategories() != -1)
                throw new PIMException("Max amount exceeded");
            categories.addElement(category);
        }
    }

    /**
     * Removes the name from the local cache and then updates every stored contact that carries it.
     * Deleting a name that is not cached is not an error, and stored contacts are still scanned.
     */
    public void deleteCategory(String category, boolean deleteItems)
            throws PIMException {
        if (isListClosed)
            throw new PIMException("List is closed", 2);
        if (category == null)
            throw new NullPointerException();
        if (mode == 1)
            throw new SecurityException("List in read_only mode");
        if (maxCategories() == 0)
            throw new PIMException("Categories not supported.");
        for (int k = 0; k < this.categories.size(); k++) {
            String temp = (String) categories.elementAt(k);
            if (temp.equals(category)) {
                categories.removeElementAt(k);
            }
        }
        // Reloads all contacts from the mirror through items(), so each contact changed here is a
        // fresh copy that must be committed or removed to take effect.
        Enumeration items = this.items();
        while (items.hasMoreElements()) {
            Contact contact = (Contact) items.nextElement();
            String temp[] = contact.getCategories();
            String t;
            if (categories == null)
                continue;
            for (int k = 0; k < (temp.length); k++) {
                t = temp[k];
                if (t.equals(category)) {
                    contact.removeFromCategory(category);
                    // A contact left with no categories is removed only when deleteItems is true;
                    // otherwise it is committed with the category taken off.
                    if (contact.getCategories().length == 0 && deleteItems)
                        removeContact(contact);
                    else
                        contact.commit();
                }
            }
        }
    }

    /**
     * Returns the label of the given array element in a STRING_ARRAY field.
     * <p>
     * 
     * @param field
     *            contactList single field.
     * @param arrayElement
     *            of which the ArrayString Value represents.
     * @return String ArrayElementLabel.
     * @exception IllegalArgumentException
     *                If 'field' arrayElement not valid.
     *                <p>
     *                If arrayElementLabel called on other than STRING_ARRAY
     *                type.
     *                <p>
     *                If arrayElement is >= stringArraySize(int field).
     * @exception UnsupportedFieldException
     *                If 'field' or 'arrayElement' not supported.
     */
    public String getArrayElementLabel(int field, int arrayElement) {
        // The checks run from cheapest to costliest. The element index range and the field type
        // come first; getFieldDataType already throws IllegalArgumentException for a field outside
        // 100 to 118 and UnsupportedFieldException for a field the mirror does not report. After
        // the checks, one mirror call fetches the label, and "" is returned if that call fails.
        String label = "";
        if (!isValidArrayElement(arrayElement))
            throw new IllegalArgumentException("Arrayelement " + arrayElement
                    + " not valid for field " + field);
        // Only type 5 (string array) has elements; for example, field 106 passes this check and
        // field 103 fails it.
        if (this.getFieldDataType(field) != 5)
            throw new IllegalArgumentException("Field type not STRINGARRAY.");
        if (!isValidArrayField(field))
            throw new IllegalArgumentException("getArrayElementLabel() " + field
                    + " is not valid.");
        // Costs a mirror round trip. For example, if the mirror reports size 5 for field 100,
        // element 5 or 6 is rejected here even though isValidArrayElement accepts them.
        if (this.stringArraySize(field) <= arrayElement)
            throw new IllegalArgumentException("stringArraySize<= arrayElement");
        // isSupportedArrayElement returns false instead of throwing, so every failure in it
        // becomes this UnsupportedFieldException.
        if (!isSupportedArrayElement(field, arrayElement))
            throw new UnsupportedFieldException(
                    "getArrayElementLabel().Arrayelement " + arrayElement
                            + " not supported.");
        if (!isSupportedField(field))
            throw new UnsupportedFieldException(
                    "getArrayElementLabel().Arrayelement " + field
                            + " not supported.");
        MirrorConnection conn = null;
        try {
            MEMirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
            conn = pool.getConnection(1);
            conn.reserve();
            MirrorInputStream mis = conn.getMirrorInput();
            MirrorOutputStream mos = conn.getMirrorOutput();
            mos.write(HDR_GET_ARRAY_ELEMENT_LABEL);
            mos.writeInt(field);
            mos.writeInt(arrayElement);
            mos.flush();
            mis.readResponseHeader();
            if (!mis.isError())
                label = mis.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            conn.release();
        }
        return label;
    }

    /**
     * Returns the label of a supported attribute.
     * <p>
     * 
     * @param attribute
     *            the Attribute value.
     * @return String for attribute label.
     * @exception IllegalArgumentException
     *                If 'attribute' not valid.
     * @exception UnsupportedFieldException
     *                If 'attribute' not supported.
     */
    public String getAttributeLabel(int attribute) {
        // Only 0 or a single one of the ten known bits is accepted; a combined mask such as 0x30
        // is rejected here, although isValidAttribute would allow it.
        if (!isValidAttributeForLabel(attribute))
            throw new IllegalArgumentException("Attribute " + attribute
                    + " not valid");
        // An attribute counts as supported if at least one supported field lists it. Each step of
        // the scan makes further mirror calls through isSupportedAttribute, and the scan stops at
        // the first match.
        int[] fields = this.getSupportedFields();
        boolean isSupported = false;
        for (int i = 0; i < fields.length; i++) {
            isSupported = isSupportedAttribute(fields[i], attribute);
            if (isSupported)
                break;
        }
        if (!isSupported)
            throw new UnsupportedFieldException("Attribute " + attribute
                    + " not supported.");
        String label = "";
        MirrorConnection conn = null;
        try {
            MEMirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
            conn = pool.getConnection(1);
            conn.reserve();
            MirrorInputStream mis = conn.getMirrorInput();
            MirrorOutputStream mos = conn.getMirrorOutput();
            mos.write(HDR_GET_ATTRIBUTE_LABEL);
            mos.writeInt(attribute);
            mos.flush();
            mis.readResponseHeader();
            if (!mis.isError())
                label = mis.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            conn.release();
        }
        return label;
    }

    /**
     * Returns a new array on each call, so callers cannot change the cache through it; addCategory
     * uses its length as the current count.
     */
    public String[] getCategories() throws PIMException {
        if (isListClosed)
            throw new PIMException("", 2);
        String []tmp= new String[categories.size()];
		for(int i=0;i<categories.size();i++){
		    tmp[i]=(String)categories.elementAt(i);
		}
        return tmp;	
    }

    /**
     * Returns the supported array elements for given Array field.
     * <p>
     * 
     * @param field
     *            of which datatype is STRING_ARRAY.
     * @return int[] array.
     * @exception IllegalArgumentException
     *                If field is not valid.
     * @exception UnsupportedFieldException
     *                If field is not supported.
     */
    public int[] getSupportedArrayElements(int field) {
        // Only fields 100 and 106 pass; the type check after it relies on getFieldDataType, which
        // maps both of them to 5.
        if (!isValidArrayField(field))
            throw new IllegalArgumentException("Not a valid arrayfield.");
        if (!isSupportedField(field))
            throw new UnsupportedFieldException(
                    "ContactList getSupportedArrayElements().Field " + field
                            + " not supported.");
        // The mirror reply is returned as is; on an error reply or an exception the result is an
        // empty array.
        if (this.getFieldDataType(field) != 5)
            throw new IllegalArgumentException("Field not type STRING_ARRAY.");
        int result[] = new int[0];
        MirrorConnection conn = null;
        try {
            MEMirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
            conn = pool.getConnection(1);
            conn.reserve();
            MirrorInputStream mis = conn.getMirrorInput();
            MirrorOutputStream mos = conn.getMirrorOutput();
            mos.write(HDR_GET_SUPPORTED_ARRAY_ELEMENTS);
            mos.writeInt(field);
            mos.flush();
            mis.readResponseHeader();
            if (!mis.isError())
                result = mis.readIntArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            conn.release();
        }
        return result;
    }

    /**
     * Returns the supported attributes for given field.
     * <p>
     * 
     * @param field
     *            the field to query.
     * @return int[] array.
     * @exception IllegalArgumentException
     *                If field is not valid.
     * @exception UnsupportedFieldException
     *                If field is not supported.
     */
    public int[] getSupportedAttributes(int field) {
        // Any field from 100 to 118 is valid here. The mirror's int array for the field is
        // returned, or an empty array if the call fails.
        if (!isValidField(field))
            throw new IllegalArgumentException(
                    "getSupportedAttributes().Field " + field + " not valid.");
        if (!isSupportedField(field))
            throw new UnsupportedFieldException(
                    "ContactList getSupportedAttributes().Field " + field
                            + " not supported.");
        int result[] = new int[0];
        MirrorConnection conn = null;
        try {
            MEMirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
            conn = pool.getConnection(1);
            conn.reserve();
            MirrorInputStream mis = conn.getMirrorInput();
            MirrorOutputStream mos = conn.getMirrorOutput();
            mos.write(HDR_GET_SUPPORTED_ATTRIBUTES);
            mos.writeInt(field);
            mos.flush();
            mis.readResponseHeader();
            if (!mis.isError())
                result = mis.readIntArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            conn.release();
        }
        return result;
    }

    /**
     * Returns the supported fields.
     * <p>
     * 
     * @return int[] array of supported fields.
     */
    public int[] getSupportedFields() {
        // Takes no arguments and caches nothing, so each call is a full round trip. An error reply
        // is printed with its class name and message and yields an empty array, which makes every
        // isSupportedField check false.
        int result[] = new int[0];
        MirrorConnection conn = null;
        try {
            MEMirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
            conn = pool.getConnection(1);
            conn.reserve();
            MirrorInputStream mis = conn.getMirrorInput();
            MirrorOutputStream mos = conn.getMirrorOutput();
            mos.write(HDR_GET_SUPPORTED_FIELDS);
            mos.flush();
            mis.readResponseHeader();
            if(mis.isError()){
                System.out.println("getSupportedFields in error");
                System.out.println(" - ClassName "+mis.getErrorClassName());
                System.out.println(" - Msg "+mis.getErrorMsg());
            }
            else
                result = mis.readIntArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            conn.release();
        }
        return result;
    }

    /**
     * Looks only at the local cache, after rejecting a closed list and a null name.
     */
    public boolean isCategory(String category) throws PIMException {
        if (isListClosed)
            throw new PIMException("", 2);
        if (category == null)
            throw new NullPointerException("Category null.");
        if (isCategoriesSupported == false)
            try {
                throw new PIMException("Categories not supported.",0);
            } catch (Exception e) {
            }
        // Exact, case-sensitive match; no mirror call is made.
        for (int k = 0; k < categories.size(); k++) {
            String temp = (String) categories.elementAt(k);
            if (temp.equals(category))
                return true;
        }
        return false;
    }

    /**
     * Returns true if field is supported.
     * <p>
     * 
     * @param field
     * @return boolean.
     */
    public boolean isSupportedField(int field) {
        // Costs one getSupportedFields round trip per call and is used by most validation paths in
        // this class.
        int fields[] = this.getSupportedFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] == field)
                return true;
        }
        return false;
    }

    /**
     * Returns true if arrayElement is supported in field.
     * <p>
     * 
     * @param field
     * @param arrayElement
     * @return boolean.
     */
    public boolean isSupportedArrayElement(int field, int arrayElement) {
        // Returns false instead of throwing for a field that is not an array field or not
        // supported, so callers such as getArrayElementLabel choose which exception to raise.
        if (!isValidArrayField(field))
            return false;
        if (!isSupportedField(field))
            return false;
        // Safe to call here: both fields that pass isValidArrayField map to type 5, so
        // getSupportedArrayElements never throws its type error on this path.
        int elements[] = this.getSupportedArrayElements(field);
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] == arrayElement)
                return true;
        }
        return false;
    }

    /**
     * Returns true if attribute is supported by the field.
     * <p>
     * 
     * @param field
     * @param attribute
     * @return boolean
     */
    public boolean isSupportedAttribute(int field, int attribute) {
        // Rejects an invalid attribute or field with false rather than an exception, and then
        // checks support with two mirror calls.
        if (!isValidAttribute(attribute))
            return false;
        if (!isValidField(field))
            return false;
        if (!isSupportedField(field))
            return false;
        // Compared with ==, so a combined mask such as 0x21 matches only if the mirror lists that
        // exact value, not when it lists 0x1 and 0x20 separately.
        int attributes[] = this.getSupportedAttributes(field);
        for (int k = 0; k < attributes.length; k++) {
            if (attributes[k] == attribute)
                return true;
        }
        return false;
    }

    public Enumeration items(PIMItem matchingItem) throws PIMException {
        if (matchingItem instanceof Event)
            throw new IllegalArgumentException(
                    "Item don't orginate from ContactList");
        if (matchingItem instanceof ToDo)
            throw new IllegalArgumentException(
                    "Item don't orginate from ContactList");
        if (isListClosed)
            throw new PIMException("List is closed.", 2);
        // Compared with equals, so an item created by a different ContactList_Stub instance is
        // rejected even if its list has the same name.
        if (!this.equals(matchingItem.getPIMList()))
            throw new IllegalArgumentException();
        if (mode == 2)
            throw new SecurityException();
        if (matchingItem == null)
            throw new NullPointerException();
        // Each stored contact is loaded fresh and kept when PIMItem_Impl.compare accepts the
        // matching item; the result is a new vector of those contacts.
        Enumeration enumCon = this.items();
        Vector tmp = new Vector(5);
        while (enumCon.hasMoreElements()) {
            PIMItem_Impl contact = (PIMItem_Impl) enumCon.nextElement();
            matchingItem.getFields();
            // compare is called on the stored contact with the template as its argument; the match
            // rule lives in PIMItem_Impl.
            if (contact.compare(matchingItem)) {
                tmp.addElement(contact);
            }
        }
        return tmp.elements();
    }

    /**
     * Searches only string fields (type 4) and string-array fields (type 5), using a
     * case-sensitive substring test; an empty match accepts any contact with at least one string
     * value or non-empty array.
     */
    public Enumeration items(String match) throws PIMException {
        if (isListClosed)
            throw new PIMException("List is closed.", 2);
        if (mode == 2)
            throw new SecurityException("List mode is write only.");
        if (match == null)
            throw new NullPointerException("Matching value was null.");
        Enumeration enumCon = this.items();
        Vector tmp = new Vector(5);
        while (enumCon.hasMoreElements()) {
            boolean found = false;
            PIMItem_Impl contact = (PIMItem_Impl) enumCon.nextElement();
            int fields[] = contact.getFields();
            // The !found condition stops the field loop after the first hit, so a contact is added
            // at most once.
            for (int i = 0; i < fields.length && !found; i++) {
                // Goes through the contact's own list for the type; contacts from items() are tied
                // to this list.
                if (contact.getPIMList().getFieldDataType(fields[i]) == 4) {
                    found = false;
                    String str = contact.getString(fields[i], 0);
                    if (str.indexOf(match) != -1)
                        found = true;
                    // An empty match string counts as found regardless of the field's value.
                    if (match.equals(""))
                        found = true;
                    // The search of a contact stops at its first matching field, so the result
                    // holds each contact at most once.
                    if (found)
                        tmp.addElement(contact);
                } else if (contact.getPIMList().getFieldDataType(fields[i]) == 5) {
                    // Type 5 fields are searched value by value and element by element. For
                    // example, with match "ma", the array {null, "Emma"} matches at element 1.
                    found = false;
                    int values = contact.countValues(fields[i]);
                    for (int k = 0; k < values && !found; k++) {
                        // Every value of the field is searched; unset (null) elements are skipped.
                        String arrayString[] = contact.getStringArray(fields[i],
                                k);
                        for (int l = 0; l < arrayString.length; l++) {
                            String arrayElementString = arrayString[l];
                            if (arrayElementString != null && arrayElementString.indexOf(match) != -1)
                                found = true;
                            if (match.equals(""))
                                found = true;
                            if (found) {
                                tmp.addElement(contact);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return tmp.elements();
    }

    /**
     * A null category is read as PIMList.UNCATEGORIZED; the result holds the matching contacts,
     * freshly loaded from the mirror.
     */
    public Enumeration itemsByCategory(String category) throws PIMException {
        if (isListClosed)
            throw new PIMException("List is closed.", 2);
        if (mode == 2)
            throw new SecurityException("List is write only.");
        if (category == null)
            category = PIMList.UNCATEGORIZED;
        Enumeration enumCon = this.items();
        Vector tmp = new Vector(5);
        while (enumCon.hasMoreElements()) {
            boolean found = false;
            PIMItem_Impl contact = (PIMItem_Impl) enumCon.nextElement();
            String[] category_array = contact.getCategories();
            // A contact with categories is kept when one of its names equals the argument exactly,
            // case-sensitive.
            if (category_array.length != 0) {
                for (int k = 0; k < category_array.length; k++) {
                    found = false;
                    String str = category_array[k];
                    if (str.equals(category))
                        found = true;
                    if (found)
                        tmp.addElement(contact);
                }
            } else {
                // The comparison uses ==, so contacts with no categories are returned only when
                // the argument was null or is the same String object as PIMList.UNCATEGORIZED.
                if (category_array.length == 0
                        && category == PIMList.UNCATEGORIZED) {
                    tmp.addElement(contact);
                }
            }
        }
        return tmp.elements();
    }

    /**
     * Sets the uid inherited from the superclass; after an error reply or an exception the uid
     * keeps its prior value.
     */
    private void getInitialUID() {
        MirrorConnection conn = null;
        try {
            MEMirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
            conn = pool.getConnection(1);
            conn.reserve();
            MirrorInputStream mis = conn.getMirrorInput();
            MirrorOutputStream mos = conn.getMirrorOutput();
            mos.write(HDR_GET_UID);
            mos.flush();
            mis.readResponseHeader();
            if(mis.isError()){
                System.out.println("Error while getting initial UID.");
            }
            else{
                // Only a clean reply reaches this assignment.
                uid = mis.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            conn.release();
        }
    }

    /**
     * Queries the number of different categories supported.
     * 0 means categories are not supported, -1 means no limit.
     * <p>
     * @return int.
     */
    public int maxCategories() {
        // Makes a full round trip on each call. An error or an exception returns 0, which callers
        // read as categories not supported.
        int max = 0;
        MirrorConnection conn = null;
        try {
            MEMirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
            conn = pool.getConnection(1);
            conn.reserve();
            MirrorInputStream mis = conn.getMirrorInput();
            MirrorOutputStream mos = conn.getMirrorOutput();
            mos.write(HDR_MAX_CATEGORIES);
            mos.flush();
            mis.readResponseHeader();
            // The error is only printed; max stays 0.
            if(mis.isError()){
                System.out.println("Error while getting maxCategories from XML.");
            }
            else{
                max = mis.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            conn.release();
        }
        return max;
    }

    /**
     * Queries how many values the given field can hold.
     * Returns 0 for an unsupported field.
     * <p>
     * @return int.
     */
    public int maxValues(int field) {
        // An invalid field throws, but an unsupported one returns 0 without calling the mirror for
        // a value.
        if(!isValidField(field))
            throw new IllegalArgumentException("maxValues()."+"Field "+field+" not valid.");
        // This costs the getSupportedFields round trip, which runs before the maxValues request
        // itself.
        if(!isSupportedField(field))
            return 0;
        int max = 0;
        MirrorConnection conn = null;
        try {
            MEMirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
            conn = pool.getConnection(1);
            conn.reserve();
            MirrorInputStream mis = conn.getMirrorInput();
            MirrorOutputStream mos = conn.getMirrorOutput();
            mos.write(HDR_MAX_VALUES);
            mos.writeInt(field);
            mos.flush();
            mis.readResponseHeader();
            if(!mis.isError()){
                max = mis.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            conn.release();
        }
        return max;
    }

    /**
     * Checks run in this order: closed, read-only, nulls, categories unsupported, then whether the
     * current name exists. The cache is updated first, then each contact in the old category is
     * changed and committed.
     */
    public void renameCategory(String currentCategory, String newCategory)
            throws PIMException {
        if (isListClosed)
            throw new PIMException("List is closed.", 2);
        if (mode == 1)
            throw new SecurityException();
        if (currentCategory == null || newCategory == null)
            throw new NullPointerException();
        if (maxCategories() == 0)
            throw new PIMException("Max categories is 0");
        boolean found = false;
        // The new name is appended rather than put back in place. For example, [A, B, C] renamed A
        // to X becomes [B, C, X].
        for (int k = 0; k < categories.size(); k++) {
            if (categories.elementAt(k).equals(currentCategory)) {
                categories.removeElementAt(k);
                categories.addElement(newCategory);
                found = true;
            }
        }
        if (found == false)
            throw new PIMException("Current category don't exist");
        // Contacts are found by the old name, so this must come after the cache update but relies
        // only on the stored contacts, which still carry the old name until committed.
        Enumeration iter = itemsByCategory(currentCategory);
        while (iter.hasMoreElements()) {
            PIMItem_Impl tmp = (PIMItem_Impl) iter.nextElement();
            tmp.removeFromCategory(currentCategory);
            tmp.addToCategory(newCategory);
            tmp.commit();
        }
    }

	/**
	 * Read-only mode is checked before null, so a null contact on a read-only list gets
	 * SecurityException. On success, and also after a mirror error, the contact ends up detached
	 * from its list.
	 */
	public void removeContact(Contact contact)throws PIMException{
		if(mode == 1)
			throw new SecurityException("removeContact."+"List is in READ_ONLY mode.");
		if(contact == null)
			throw new NullPointerException("removeContact()."+"Item null.");
		if(contact.getPIMList()==null)
			throw new PIMException("Item has no list.", 3);
		// Only the type of the contact's list is tested here, not whether it is this same
		// instance.
		if(contact.getPIMList()!=null&&!(contact.getPIMList() instanceof ContactList_Stub))
			throw new PIMException("Item don't belong to this list.");
		if(isListClosed)
			throw new PIMException("List is already closed.", 2);
		// A Contact_Stub that was never committed is rejected before anything is sent.
		if(contact instanceof Contact_Stub){
			if(((Contact_Stub)contact).isCommited==false)
				throw new PIMException("Item belongs to no list");
		}
		// A failure or a null result from toByteArray is replaced by an empty array, and the
		// request still goes out.
		byte[] mycontacts = new byte[0];
		try{
			mycontacts = ((PIMItem_Impl)contact).toByteArray();
			if(mycontacts==null)
				mycontacts = new byte[0];
		}catch(Exception e){}
        MirrorConnection conn = null;
        try {
            MEMirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
            conn = pool.getConnection(1);
            conn.reserve();
            MirrorInputStream mis = conn.getMirrorInput();
            MirrorOutputStream mos = conn.getMirrorOutput();
            mos.write(HDR_REMOVE_CONTACT);
            mos.writeByteArray(mycontacts);
            String temp = "";
            // The name comes from the contact's own list, not from this list; a missing list or a
            // null name is sent as "".
            PIMList pimlist = contact.getPIMList();
            if(pimlist!=null)
            	temp = pimlist.getName();
            if(temp==null)
                temp = "";
            mos.writeUTF(temp);
            mos.flush();
            mis.readResponseHeader();
            // The error reply is printed, not thrown, so the caller gets no sign that removal
            // failed.
            if(mis.isError()){
                System.out.println("An error occured when removing ite,m...");
                System.out.println(""+mis.getErrorClassName());
                System.out.println(""+mis.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            conn.release();
        }
        ((PIMItem_Impl)contact).setPIMList(null);
    }

    /**
     * The type check runs first, and through getFieldDataType it already throws for fields that
     * are invalid or unsupported. The reply is returned as the size, or 0 on an error reply or an
     * exception.
     */
    public int stringArraySize(int fieldArray){
        if(getFieldDataType(fieldArray)!=5)
            throw new IllegalArgumentException("Type not STRING_ARRAY");
        if(!isSupportedField(fieldArray))
            throw new UnsupportedFieldException("Contactlist stringArraySize()");
        int size = 0;
        byte []header = HDR_STRINGARRAYSIZE;
        MirrorConnection conn = null;
        try{
            MEMirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
            conn = pool.getConnection(1);
            conn.reserve();
            MirrorInputStream mis = conn.getMirrorInput();
            MirrorOutputStream mos = conn.getMirrorOutput();
            mos.write(header);
            mos.writeInt(fieldArray);
            mos.flush();
            mis.readResponseHeader();
            if(!mis.isError()){
                size = mis.readInt();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
            conn.release();
        }
        return size;
    }

    /**
     * Rejects invalid fields with IllegalArgumentException and unsupported ones with
     * UnsupportedFieldException, then returns the mirror's label or "" on failure.
     */
    public String getFieldLabel(int field){
        if(!isValidField(field))
            throw new IllegalArgumentException(
                "getFieldLabel()."+"Field "+field+" not valid.");
        if(!isSupportedField(field))
            throw new UnsupportedFieldException(
                "getFieldLabel()."+"Field "+field+" not supported.");
        String label = "";
        MirrorConnection conn = null;
        try{
            MEMirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
            conn = pool.getConnection(1);
            conn.reserve();
            MirrorInputStream mis = conn.getMirrorInput();
            MirrorOutputStream mos = conn.getMirrorOutput();
            mos.write(HDR_GET_FIELD_LABEL);
            mos.writeInt(field);
            mos.flush();
            mis.readResponseHeader();
            if(!mis.isError()){
                label = mis.readUTF();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
            conn.release();
        }
        return label;
    }

    /**
     * Data types: 0 binary, 1 boolean, 2 date, 3 int, 4 string, 5 string array.
     */
    public int getFieldDataType(int field){
        // Validity and support are checked first, so even this fixed local table costs a mirror
        // round trip.
        if(!isValidField(field))
            throw new IllegalArgumentException(
                "getFieldDataType()."+"Field "+field+" not valid.");
        if(!isSupportedField(field))
            throw new UnsupportedFieldException(
                "getFieldDataType()."+"Field "+field+" not supported.");
        // Fixed table using the codes above; for example, 100 and 106 give 5 (string array), 110
        // and 112 give 0 (binary), 101 and 114 give 2 (date), and 102 gives 3 (int).
        switch(field){
            case 100 :
                return 5;
            case 101 :
                return 2;
            case 102 :
                return 3;
            case 103 :
                return 4;
            case 104 :
                return 4;
            case 105 :
                return 4;
            case 106 :
                return 5;
            case 107 :
                return 4;
            case 108 :
                return 4;
            case 109 :
                return 4;
            case 110 :
                return 0;
            case 111 :
                return 4;
            case 112 :
                return 0;
            case 113 :
                return 4;
            case 114 :
                return 2;
            case 115 :
                return 4;
            case 116 :
                return 4;
            case 117 :
                return 4;
            case 118 :
                return 4;
            case 200 :
                return 3;
            case 201 :
                return 3;
            case 202 :
                return 3;
        }
        if(isValidField(field))
            throw new UnsupportedFieldException("ContactList getFieldDataType()");
        else
            throw new IllegalArgumentException(
                    "ContactList getFieldDataType() failed."+
                    "No datatype defined for field "+field);
    }

    /**
     * Accepts exactly the 19 values from 100 to 118; all validity checks on fields in this class
     * go through it.
     */
    public boolean isValidField(int field) {
        switch (field) {
        case 100:
            return true;
        case 101:
            return true;
        case 102:
            return true;
        case 103:
            return true;
        case 104:
            return true;
        case 105:
            return true;
        case 106:
            return true;
        case 107:
            return true;
        case 108:
            return true;
        case 109:
            return true;
        case 110:
            return true;
        case 111:
            return true;
        case 112:
            return true;
        case 113:
            return true;
        case 114:
            return true;
        case 115:
            return true;
        case 116:
            return true;
        case 117:
            return true;
        case 118:
            return true;
        }
        return false;
    }

    /**
     * Only 100 and 106 are array fields; both map to type 5 in getFieldDataType, which
     * getSupportedArrayElements and isSupportedArrayElement rely on.
     */
    public boolean isValidArrayField(int field) {
        switch (field) {
        case 100:
            return true;
        case 106:
            return true;
        }
        return false;
    }

    /**
     * Accepts 0 or any mix of the ten known bits from 0x1 to 0x200, except the exact value 3.
     */
    public boolean isValidAttribute(int attribute) {
        // Value 3 is turned away before the bits are cleared, even though its bits 0x1 and 0x2 are
        // both known.
        if (attribute == 3)
            return false;
        if ((attribute & 1) != 0) {
            attribute ^= 1;
        }
        if ((attribute & 2) != 0) {
            attribute ^= 2;
        }
        if ((attribute & 4) != 0) {
            attribute ^= 4;
        }
        if ((attribute & 8) != 0) {
            attribute ^= 8;
        }
        if ((attribute & 0x10) != 0) {
            attribute ^= 0x10;
        }
        if ((attribute & 0) != 0) {
            attribute ^= 0;
        }
        if ((attribute & 0x20) != 0) {
            attribute ^= 0x20;
        }
        if ((attribute & 0x40) != 0) {
            attribute ^= 0x40;
        }
        if ((attribute & 0x80) != 0) {
            attribute ^= 0x80;
        }
        if ((attribute & 0x100) != 0) {
            attribute ^= 0x100;
        }
        if ((attribute & 0x200) != 0) {
            attribute ^= 0x200;
        }
        // Whatever is left is an unknown bit. For example, 0x21 clears to 0 and is valid, while
        // 0x401 leaves 0x400 and is rejected.
        if (attribute != 0)
            return false;
        return true;
    }

    /**
     * Stricter than isValidAttribute: only 0 or a single bit is allowed, since a label names one
     * attribute.
     */
    private boolean isValidAttributeForLabel(int attribute) {
        switch (attribute) {
        case 0:
            return true;
        case 1:
            return true;
        case 2:
            return true;
        case 4:
            return true;
        case 8:
            return true;
        case 16:
            return true;
        case 32:
            return true;
        case 64:
            return true;
        case 128:
            return true;
        case 256:
            return true;
        case 512:
            return true;
        }
        return false;
    }

    /**
     * Helper method for contacts.
     * @param attribute
     * @return the known attribute bits contained in attribute.
     */
	public int getModifiedAttributes(int attribute) {
        // Unlike isValidAttribute, this never rejects a value; it keeps the known bits and drops
        // the rest. For example, 0x601 gives 0x201, and 3 gives 3.
        int result=0;
        if ((attribute & 1) != 0) {
        	result = result | 1;
            attribute ^= 1;
        }
        if ((attribute & 2) != 0) {
        	result = result | 2;
            attribute ^= 2;
        }
        if ((attribute & 4) != 0) {
        	result = result | 4;
            attribute ^= 4;
        }
        if ((attribute & 8) != 0) {
        	result = result | 8;
            attribute ^= 8;
        }
        if ((attribute & 0x10) != 0) {
        	result = result | 0x10;
            attribute ^= 0x10;
        }
        if ((attribute & 0) != 0) {
        	result = result | 0;
            attribute ^= 0;
        }
        if ((attribute & 0x20) != 0) {
        	result = result | 0x20;
            attribute ^= 0x20;
        }
        if ((attribute & 0x40) != 0){
        	result = result | 0x40;
            attribute ^= 0x40;
        }
        if ((attribute & 0x80) != 0) {
        	result = result | 0x80;
            attribute ^= 0x80;
        }
        if ((attribute & 0x100) != 0) {
        	result = result | 0x100;
            attribute ^= 0x100;
        }
        if ((attribute & 0x200) != 0) {
        	result = result | 0x200;
            attribute ^= 0x200;
        }
		
		// Unknown bits were cleared from the local copy but were never added to result, so they do
		// not appear in it.
		return result;
	}

    /**
     * Allows indexes 0 to 6 for any field; getArrayElementLabel then narrows this with the field's
     * stringArraySize from the mirror.
     */
    public boolean isValidArrayElement(int element) {
        switch (element) {
        case 0:
            return true;
        case 1:
            return true;
        case 2:
            return true;
        case 3:
            return true;
        case 4:
            return true;
        case 5:
            return true;
        case 6:
            return true;
        }
        return false;
    }

}
