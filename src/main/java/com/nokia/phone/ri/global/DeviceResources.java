package com.nokia.phone.ri.global;

import java.util.Hashtable;

/**
 * Static string tables per locale; each array has to be listed in ID order, since an ID indexes
 * straight into it.
 */
public class DeviceResources {
	// text resources
    static Hashtable text = new Hashtable();

	// data resources
    static Hashtable data = new Hashtable();

    // This example requires many language specific texts, so resources are
    // stored in a hashtable. This is not the most efficient structure, so
	// applications should instead use a more efficient data structure for
	// resource access.

    /** Used to retrieve&quot;Select&quot; command's label string. */
    public static final int MIDP_COMMAND_LABEL_SCREEN = 0;

    /** Used to retrieve &quot;Back&quot;. command's label string. */
    public static final int MIDP_COMMAND_LABEL_BACK = 1;

    /** Used to retrieve &quot;Cancel&quot; command's label string. */
    public static final int MIDP_COMMAND_LABEL_CANCEL = 2;

    /** Used to retrieve &quot;OK&quot; command's label string. */
    public static final int MIDP_COMMAND_LABEL_OK = 3;

    /** Used to retrieve &quot;Help&quot; command's label string. */
    public static final int MIDP_COMMAND_LABEL_HELP = 4;

    /** Used to retrieve &quot;Stop&quot; command's label string. */
    public static final int MIDP_COMMAND_LABEL_STOP = 5;

    /** Used to retrieve &quot;Close&quot; command's label string. */
    public static final int MIDP_COMMAND_LABEL_EXIT = 6;

    /** Used to retrieve &quot;Select&quot; command's label string. */
    public static final int MIDP_COMMAND_LABEL_ITEM = 7;

	public static final int MIDP_ALERT_TITLE_ERROR = 8;
	public static final int MIDP_ALERT_TITLE_WARNING = 9;
	public static final int MIDP_ALERT_TITLE_INFO = 10;
	public static final int MIDP_ALERT_TITLE_CONFIRMATION = 11;
	public static final int MIDP_ALERT_TITLE_ALARM = 12;
	public static final int MIDP_ALERT_TITLE_NONE = 13;

    /**
     * The ID of the first text resource.
     *
     */
    public static final int FIRST_TEXT_ID = MIDP_COMMAND_LABEL_SCREEN;

    /**
     * The ID of the last text resource supported by the implementation.
     *
     */
    public static final int LAST_TEXT_ID = MIDP_ALERT_TITLE_NONE;

    /**
     * The ID of the first data resource.
     *
     */
    public static final int FIRST_DATA_ID = 4096;

    /**
     * The ID of the last data resource supported by the implementation.
     *
     */
    public static final int LAST_DATA_ID = FIRST_DATA_ID;

    /**
     * Static init.
     *
     */
     static {
        // English language resources
        text.put("en", new String[]{"Select",
                                     "Back",
                                     "Cancel",
                                     "OK",
                                     "Help",
                                     "Stop",
                                     "Close",
                                     "Select",
                                     "Error",
                                     "Warning",
                                     "Information",
                                     "OK",
                                     "Alarm",
                                     "Alert"
        });

        // Finnish language resources
        text.put("fi-FI", new String[]{"Valitse",
                                     "Takaisin",
                                     "Peruuta",
                                     "OK",
                                     "Ohje",
                                     "Seis",
                                     "Sulje",
                                     "Valitse",
                                     "Virhe",
                                     "Varoitus",
                                     "Informaatio",
                                     "OK",
                                     "H\u00e4lytys",
                                     "H\u00e4lytys"
        });
    }

	private DeviceResources() {
	}

	/**
	 * Gets a resource with the given ID for the requested locale.
	 * This method is called only from <code>DeviceResourceManager</code>
	 * class, where the ID and locale are already checked.
	 *
	 * @param locale the locale
	 * @param id the resource ID
	 * @return the resource object
	 */
	 public static Object getResource(String locale, int id) {

		// The locale must be a key of text; an unknown locale makes stringarray null and gives
		// NullPointerException.
		if (id >= FIRST_TEXT_ID && id <= LAST_TEXT_ID){
			String[] stringarray = (String[])text.get(locale);
			return stringarray[id];
		}
		// There is exactly one data ID, 4096, and it always yields a new empty array.
		if (id >= FIRST_DATA_ID && id <= LAST_DATA_ID){
			int index = id - FIRST_DATA_ID;
			return new byte[0];
		}
		throw new IllegalArgumentException("Invalid resource ID");
	}
}
