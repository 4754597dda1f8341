/*
 * Loads the location API configuration from a mirror service once and caches it in static fields.
 * The private constructor does all the loading, and getProviders, getActiveProvider, getProperty
 * and init create the single instance on first use, which triggers it. Each value is fetched by
 * its own request/response exchange on a pooled mirror connection. The comma-separated provider
 * list is split into names, and the properties of each provider are fetched as length-prefixed
 * bytes and decoded into a per-provider Hashtable. The API-enabled flag and the service state go
 * to ProviderDelegate instead of being cached here.
 */
package com.nokia.phone.ri.location;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class contains location API configurations
 */
public class Configuration {
    /*
     * Path to the location config mirror
     */
    protected static String LOCATION_CONFIG_PATH = "com.nokia.phone.sdk.concept.mirrors.location.LocationConfigMirror";

    /*
     * Headers
     */
    private static byte[] isApiEnabledHdr = MirrorOutputStream
            .mirrorTargetToBytes(LOCATION_CONFIG_PATH, "isApiEnabled", false);
    private static byte[] isProximitySupportedHdr = MirrorOutputStream
            .mirrorTargetToBytes(LOCATION_CONFIG_PATH, "isProximitySupported",
                    false);
    private static byte[] isOrientationSupportedHdr = MirrorOutputStream
            .mirrorTargetToBytes(LOCATION_CONFIG_PATH, "isOrientationSupported",
                    false);
    private static byte[] getServiceStateHdr = MirrorOutputStream
            .mirrorTargetToBytes(LOCATION_CONFIG_PATH, "getServiceState", false);
    private static byte[] getProvidersHdr = MirrorOutputStream
            .mirrorTargetToBytes(LOCATION_CONFIG_PATH, "getProviders", false);
    private static byte[] getActiveProviderHdr = MirrorOutputStream
            .mirrorTargetToBytes(LOCATION_CONFIG_PATH, "getActiveProvider",
                    false);
    private static byte[] getProviderPropertiesHdr = MirrorOutputStream
            .mirrorTargetToBytes(LOCATION_CONFIG_PATH,
                    "getProviderSpecificProperties", false);

    /*
     * cached configuration values
     */
    private static boolean proximitySupported = false;
    private static boolean orientationSupported = false;
    private static boolean apiEnabled;
    private static String strActiveProvider;
    private static String strProviders;
    /**
     * Maps each provider name from strProviders to its own Hashtable of String keys and values; a
     * provider whose properties could not be loaded maps to an empty table.
     */
    private static Hashtable propertyTable; // contains a properties table for
                                            // each provider

    public static final String PROPERTY_PROVIDERS = "microedition.location.providers";
    public static final String PROPERTY_ACTIVE_PROVIDER = "microedition.location.active";
    public static final String PROPERTY_API_ENABLED = "microedition.location.enabled";

    /**
     * Runs each request in a separate try block, so one failed exchange is printed and leaves only
     * that value at its default while the remaining requests still run.
     */
    private Configuration() {
        try {
            propertyTable = new Hashtable();
            //
            // isLocationApiEnabled
            MirrorConnection conn = MEMirrorConnectionPool.getInstance()
                    .getConnection(1);
            try {
                // The connection is reserved before its streams are used and released in the
                // finally block, so it goes back to the pool even when the exchange throws.
                conn.reserve();
                MirrorOutputStream mos = conn.getMirrorOutput();
                MirrorInputStream mis = conn.getMirrorInput();

                mos.writeRequestHeader(isApiEnabledHdr);
                mos.flush();

                mis.readResponseHeader();
                // Not stored in apiEnabled; the flag is handed straight to ProviderDelegate.
                ProviderDelegate.setApiEnabled(mis.readBoolean());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.release();
            }

            // isProximitySupported
            conn = MEMirrorConnectionPool.getInstance().getConnection(1);
            try {
                conn.reserve();
                MirrorOutputStream mos = conn.getMirrorOutput();
                MirrorInputStream mis = conn.getMirrorInput();

                mos.writeRequestHeader(isProximitySupportedHdr);
                mos.flush();

                mis.readResponseHeader();
                proximitySupported = mis.readBoolean();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.release();
            }

            // isOrientationSupported
            conn = MEMirrorConnectionPool.getInstance().getConnection(1);
            try {
                conn.reserve();
                MirrorOutputStream mos = conn.getMirrorOutput();
                MirrorInputStream mis = conn.getMirrorInput();

                mos.writeRequestHeader(isOrientationSupportedHdr);
                mos.flush();

                mis.readResponseHeader();
                orientationSupported = mis.readBoolean();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.release();
            }

            // getServiceState
            conn = MEMirrorConnectionPool.getInstance().getConnection(1);
            try {
                conn.reserve();
                MirrorOutputStream mos = conn.getMirrorOutput();
                MirrorInputStream mis = conn.getMirrorInput();

                mos.writeRequestHeader(getServiceStateHdr);
                mos.flush();

                mis.readResponseHeader();
                int state = mis.readInt();
                // map the mirror's service state (0, 1, other) to provider state 1, 2, 3
                ProviderDelegate
                        .setProviderState ((state == 0) ? 1
                                : ((state == 1) ? 2
                                        : 3));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.release();
            }

            // getProviders
            conn = MEMirrorConnectionPool.getInstance().getConnection(1);
            try {
                conn.reserve();
                MirrorOutputStream mos = conn.getMirrorOutput();
                MirrorInputStream mis = conn.getMirrorInput();

                mos.writeRequestHeader(getProvidersHdr);
                mos.flush();

                mis.readResponseHeader();
                // If this request fails, strProviders stays null and toArray below throws, so the
                // outer catch ends loading with propertyTable still empty.
                strProviders = mis.readUTF();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.release();
            }

            // getActiveProvider
            conn = MEMirrorConnectionPool.getInstance().getConnection(1);
            try {
                conn.reserve();
                MirrorOutputStream mos = conn.getMirrorOutput();
                MirrorInputStream mis = conn.getMirrorInput();

                mos.writeRequestHeader(getActiveProviderHdr);
                mos.flush();

                mis.readResponseHeader();
                strActiveProvider = mis.readUTF();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.release();
            }

            // get propertyTable
            String[] providers = toArray(strProviders);
            Hashtable feed = null;
            String provider = null;

            for (int i = 0; i < providers.length; i++) {

                feed = null;
                provider = providers[i];

                conn = MEMirrorConnectionPool.getInstance().getConnection(1);
                try {
                    conn.reserve();
                    MirrorOutputStream mos = conn.getMirrorOutput();
                    MirrorInputStream mis = conn.getMirrorInput();

                    mos.writeRequestHeader(getProviderPropertiesHdr);
                    // The provider name follows the request header so the mirror knows which
                    // provider's properties to return.
                    mos.writeUTF(provider);
                    mos.flush();

                    mis.readResponseHeader();
                    // An error response is turned into an exception so that the catch below prints
                    // it and feed stays null.
                    if (mis.isError()) {
                        throw new RuntimeException(
                                "Provider specific properties was not found.");
                    }
                    feed = convertHashtableData (mis.readByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    conn.release();
                }
                
                // Stores an empty table instead of null, so getProperty finds an entry for every
                // listed provider and returns null for any key.
                if (feed == null) {
                    feed = new Hashtable(0);
                }
                
                // add to table
                propertyTable.put(provider, feed);
            }
        } catch ( Exception e ) {
            // Catches failures outside the per-request blocks, such as splitting a null provider
            // string; the values loaded so far are kept.
            e.printStackTrace();
        }
    }

    /**
     * Return provider names in string format.
     * 
     * @return String
     */
    public static String getProviders() {
        // The first call builds the instance, and with it every cached value; later calls only
        // read the static fields.
        if (INSTANCE == null)
            INSTANCE = new Configuration();

        return strProviders;
    }

    public static boolean isProximitySupported() {
        // Does not trigger loading, so this is false until init or one of the loading getters has
        // run.
        return proximitySupported;
    }

    public static boolean isOrientationSupported() {
        return orientationSupported;
    }

    /**
     * Return active provider name.
     * 
     * @return String
     */
    public static String getActiveProvider() {
        if (INSTANCE == null)
            INSTANCE = new Configuration();

        return strActiveProvider;
    }

    /**
     * Loads the configuration if not already loaded.
     */
    public static void init() {
        if (INSTANCE == null)
            INSTANCE = new Configuration();
    }

    /**
     * Return string content of the property.
     * 
     * @param provider
     * @param key
     * @return String Return null of property table is not loaded or the key is
     *         not found.
     */
    public static String getProperty(String provider, String key) {
        if (INSTANCE == null)
            INSTANCE = new Configuration();

        // Holds only if the constructor failed before creating the table; normally the table
        // exists, even if empty.
        if (propertyTable == null)
            return null;

        // An unknown provider gives null here and therefore a null result, the same as an unknown
        // key.
        Hashtable providerProperties = (Hashtable) propertyTable.get(provider);

        if (providerProperties != null)
            return (String) providerProperties.get(key);
        else
            return null;
    }

    /**
     * Converts length-prefixed key/value byte entries into a table.
     * 
     * @param binaryData
     * @return Hashtable
     */
    private Hashtable convertHashtableData(byte[] binaryData) {
        // Data is a flat sequence of entries, each one length byte followed by that many bytes of
        // text, alternating key then value. For example bytes 1,'a',2,'b','c' give the single
        // entry "a" -> "bc".
        if (binaryData == null) {
            return new Hashtable(0);
        }

        int idx = 0;
        int delta = binaryData.length;
        int key_Value = 0;
        String nameValue = "";
        Hashtable feed = new Hashtable();
        
        byte[] content;
        while (idx < delta) {
            // The length is a single Java byte, which is signed, so one entry holds at most 127
            // bytes.
            int len = binaryData[idx++];
            int k = 0;
            
            content = new byte[len];
            
            // Stops at the end of the data, so a truncated last entry keeps zero bytes in the
            // unfilled part of content.
            while ((k < len) && idx < delta) {
                content[k] = binaryData[idx];
                ++k;
                ++idx;
            }
            
            if (key_Value == 0) {
                // The key is held until the next entry arrives; a key left without a value at the
                // end of the data is dropped.
                nameValue = new String(content);
                key_Value = 1;
            } else {                
                // The String(byte[]) constructor decodes with the platform default charset; a
                // repeated key replaces the earlier value.
                feed.put(nameValue, new String(content));
                key_Value = 0;
            }
        }
        
        return feed;
    }

    /**
     * Splits on commas without trimming spaces. "a,b" gives "a" and "b", "a,,b" gives an empty
     * middle name, a trailing comma adds no empty name, and "" gives an empty array.
     */
    private String[] toArray(String object) {

        int lastMarker = 0;
        int length = object.length();
        char seperator = ',';
        String content = "";
        
        Vector list = new Vector();
        
        for (int i = 0; i < length; i++) {
            if (object.charAt(i) == seperator) {
                content = object.substring(lastMarker, i);
                list.addElement(content);
                lastMarker = i + 1;
            } else {
                // The last name has no comma after it, so it is added when the final character is
                // reached instead of at a separator.
                if (i == length - 1) {
                    content = object.substring(lastMarker, i + 1);
                    list.addElement(content);
                }
            }
        }

        // dump to array
        String[] ret = new String[list.size()];
        list.copyInto(ret);

        return ret;
    }

    private byte[] convertHashtableData(Hashtable feed) {
        return new byte[0];
    }

    /**
     * Acts only as a "loaded" marker; the configuration values themselves live in the static
     * fields above.
     */
    private static Configuration INSTANCE = null;

}
