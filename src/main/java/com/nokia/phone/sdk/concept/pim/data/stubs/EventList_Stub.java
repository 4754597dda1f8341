/*
 * Implements a PIM event list whose data and metadata are held by a remote mirror. Most methods
 * send a request over a pooled mirror connection and decode the reply. Each remote call takes
 * connection 1 from the pool, reserves it, writes a prebuilt header and any arguments, flushes,
 * reads the response header, reads the payload only when no error is flagged, and releases the
 * connection in a finally block. Remote failures are printed and the call falls back to an empty,
 * zero or unchanged result instead of throwing. Construction fetches the initial UID and the
 * category list once; after that, add, delete and rename change the local category Vector without
 * contacting the mirror. The filtering queries call items() to fetch and decode every event, then
 * filter locally or, for date queries, send the events' start or end times back to the mirror,
 * which picks the matches.
 */
package com.nokia.phone.sdk.concept.pim.data.stubs;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;
import com.nokia.phone.sdk.concept.pim.data.shared.EventList_Impl;
import com.nokia.phone.sdk.concept.pim.data.shared.PIMItem_Impl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.ToDo;
import javax.microedition.pim.UnsupportedFieldException;

/**
 * Builds on EventList_Impl, which supplies the list name, the isListClosed flag and the uid field
 * that this class reads and sets.
 */
public  class EventList_Stub extends EventList_Impl {
	/**
	 * Declared before the headers because static initializers run in textual order, so the name is
	 * set when each header below is encoded.
	 */
	private static String EVENTLIST_MIRROR_PACKAGE = "com.nokia.phone.sdk.concept.pim.mirrors.EventListMirror";
	/**
	 * Each HDR_ constant is the encoded request prefix for one mirror operation, named by the
	 * second argument, built once at class load and written as the first bytes of that request.
	 */
	private static final byte[] HDR_GET_SUPPORTED_FIELDS = MirrorOutputStream
			.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
					"getSupportedFields", false);
	private static final byte[] HDR_GET_SUPPORTED_ATTRIBUTES = MirrorOutputStream
			.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
					"getSupportedAttributes", false);
	private static final byte[] HDR_GET_SUPPORTED_ARRAY_ELEMENTS = MirrorOutputStream
			.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
					"getSupportedArrayElements", false);
	private static final byte[] HDR_GET_ARRAY_ELEMENT_LABEL = MirrorOutputStream
			.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
					"getArrayElementLabel", false);
	private static final byte[] HDR_GET_ATTRIBUTE_LABEL = MirrorOutputStream
			.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
					"getAttributeLabel", false);
	private static final byte[] HDR_GET_FIELD_LABEL = MirrorOutputStream
			.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
					"getFieldLabel", false);
	private static final byte[] HDR_ITEMS = MirrorOutputStream
			.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
					"items", false);
	private static final byte[] HDR_FIND_EVENTS_STARTING = MirrorOutputStream
	.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
			"findEventsStarting", false);
	private static final byte[] HDR_FIND_EVENTS_ENDING = MirrorOutputStream
	.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
			"findEventsEnding", false);
	private static final byte[] HDR_FIND_EVENTS_OCCURING = MirrorOutputStream
	.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
			"findEventsOccuring", false);
	private static final byte[] HDR_REMOVE_EVENT = MirrorOutputStream
	.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
			"removeEvent", false);
	private static final byte[] HDR_LOAD_CATEGORIES = MirrorOutputStream
	.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
			"loadCategories", false);
	private static final byte[] HDR_CHECK_CATEGORY_SUPPORT = MirrorOutputStream
	.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
			"checkCategorySupport", false);
	private static final byte[] HDR_GET_UID = MirrorOutputStream
	.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
			"getUID", false);
	private static final byte[] HDR_MAX_VALUES = MirrorOutputStream
	.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
			"maxValues", false);
	private static final byte[] HDR_MAX_CATEGORIES = MirrorOutputStream
	.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE,
			"maxCategories", false);
	/**
	 * Overwritten by the constructor. Write operations reject READ_ONLY and read operations reject
	 * WRITE_ONLY.
	 */
	private int mode = PIM.READ_ONLY;
	/**
	 * Set by init from the mirror's category maximum. While false, maxCategories answers 0 without
	 * a remote call and the category edit methods throw PIMException.
	 */
	private boolean isCategoriesSupported;
	/**
	 * Local cache of category names, filled once by loadCategories during construction and
	 * afterwards changed only by addCategory, deleteCategory and renameCategory.
	 */
	private Vector categories = new Vector(5);
	
    /**
     * Uses the list name "default".
     */
    public EventList_Stub(int mode) {
        this(mode, "default");
    }

    /**
     * The superclass receives mode and name first, because init makes up to three remote calls
     * (UID, category maximum, categories) that rely on the list already being set up.
     */
    public EventList_Stub(int mode, String name) {
        super(mode, name);
        this.mode = mode;
        init();
    }
    
    
	private void init ()
	{
		// Stores the mirror's starting UID in the inherited uid field. On a mirror error, uid
		// keeps its previous value.
		getInitialUID();
		// Only the zero-or-not result matters here. isCategoriesSupported is set first so that
		// maxCategories() asks the mirror, and categories are loaded when it answers non-zero.
		isCategoriesSupported = true;
		if (maxCategories() == 0)
			isCategoriesSupported = false;
		else
			isCategoriesSupported = true;
			// This if runs after the if/else whatever its indentation suggests, so categories are
			// loaded only when the mirror reported a non-zero maximum.
			if (isCategoriesSupported)
		{
			loadCategories();
		}
	}
	
    /**
     * The new event is tied to this list but is not sent to the mirror here.
     */
    public Event createEvent() {
        return new Event_Stub(this);
    }

    /**
     * Builds a new Event in this list and copies the source's repeat rule, its categories and
     * every value of each field that this list treats as valid and supported. A category that
     * cannot be added is printed and skipped, and the remaining categories are still copied.
     */
    public Event importEvent(Event item) {
        Event clone = createEvent();
        clone.setRepeat(item.getRepeat());
        String[] cates = item.getCategories();
        // A null category array is treated as no categories.
        if (cates ==null)
        	cates = new String[0];
        for (int i = 0; i < cates.length; i++)
        {
        	try {
				clone.addToCategory(cates[i]);
			} catch (PIMException e) {
				e.printStackTrace();
			}
        }
        
        // The field ids are taken before the item is attached to this list.
        int[] fields = item.getFields();
        boolean detachedItem = false;
        // Temporarily attach a list-less item so its field values can be read
        if ((item.getPIMList() == null) && item instanceof PIMItem_Impl) {
            ((PIMItem_Impl) item).setPIMList(this);
            detachedItem = true;
        }
        for (int i = 0; i < fields.length; i++) {
            int id = fields[i];
            // Fields this list does not support are dropped silently. isSupportedField makes a
            // remote call each time it runs, so a field costs at least one round trip here.
            if (!isValidField(id) || !isSupportedField(id)) {
                continue;
            }
            // Every value index from 0 to countValues-1 is copied. The switch uses this list's
            // data type for the field, not anything stored on the source item.
            for (int j = 0; j < item.countValues(id); j++)
            switch(getFieldDataType(id)) {
            case PIMItem.BINARY: {
            	byte[] b = item.getBinary(id, j);
            	// A source that still has no list (one that is not a PIMItem_Impl, so it was never
            	// attached) is copied with ATTR_NONE; otherwise the per-value attributes are
            	// carried over.
            	if (item.getPIMList() == null)
            		clone.addBinary(id, PIMItem.ATTR_NONE, b, 0, b.length);
            	else
            		clone.addBinary(id, item.getAttributes(id,j), b, 0, b.length);
            	break;
            		
        	}
            
            case PIMItem.BOOLEAN: {
        	if (item.getPIMList() == null)
        		clone.addBoolean(id, PIMItem.ATTR_NONE, item.getBoolean(id,j));
        	else
        		clone.addBoolean(id, item.getAttributes(id,j), item.getBoolean(id,j));
    		break;
        	}
            
            case PIMItem.DATE: {
            	if (item.getPIMList() == null)
            		clone.addDate(id, PIMItem.ATTR_NONE, item.getDate(id,j));
            	else
            		clone.addDate(id, item.getAttributes(id,j), item.getDate(id,j));
        		break;
            	}

            case PIMItem.INT: {
            	if (item.getPIMList() == null)
            		clone.addInt(id, PIMItem.ATTR_NONE, item.getInt(id,j));
            	else
            		clone.addInt(id, item.getAttributes(id,j), item.getInt(id,j));
        		break;
            	}
            case PIMItem.STRING: {
            	if (item.getPIMList() == null)
            		clone.addString(id, PIMItem.ATTR_NONE, item.getString(id,j));
            	else
            		clone.addString(id, item.getAttributes(id,j), item.getString(id,j));
        		break;
            	}
            case PIMItem.STRING_ARRAY: {
            	if (item.getPIMList() == null)
            		clone.addStringArray(id, PIMItem.ATTR_NONE, item.getStringArray(id,j));
            	else
            		clone.addStringArray(id, item.getAttributes(id,j), item.getStringArray(id,j));
        		break;
            	}
           
            }
        }
        // Undoes the temporary attachment: the item loses its list again and isCommited is set to
        // false whatever it was before.
        if (detachedItem && item instanceof PIMItem_Impl) {
            ((PIMItem_Impl) item).setPIMList(null);
            ((PIMItem_Impl) item).isCommited = false;
        }
        // The clone is returned uncommitted; nothing has been sent to the mirror.
        return clone;
    }

    /**
     * Checks run in a fixed order, so a null event in a READ_ONLY list raises SecurityException,
     * not NullPointerException. An event without a list gives PIMException code 3 and a closed
     * list gives code 2, in that order.
     */
    public void removeEvent(Event event) throws PIMException {

    	if (mode == PIM.READ_ONLY)
    		throw new SecurityException("removeEvent.List is in READ_ONLY mode.");
        if (event == null) {
            throw new NullPointerException("removeEvent().Item null.");
        }
        if (event.getPIMList() == null)
        {
        	throw new PIMException("Item has no list.", 3);
        }
        if (isListClosed)
        {
        	throw new PIMException("List is already closed.", 2);
        }
        // Any EventList_Stub passes this check, not only this instance.
        if ((event.getPIMList() != null)
                && !(event.getPIMList() instanceof EventList_Stub))
        {
            throw new PIMException("Item don't belong to this list.");
        }
        // Only Event_Stub instances are checked for the commit flag; other Event types skip this
        // test.
        if (event instanceof Event_Stub) {
            if (((Event_Stub) event).isCommited==false)
            	throw new PIMException("Item belongs to no list");
        }
        
		// If serialization fails or returns null, the request is still sent with an empty byte
		// array.
		byte[] pimItem = new byte[0] ;
		try{
			// An event that is not a PIMItem_Impl throws ClassCastException here; it is caught and
			// the payload stays empty.
			pimItem =((PIMItem_Impl) event).toByteArray();
			if (pimItem == null)
				pimItem = new byte[0];
		} catch (Exception so_be_it){;}
        MirrorConnection conn = null;
        
		try
		{
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			// The request carries the header, the serialized item bytes, and then the item's list
			// name as UTF, with "" sent when the list or its name is null.
			mos.write(HDR_REMOVE_EVENT);
			mos.writeByteArray(pimItem);
			String listName = "";
			PIMList list = event.getPIMList();
			if (list != null)
				listName = list.getName();
			if (listName == null)
				listName = "";
			mos.writeUTF(listName);
			mos.flush();
			mis.readResponseHeader();
			// A mirror error is not passed on to the caller. After the finally block, the event is
			// detached locally whatever the mirror answered.
			if (mis.isError()) {
				mis.getErrorClassName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			conn.release();
		}
		((PIMItem_Impl) event).setPIMList(null);
    }
    
    
    /**
     * Checks for a closed list (PIMException code 2) before checking for WRITE_ONLY. The mirror
     * receives the list name and returns a single byte array: an int count followed by that many
     * serialized events.
     */
    public synchronized Enumeration items() throws PIMException {
    	
    	if (isListClosed)    		
    		throw new PIMException("", 2);
    	if (mode == PIM.WRITE_ONLY)
    		throw new SecurityException("List is write only.");
    	byte[] b = null;
    	Vector h = new Vector(5);
    	
        MirrorConnection conn = null;
        
		try
		{
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			mos.write(HDR_ITEMS);
			mos.writeUTF(this.getName());
			mos.flush();
			mis.readResponseHeader();
			// On a mirror error, b stays null. Building the ByteArrayInputStream then throws
			// NullPointerException, which the catch below prints, so the result is an empty
			// enumeration.
			if (mis.isError()) {
				System.out.println("EVENT LIST STUB getting items is in error");
			}
				else
				b = mis.readByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			conn.release();
		}
		
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bais);
			// The count prefix sets how many events are decoded in sequence from the same stream;
			// for example, 2 means two Event_Stub.read calls. Events decoded before a read failure
			// are kept.
			int size = dis.readInt();
			for (int i = 0; i < size; i++)
			{
				Event_Stub evt = new Event_Stub(this);
				evt.read(dis);
				// Each decoded event is attached to this list and marked unmodified, so the state
				// just loaded does not count as a pending change.
				evt.setPIMList(this);
				evt.isModified = false;
				h.addElement(evt);
			}
		} catch (Exception e)
		{ e.printStackTrace();
		}
		// Returns a snapshot; later changes on the mirror are not reflected in this enumeration.
		return h.elements();
    }
  
    public Enumeration items(PIMItem matchingItem) throws PIMException {
    	
    	if ( matchingItem instanceof Contact
    			|| matchingItem instanceof ToDo)
    		throw new IllegalArgumentException("Item don't orginate from EventList") ;
    	if (isListClosed)    		
    		throw new PIMException("", 2);
        if (!this.equals(matchingItem.getPIMList())) {
            throw new IllegalArgumentException();
        }
    	if (mode == PIM.WRITE_ONLY)
    		throw new SecurityException();
        if (matchingItem == null) {
            throw new NullPointerException();
        }
        Enumeration ContactEnum = items();
        Vector vec = new Vector(5);
        while (ContactEnum.hasMoreElements()) {
            PIMItem_Impl ci = (PIMItem_Impl) ContactEnum.nextElement();
            int[] fields = matchingItem.getFields();
            // Each fetched event is tested once, so it appears in the result at most once.
            if( ci.compare(matchingItem)){
            	vec.addElement(ci);
            }
        } 
        return vec.elements();
    }
   
    
    /**
     * Substring search over every STRING and STRING_ARRAY field of each fetched event; for
     * example, "lun" matches a SUMMARY of "Team lunch".
     */
    public Enumeration items(String matchingValue) throws PIMException {
    	if (isListClosed)    		
    		throw new PIMException("", 2);
    	
    	if (mode == PIM.WRITE_ONLY)
    		throw new SecurityException();
        if (matchingValue == null) {
            throw new NullPointerException("Matching value was null.");
        }
        Enumeration ContactEnum = items();
        Vector vec = new Vector(5);
        while (ContactEnum.hasMoreElements()) {
            PIMItem_Impl ci = (PIMItem_Impl) ContactEnum.nextElement();
            int[] fields = ci.getFields();
            for (int i = 0; i < fields.length; i++) {
                // Only value index 0 of each STRING field is searched.
                if (ci.getPIMList().getFieldDataType(fields[i]) == PIMItem_Impl.STRING) {
                    boolean hit = false;
                    if (ci.getString(fields[i], 0).indexOf(matchingValue) != -1)
                        hit = true;
                    // An empty matching value matches every string field. The item is added only
                    // once, however many of its fields match.
                    if (matchingValue.equals(""))
                    	hit = true;
                    // The identity check against the last element works because events are
                    // processed one at a time, so only the most recently added entry can be the
                    // current event.
                    if (hit && (vec.isEmpty() || vec.lastElement() != ci))
                        vec.addElement(ci);
                } else if (ci.getPIMList().getFieldDataType(fields[i]) == PIMItem_Impl.STRING_ARRAY) {
                    boolean hit = false;
                    // Only the element indexes that the mirror reports as supported for the field
                    // are searched.
                    int[] elms = getSupportedArrayElements(fields[i]);
                    for (int n = 0; n < elms.length; n++) {
                        String[] str = ci.getStringArray(fields[i], elms[n]);
                        for (int nn = 0; nn < str.length; nn++) {
                            if (str[nn].indexOf(matchingValue) != -1)
                            {
                                hit = true;
                            }
                            if (matchingValue.equals(""))
                            	hit = true;
                            // The break only leaves the innermost loop. The item is still added
                            // only once for later elements or fields.
                            if (hit) {
                                if (vec.isEmpty() || vec.lastElement() != ci)
                                    vec.addElement(ci);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return vec.elements();
    }

    /**
     * A null category is mapped to PIMList.UNCATEGORIZED. An event is kept when one of its
     * category names equals the requested one exactly.
     */
    public Enumeration itemsByCategory(String category) throws PIMException {

    	if (isListClosed)    		
    		throw new PIMException("", 2);
    	if (mode == PIM.WRITE_ONLY)
    		throw new SecurityException("List is write only.");
        if (category == null) {
            category = PIMList.UNCATEGORIZED;
        }
        Enumeration ContactEnum = items();
        Vector vec = new Vector(5);
        while (ContactEnum.hasMoreElements()) {
            PIMItem_Impl ci = (PIMItem_Impl) ContactEnum.nextElement();
            String[] categories = ci.getCategories();
            if (category == null && categories.length == 0)
                vec.addElement(ci);
            // Each matching entry adds the event, so an event that lists the same category twice
            // would appear twice.
            for (int i = 0; i < categories.length; i++) {
                boolean hit = false;
                if (categories[i].equals(category)) {
                    hit = true;
                    }
                if (hit)
                    vec.addElement(ci);
            }
        }
        return vec.elements();
    	
    }
    
    /**
     * Always reports no modified attributes.
     */
    public int getModifiedAttributes(int fieldId) {
        return 0;
    }

    /**
     * Validation order is closed list, event type, WRITE_ONLY, then date range. Equal start and
     * end dates pass. The matching itself is done by the mirror in one of the three private
     * helpers below.
     */
    public Enumeration items(int eventType, long startDate, long endDate,
            boolean canOccurOutside) throws PIMException {
    	
    	if (isListClosed)    		
    		throw new PIMException("", 2);
        if (eventType != EventList.STARTING && eventType != EventList.OCCURRING
                && eventType != EventList.ENDING)
            throw new IllegalArgumentException();
    	if (mode == PIM.WRITE_ONLY)
    		throw new SecurityException();
        if (startDate > endDate) {
            throw new IllegalArgumentException("startdate(" + startDate + ") occurs before enddate(" + endDate + ").");
        }
        Enumeration enu = items();
        Vector vec = new Vector();
        while (enu.hasMoreElements()) {
            Object tmp = enu.nextElement();
            vec.addElement(tmp);
        }
        // Copies the events into an array so that an index returned by the mirror refers to the
        // same position as in the date array sent to it.
        Event[] items = new Event[vec.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = (Event) vec.elementAt(i);

        if (eventType == EventList.STARTING)
            return findEventsStarting(startDate, endDate, canOccurOutside, items);
        else if (eventType == EventList.ENDING)
            return findEventsEnding(startDate, endDate, canOccurOutside, items);
        else if (eventType == EventList.OCCURRING)
            return findEventsOccuring(startDate, endDate, canOccurOutside, items);
        return new Vector(0).elements();
    }

    /**
     * Builds starts[] in parallel with items, holding each event's first START date or -1, and
     * sends the range, the flag and the array. The mirror replies with indexes into items.
     */
    private Enumeration findEventsStarting(long start, long end, boolean canOccurOutside, Event[] items) {

        Vector vec = new Vector(5);
        long[] starts = new long[items.length];
        // The inner loop writes -1 for each field before START and stops at START. For fields
        // {SUMMARY, START}, the value is first -1 and then the START date. An event with no fields
        // keeps the array default of 0.
        for(int i = 0 ; i < starts.length; i++){
        	int[] fields = items[i].getFields();
        	for (int n = 0; n < fields.length; n++){
        		if (fields[n] == Event.START){
        			starts[i] = items[i].getDate(Event.START,0); 
        			break;
        		}
        		starts[i] = -1;
        	}
        }
		int[] result = new int[0];
		MirrorConnection conn = null;
		try {
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			mos.write(HDR_FIND_EVENTS_STARTING);
			mos.writeLong(start);
			mos.writeLong(end);
			mos.writeBoolean(canOccurOutside);
			mos.writeLongArray(starts);
			mos.flush();
			mis.readResponseHeader();
			if (!mis.isError()) {
				result = mis.readIntArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.release();
		}
        // Each returned index is used directly as a position in items. A mirror error leaves
        // result empty, which gives an empty enumeration.
        for (int i = 0; i < result.length; i++){
        	vec.addElement(items[result[i]]);
        }
        return vec.elements();
    }

    /**
     * Same protocol as findEventsStarting, but sends each event's first END date, or -1 when it
     * has none.
     */
    private Enumeration findEventsEnding(long start, long end, boolean canOccurOutside, Event[] items) {
        Vector vec = new Vector(5);
        long[] ends = new long[items.length];
        // As with starts, -1 is written for each field before END, and an event with no fields
        // keeps 0.
        for(int i = 0 ; i < ends.length; i++){
        	int[] fields = items[i].getFields();
        	for (int n = 0; n < fields.length; n++){
        		if (fields[n] == Event.END){
        			ends[i] = items[i].getDate(Event.END,0); 
        			break;
        		}
        		ends[i] = -1;
        	}
        }
		int[] result = new int[0];
		MirrorConnection conn = null;
		try {
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			mos.write(HDR_FIND_EVENTS_ENDING);
			mos.writeLong(start);
			mos.writeLong(end);
			mos.writeBoolean(canOccurOutside);
			mos.writeLongArray(ends);
			mos.flush();
			mis.readResponseHeader();
			if (!mis.isError()) {
				result = mis.readIntArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.release();
		}
        for (int i = 0; i < result.length; i++){
        	vec.addElement(items[result[i]]);
        }
        return vec.elements();
    }

    /**
     * Sends both the end and start date of every event, each -1 when missing, so the mirror can
     * test overlap with the range. The reply is a list of indexes into items.
     */
    private Enumeration findEventsOccuring(long start, long end, boolean canOccurOutside, Event[] items) {
        Vector vec = new Vector(5);
        long[] starts = new long[items.length];
        long[] ends = new long[items.length];

        for(int i = 0 ; i < starts.length; i++){
        	int[] fields = items[i].getFields();
        	boolean foundStart = false;
        	boolean foundEnd = false;
        	// Unlike the starting and ending helpers, this scans all fields first and then reads
        	// each date once, so a missing field gives -1 even when the field list is empty.
        	for (int n = 0; n < fields.length; n++){
        		if (fields[n] == Event.START){
        			foundStart = true;
        		}
        		if (fields[n] == Event.END){
        			foundEnd = true;
        		}
        	}
    		if (foundEnd)
    			ends[i] = items[i].getDate(Event.END,0); 
    		else
    			ends[i] = -1;
        	if (foundStart)
        		starts[i] = items[i].getDate(Event.START,0); 
        	else
        		starts[i] = -1;
    		foundStart = false;
    		foundEnd = false;
        	
        }
		int[] result = new int[0];
		MirrorConnection conn = null;
		try {
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			mos.write(HDR_FIND_EVENTS_OCCURING);
			mos.writeLong(start);
			mos.writeLong(end);
			mos.writeBoolean(canOccurOutside);
			// End dates are sent before start dates
			mos.writeLongArray(ends);
			mos.writeLongArray(starts);
			mos.flush();
			mis.readResponseHeader();
			if (!mis.isError()) {
				result = mis.readIntArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.release();
		}
		// Logs the match count to standard output.
		System.out.println("EVENTS occuring Found " + result.length + " that match...");
        for (int i = 0; i < result.length; i++){
        	vec.addElement(items[result[i]]);
        }
        System.out.println("Eventstoreturn size " + vec.size());
        return vec.elements();
    }
    
    /**
     * getFieldDataType runs first and throws its own exceptions for invalid or unsupported fields.
     * It returns only INT, DATE or STRING, so every field that reaches this type test is rejected
     * here.
     */
    public int[] getSupportedArrayElements(int field) {
            if (getFieldDataType(field) != PIMItem.STRING_ARRAY){
                throw new IllegalArgumentException("Field datatype not STRING_ARRAY.");
            }
        if (!isValidArrayField(field)) {
            throw new IllegalArgumentException("getSupportedArrayElements().Field " + field + " not valid.");
        }
        if (!isSupportedField(field)) {
            throw new UnsupportedFieldException("gettingSupportedArrayElements "  + field);
        }
    	int[] result = new int[0];
        MirrorConnection conn = null;
		try {
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			mos.write(HDR_GET_SUPPORTED_ARRAY_ELEMENTS);
			mos.writeInt(field);
			mos.flush();
			mis.readResponseHeader();
			if (!mis.isError()) {
				result = mis.readIntArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.release();
		}
        return result;
    }
    
    /**
     * Checks field validity locally and support remotely, then fetches the attributes, so one call
     * makes two round trips. A mirror error yields an empty array.
     */
    public int[] getSupportedAttributes(int field) {
		if (!isValidField(field)) {
			throw new IllegalArgumentException("getSupportedAttributes().Field "
					+ field + " not valid.");
		}
		if (!isSupportedField(field)) {
			throw new UnsupportedFieldException(
					"getSupportedAttributes().Field " + field + " not supported.");
		}
		int[] result = new int[0];
		MirrorConnection conn = null;
		try {
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			mos.write(HDR_GET_SUPPORTED_ATTRIBUTES);
			mos.writeInt(field);
			mos.flush();
			mis.readResponseHeader();
			if (!mis.isError()) {
				result = mis.readIntArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.release();
		}
		return result;
    }
    
    /**
     * Nothing is cached: every call, including each one made through isSupportedField, is a full
     * round trip. On error, the mirror's error class and message are printed and an empty array is
     * returned.
     */
    public int[] getSupportedFields() {

		int[] result = new int[0];
        MirrorConnection conn = null;
		try {
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			mos.write(HDR_GET_SUPPORTED_FIELDS);
			mos.flush();
			mis.readResponseHeader();
			if (!mis.isError()) {
				result = mis.readIntArray();
			} else {
				System.out.println("EVENT_STUB getSupportedFields in error");
		    	System.out.println(" - ClassName " + mis.getErrorClassName());
		    	System.out.println(" - Msg " + mis.getErrorMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.release();
		}
        return result;
    }

    /**
     * Runs four checks in order (STRING_ARRAY type, valid array field, supported field, supported
     * element) before asking the mirror. The label is "" on a mirror error.
     */
    public String getArrayElementLabel(int field, int index) {

		String result = "";
		if (getFieldDataType(field) != PIMItem.STRING_ARRAY) {
			throw new IllegalArgumentException("Field datatype not STRING_ARRAY");
		}
		if (!isValidArrayField(field)) {
			throw new IllegalArgumentException(
					"getArrayElementLabel().Field " + field + " not valid.");
		}
		if (!isSupportedField(field)) {
			throw new UnsupportedFieldException(
					"getArrayElementLabel().Field " + field + " not supported.");
		}
		if (!isSupportedArrayElement(field, index)) {
			throw new UnsupportedFieldException(
					"getArrayElementLabel().Field " + field
							+ " not supported.2.");
		}
		String s = null;
        MirrorConnection conn = null;
		try {
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			mos.write(HDR_GET_ARRAY_ELEMENT_LABEL);
			mos.writeInt(field);
			mos.writeInt(index);
			mos.flush();
			mis.readResponseHeader();
			if (!mis.isError()) {
				result = mis.readUTF();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.release();
		}
        return result;
    }
   
    /**
     * Only ATTR_NONE passes isValidAttribute. Its label comes from the mirror, or is "" on error.
     */
    public String getAttributeLabel(int field) {
		if (!isValidAttribute(field)) {
			throw new IllegalArgumentException("Attribute " + field
					+ " not valid.");
		}
		String result = "";
        MirrorConnection conn = null;
		try {
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			mos.write(HDR_GET_ATTRIBUTE_LABEL);
			mos.writeInt(field);
			mos.flush();
			mis.readResponseHeader();
			if (!mis.isError()) {
				result = mis.readUTF();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.release();
		}
        return result;
    }

    /**
     * Linear scan of a freshly fetched field list. When the mirror fails, that list is empty, so
     * every field reports unsupported.
     */
    public boolean isSupportedField(int field) {
        int[] fields = getSupportedFields();
        for (int n = 0; n < fields.length; n++) {
            if (fields[n] == field) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * isValidArrayField returns false for every field, so this returns false in every case after
     * the remote support check, and getSupportedArrayElements is never reached from here.
     */
    public boolean isSupportedArrayElement(int field, int index) {
        if (!isSupportedField(field)) {
            return false;
        }
        if (!isValidArrayField(field)) {
            return false;
        }
        int[] elements = getSupportedArrayElements(field);
        for (int n = 0; n < elements.length; n++) {
            if (elements[n] == index) {
                return true;
            }
        }

        return false;
    }

    /**
     * The attribute is checked before the field, so an invalid attribute returns false without any
     * remote call.
     */
    public boolean isSupportedAttribute(int field, int attribute) {

        if (!isValidAttribute(attribute)) {
            return false;
        }
        if (!isSupportedField(field)) {
            return false;
            }
        int[] attr = getSupportedAttributes(field);
        for (int n = 0; n < attr.length; n++) {
            if (attr[n] == attribute) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 without contacting the mirror while categories are unsupported. Otherwise it
     * returns the mirror's value, or 0 on error.
     */
    public int maxCategories() {

		if (!isCategoriesSupported)
			return 0;
		int result = 0;
		MirrorConnection conn = null;
		try {
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			mos.write(HDR_MAX_CATEGORIES);
			mos.flush();
			mis.readResponseHeader();
			if (!mis.isError()) {
				result = mis.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.release();
		}
		return result;
    }
    
    /**
     * Appends the mirror's category names to the cache without clearing it first; it is called
     * only from init. On error, the cache is left unchanged.
     */
    private void loadCategories() {
		String[] result = null;
        MirrorConnection conn = null;
		try {
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			mos.write(HDR_LOAD_CATEGORIES);
			mos.flush();
			mis.readResponseHeader();
			if (!mis.isError()) {
				result = mis.readStringArray();
				for (int i = 0; i < result.length; i++){
					categories.addElement(result[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.release();
		}
    }

    /**
     * Validity and support are checked before the fixed id-to-type mapping. CLASS is valid but has
     * no case, so it reaches default, where isValidField is true and UnsupportedFieldException is
     * thrown even when the mirror lists CLASS as supported.
     */
    public int getFieldDataType(int field) {
    	
        if (!isValidField(field)) {
            throw new IllegalArgumentException("getFieldDataType().Field " + field + " not valid.");
        }
        if (!isSupportedField(field)) {
            throw new UnsupportedFieldException("getFieldDataType().Field " + field + " not supported.");
        }
        switch(field) {
            case Event.ALARM: return PIMItem.INT;
            case Event.END:return PIMItem.DATE;
            case Event.LOCATION:return PIMItem.STRING;
            case Event.NOTE:return PIMItem.STRING;
            case Event.REVISION:return PIMItem.DATE;
            case Event.START:return PIMItem.DATE;
            case Event.SUMMARY:return PIMItem.STRING;
            case Event.UID: return PIMItem.STRING;
            default:
                if (! isValidField(field)) {
                        throw new IllegalArgumentException();
            }
            throw new UnsupportedFieldException("getFieldDataType." + "Field " + field + " not supported.");
        }
    }

    /**
     * Exactly nine Event field ids are valid; every other id is invalid.
     */
    public boolean isValidField(int field) {
        switch(field) {
           case Event.ALARM: return true;
           case Event.CLASS:return true;
           case Event.END:return true;
           case Event.LOCATION:return true;
           case Event.NOTE:return true;
           case Event.REVISION:return true;
           case Event.START:return true;
           case Event.SUMMARY:return true;
           case Event.UID: return true;

       }
       return false;
    }
    
    /**
     * No field is an array field in this list.
     */
    public boolean isValidArrayField(int field) {
        return false;
    }
    
    /**
     * ATTR_NONE is the only valid attribute.
     */
    public boolean isValidAttribute(int field) {
        switch(field) {
                case PIMItem.ATTR_NONE:
                        return true;
                }
        return false;
    }
    
    /**
     * Checks validity, then support (one round trip), then fetches the label (a second round
     * trip). The label is "" on a mirror error.
     */
    public String getFieldLabel(int field) {
		
    	String result = "";
		if (!isValidField(field)) {
			throw new IllegalArgumentException("getFieldLabel().Field " + field
					+ " not valid");
		}
		if (!isSupportedField(field)) {
			throw new UnsupportedFieldException("getFieldLabel().Field " + field
					+ " not supported");
		}
        MirrorConnection conn = null;
		try {
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			mos.write(HDR_GET_FIELD_LABEL);
			mos.writeInt(field);
			mos.flush();
			mis.readResponseHeader();
			if (!mis.isError()) {
				result = mis.readUTF();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.release();
		}
		return result;
    }
    
    /**
     * Never contacts the mirror. If the type check passes, the method returns 0.
     */
    public int stringArraySize(int field) {
		int result = 0;
		if (getFieldDataType(field) != PIMItem.STRING_ARRAY) {
			throw new IllegalArgumentException("Type not STRING_ARRAY");
		}
		if (!isSupportedField(field)) {
			throw new UnsupportedFieldException("StringArraySize." + "Field "
					+ field + " not supported");
		}
        return result;
    }

    /**
     * Invalid fields throw. Unsupported fields return 0 without a second remote call. A mirror
     * error also returns 0.
     */
    public int maxValues(int field) {
		int result = 0;
		if (!isValidField(field)) {
			throw new IllegalArgumentException("maxValues().Field " + field
					+ " not valid.");
		}
		if (!isSupportedField(field))
			return result;
		MirrorConnection conn = null;
		try {
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			mos.write(HDR_MAX_VALUES);
			mos.writeInt(field);
			mos.flush();
			mis.readResponseHeader();
			if (!mis.isError()) {
				result = mis.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.release();
		}
		return result;
    }

    
    /**
     * Check order is closed, null, READ_ONLY, then categories unsupported. A name already in the
     * cache is ignored, and the change stays in the local cache.
     */
    public void addCategory(String category) throws PIMException {
    	
    	if (isListClosed)    		
    		throw new PIMException("", 2);
        if (category == null)
            throw new NullPointerException();
		if (mode == PIM.READ_ONLY)
			throw new SecurityException();
		if (!isCategoriesSupported)
			throw new PIMException();
		boolean found = false;
		// The scan continues after a match, but found only ever goes from false to true, so the
		// outcome is the same.
		for (int i = 0; i < categories.size(); i++){
			if (((String)categories.elementAt(i)).equals(category))
				found = true;
		}
		if (!found)
			categories.addElement(category);
    }

    /**
     * Removes the name from the local cache. With deleteUnique, it also strips the category from
     * each fetched event and removes any event that ends up with no categories.
     */
    public void deleteCategory(String category, boolean deleteUnique) throws PIMException {
            
    	if (isListClosed)    		
    		throw new PIMException("", 2);
    	if (category == null)
    		throw new NullPointerException();
		if (mode == PIM.READ_ONLY)
			throw new SecurityException();
		if (!isCategoriesSupported)
			throw new PIMException();
		for (int i = 0; i < categories.size(); i++){
			if (((String)categories.elementAt(i)).equals(category))
				categories.removeElementAt(i);
		}
    	if (deleteUnique){
    		// Fetches every event, one round trip plus decoding, only when deleteUnique is set.
    		Enumeration eum = items();
    		while (eum.hasMoreElements()){
    			Event event = (Event)eum.nextElement();
    			String[] cats = event.getCategories();
    			if (categories != null){
    				for (int i = 0; i < cats.length; i++){
    					if (cats[i].equals(category)){
    						// After the category is stripped, an event that has no categories left
    						// is removed on the mirror through removeEvent.
    						event.removeFromCategory(category);
                			if (event.getCategories().length == 0 ){
                				removeEvent(event);
                			}
    					}
    				}
    			}
    		}
    	}
    }

        /**
         * The new name is appended at the end of the cache; for example, renaming A to X in [A, B,
         * C] gives [B, C, X]. Events filed under the old name are then re-tagged.
         */
        public void renameCategory(String currentCategory, String newCategory) throws PIMException {
        	if (isListClosed)    		
        		throw new PIMException("List is closed.", 2);
        	if (mode == PIM.READ_ONLY)
        		throw new SecurityException();
            if (currentCategory == null || newCategory == null)
                throw new NullPointerException();
            if (!isCategoriesSupported)
                throw new PIMException();
            for (int i = 0; i < categories.size(); i++)
            {
            	if (categories.elementAt(i).equals(currentCategory))
            	{
            		categories.removeElementAt(i);
            		categories.addElement(newCategory);
            	}
            }
            // itemsByCategory fetches fresh copies from the mirror, and the category changes below
            // are made on those copies.
            Enumeration eum = itemsByCategory(currentCategory);
            while (eum.hasMoreElements()){
            	PIMItem item = (PIMItem)eum.nextElement();
            	item.removeFromCategory(currentCategory);
            	item.addToCategory(newCategory);
            }
        }
        
    /**
     * Reads the mirror's UID into the inherited uid field. On error, the field keeps its earlier
     * value.
     */
    private void getInitialUID()
    {
		MirrorConnection conn = null;
		try {
			conn = MEMirrorConnectionPool.getInstance().getConnection(1);
			conn.reserve();
			MirrorInputStream mis = conn.getMirrorInput();
			MirrorOutputStream mos = conn.getMirrorOutput();
			mos.write(HDR_GET_UID);
			mos.flush();
			mis.readResponseHeader();
			if (!mis.isError()) {
				uid = mis.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.release();
		}
   }
   
}
