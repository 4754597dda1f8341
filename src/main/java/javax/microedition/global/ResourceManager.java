package javax.microedition.global;

import com.nokia.phone.ri.global.DeviceResourceManager;
import com.nokia.phone.ri.global.Utilities;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The <code>ResourceManager</code> class is responsible for managing
 * the global resources, defined in JSR-238 specification.
 * Each resource is identified by its unique ID, according to
 * the JSR-238 specification. The <code>ResourceManager</code> 
 * class provides methods for getting the resource of 
 * various types by providing the corresponding resource ID.
 */
public class ResourceManager {

    /**
     * This constant value is used together with the
     * <code>getManager</code> methods to indicate that factory methods
     * should fetch the global resources available in the device.
     */
    public static final String DEVICE = "";

    /**
     * Determines whether the debugging output is enabled or not.
     */
    private static final boolean DEBUG = false;

    /**
     * The directory where resource files are located.
     */
    private static final String RESOURCE_DIRECTORY = "/global";

    /**
     * The constant variable containing the space character.
     */
    private static final char SPACE = ' ';

    /**
     * The constant variable containing resource files suffix.
     */
    private static final String RESOURCE_SUFFIX = ".res";

    /**
     * Resource file signature (each resource file must start with
     * this signature):<br/>
     *
     * <pre>
     * EE 4D 49 10
     * </pre>
     */
    private static final int SIGNATURE = 0xEE4D4910;

    /**
     * The base name specified with getManager method.
     *
     */
    private String baseName;

    /**
     * The ResourceManager locale.
     *
     */
    private String locale;

    /**
     * Indicates whether caching is used or not.
     */
    private boolean caching;

    /**
     * The number of file reads.
     * Used for testing caching.
     */
    private static int numFileReads = 0;

    /**
     * The number of cache hits.
     */
    private static int numCacheHits = 0;

    /**
     * The number of method calls.
     */
    private static int numCalls = 0;

    /**
     * Resources for this ResourceManager.
     *
     */
    private Hashtable resources;

    /**
     * Offset table for the ResourceManager.
     * The data fetched from resource file is stored as
     * "locale/baseName" -> long[] offsets.
     *
     */
    private Hashtable offsetTable;

    /**
     * Error message when no resources found with given base name.
     */
    private static final String MSG_NO_RESOURCES_FOR_BASE_NAME = "No resources found for base name '{0}'";

    /**
     * Error message when the resource input stream cannot be opened.
     */
    private static final String MSG_NO_INPUT_STREAM = "Cannot open input stream to resource file {0}";

    /**
     * Error message when the resource file signature is wrong.
     */
    private static final String MSG_WRONG_SIGNATURE = "Resource file {0} has wrong signature: expected 0x{1}, got 0x{2}";

    /**
     * Error message when the input stream ends prematurely.
     */
    private static final String MSG_PREMATURE_END_OF_FILE = "Premature end of file {0}";

    /**
     * Error message for invalid locales.
     */
    private static final String MSG_INVALID_LOCALE = "The locale {0} is not a valid locale";

    /**
     * Error message when resource is not of requested type.
     */
    private static final String MSG_WRONG_RESOURCE_TYPE = "The type of the resource with ID 0x{0} ({1}) is not {2}";

    /**
     * Error message when meta information file cannot be read.
     */
    private static final String MSG_METAFILE_NOT_FOUND = "Unable to read the meta-information file {0}";

    /**
     * Error message in the case that there is no system default locale set.
     */
    private static final String MSG_NO_SYSTEM_DEFAULT_LOCALE = "No system default locale set";

    /**
     * Error message for invalid IDs.
     */
    private static final String MSG_INVALID_ID = "Invalid resource ID 0x{0} ({1})";

    /**
     * Error message for when no resource found.
     */
    private static final String MSG_RESOURCE_NOT_FOUND = "Resource with ID 0x{0} ({1}) not found";

    /**
     * Error message for unknown resource type.
     */
    private static final String MSG_UNKNOWN_RESOURCE_TYPE = "Unknown resource type {0} (0x{1}) for resource ID {2} (0x{3})";

    /**
     * Constructor for internal use only.
     * 
     * @param baseName The base name of a resource in a resource file.
     * @param locale The locale.
     * @param canUseFallbackResources indicates whether the <code>ResourceManager</code> can use fallback resources.
     */
    private ResourceManager(String baseName, String locale, boolean canUseFallbackResources) {
        resources = new Hashtable(10);
        setCaching(true);

        // Save the name and locale of this ResourceManager locally.
        setBaseName(baseName);
        // The base name and locale must be stored before the steps below. makeLocaleArray reads
        // getLocale(), and readOffsetsFromFile keys its table with getBaseName().
        setLocale(locale);

        // First check if there is at least one supported locale in the
        // specified array
        String[] locales = null;
        if (canUseFallbackResources) {
            // If fallback resources can be used then try to use most
            // specific locales first.
            locales = makeLocaleArray();
        } else {
            // If fallback resources cannot be used then only fetch the
            // resources for the specified locale.
            locales = new String[1];
            locales[0] = locale;
        }
        // This throws ResourceException(7) if the meta-information file is missing, before any
        // .res file is checked.
        String[] supportedLocales = getSupportedLocales(getBaseName());
        boolean hasSupportedLocale = false;

        // Try to find at least one supported locale
        for (int i = 0; i < locales.length; i++) {
            if (locales[i] != null) {
                for (int j = 0; j < supportedLocales.length; j++) {
                    if (supportedLocales[j].equals(locales[i])) {
                        hasSupportedLocale = true;
                        break;
                    }
                }
            }
        }

        // This check uses only the meta-information list, so an unsupported locale fails before
        // any resource file is opened.
        if (!hasSupportedLocale) {
            throw new UnsupportedLocaleException(
                "No resources for locale " + locale + " under base name " +
                baseName);
        }

        // Now read the offsets of the resources from the resource file(s)
        offsetTable = new Hashtable();
        boolean atLeastOneLocaleHasResources = false;
        String locName = null;

        // Check availability of the most specific resource files first.
        // So read the offsets in that order.
        for (int i = 0; i < locales.length; i++) {
            if (locales[i] != null) {
                if (resourceFileExists(getFileName(baseName, locales[i]))) {
                    readOffsetsFromFile(locales[i], baseName);
                    // The first hit is the most specific locale that has a file.
                    if (locName == null) {
                        locName = locales[i];
                    }

                    atLeastOneLocaleHasResources = true;
                }
            }
        }

        // Check the availability of universal (locale parameter not specified)
        // resource files.
        if (resourceFileExists(getFileName(baseName, ""))) {
            // The universal file is loaded even when the locale list leaves it out, for example
            // with fallback off. On its own it does not count as having resources.
            readOffsetsFromFile("", baseName);
        }

        if (!atLeastOneLocaleHasResources) {
            // This exception is thrown because there are no resources with the baseName.
            String msg = Formatter.formatMessage(MSG_NO_RESOURCES_FOR_BASE_NAME,
                    new String[]{baseName});
            throw new ResourceException(3, msg);
        }

        // Use the most specific locale for which a resource file was found.
        if (canUseFallbackResources) {
            // With fallback, the manager takes the most specific locale that has a file. For
            // example, a request for "en-US" with only an "en" file becomes "en". Later fallback
            // chains then start from it.
            setLocale(locName);
        }
    }

    /**
     * Empty constructor for subclass.
     */
    protected ResourceManager() {
    }

    /**
     * Reads offsets of resources from a resource file.
     */
    private void readOffsetsFromFile(String locale, String baseName) {
        String fileName = getFileName(baseName, locale);
        InputStream is = null;
        DataInputStream dis = null;
        int offsetLength;
        int signature;

        try {
            is = getClass().getResourceAsStream(fileName);

            if (is != null) {
                dis = new DataInputStream(is);

                if (dis == null) {
                    System.err.println("Can't open DataInputStream");

                    String msg = Formatter.formatMessage(MSG_NO_INPUT_STREAM, new String[]{
                                fileName
                            });

                    throw new ResourceException(5, msg);
                }

                // First check the signature
                signature = dis.readInt();

                // readInt is big-endian, so the first four bytes of the file are compared in file
                // order.
                if (signature != SIGNATURE) {
                    // The signature is wrong
                    String msg = Formatter.formatMessage(MSG_WRONG_SIGNATURE,
                            new String[]{
                                fileName, Integer.toHexString(SIGNATURE).toUpperCase(),
                                Integer.toHexString(signature).toUpperCase()
                            });

                    throw new ResourceException(5, msg);
                }

                // Signature is correct
                // Read the size of the offset table
                offsetLength = dis.readInt();

                // Divide offsetLength by 8 because it's given in bytes.
                long[] offsetTable = null;
                // The header gives the size in bytes, and each entry is 8 bytes. For example, 48
                // bytes gives 6 entries, and any remainder under 8 bytes is ignored.
                offsetTable = new long[offsetLength / 8];

                for (int i = 0; i < offsetTable.length; i++) {
                    offsetTable[i] = dis.readLong();
                }

                // The key is "locale/baseName", such as "en-US/app", or "/app" for the universal
                // file. It uses getBaseName() rather than the parameter, so the two must agree.
                this.offsetTable.put((new StringBuffer(locale)).append("/").append(
                        getBaseName()).toString(), offsetTable);
            }
        } catch (ResourceException e) {
            // Rethrown here so that the general catch below does not swallow it.
            throw e;
        }
        // for example if the last int is missing from our table
        catch (EOFException e) {
            // EOFException is caught before IOException because it is a subclass. A truncated
            // header or table becomes ResourceException(5).
            System.err.println((new StringBuffer()).append(e)
                .append(": ").append(e.getMessage()).toString());
            e.printStackTrace();

            String msg = Formatter.formatMessage(MSG_PREMATURE_END_OF_FILE,
                    new String[]{
                        fileName
                    });

            throw new ResourceException(5, msg);
        } catch (IOException e) {
            // Other read failures are only logged, and no table is stored for this locale.
            System.err.println((new StringBuffer()).append(e)
                .append(": ").append(e.getMessage()).toString());
            e.printStackTrace();
        } catch (ClassCastException e) {
            System.err.println();
            e.printStackTrace();
        } catch (Exception e) {
            System.err.println(e);
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                    dis = null;
                } catch (Exception e) {
                    // ignored
                }
            }

            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Sets the <code>ResourceManager</code>'s locale.
     *
     * @param locale locale The locale to set.
     * @exception NullPointerException is locale is null.
     * @exception IllegalArgumentException is locale is not valid.
     */
    protected void setLocale(String locale) {
        // Because the constructor calls this, a bad locale from getManager shows up as
        // NullPointerException or IllegalArgumentException.
        if (locale == null) {
            throw new NullPointerException("Locale cannot be null");
        } else if (!Utilities.isValidLocale(locale, true)) {
            throw new IllegalArgumentException(
                "The locale " + locale + " is not a valid locale");
        }

        this.locale = locale;
    }

    /**
     * Creates a <code>ResourceManager</code> instance corresponding to a
     * base name, using the system default locale as specified in the
     * <code>microedition.locale</code> system property.
     * 
     * @param baseName The base name for the resource bundle. If set to
     * <code>""</code> then this factory method will return an instance
     * of DeviceResourceManager.
     * @return A <code>ResourceManager</code> instance, or a
     * <code>DeviceResourceManager</code> if base name was
     * <code>ResourceManager.DEVICE</code>.
     * @throws ResourceException if there is no system default locale set,
     * the resources of the <code>ResourceManager</code> have not been
     * correctly packaged or there are no resources for the
     * <code>baseName</code>.
     * @throws NullPointerException if the specified base name is
     * <strong>null</strong>.
     * @throws UnsupportedLocaleException if there are no resources for
     * the system default locale.
     */
    public final static ResourceManager getManager(String baseName)
        throws ResourceException, UnsupportedLocaleException {
        // Read the system default locale
        String defLocale = System.getProperty("microedition.locale");

        // The property is checked before the base name. Without it, even a null or DEVICE base
        // name gives ResourceException(4).
        if (defLocale == null) {
            throw new ResourceException(4,
                MSG_NO_SYSTEM_DEFAULT_LOCALE);
        }

        if (baseName == null) {
            throw new java.lang.NullPointerException(
                "The specified base name must not be null");
        }

        // Now find the proper ResourceManager to return
        if (baseName.equals(DEVICE)) {
            // getManager with the special base name DEVICE
            return new DeviceResourceManager(defLocale);
        } else {
            // getManager with the specified base name and the default locale
            return getManager(baseName, defLocale);
        }
    }

    /**
     * Creates a <code>ResourceManager</code> instance corresponding to this
     * base name and locale, using the locale fallback mechanism. The
     * returned <code>ResourceManager</code> may correspond to a more
     * general locale than the one requested.
     * 
     * @param baseName The base name for the resource bundle. If set to
     * <code>""</code> then this factory method will return an instance
     * of DeviceResourceManager.
     * @param locale A valid locale name. Underscores in the locale name
     * are replaced by hyphens.
     * @return A <code>ResourceManager</code> instance, or a
     * <code>DeviceResourceManager</code> if base name was
     * <code>DEVICE</code>.
     * @throws ResourceException if the resources of the
     * <code>ResourceManager</code> have not been correctly packaged or
     * there are no resources for the <code>baseName</code>.
     * @throws NullPointerException if the specified base name or
     * locale is <strong>null</strong>.
     * @throws UnsupportedLocaleException if there is no appropriate
     * package for the baseName and locale specified.
     */
    public static final ResourceManager getManager(String baseName, String locale)
        throws ResourceException, UnsupportedLocaleException {

        if (baseName == null) {
            throw new java.lang.NullPointerException("Null base name");
        }

        if (locale == null) {
            throw new java.lang.NullPointerException(
                "The specified locale must not be null");
        } else {
            // "en_US" becomes "en-US" before validation and file lookup.
            locale = locale.replace('_', '-');
        }

        // Now find the proper ResourceManager to return
        if (baseName.length() != 0) {
            // This method can throw an UnsupportedLocaleException.
            return new ResourceManager(baseName, locale, true);
        } else {
            return new DeviceResourceManager(locale);
        }
    }

    /**
     * Creates a <code>ResourceManager</code> instance corresponding to this
     * base name, using the first locale in the given array for which
     * resources are found.
     *
     * @param baseName The base name for the resource bundle. If set to <code>""</code>
     * then this factory method will return an instance of DeviceResourceManager.
     *
     * @param locales An array of not <strong>null</strong> valid locale names.
     * The first entry is the most preferred one.
     *
     * @return     A <code>ResourceManager</code> instance, or a
     * <code>DeviceResourceManager</code> if base name was <code>DEVICE</code>.
     *
     * @throws ResourceException if there are no resources for the
     * <code>baseName</code> with any of the given locales.
     *
     * @throws     IllegalArgumentException if the array is empty or some of
     * the given locale names are not valid.
     *
     * @throws     NullPointerException if the specified base name or
     * locale array is <strong>null</strong>.
     */
    public final static ResourceManager getManager(String baseName, String[] locales)
        throws ResourceException, UnsupportedLocaleException {
        if (baseName == null) {
            throw new java.lang.NullPointerException("Null base name");
        }

        if (locales == null) {
            throw new java.lang.NullPointerException(
                "The locales array must not be null");
        }

        if (locales.length == 0) {
            throw new java.lang.IllegalArgumentException(
                "The locales array must not be empty");
        }

        // Check that all given locales are valid
        for (int i = 0; i < locales.length; i++) {
            // Locales are normalised in place, so the caller's array is changed. A null element
            // throws NullPointerException here.
            locales[i] = locales[i].replace('_', '-');

            // All entries are validated before any manager is built. One invalid locale fails the
            // call even if an earlier one has resources.
            if (!Utilities.isValidLocale(locales[i], true)) {
                String msg = Formatter.formatMessage(MSG_INVALID_LOCALE,
                        new String[]{
                            locales[i]
                        });

                throw new java.lang.IllegalArgumentException(msg);
            }
        }

        ResourceManager rm = null;

        // Now find the first valid locale for which there are resources
        ordered_iteration:for (int i = 0; i < locales.length; i++) {
            String loc = locales[i];

            try {
                if (baseName.length() != 0) {
                    // Fallback is off, so only the exact locale's file counts and the manager
                    // keeps that locale.
                    rm = new ResourceManager(baseName, loc, false);
                } else {
                    rm = new DeviceResourceManager(loc);
                }

                if (rm != null) {
                    break ordered_iteration;
                }
            } catch (UnsupportedLocaleException e) {
                // A failure for one locale is logged, and the next locale in the array is tried.
                System.err.println(e);
                System.err.println("Will try the next locale in the array");
            } catch (ResourceException e) {
                System.err.println(e);
                System.err.println("Will try the next locale in the array");
            }
        }

        // No resources were found for any of the locales.
        if (rm == null) {
            // Reached only when every locale in the array failed.
            String msg = Formatter.formatMessage(MSG_NO_RESOURCES_FOR_BASE_NAME,
                    new String[]{baseName});
            throw new ResourceException(3, msg);
        }

        return rm;
    }

    /**
     * Gets the ResourceManager's base name.
     * @return     The base name.
     */
    public String getBaseName() {
        return baseName;
    }

    /**
     * Gets the ResourceManager's locale.
     * @return     The locale.
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Gets the resource object defined for the resource identifier specified
     * using the JSR-238 API. The resource may be of any type defined using
     * the API.
     *
     * @param id a valid resource identifier (0..<code>Integer.MAX_VALUE</code>)
     * @return the resource, which needs to be cast to the correct type.
     * @exception IllegalArgumentException if the resource id is invalid.
     * @exception ResourceException is operation fails.
     */
    public Object getResource(int id) throws ResourceException {
        // Only negative IDs are rejected, because an int cannot exceed Integer.MAX_VALUE.
        if (id < 0 ||
                id > Integer.MAX_VALUE) {
            // This exception is thrown because the specified resource ID is
            // invalid (must be in the range [0,Integer.MAX_VALUE]).
            String msg = Formatter.formatMessage(MSG_INVALID_ID,
                    new String[]{
                        Integer.toHexString(id),
                        Integer.toString(id)
                    });
            throw new IllegalArgumentException(msg);
        }

        // The counters are static, so they total calls across all instances.
        numCalls += 1;

        Object resource = null;

        // Create the locale fallback array.
        String[] locales = makeLocaleArray();
        Object res = null;

        // First check if the resource already exists in the cache
        res = resources.get(new Integer(id));

        // The cache is keyed by Integer ID for each instance. A cached value skips every file
        // read.
        if (res != null) {
            // The resource already exists in the cache.
            resource = res;
            numCacheHits += 1;
        } else {
            // Get the resource from the resource file(s),
            // starting from the most specific resource file.
            // If not found, go down to the least specific resource file.
            for (int i = 0; i < locales.length; i++) {
                // Null slots left over from makeLocaleArray are skipped.
                if (locales[i] != null) {
                    resource = readResourceFromFile(id, locales[i], getBaseName());

                    if (resource != null) {
                        break;
                    }
                }
            }
        }

        if (resource == null) {
            // This exception is thrown because there are no resources
            // corresponding to the specified resource ID.
            String msg = Formatter.formatMessage(MSG_RESOURCE_NOT_FOUND,
                    new String[]{
                        Integer.toHexString(id),
                        Integer.toString(id)
                    });

            // Reached when no file in the fallback chain has the ID.
            throw new ResourceException(1, msg);
        }

        // Stored after every successful lookup. Only puts happen in this class, so entries stay
        // for the manager's lifetime.
        resources.put(new Integer(id), resource);

        return resource;
    }

    /**
     * Creates an array containing the locales to be searched during
     * the locale fallback mechanism.
     *
     * @return an array containing all the locales to be searched through.
     */
    private String[] makeLocaleArray() {
        // The four slots hold the locale, up to two shorter forms and the universal locale "". So
        // the locale may have at most two '-' separators: "en-US-x" gives "en-US-x", "en-US",
        // "en", "". "en-US" gives "en-US", "en", "", null. Callers skip null slots.
        String[] nextLocale = new String[4];

        // First one is the original
        int idx = 0;

        nextLocale[idx++] = getLocale();

        // Then obtain all next ones
        String lc = getNextLocale(nextLocale[0]);

        // The loop ends when the shorter form is empty, or once a form without '-' has been added.
        while (lc.length() != 0) { // nextLocale != <universal>
            // Add it to the array and determine the next one
            nextLocale[idx++] = lc;

            // Test if more locales
            if (lc.lastIndexOf('-') != -1) {
                // Not the universal locale. Get next one.
                lc = getNextLocale(lc);
            } else { // The universal locale - No more locales

                lc = "";
            }
        }

        // Add the universal locale - make sure the array is big enough...
        nextLocale[idx++] = lc;

        return nextLocale;
    }

    /**
     * Gets the next (less locale specific) locale in the locale
     * fallback chain.
     *
     * @param locale the locale. Must be valid.
     *
     * @return the locale with its last '-' separated part removed, or
     *         the locale itself if it has no such part.
     */
    private String getNextLocale(String locale) {
        String nextLocale = null;

        // Fist there is country, then it's removed, if exists,
        // and then the language is removed.

        int idx = locale.lastIndexOf('-');

        // If there is no '-', the locale is returned unchanged. A '-' at index 0 is not treated as
        // a separator either.
        if (idx <= 0) { // Only the language or an undefined thing
            nextLocale = locale;
        } else { // Both language and country
            nextLocale = locale.substring(0, idx);
        }

        return nextLocale;
    }

    /**
     * Checks if resource file with the <code>fileName</code> exists
     * in this <code>ResourceManager</code>.
     *
     * @param fileName the resource file name to be checked
     * @return true if the file exists, false otherwise
     */
    private static boolean resourceFileExists(String fileName) {
        // The names used here begin with '/', so they resolve from the root of the classpath that
        // loaded this class, where the application's files are.
        InputStream is = null;

        is = ResourceManager.class.getResourceAsStream(fileName);

        return (is != null) ? true : false;
    }

    /**
     * Reads one resource for the given locale by reopening its file and using the offsets loaded
     * at construction. Returns null when the file is absent or its table lacks the ID, so callers
     * move on to the next locale in the chain.
     */
    private Object readResourceFromFile(int id, String locale, String baseName) {
        String fileName = getFileName(baseName, locale);
        Object resource = null;
        InputStream is = null;
        DataInputStream dis = null;

        try {
            is = getClass().getResourceAsStream(fileName);

            if (is == null) {
                return null;
            }

            dis = new DataInputStream(is);

            if (dis == null) {
                System.err.println("ERROR: Can't open DataInputStream");

                return null;
            }

            long[] offsetTable = (long[]) this.offsetTable.get(
                    (new StringBuffer(locale)).append("/").append(baseName)
                        .toString());

            // Find the offset of the resource ID
            // Search the offset table
            int offset = -1;

            for (int i = 0; i < offsetTable.length; i++) {
                // The high 32 bits of the entry are the resource ID. The whole table is scanned
                // and the first match wins.
                int ofreId = (int) ((offsetTable[i] & 0xffffffff00000000L) >> 32);

                if (ofreId == id) {
                    offset = i;

                    break;
                }
            }

            if (offset < 0) {
                return null;
            }

            // Now some bit operations to get the address
            int theLong = (int) (offsetTable[offset] & 0xffffffff);
            // This is an arithmetic shift. A top byte of 0x80 or more gives a negative type, which
            // matches neither 1 nor 16.
            int resourceType = theLong >> 24;
            int startAddress = theLong & 0xffffff;
            // The end address comes from the low 24 bits of the following entry, so every resource
            // entry must be followed by another one. If that next entry holds 0x50, the size is 80
            // - 64 = 16 bytes. Addresses fit in 24 bits, so they cannot exceed 16,777,215.
            int onePastEndAddress = (int) (offsetTable[offset + 1] & 0x00ffffff);
            int resourceSize = onePastEndAddress - startAddress;

            // Then move to the position that the address points to
            dis.skipBytes(startAddress);

            // Store the resource to a byte array
            byte[] bytes = new byte[resourceSize];
            // Only types 1 (UTF-8 text) and 16 (raw bytes) are decoded below, and any other type
            // raises ResourceException(6).
            dis.readFully(bytes, 0, resourceSize);

            // Convert the byte array the appropriate resource type
            if (resourceType == 1) {
                // Convert the byte array to String
                resource = new String(bytes, "UTF-8");
            } else if (resourceType == 16) {
                // Just return the byte array
                resource = bytes;
            } else {
                String msg = Formatter.formatMessage(MSG_UNKNOWN_RESOURCE_TYPE,
                        new String[]{
                            Integer.toString(resourceType),
                            Integer.toHexString(resourceType),
                            Integer.toString(id),
                            Integer.toHexString(id)
                        });

                throw new ResourceException(6,
                    msg);
            }

            // Counted only after a resource was fully read and converted.
            numFileReads += 1;
        } catch (IOException e) {
            System.out.println((new StringBuffer()).append(e)
                .append(": ").append(e.getMessage()).toString());
            e.printStackTrace();
        } catch (ClassCastException e) {
            System.err.println();
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                    dis = null;
                } catch (Exception e) {
                    // ignored
                }
            }

            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (Exception e) {
                    // ignored
                }
            }
        }

        return resource;
    }

    /**
     * Returns the resource file name including the locale.
     *
     * @return     the resource file name for this <code>ResourceManager</code>.
     */
    private String getFileName() {
        return getFileName(getBaseName(), getLocale());
    }

    /**
     * Returns the resource file name for the given base name and locale.
     *
     * @return     the resource file name.
     */
    private String getFileName(String baseName, String locale) {
        // For example, "/global/en-US/app.res", or "/global/app.res" when the locale is empty.
        StringBuffer sb = new StringBuffer(64);

        sb.append(RESOURCE_DIRECTORY);

        if (locale.length() != 0) {
            sb.append('/').append(locale);
        }

        sb.append('/').append(baseName).append(RESOURCE_SUFFIX);

        return sb.toString();
    }

    /**
     * Gets the <code>String</code> resource corresponding to the given
     * resource identifier. This is a convenience method for
     * <code>(String)getResource(id)</code>
     *
     * @param id     the <code>String</code> resource identifier
     * (a value in the range 0..<code>Integer.MAX_VALUE</code>).
     * @return     the <code>String</code> object.
     * @exception IllegalArgumentException if the resource id is invalid.
     * @exception ResourceException if operation fails or the resource
     * is not a <code>String</code> resource.
     */
    public String getString(int id) throws ResourceException {
        Object obj = getResource(id);

        if (obj instanceof String) {
            return (String) obj;
        }

        // Reached when the resource exists but is binary. Reports ResourceException(2).
        String msg = Formatter.formatMessage(MSG_WRONG_RESOURCE_TYPE,
                new String[]{
                    Integer.toHexString(id), Integer.toString(id),
                    "string"
                });
        throw new ResourceException(2, msg);
    }

    /**
     * Gets the binary resource data corresponding to the given
     * resource identifier. This is a convenience method for
     * <code>(byte[])getResource(id)</code>
     *
     * @param id     the binary data resource identifier (a value in
     * the range 0..<code>Integer.MAX_VALUE</code>).
     * @return     the <code>byte[]</code> object.
     * @exception IllegalArgumentException if the resource id is invalid.
     * @exception ResourceException if operation fails or the resource
     * is not a binary data resource.
     */
    public byte[] getData(int id) throws ResourceException {
        Object obj = getResource(id);

        if (obj instanceof byte[]) {
            return (byte[]) obj;
        }

        // Reached when the resource exists but is a string. Reports ResourceException(2).
        String msg = Formatter.formatMessage(MSG_WRONG_RESOURCE_TYPE,
                new String[]{
                    Integer.toHexString(id), Integer.toString(id),
                    "byte[]"
                });
        throw new ResourceException(2, msg);
    }

    /**
     * Checks whether the given resource ID is a valid for this
     * <code>ResourceManager</code>. If a resource is found from
     * fallback resource files then this method returns true.
     *
     * @param id the resource identifier (a value in the range 0..<code>Integer.MAX_VALUE</code>).
     * @return <strong>true</strong> if the resource ID is valid.
     * @exception IllegalArgumentException if the resource id is invalid.
     */
    public boolean isValidResourceID(int id) {
        if (id < 0 ||
                id > Integer.MAX_VALUE) {
            String msg = Formatter.formatMessage(MSG_INVALID_ID,
                    new String[]{
                        Integer.toHexString(id),
                        Integer.toString(id)
                    });
            throw new IllegalArgumentException(msg);
        }

        // By default assume invalid
        boolean isValid = false;

        // Create the locale fallback array
        String[] locales = makeLocaleArray();

        // Check if the ID is among the offset table
        for (int i = 0; i < locales.length; i++) {
            if (locales[i] != null) {
                // This uses only the offset tables loaded at construction and opens no file. A
                // locale whose file was never read has no key and is skipped.
                String key = baseName;
                key = (new StringBuffer()).append(locales[i]).append("/")
                    .append(key).toString();
                long[] offsetLong = (long[]) this.offsetTable.get(key);

                if (offsetLong != null) {
                    // Search the offset table
                    int offset = -1;

                    for (int j = 0; j < offsetLong.length; j++) {
                        int ofreId = 0;

                        // Separate the resource ID from the given long
                        ofreId = (int) ((offsetLong[j] & 0xffffffff00000000L) >> 32);

                        // The break leaves only the inner loop, so the remaining locales are still
                        // scanned, which does not change a true result.
                        if (ofreId == id) {
                            offset = j;

                            isValid = true;

                            break;
                        }
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * Gets an array containing all the locales supported for the
     * resources specified by the <code>baseName</code> parameter.
     * If the <code>baseName</code> is <code>DEVICE</code> then
     * the locales supported by the device are returned. Otherwise
     * the locales are read from the meta-information file
     * <code>/global/_baseName</code>, where they are separated by spaces
     * and may be enclosed in double quotes.
     * 
     * @return A <code>String[]</code> instance.
     * @param baseName The base name of the resources.
     * @exception NullPointerException If the <code>baseName</code> is null.
     * @exception ResourceException If the meta-information file cannot be
     * read or has a bad format.
     */
    public static String[] getSupportedLocales(String baseName) {
        if (baseName == null) {
            throw new java.lang.NullPointerException(
                "The base name must not be null");
        }

        if (baseName.equals("")) {
            return DeviceResourceManager.getSupportedDeviceLocales();
        }

        StringBuffer sb = new StringBuffer(130);

        // The meta-information file name is "/global/_" plus the base name, for example
        // "/global/_app". The buffer is reused later to collect the file text.
        sb.append(RESOURCE_DIRECTORY).append("/_").append(baseName);

        String metaFileName = sb.toString();

        // Check that the meta information file exists
        if (!resourceFileExists(metaFileName)) {
            // This exception is thrown because the meta-information
            // file does not exist.
            String msg = Formatter.formatMessage(MSG_METAFILE_NOT_FOUND,
                    new String[]{metaFileName
                    });
            throw new ResourceException(7,
                msg);
        }

        InputStream is = null;
        InputStreamReader isr = null;

        try {
            is = ResourceManager.class.getResourceAsStream(metaFileName);
            // No charset is given, so the meta file is decoded with the platform default encoding.
            isr = new InputStreamReader(is);

            if (isr == null) {
                // This exception is thrown because the meta-information
                // file cannot be read.
                String msg = Formatter.formatMessage(MSG_METAFILE_NOT_FOUND,
                        new String[]{
                            metaFileName
                        });
                throw new ResourceException(7,
                    msg);
            }

            char[] chars = new char[128];
            int len;

            sb.setLength(0);

            // The file is read in chunks of up to 128 characters until read returns -1.
            while ((len = isr.read(chars, 0, chars.length)) > -1) {
                sb.append(chars, 0, len);
            }

            // Set these two null to prevent closing them.
            isr = null;
            is = null;
        } catch (IOException e) {
            System.err.println(e);
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // Ignored
            }
        }

        // Locales are separated by single spaces.
        String[] locales = Utilities.split(sb.toString(), SPACE);

        for (int i = 0; i < locales.length; i++) {
            String locale = locales[i];
            int length = locale.length();

            switch (length) {
            case 0:
                // An empty token is kept as an empty string.
                locales[i] = locale;

                break;
            case 1:
                // A one-character token cannot be a quoted or valid locale, so the whole file is
                // rejected.
                throw new ResourceException(5,
                    "Bad metafile format");
            default:

                // Quotes are removed only when both ends are quoted: "\"en-US\"" becomes "en-US".
                if (locale.charAt(0) == '"' &&
                        locale.charAt(length - 1) == '"') {
                    locales[i] = locale.substring(1, length - 1);
                } else {
                    locales[i] = locale;
                }

                break;
            }
        }

        return locales;
    }

    /**
     * Returns whether caching of resources is enabled.
     * @return   the caching flag.
     */
    public boolean isCaching() {
        return caching;
    }

    /**
     * Sets whether caching of resources is enabled.
     * @return   the new caching flag.
     */
    private boolean setCaching(boolean caching) {
        this.caching = caching;

        return caching;
    }

    /**
     * Sets the baseName.
     */
    protected void setBaseName(String baseName) {
        this.baseName = baseName;
    }
}
