package com.nokia.phone.ri.global;

import java.util.Hashtable;

import javax.microedition.global.ResourceException;
import javax.microedition.global.ResourceManager;
import javax.microedition.global.UnsupportedLocaleException;

/**
 * This class implements the
 * <code>ResourceManager</code> class. The
 * implementation of <code>DeviceResourceManager</code>
 * provides the following resources:
 * <dl><dt>Supported Locales</dt><dd><code>en, fi-FI</code></dd>
 * <dt>String Resources</dt><dd>
 * <code>DeviceResources.MIDP_COMMAND_LABEL_SCREEN</code>,
 * <code>DeviceResources.MIDP_COMMAND_LABEL_BACK</code>,
 * <code>DeviceResources.MIDP_COMMAND_LABEL_CANCEL</code>,
 * <code>DeviceResources.MIDP_COMMAND_LABEL_OK</code>,
 * <code>DeviceResources.MIDP_COMMAND_LABEL_HELP</code>,
 * <code>DeviceResources.MIDP_COMMAND_LABEL_STOP</code>,
 * <code>DeviceResources.MIDP_COMMAND_LABEL_EXIT</code>,
 * <code>DeviceResources.MIDP_COMMAND_LABEL_ITEM</code>,
 * <code>DeviceResources.MIDP_ALERT_TITLE_ERROR</code>,
 * <code>DeviceResources.MIDP_ALERT_TITLE_WARNING</code>,
 * <code>DeviceResources.MIDP_ALERT_TITLE_INFO</code>,
 * <code>DeviceResources.MIDP_ALERT_TITLE_CONFIRMATION</code>,
 * <code>DeviceResources.MIDP_ALERT_TITLE_ALARM</code>,
 * <code>DeviceResources.MIDP_ALERT_TITLE_NONE</code></dd>
 * <dt>Data Resources</dt>
 * <dd>Does not contain any data resources of its
 * own.</dd></dl>
 *
 * <p>If an incorrect locale string is passed to
 * <code>DeviceResourceManager()</code> constructor, an
 * <code>IllegalArgumentException</code> is thrown. If
 * the locale is not one of the supported locales and
 * has no internal mapping, an
 * <code>UnsupportedLocaleException</code> is thrown.</p>
 *
 */
public class DeviceResourceManager extends ResourceManager {
	private static final boolean DEBUG = false;

	// Dummy data for text resources.
	private String[] strings = new String[] {"one", "two", "three", "four"};

	// Dummy data for data resources.
	private byte[][] images = new byte[][] {{},{},{},{}};

	// Supported locale to use instead of an unsupported one, if a mapping exists.
	private String mappedLocale;

	// Mappings from unsupported locales to supported ones.
	private static Hashtable internalLocaleMappings = new Hashtable();

	static {
		// The empty locale maps to "en", so the constructor accepts "" whenever
		// Utilities.isValidLocale does.
		internalLocaleMappings.put("", "en");
	}

    /**
     * Underscores become hyphens before validation, so "fi_FI" is treated like "fi-FI"; a null
     * locale throws NullPointerException.
     */
    public DeviceResourceManager(String locale) {
        // Set the base name to an empty string because
        // all resources are accessed via ID numbers.
        setBaseName("");
        // Replace possible underscores with hyphen.
        locale = locale.replace('_','-');
        // isLocaleSupported has to run before mappedLocale is read, because it is the only place
        // that sets that field.
        if(Utilities.isValidLocale(locale,true)) {
            // If the given locale is not one of the supported
            // ones, use the internal mapping to find a suitable
            // locale. If not found, the locale is unsupported.
            if(!isLocaleSupported(locale)) {
                // if the locale mappings are in use,
                // mappedLocale value is not null
                if(mappedLocale != null) {
                    locale = mappedLocale;
                } else {
                    throw new UnsupportedLocaleException("The locale " + locale +
                      " is not supported for device resources");
                }
            }
            setLocale(locale);
        } else {
            throw new IllegalArgumentException("Invalid locale " +
              locale);
        }
    }

    public String getString(int id) throws ResourceException {
        try {
            // Text and data IDs go to the same lookup; a data ID passed here gives
            // ClassCastException instead of ResourceException.
            return (String)DeviceResources.getResource(getLocale(), id);
        }
        catch (IllegalArgumentException iae) {
            throw new ResourceException(1,
                "Resource with ID = " + id + " not found");
        }
	}

    public byte[] getData(int id) throws ResourceException {
        try {
            return (byte[])DeviceResources.getResource(getLocale(), id);
        }
        catch (IllegalArgumentException iae) {
            throw new ResourceException(1,
                "Resource with ID = " + id + " not found");
        }
	}

    public Object getResource(int id) throws ResourceException {
        if(!isValidResourceID(id)) {
            throw new ResourceException(1,
                "No resource with ID " + id);
        }
        // Data IDs sit at 4096 and above, well apart from the text IDs 0..13, so one comparison is
        // enough to pick the kind.
        if(id >= DeviceResources.FIRST_DATA_ID) {
            return getData(id);
        }
        return getString(id);
	}

    public boolean isValidResourceID(int id) {
    return (id >= DeviceResources.FIRST_TEXT_ID &&
      id <= DeviceResources.LAST_TEXT_ID) ||
     (id >= DeviceResources.FIRST_DATA_ID &&
      id <= DeviceResources.LAST_DATA_ID);
	}

	/**
     * Returns an array that contains the locales supported
	 * by the DeviceResourceManager implementation.
     *
	 * @return The array of supported device locales.
	 */
	public static String[] getSupportedDeviceLocales() {
        return new String[] {"en", "fi-FI"};
    }

    /**
     * Returns true if the given locale is supported.
     *
     * @param locale Locale to be checked.
     *
     * @return true if the given locale is supported.
     */
    private boolean isLocaleSupported(String locale) {
        // An unsupported locale that has a mapping still returns false; the mapping is handed back
        // through mappedLocale as a side effect.
        String[] locales = getSupportedDeviceLocales();
        boolean retval = false;
        for(int i=0;i<locales.length;i++) {
            if(locale.equals(locales[i])) {
                retval = true;
                break;
            }
        }
        // if locale is not found from the supported locales,
        // check the internal mappings
        if(!retval) {
            String mappingsLocale = null;
            mappingsLocale = (String)internalLocaleMappings.get(locale);
            if(mappingsLocale != null) {
                mappedLocale = mappingsLocale;
            }
        }
        return retval;
    }
}
