package com.nokia.phone.sdk.concept.pim.data.stubs;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;
import com.nokia.phone.sdk.concept.pim.data.shared.Contact_Impl;
import com.nokia.phone.sdk.concept.pim.data.shared.PIMList_Impl;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

/**
 * <code>Contact</code> item whose commit and category queries are forwarded
 * to the contact mirror.
 *
 */
public class Contact_Stub extends Contact_Impl
{

    /**
     * Names the mirror class on the other side of the connection; the headers below are built from
     * it once, at class load.
     */
    private static String CONTACT_MIRROR_PACKAGE = "com.nokia.phone.sdk.concept.pim.mirrors.ContactMirror";
    /**
     * Header written first in a commit request; the payload that follows is the serialized item
     * and then the list name, in that order.
     */
    private static final byte HDR_COMMIT[] = MirrorOutputStream.mirrorTargetToBytes(CONTACT_MIRROR_PACKAGE, "commit", false);
    private static final byte HDR_MAX_CATEGORIES[] = MirrorOutputStream.mirrorTargetToBytes(CONTACT_MIRROR_PACKAGE, "maxCategories", false);

    /**
     * Set once at construction from the mirror's answer; addToCategory in this class queries the
     * mirror again instead of reading it.
     */
    private boolean isCategoriesSupported;

    /**
     * Constructor
     */
    public Contact_Stub()
    {
        super();
        // Runs a mirror round trip during construction, so creating an item needs a reachable
        // connection pool; if the mirror fails, categories count as unsupported.
        init();
    }

    /**
     * Constructor
     */
    public Contact_Stub(PIMList list)
    {
        super(list);
        init();
    }

    /**
     * Initializes some private booleans with respect to the categories support.
     */
    private void init()
    {
        // Zero covers both "no categories" and a failed mirror call, since maxCategories returns 0
        // in either case.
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
        int i = 0;

        if (mylist == null)
        {
            throw new PIMException("Item belongs to no list.",
                    1);
        }

        // Assumes every list handed to this item is a PIMList_Impl; any other PIMList makes this
        // cast throw ClassCastException.
        if (mylist.mode == PIM.READ_ONLY)
        {
            throw new SecurityException("List is in read only mode.");
        }
        // The local checks come first so that a missing list or a read-only list is rejected
        // before the superclass commit runs.
        super.commit();

        // Make sure the item carries the UID of its list in field 117.
        boolean isListAdded = false;
        int allfields[] = getFields();
        // The loop does not stop at the first match, so a field listed more than once still leaves
        // the flag true.
        for (i = 0; i < allfields.length; i++)
        {
            if (allfields[i] == 117)
            {
                isListAdded = true;
            }
        }
        // else adding the list UID as a field in the commit
        if (!isListAdded)
        {
            // The UID is stored as text; for example a list UID of 3 becomes the string "3".
            addString(117, PIMItem.ATTR_NONE, mylist.getUID()
                    + "");
        }

        // Starts empty so that a null or failed serialization still sends a zero-length payload
        // rather than aborting the commit.
        byte data[] = new byte[0];

        try
        {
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
            // The connection is reserved for the whole request and response, so the header,
            // payload and reply cannot interleave with another caller's traffic on it.
            mirrorConn = MEMirrorConnectionPool.getInstance().getConnection(
                    1);
            mirrorConn.reserve();

            MirrorInputStream mirrorInput = mirrorConn.getMirrorInput();
            MirrorOutputStream mirrorOutput = mirrorConn.getMirrorOutput();

            mirrorOutput.write(HDR_COMMIT);
            mirrorOutput.writeByteArray(data);
            mirrorOutput.writeUTF(mylist.getName());
            // The flush sends the request before the blocking read of the response header.
            mirrorOutput.flush();

            // Now Reading Response.
            mirrorInput.readResponseHeader();
            if (mirrorInput.isError())
            {
                System.out.println("Contact_Stub IS IN ERROr");
                // The error class name is read so the response is consumed, and the commit fails.
                throw new PIMException("Mirror error: " + mirrorInput.getErrorClassName());
            }
            // -------------------------------------
            // set isModified and isCommited fields
            // -------------------------------------
            isModified = false;
            // The item is marked committed only when the mirror accepted it.
            isCommited = true;
        }
        catch (PIMException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new PIMException(e.toString());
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
     *         if the mirror reports an error or cannot be reached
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
            // An error reply skips the integer read, so the result stays 0 and categories look
            // unsupported.
            if (mirrorInput.isError())
            {
            }
            else
            {
                retVal = mirrorInput.readInt();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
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
            throw new NullPointerException("Contact addToCategory().Value null.");
        }
        // Every call here makes a fresh mirror round trip, so the answer can differ from the one
        // cached at construction.
        if (maxCategories() == 0)
        {
            throw new PIMException("Categories not supported", 0);
        }
        if (maxCategories() == 0)
        {
            throw new PIMException("Categories not supported");
        }
        // Only reached with a non-null category and a nonzero category limit from the mirror.
        super.addToCategory(category);
    }
}
