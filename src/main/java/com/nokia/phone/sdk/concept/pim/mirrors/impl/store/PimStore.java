/*
 * Keeps one lazily created store per list type in a static table. Each store holds a cache that
 * maps a list name to a Vector of item byte arrays, filled from that list's file on first use.
 * commit and remove find an item by the UID read from its bytes, change the cached Vector and then
 * rewrite the whole file, so cache and file agree after each successful call. items hands out the
 * cached list as one byte array, getUID scans all stored items for the highest numeric UID, and
 * the capability methods answer from fixed tables chosen by the store's type.
 */
package com.nokia.phone.sdk.concept.pim.mirrors.impl.store;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.pim.data.shared.Field;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.Event;
import javax.microedition.pim.PIM;
import javax.microedition.pim.ToDo;

/**
 * The simulator's PIM store: one instance per list type (contacts, events,
 * to-dos). It keeps the items the device commits, in the byte format of
 * PIMItem_Impl (events followed by their repeat rule), in files under
 * <code>bin/pim</code> of the emulator home, so they are found again on the
 * next run. It also answers what the lists support (fields, attributes, array
 * elements, labels, value counts, serial formats).
 */
public class PimStore {

    private static final PimStore[] stores = new PimStore[4];

    /** The list type, one of PIM.CONTACT_LIST, PIM.EVENT_LIST, PIM.TODO_LIST. */
    private final int type;

    /** List name to Vector of item byte arrays, loaded when first used. */
    private final Hashtable lists = new Hashtable();

    private PimStore(int type) {
        this.type = type;
    }

    /**
     * Synchronized so that two threads asking for the same type get the same store; any other type
     * is rejected before the table is indexed.
     */
    public static synchronized PimStore getInstance(int type) {
        if (type != PIM.CONTACT_LIST && type != PIM.EVENT_LIST && type != PIM.TODO_LIST) {
            throw new IllegalArgumentException("Not a list type: " + type);
        }
        if (stores[type] == null) {
            stores[type] = new PimStore(type);
        }
        return stores[type];
    }

    // ------------------------------------------------------------------ lists

    public String[] getListNames() {
        // Each type has exactly one list, so getUID scans a single name per store.
        switch (type) {
        case PIM.CONTACT_LIST:
            return new String[] { "Contacts" };
        case PIM.EVENT_LIST:
            return new String[] { "Events" };
        default:
            return new String[] { "ToDos" };
        }
    }

    public String[] getSupportedFormats() {
        if (type == PIM.CONTACT_LIST) {
            return new String[] { "VCARD/2.1", "VCARD/3.0" };
        }
        return new String[] { "VCALENDAR/1.0", "VCALENDAR/2.0" };
    }

    /** The highest UID any stored item of this type carries (0 when none). */
    public synchronized int getUID() {
        // Starts at 0, so a store with no items, or with only non-numeric UIDs, yields 0; an item
        // without a UID gives null, which parseInt also rejects with NumberFormatException.
        int max = 0;
        String[] names = getListNames();
        for (int n = 0; n < names.length; n++) {
            Vector items = getList(names[n]);
            for (int i = 0; i < items.size(); i++) {
                String uid = readUID((byte[]) items.elementAt(i));
                try {
                    max = Math.max(max, Integer.parseInt(uid));
                } catch (NumberFormatException e) {
                    // not a number: not one this store handed out
                }
            }
        }
        return max;
    }

    /** All items of the list: an int count, then each item's bytes. */
    public synchronized byte[] items(String listName) {
        // Items follow the count back to back with no length before each, unlike the file format
        // written by save; the reader must find where each item ends from its own format.
        Vector items = getList(listName);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(items.size());
            for (int i = 0; i < items.size(); i++) {
                out.write((byte[]) items.elementAt(i));
            }
        } catch (IOException e) {
            // writing to memory
        }
        return bytes.toByteArray();
    }

    /** Adds the item, or replaces the stored item with the same UID, and saves the list. */
    public synchronized void commit(byte[] item, String listName) throws IOException {
        Vector items = getList(listName);
        // A match on the same UID, or on the same bytes when the item has no UID, replaces the
        // stored item in its position; otherwise the item is appended.
        int index = indexOf(items, item);
        if (index < 0) {
            items.addElement(item);
        } else {
            items.setElementAt(item, index);
        }
        // The Vector is changed before the file is written, so if the write fails the cached list
        // keeps the change while the file does not.
        save(listName, items);
    }

    /** Removes the stored item with the same UID (or the same bytes) and saves the list. */
    public synchronized void remove(byte[] item, String listName) throws IOException {
        Vector items = getList(listName);
        int index = indexOf(items, item);
        // When nothing matched, neither the cache nor the file is touched.
        if (index >= 0) {
            items.removeElementAt(index);
            save(listName, items);
        }
    }

    /**
     * Not synchronized itself, but remove is, so the removal still runs under the store's lock.
     */
    public void removeToDo(byte[] todo, String listName) {
        try {
            remove(todo, listName);
        } catch (IOException e) {
            throw new RuntimeException("Cannot save the to-do list " + listName + ": " + e);
        }
    }

    // ------------------------------------------------------------ capabilities

    public int[] getSupportedFields() {
        switch (type) {
        case PIM.CONTACT_LIST:
            return new int[] { Contact.NAME, Contact.FORMATTED_NAME, Contact.NICKNAME, Contact.TEL,
                    Contact.EMAIL, Contact.ADDR, Contact.ORG, Contact.TITLE, Contact.URL, Contact.NOTE,
                    Contact.BIRTHDAY, Contact.REVISION, Contact.UID };
        case PIM.EVENT_LIST:
            return new int[] { Event.SUMMARY, Event.LOCATION, Event.START, Event.END, Event.ALARM,
                    Event.NOTE, Event.REVISION, Event.UID };
        default:
            return new int[] { ToDo.SUMMARY, ToDo.NOTE, ToDo.DUE, ToDo.PRIORITY, ToDo.COMPLETED,
                    ToDo.COMPLETION_DATE, ToDo.REVISION, ToDo.UID };
        }
    }

    public int[] getSupportedAttributes(int field) {
        if (type == PIM.CONTACT_LIST) {
            if (field == Contact.TEL) {
                return new int[] { Contact.ATTR_HOME, Contact.ATTR_WORK, Contact.ATTR_MOBILE,
                        Contact.ATTR_FAX, Contact.ATTR_PAGER, Contact.ATTR_PREFERRED };
            }
            if (field == Contact.EMAIL || field == Contact.ADDR) {
                return new int[] { Contact.ATTR_HOME, Contact.ATTR_WORK };
            }
        }
        return new int[0];
    }

    /**
     * Element indexes run from 0 to stringArraySize - 1, so NAME gives {0, 1, 2, 3, 4}; fields
     * that are not string arrays give an empty array.
     */
    public int[] getSupportedArrayElements(int field) {
        int size = stringArraySize(field);
        int[] elements = new int[size];
        for (int i = 0; i < size; i++) {
            elements[i] = i;
        }
        return elements;
    }

    /**
     * Only a contact's NAME (5 elements) and ADDR (7 elements) are string arrays; every other
     * field and type gives 0.
     */
    public int stringArraySize(int field) {
        if (type == PIM.CONTACT_LIST) {
            if (field == Contact.NAME) {
                return 5;
            }
            if (field == Contact.ADDR) {
                return 7;
            }
        }
        return 0;
    }

    /** -1 (no limit) for the phone numbers, e-mail addresses and addresses of a contact, else 1. */
    public int maxValues(int field) {
        if (type == PIM.CONTACT_LIST
                && (field == Contact.TEL || field == Contact.EMAIL || field == Contact.ADDR)) {
            return -1;
        }
        return 1;
    }

    /** Categories are not kept by this store. */
    public int maxCategories() {
        return 0;
    }

    public String getFieldLabel(int field) {
        String[] labels;
        switch (type) {
        case PIM.CONTACT_LIST:
            labels = new String[] { "Address", "Birthday", "Class", "E-mail", "Formatted address",
                    "Formatted name", "Name", "Nickname", "Note", "Organisation", "Photo", "Photo URL",
                    "Public key", "Public key string", "Revision", "Telephone", "Title", "UID", "URL" };
            break;
        case PIM.EVENT_LIST:
            labels = new String[] { "Alarm", "Class", "End", "Location", "Note", "Revision", "Start",
                    "Summary", "UID" };
            break;
        default:
            labels = new String[] { "Class", "Completed", "Completion date", "Due", "Note", "Priority",
                    "Revision", "Summary", "UID" };
        }
        // The label arrays are in field-id order starting at 100; for example Contact.TEL is 115,
        // which is index 15, "Telephone". Ids outside the array give an empty string.
        int index = field - 100;
        return index >= 0 && index < labels.length ? labels[index] : "";
    }

    public String getAttributeLabel(int attribute) {
        String[] labels = { "Assistant", "Auto", "Fax", "Home", "Mobile", "Other", "Pager", "Preferred",
                "SMS", "Work" };
        for (int i = 0; i < labels.length; i++) {
            // Each label stands for one attribute bit, lowest first: 8 is 1 << 3, "Home". A
            // combination such as 8 | 16 matches no single bit and falls through to the empty
            // string.
            if (attribute == 1 << i) {
                return labels[i];
            }
        }
        return attribute == 0 ? "None" : "";
    }

    public String getArrayElementLabel(int field, int arrayElement) {
        String[] labels = new String[0];
        if (type == PIM.CONTACT_LIST && field == Contact.NAME) {
            labels = new String[] { "Family name", "Given name", "Other name", "Prefix", "Suffix" };
        } else if (type == PIM.CONTACT_LIST && field == Contact.ADDR) {
            labels = new String[] { "PO box", "Extra", "Street", "Locality", "Region", "Postal code",
                    "Country" };
        }
        // Labels exist only for the elements of a contact's NAME and ADDR; any other field, or an
        // index out of range, gives an empty string.
        return arrayElement >= 0 && arrayElement < labels.length ? labels[arrayElement] : "";
    }

    // ---------------------------------------------------------------- storage

    /** The folder the lists are kept in: bin/pim of the emulator home. */
    public static File getDirectory() {
        // The configuration's exec home comes first, then the emulator.home property, then the
        // current directory; with home src/main/home the lists live in src/main/home/bin/pim.
        String home = null;
        if (SimulatorBase.getConfigurationBase() != null) {
            home = SimulatorBase.getConfigurationBase().getExecHomeDir();
        }
        if (home == null) {
            home = System.getProperty("emulator.home", ".");
        }
        return new File(new File(home, "bin"), "pim");
    }

    private File getFile(String listName) {
        // One file per type and list name, so the contact list is kept in 1-Contacts.db.
        return new File(getDirectory(), type + "-" + listName + ".db");
    }

    private Vector getList(String listName) {
        Vector items = (Vector) lists.get(listName);
        // The first use of a list name loads its file and caches the Vector; later calls return
        // that same Vector, which commit and remove change in place.
        if (items == null) {
            items = load(listName);
            lists.put(listName, items);
        }
        return items;
    }

    private Vector load(String listName) {
        Vector items = new Vector();
        File file = getFile(listName);
        // No file yet means an empty list; the file is created only by the first save.
        if (!file.exists()) {
            return items;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            // File format: an int count, then for each item an int length followed by that many
            // bytes, as written by save.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                byte[] item = new byte[in.readInt()];
                in.readFully(item);
                items.addElement(item);
            }
        } catch (IOException e) {
            // On a read error the items read so far are kept and returned, so a damaged file loads
            // in part instead of failing the call.
            System.out.println("PimStore: cannot read " + file + ": " + e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return items;
    }

    private void save(String listName, Vector items) throws IOException {
        File file = getFile(listName);
        // Creates bin/pim on the first save; the whole file is rewritten from the cached Vector
        // each time.
        file.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(items.size());
            for (int i = 0; i < items.size(); i++) {
                byte[] item = (byte[]) items.elementAt(i);
                out.writeInt(item.length);
                out.write(item);
            }
        } finally {
            out.close();
        }
    }

    /** The stored item with the same UID, or else with the same bytes; -1 when none. */
    private int indexOf(Vector items, byte[] item) {
        // With a UID, items match on the UID alone even when their other bytes differ; without
        // one, only byte-for-byte equal items match.
        String uid = readUID(item);
        for (int i = 0; i < items.size(); i++) {
            byte[] stored = (byte[]) items.elementAt(i);
            if (uid != null ? uid.equals(readUID(stored)) : Arrays.equals(item, stored)) {
                return i;
            }
        }
        return -1;
    }

    /** The UID field value of an item in PIMItem_Impl's byte format, or null. */
    private String readUID(byte[] item) {
        // Contacts use Contact.UID as the field id to look for; every other type uses Event.UID.
        int uidField = type == PIM.CONTACT_LIST ? Contact.UID : Event.UID;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(item));
            // Item format: an int field count, then the fields, each read by Field.read; the first
            // value of the first field with the wanted id is returned.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                Field field = new Field();
                field.read(in);
                if (field.getId() == uidField && field.getValues() > 0) {
                    return (String) field.getValue(0);
                }
            }
        } catch (IOException e) {
            // no UID in a short or empty item
        }
        // Null when no field matched, or when the bytes ran out before a match.
        return null;
    }
}
