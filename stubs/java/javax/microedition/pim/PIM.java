// Stand-in for the JSR-75 class javax.microedition.pim.PIM (not the real thing): the spec's
// constants and abstract methods; getInstance hands out this tree's device-side PIM_Stub.
package javax.microedition.pim;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public abstract class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int EVENT_LIST = 2;
    public static final int TODO_LIST = 3;

    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;
    public static final int READ_WRITE = 3;

    private static PIM instance;

    protected PIM() {
    }

    /**
     * This stub's getInstance always builds a PIM_Stub on the first call and shares it afterwards;
     * JSR-75 returns the platform's PIM implementation instead.
     */
    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new com.nokia.phone.sdk.concept.pim.data.stubs.PIM_Stub();
        }
        return instance;
    }

    public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;

    public abstract PIMList openPIMList(int pimListType, int mode, String name) throws PIMException;

    public abstract String[] listPIMLists(int pimListType);

    public abstract PIMItem[] fromSerialFormat(InputStream is, String enc)
            throws PIMException, UnsupportedEncodingException;

    public abstract void toSerialFormat(PIMItem item, OutputStream os, String enc, String dataFormat)
            throws PIMException, UnsupportedEncodingException;

    public abstract String[] supportedSerialFormats(int pimListType);
}
