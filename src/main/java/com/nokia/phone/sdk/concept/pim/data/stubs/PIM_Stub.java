package com.nokia.phone.sdk.concept.pim.data.stubs;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;
import com.nokia.phone.sdk.concept.midlet.MIDletSuite;
import com.nokia.phone.sdk.concept.midlet.Scheduler;
import com.nokia.phone.sdk.concept.pim.data.pdi.PIMDataParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.pim.Contact;
import javax.microedition.pim.Event;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.ToDo;

/**
 * <code>PIM</code> class for MIDP 2.0. This class defines the underlying
 * platform's PIM API support and provides access to the types of
 * <code>PIMList</code>s available.
 * 
 */
public class PIM_Stub extends PIM
{
    /*---------------------------------------------------------------------------
     Attributes
     ---------------------------------------------------------------------------*/

    /**
     * Definitions of the byte headers for the mirror connections
     */
    private static final String CONTACTLIST_MIRROR_PACKAGE = "com.nokia.phone.sdk.concept.pim.mirrors.ContactListMirror";
    /**
     * One names request and one formats request per list type, all targeting the same mirror
     * method names on different mirror classes.
     */
    private static final byte HDR_GET_CONTACTLIST_NAMES[] = MirrorOutputStream.mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE, "getListNames", false);
    private static final byte HDR_GET_CONTACTLIST_FORMATS[] = MirrorOutputStream.mirrorTargetToBytes(CONTACTLIST_MIRROR_PACKAGE, "getSupportedFormats", false);

    private static final String EVENTLIST_MIRROR_PACKAGE = "com.nokia.phone.sdk.concept.pim.mirrors.EventListMirror";
    private static final byte HDR_GET_EVENTLIST_NAMES[] = MirrorOutputStream.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE, "getListNames", false);
    private static final byte HDR_GET_EVENTLIST_FORMATS[] = MirrorOutputStream.mirrorTargetToBytes(EVENTLIST_MIRROR_PACKAGE, "getSupportedFormats", false);

    private static final String TODOLIST_MIRROR_PACKAGE = "com.nokia.phone.sdk.concept.pim.mirrors.ToDoListMirror";
    private static final byte HDR_GET_TODOLIST_NAMES[] = MirrorOutputStream.mirrorTargetToBytes(TODOLIST_MIRROR_PACKAGE, "getListNames", false);
    private static final byte HDR_GET_TODOLIST_FORMATS[] = MirrorOutputStream.mirrorTargetToBytes(TODOLIST_MIRROR_PACKAGE, "getSupportedFormats", false);

    /***************************************************************************
     Methods
     ***************************************************************************/

    /**
     * Create <code>Pim</code>.
     */
    public PIM_Stub()
    { // just default implementation
    }

    //
    // Utility method
    //

    /**
     * Create and populate a <code>PIMItem</code>, from the input
     * <code>InputStream</code>.
     * 
     * If the supplied <code>InputStream</code> contains more than one
     * <code>PIMItem</code>s, then an array of all of them will be returned.
     * 
     * @param is
     *            the <code>InputStream</code> from which to read the data.
     * @param enc
     *            the encoding scheme used in the serialized form. If
     *            <code>enc</code> is null, then <code>utf-8</code> is used.
     *            Only <code>utf-8</code> is supported.
     * @return Objects of the correct type of <code>PIMItem</code> extension
     *         that contain the data read from the serialized format.
     * @throws <code>PIMException</code> - the item is not recognized as a
     *         <code>PIMItem</code> by this <code>PIM</code> instance.
     * @throws <code>UnsupportedEncodingException</code> - if the encoding
     *         scheme is not supported.
     * @throws <code>NullPointerException</code> - if the supplied
     *         <code>InputStream</code> is <code>null</code>.
     * 
     * 
     */
    public PIMItem[] fromSerialFormat(InputStream is, String enc)
            throws PIMException, UnsupportedEncodingException
    {
        // The null check comes before encoding validation, so a null stream with a bad encoding
        // still throws NullPointerException.
        if (is == null)
        {
            throw new NullPointerException("InputStream is null.");
        }

        // A null encoding defaults to UTF-8. Only the exact spellings "utf-8" and "UTF-8" are
        // accepted; "Utf-8" is rejected.
        if (enc == null)
        {
            enc = "utf-8";
        }
        else if (!enc.equals("utf-8") && !enc.equals("UTF-8"))
        {
            throw new UnsupportedEncodingException("Encoding " + enc
                    + " not supported.");
        }

        // A new parser is built for each call, so no parser state carries over between calls.
        PIMDataParser pdp = new PIMDataParser();
        return pdp.decode(is, enc);
    }

    /**
     * Obtain a list of all <code>PIMList</code>s of the named type available
     * within the device.
     * 
     * @param pimListType
     *            the type of list; either <code>PIM.CONTACT_LIST</code>,
     *            <code>PIM.EVENT_LIST</code> or <code>PIM.TODO_LIST</code>.
     * @return Array that might contain one or more strings that can be used
     *         with <code>PIM.openPIMList</code>. Each element of the array is
     *         the name of a <code>PIMList</code> that is accessible. If no
     *         lists are available or the mirror reports an error, an empty
     *         array is returned.
     * @exception <code>IllegalArgumentException</code> - if the
     *            pimListType is invalid.
     */
    public String[] listPIMLists(int pimListType)
    {
        // Types are validated before the permission check, so an invalid type never triggers a
        // permission prompt.
        if ((pimListType != PIM.CONTACT_LIST) && (pimListType != PIM.EVENT_LIST)
                && (pimListType != PIM.TODO_LIST))
        {
            throw new IllegalArgumentException();
        }

        String[] ret = new String[0];

        if (pimListType == PIM.CONTACT_LIST)
        {
            // Read permission for the list type: 25 for contacts, 26 for events, 27 for to-dos;
            // the matching write permissions are 28, 29 and 30.
            checkForPermission(25);
        }
        else if (pimListType == PIM.EVENT_LIST)
        {
            checkForPermission(26);
        }
        else if (pimListType == PIM.TODO_LIST)
        {
            checkForPermission(27);
        }

        MirrorConnection mirrorConn = null;
        try
        {
            // The connection is reserved for the exchange and released in finally; if
            // getConnection throws, release is called on null.
            mirrorConn = MEMirrorConnectionPool.getInstance().getConnection(
                    1);
            mirrorConn.reserve();
            MirrorInputStream mirrorInput = mirrorConn.getMirrorInput();
            MirrorOutputStream mirrorOutput = mirrorConn.getMirrorOutput();

            if (pimListType == PIM.CONTACT_LIST)
            {
                mirrorOutput.write(HDR_GET_CONTACTLIST_NAMES);
            }
            else if (pimListType == PIM.EVENT_LIST)
            {
                mirrorOutput.write(HDR_GET_EVENTLIST_NAMES);
            }
            else if (pimListType == PIM.TODO_LIST)
            {
                mirrorOutput.write(HDR_GET_TODOLIST_NAMES);
            }
            mirrorOutput.flush();
            mirrorInput.readResponseHeader();
            // An error reply is only logged, and the caller gets the empty array set above.
            if (mirrorInput.isError())
            {
                System.out.println("error occured while getting listname");
                System.out.println(" " + mirrorInput.getErrorClassName());
                System.out.println(" " + mirrorInput.getErrorMsg());
            }
            else
            {
                // This array is used by the openPIMList overloads both to pick the default list
                // and to check a requested name.
                ret = mirrorInput.readStringArray();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            mirrorConn.release();
        }

        return ret;
    }

    /**
     * Open the default <code>PIMList</code>, which is the first list
     * returned by <code>listPIMLists</code>. The mode can be
     * <code>PIM.READ_ONLY</code>, <code>PIM.WRITE_ONLY</code> or
     * <code>PIM.READ_WRITE</code>.
     * 
     * If the mode is invalid, then <code>IllegalArgumentException</code> is
     * thrown.
     * 
     * If the permissions are not sufficient to open the list (e.g. the
     * application is not authorized to read the list), then
     * <code>SecurityException</code> is thrown.
     * 
     * @param pimListType
     *            the type of list; either <code>PIM.CONTACT_LIST</code>,
     *            <code>PIM.EVENT_LIST</code> or <code>PIM.TODO_LIST</code>.
     * @param mode
     *            the access mode for this list; either
     *            <code>PIM.READ_ONLY</code>, <code>PIM.WRITE_ONLY</code> or
     *            <code>PIM.READ_WRITE</code>.
     * @return <code>PIMList</code> An instance of <code>PIMList</code>.
     * @throws <code>PIMException</code> - if the default list could not be
     *         opened.
     * @throws <code>IllegalArgumentException</code> - if the mode or
     *         pimListType is invalid.
     * @see PIMList
     * @see PIMException
     */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException
    {

        // Mode is validated before type, so a call where both are invalid reports the mode.
        if ((mode != READ_ONLY) && (mode != WRITE_ONLY) && (mode != READ_WRITE))
        {
            throw new IllegalArgumentException();
        }

        if ((pimListType != CONTACT_LIST) && (pimListType != EVENT_LIST)
                && (pimListType != TODO_LIST))
        {
            throw new IllegalArgumentException();
        }
        // Also performs the read permission check for the type, even when the mode is write-only.
        String[] listname = this.listPIMLists(pimListType);
        if (listname.length == 0)
        {
            throw new PIMException("No list available.");
        }
        try
        {
            if (pimListType == PIM.CONTACT_LIST)
            {
                // Takes the first name as the default.
                return openPIMList(pimListType, mode, listname[0]);
            }
            else if (pimListType == PIM.EVENT_LIST)
            {
                return openPIMList(pimListType, mode, listname[0]);
            }
            else if (pimListType == PIM.TODO_LIST)
            {
                return openPIMList(pimListType, mode, listname[0]);
            }
        }
        catch (SecurityException se)
        {
            // Rethrown unchanged so that permission denial reaches the caller as
            // SecurityException.
            throw se;
        }
        // Not reachable for a validated list type, since every valid type returns above.
        return null;
    }

    /**
     * Open a <code>PIMList</code> of the specified type with the specified
     * name. The mode can be <code>PIM.READ_ONLY</code>,
     * <code>PIM.WRITE_ONLY</code> or <code>PIM.READ_WRITE</code>.
     * 
     * If the mode is invalid, then <code>IllegalArgumentException</code> is
     * thrown. If the list does not exist, then <code>PIMException</code> is
     * thrown.
     * 
     * If the permissions are not sufficient to open the list (e.g. the
     * application is not authorized to read the list), then
     * <code>SecurityException</code> is thrown.
     * 
     * @param pimListType
     *            the type of list; either <code>PIM.CONTACT_LIST</code>,
     *            <code>PIM.EVENT_LIST</code> or <code>PIM.TODO_LIST</code>.
     * @param mode
     *            the mode for this list; either <code>PIM.READ_ONLY</code>,
     *            <code>PIM.WRITE_ONLY</code> or <code>PIM.READ_WRITE</code>.
     * @param listName
     *            the name of the list, one of the names returned by
     *            <code>listPIMLists</code>.
     * @return <code>PIMList</code> An instance of <code>PIMList</code>.
     * @throws <code>PIMException</code> - if no list with the given name
     *         exists.
     * @throws <code>NullPointerException</code> if the
     *         <code>listName</code> parameter is null.
     * @throws <code>IllegalArgumentException</code> - if the mode or
     *         pimListType is invalid.
     * @see PIMList
     * @see PIMException
     * 
     */
    public PIMList openPIMList(int pimListType, int mode, String listName)
            throws PIMException
    {

        boolean isPimListExists = false;

        if ((mode != PIM.READ_ONLY) && (mode != PIM.WRITE_ONLY)
                && (mode != PIM.READ_WRITE))
        {
            throw new IllegalArgumentException("Not a valid mode to open the list.");
        }

        if ((pimListType != PIM.CONTACT_LIST) && (pimListType != PIM.EVENT_LIST)
                && (pimListType != PIM.TODO_LIST))
        {
            throw new IllegalArgumentException("Not a valid type of list.");
        }

        // The null name is rejected only after mode and type checks pass.
        if (listName == null)
        {
            throw new NullPointerException("List name is null.");
        }

        // Checking to openPIMList has name exist
        String[] listNames = listPIMLists(pimListType);
        for (int i = 0; i < listNames.length; i++)
        {
            // Names are compared exactly and case-sensitively; an unknown name gives PIMException
            // with reason code 3.
            if (listNames[i].equals(listName))
            {
                isPimListExists = true;
            }
        }

        if (isPimListExists == false)
        {
            throw new PIMException("Invalid list name: " + listName,
                    3);
        }

        try
        {
            if (pimListType == PIM.CONTACT_LIST)
            {
                if (mode == PIM.READ_ONLY)
                {
                    checkForPermission(25);
                }
                else if (mode == PIM.WRITE_ONLY)
                {
                    checkForPermission(28);
                }
                else if (mode == PIM.READ_WRITE)
                {
                    // Read-write needs both the read and the write permission; the read check runs
                    // first, so a read denial stops before the write prompt.
                    checkForPermission(25);
                    checkForPermission(28);
                }
                // The stub is built only after every permission check for the mode has passed.
                return new ContactList_Stub(mode, listName);

            }
            else if (pimListType == PIM.EVENT_LIST)
            {
                if (mode == PIM.READ_ONLY)
                {
                    checkForPermission(26);
                }
                else if (mode == PIM.WRITE_ONLY)
                {
                    checkForPermission(29);
                }
                else if (mode == PIM.READ_WRITE)
                {
                    checkForPermission(26);
                    checkForPermission(29);
                }
                return new EventList_Stub(mode, listName);
            }
            else if (pimListType == PIM.TODO_LIST)
            {
                if (mode == PIM.READ_ONLY)
                {
                    checkForPermission(27);
                }
                else if (mode == PIM.WRITE_ONLY)
                {
                    checkForPermission(30);
                }
                else if (mode == PIM.READ_WRITE)
                {
                    checkForPermission(27);
                    checkForPermission(30);
                }
                return new ToDoList_Stub(mode, listName);
            }
        }
        catch (SecurityException se)
        {
            throw se;
        }
        return null;
    }

    /**
     * Returns an array of the serial formats supported for this
     * <code>PIM</code> type, as reported by the mirror.
     * 
     * @param pimType
     *            the type of <code>PIMItem</code> for which serial formats are
     *            requested. If this value is not one of the valid PIMItem
     *            types, an IllegalArgumentException is thrown.
     * @return A list of Strings that can be used as part of the classification
     *         to <code>fromSerialFormat</code> or
     *         <code>toSerialFormat</code> methods. An empty array is
     *         returned if the mirror reports an error.
     * @throws IllegalArgumentException -
     *             if the value of pimType is not one of the valid list types.
     * @see PIMItem
     */
    public String[] supportedSerialFormats(int pimType)
    {
        // Takes the list type constants, not item type constants, as the item kind.
        if ((pimType != PIM.CONTACT_LIST) && (pimType != PIM.EVENT_LIST)
                && (pimType != PIM.TODO_LIST))
        {
            throw new IllegalArgumentException("Not a valid type of list.");
        }

        String[] ret = new String[0];

        MirrorConnection mirrorConn = null;
        try
        {
            mirrorConn = MEMirrorConnectionPool.getInstance().getConnection(
                    1);
            mirrorConn.reserve();
            MirrorInputStream mirrorInput = mirrorConn.getMirrorInput();
            MirrorOutputStream mirrorOutput = mirrorConn.getMirrorOutput();

            if (pimType == PIM.CONTACT_LIST)
            {
                mirrorOutput.write(HDR_GET_CONTACTLIST_FORMATS);
            }
            else if (pimType == PIM.EVENT_LIST)
            {
                mirrorOutput.write(HDR_GET_EVENTLIST_FORMATS);
            }
            else if (pimType == PIM.TODO_LIST)
            {
                mirrorOutput.write(HDR_GET_TODOLIST_FORMATS);
            }
            mirrorOutput.flush();

            // Now Reading Response.
            mirrorInput.readResponseHeader();
            // An error reply leaves the empty array, which makes toSerialFormat reject every
            // format.
            if (mirrorInput.isError())
            {
                System.out.println("Getting supported formats IS IN ERROR");
            }
            else
            {
                ret = mirrorInput.readStringArray();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            mirrorConn.release();
        }
        return ret;
    }

    /**
     * Serialize the specified <code>PIMItem</code> and write it to an
     * <code>OutputStream</code>.
     * 
     * @param item
     *            the <code>PIMItem</code> to serialize.
     * @param os
     *            the <code>OutputStream</code> into which the serialized item
     *            data is written.
     * @param enc
     *            encoding to be used. If null, <code>utf-8</code> is used.
     *            Only <code>utf-8</code> is supported.
     * @param df
     *            the format into which to serialize the data; one of the
     *            values returned by the <code>supportedSerialFormats</code>
     *            method.
     * @throws <code>UnsupportedEncodingException</code> - if the encoding
     *         scheme is not supported.
     * @throws <code>PIMException</code> - if this implementation does not
     *         recognize the PIMItem.
     * @throws <code>NullPointerException</code> - if any of the parameters
     *         <code>item</code>, <code>os</code> or <code>dataFormat</code>
     *         are null.
     * @throws <code>IllegalArgumentException</code> - if the dataFormat
     *         parameter is not one of the formats returned by the
     *         <code>supportedSerialFormats</code> method.
     */
    public void toSerialFormat(PIMItem item, OutputStream os, String enc,
            String dataFormat) throws PIMException, UnsupportedEncodingException
    {
        // Encoding is checked after the null checks and before the mirror is contacted.
        if ((item == null) || (os == null) || (dataFormat == null))
        {
            throw new NullPointerException("Item/os/dataFormat was null");
        }

        if (enc == null)
        {
            enc = "utf-8";
        }
        else if (!enc.equals("utf-8") && !enc.equals("UTF-8"))
        {
            throw new UnsupportedEncodingException("Encoding " + enc
                    + " not supported.");
        }

        boolean isSupported = false;

        String[] supportedFormats = new String[0];

        if (item instanceof Contact)
        {
            supportedFormats = supportedSerialFormats(CONTACT_LIST);
        }
        else if (item instanceof Event)
        {
            supportedFormats = supportedSerialFormats(EVENT_LIST);
        }
        else if (item instanceof ToDo)
        {
            supportedFormats = supportedSerialFormats(TODO_LIST);
        }

        for (int i = 0; i < supportedFormats.length; i++)
        {
            // Formats are matched exactly against the mirror's list; one mirror round trip per
            // call.
            if (supportedFormats[i].equals(dataFormat))
            {
                isSupported = true;
            }
        }
        if (!isSupported)
        {
            throw new IllegalArgumentException("Not a supported dataformat");
        }

        PIMDataParser pdp = new PIMDataParser();
        // The item is wrapped in a single-element array because the parser encodes batches.
        pdp.encode(new PIMItem[] { item }, os, enc, dataFormat);
    }

    /**
     * Asks the security manager for permission for the given type. If the
     * permission is granted, then simply returns, otherwise throws a
     * SecurityException.
     */
    public void checkForPermission(int perm) throws SecurityException
    {
        // The permission is checked against the suite of the MIDlet the scheduler currently holds.
        MIDletSuite suite = Scheduler.getScheduler().getMIDletSuite();
        try
        {
            suite.checkForPermission(perm, "file://");
        }
        catch (SecurityException se)
        {
            throw se;
        }
        catch (InterruptedException e)
        {
            // An interrupted permission prompt counts as a denial, so callers only ever see
            // SecurityException.
            throw new SecurityException(
                    "Interrupted while trying to ask the user permission");
        }
    }
}
