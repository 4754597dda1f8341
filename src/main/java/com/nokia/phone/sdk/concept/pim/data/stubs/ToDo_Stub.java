package com.nokia.phone.sdk.concept.pim.data.stubs;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;
import com.nokia.phone.sdk.concept.pim.data.shared.PIMList_Impl;
import com.nokia.phone.sdk.concept.pim.data.shared.ToDo_Impl;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.ToDo;

/**
 * To-do item whose commit and category queries are forwarded to the to-do mirror.
 */
public class ToDo_Stub extends ToDo_Impl
{
    private static String TODO_MIRROR_PACKAGE = "com.nokia.phone.sdk.concept.pim.mirrors.ToDoMirror";
    private static final byte HDR_COMMIT[] = MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "commit", false);
    private static final byte HDR_MAX_CATEGORIES[] = MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "maxCategories", false);

    private boolean isCategoriesSupported;

	/**
	 * Constructor
	 */
	public ToDo_Stub (){ 
		super();
	    // Makes a mirror round trip while the object is being constructed.
	    init();
	}

	/**
	 * Constructor
	 */
	public ToDo_Stub (PIMList list){ 
		super(list); 
	    init();
	}
    /**
     * Initializes some private booleans with respect to the categories support.
     */
    private void init()
    {
        // Zero from an error or an unreachable mirror makes categories unsupported for this item.
        if (maxCategories() == 0)
        {
            isCategoriesSupported = false;
        }
        else
        {
            isCategoriesSupported = true;
        }
    }
    
    /**
     * <code>addToCategory()</code> throws <code>NullPointerException</code>
     * if the category is null and <code>PIMException</code> if categories
     * are not supported.
     */
    public void addToCategory(String category) throws PIMException
    {
        if (category == null)
        {
            throw new NullPointerException("ToDo addToCategory().Value null.");
        }
        // Relies on the value cached at construction, not a fresh mirror call.
        if (!isCategoriesSupported)
        {
            throw new PIMException("Categories not supported",
                    0);
        }
        super.addToCategory(category);
    }
    
	public void commit() throws PIMException {
		if (mylist == null){
			throw new PIMException("Item belongs to no list.",
					1);
		}

		// Requires the owning list to be a PIMList_Impl.
		if (mylist.mode == PIM.READ_ONLY) {
			throw new SecurityException("List is in read only mode.");
		}
		
		// The superclass commit runs only after the list and mode checks pass.
		super.commit();
		
		// Make sure the item carries the UID of its list in field 108.
	    boolean isListAdded = false;
		int[] allfields = getFields();
	    for (int i =0; i < allfields.length; i++)
	    {
		    // To-dos share field 108 with events for the list UID.
		    if (allfields[i] == 108)
		    {
		    	isListAdded = true;
		    }
	    }
		// else adding the list UID as a field in the commit
	    if (!isListAdded){
	    	 this.addString(108, PIMItem.ATTR_NONE, mylist.getUID() + "");
	    }
	    
	    // Serialise the item into a byte array and send it to the mirror.
		
		byte[] data = new byte[0];

		try {
			// Any exception from serialization is swallowed; the commit then sends an empty
			// payload.
			data = toByteArray();
			if (data == null){
				data = new byte[0];
			}

		} catch (Exception e) {
		}
		MirrorConnection mirrorConn = null;
		try {
			mirrorConn = MEMirrorConnectionPool.getInstance().getConnection(
					1);
			mirrorConn.reserve();

			MirrorInputStream mirrorInput = mirrorConn.getMirrorInput();
			MirrorOutputStream mirrorOutput = mirrorConn.getMirrorOutput();

			// Request layout: header, serialized item, owning list name.
			mirrorOutput.write(HDR_COMMIT);
			mirrorOutput.writeByteArray(data);
			mirrorOutput.writeUTF(mylist.getName());
			mirrorOutput.flush();
			
            // Now Reading Response.
		    mirrorInput.readResponseHeader();
		    if (mirrorInput.isError())
		    {
		    System.out.println("ToDo_Stub commit is in error ! ! !..");
		    throw new PIMException("ToDo_Stub commit is in error.", 1);
	        }
			// -------------------------------------
			// set isModified and isCommited fields
			// -------------------------------------
			isModified = false;
			// Set only when the mirror exchange succeeded.
			isCommited = true;
		} catch (PIMException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PIMException(e.toString(), 1);
		} finally {
			// Releasing connection to pool.
			if (mirrorConn != null) {
				mirrorConn.release();
			}
		}
	}

    /** 
     * Returns the maximum number of categories which this <code>PIMItem</code>
     * can be added to, as reported by the mirror.
     * @return the maximum number of categories the item can belong to, or 0
     *         if the mirror cannot be reached
     */
    public int maxCategories() {
		MirrorConnection mirrorConn = null;
		int retVal = 0;        
		try {
			mirrorConn = MEMirrorConnectionPool.getInstance().getConnection(
					1);
			mirrorConn.reserve();
            MirrorInputStream mirrorInput = mirrorConn.getMirrorInput();
            MirrorOutputStream mirrorOutput = mirrorConn.getMirrorOutput();
			
			mirrorOutput.write(HDR_MAX_CATEGORIES);
            mirrorOutput.flush();
            // Now Reading Response.
		    mirrorInput.readResponseHeader();
		    if (mirrorInput.isError())
		    {
	        }
		    // Read even after an error header; an exception from this read leaves the result at 0.
		    retVal = mirrorInput.readInt();
		} catch (Exception e) { 
		    e.printStackTrace();
		} finally {
		    // Release only if a connection was obtained.
		    if (mirrorConn != null) {
		        mirrorConn.release();
		    }
		}
        return retVal;
    }

	public void addInt(int id, int attributes, int value) {
		// Priority must be within 0 to 9 inclusive; for example 10 or -1 throws, while 0 and 9
		// pass. Other fields are not range-checked.
		if ((id == ToDo.PRIORITY)&&((value < 0)||(value>9)))
		{
			throw new IllegalArgumentException("Wrong PRIORITY value.");
		}
		super.addInt(id, attributes, value);
	}
	
	public void setInt(int id, int index, int attributes, int value) {
		// Applies the same 0 to 9 priority rule as addInt, so replacing a value cannot get around
		// the range.
		if ((id == ToDo.PRIORITY)&&((value < 0)||(value>9)))
		{
			throw new IllegalArgumentException("Wrong PRIORITY value.");
		}
		super.setInt(id, index, attributes, value);
	}

}
