package com.nokia.phone.sdk.concept.pim.data.stubs;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;
import com.nokia.phone.sdk.concept.pim.data.shared.Event_Impl;
import com.nokia.phone.sdk.concept.pim.data.shared.PIMList_Impl;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

/**
 * Event item whose commit and category queries are forwarded to the event mirror over a pooled
 * connection.
 */
public class Event_Stub extends Event_Impl
{
    private static String EVENT_MIRROR_PACKAGE = "com.nokia.phone.sdk.concept.pim.mirrors.EventMirror";
    /**
     * Commit request header; the body is the serialized event followed by the owning list's name.
     */
    private static final byte HDR_COMMIT[] = MirrorOutputStream.mirrorTargetToBytes(EVENT_MIRROR_PACKAGE, "commit", false);
    private static final byte HDR_MAX_CATEGORIES[] = MirrorOutputStream.mirrorTargetToBytes(EVENT_MIRROR_PACKAGE, "maxCategories", false);

    private boolean isCategoriesSupported;

    /**
     * Constructor
     */
    public Event_Stub()
    {
        super();
        // Asks the mirror for the category limit during construction, so each new event costs one
        // round trip.
        init();
    }

    /**
     * Constructor
     */
    public Event_Stub(PIMList list)
    {
        super(list);
        init();
    }

    /**
     * Initializes some private booleans with respect to the categories support.
     */
    private void init()
    {
        // A result of 0, whether reported or caused by a failure, marks categories as unsupported
        // for the lifetime of this item.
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
     * <code>commit()</code> throws <code>PIMException</code> if the item
     * does not belong to a <code>PIMList</code>, and
     * <code>SecurityException</code> if the list is read only.
     */
    public void commit() throws PIMException
    {
        if (mylist == null)
        {
            throw new PIMException("Item belongs to no list.",
                    1);
        }

        // The cast requires the owning list to be a PIMList_Impl.
        if (mylist.mode == PIM.READ_ONLY)
        {
            throw new SecurityException("List is in read only mode.");
        }
        // The list and mode checks run first so that invalid commits never reach the superclass.
        super.commit();
        // Make sure the item carries the UID of its list in field 108.
        boolean isListAdded = false;
        int[] allfields = getFields();
        for (int i = 0; i < allfields.length; i++)
        {
            // Events keep the owning list's UID in field 108, not the 117 used by contacts.
            if (allfields[i] == 108)
            {
                isListAdded = true;
            }
        }
        // else adding the list UID as a field in the commit
        if (!isListAdded)
        {
            // Added only when absent, so repeated commits never add the UID field twice.
            this.addString(108, PIMItem.ATTR_NONE, mylist.getUID()
                    + "");
        }
        byte[] data = new byte[0];

        try
        {
            // Serialization errors are swallowed and an empty payload is sent instead.
            data = toByteArray();
            if (data == null)
            {
                data = new byte[0];
            }
        }
        catch (Exception e)
        {
        }
        MirrorConnection mirrorConn = null;
        try
        {
            mirrorConn = MEMirrorConnectionPool.getInstance().getConnection(
                    1);
            mirrorConn.reserve();

            MirrorInputStream mirrorInput = mirrorConn.getMirrorInput();
            MirrorOutputStream mirrorOutput = mirrorConn.getMirrorOutput();

            // The header, payload and list name must follow this order for the mirror to parse the
            // request.
            mirrorOutput.write(HDR_COMMIT);
            mirrorOutput.writeByteArray(data);
            mirrorOutput.writeUTF(mylist.getName());
            mirrorOutput.flush();

            // Now Reading Response.
            mirrorInput.readResponseHeader();
            if (mirrorInput.isError())
            {
                System.out.println("Event_Stub commit is in error ! ! !..");
                throw new PIMException("Event commit failed.", PIMException.GENERAL_ERROR);
            }
            // -------------------------------------
            // set isModified and isCommited fields
            // -------------------------------------
            isModified = false;
            // Set only after the mirror has accepted the commit.
            isCommited = true;
        }
        catch (PIMException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new PIMException("Event commit failed: " + e, PIMException.GENERAL_ERROR);
        }
        finally
        {
            // Releasing connection to pool.
            if (mirrorConn != null)
            {
                mirrorConn.release();
            }

        }

    }

    /**
     * Returns the maximum number of categories which this
     * <code>PIMItem</code> can be added to, as reported by the mirror.
     * 
     * @return the maximum number of categories the item can belong to, or 0
     *         if the mirror cannot be reached
     */
    public int maxCategories()
    {
        MirrorConnection mirrorConn = null;
        int retVal = 0;

        try
        {
            mirrorConn = MEMirrorConnectionPool.getInstance().getConnection(1);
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
            // Unlike the contact stub, the integer is read even after an error header, so its
            // value then depends on what the stream holds; an exception from this read leaves 0.
            retVal = mirrorInput.readInt();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Skipped if getConnection failed before assigning the connection.
            if (mirrorConn != null)
            {
                mirrorConn.release();
            }
        }
        return retVal;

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
            throw new NullPointerException("Event addToCategory().Value null.");
        }
        // Uses the flag cached at construction, so no mirror call is made here.
        if (!isCategoriesSupported)
        {
            throw new PIMException("Categories not supported",
                    0);
        }

        super.addToCategory(category);
    }
}
