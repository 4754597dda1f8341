package com.nokia.maps.impl.utils;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.core.Log;

/**
 * Global Configuration class
 *
 * Stores configuration variables and properties
 */
public final class GlobalConfig {

    /**
     * Display area in pixels, 256 * 256 = 65536, at or above which automatic resolution may pick
     * 256 pixel tiles.
     */
    private static final int    SMALL_RESULTION_THRESHOLD  = (256 * 256);
    private static final long   CRITICAL_MEM_THRESHOLD     = 256 * 1024;
    private static final long   LOW_MEM_THRESHOLD          = 1024 * 1024;
    /**
     * 3.5 MiB, that is 3670016 bytes; the VM's total heap must exceed this to allow large tiles.
     */
    private static final long   BIG_TILE_MEM_THRESHOLD     = (int)(3.5 * 1024 * 1024);
    private static final String MAX_DOWNLOAD_THREADS       = "com.nokia.maps.maxThreads";
    private static final String FREE_MEMORY_PROPERTY       = "com.nokia.memoryramfree";

    /**
     * Gets the critical memory threshold image cache limit.
     *
     */
    public static long getCriticalMemoryThreshold() {
        return CRITICAL_MEM_THRESHOLD;
    }

    /**
     * Gets the low memory threshold, below which no image cache is kept.
     *
     */
    public static long getLowMemoryThreshold() {
        return LOW_MEM_THRESHOLD;
    }

    /**
     * Check if we are on a device that support the "com.nokia.memoryramfree"
     * system property, i.e. a Series60 imaging device
     *
     * @return true if supported else false
     */
    public static boolean isSeries60() {
        // Detection rests only on whether the property is present, either in the application
        // descriptor or in the system properties.
        return (null == getProperty(FREE_MEMORY_PROPERTY)) ? false : true;
    }

    /**
     * Returns an approximation of the total amount of memory currently
     * available for future allocated objects.
     * Note that this does *not* take into account the current memory footprint,
     * but rather the theoretical possibility.
     * On fixed hardware limit devices this will be a decreasing value
     * on the Series60 devices it will vary depending on what the phone and
     * user tells the virtual machine about the state of the device
     * (i.e. don't expect the same readings across consecutive runs)
     *
     * @return free memory in bytes.
     */
    public static long getFreeMemory() {
        String result = getProperty(FREE_MEMORY_PROPERTY);
        if (null == result) {
            return Runtime.getRuntime().freeMemory();
        }
        // A present but non-numeric value throws NumberFormatException; surrounding whitespace is
        // tolerated.
        return Long.parseLong(result.trim());
    }

    /**
     * Series60 devices get a larger in-memory tile cache factor, 16 against 6.
     */
    public static int tileMemCacheMultiplier() {
        if (isSeries60()) {
            return (16);
        }
        return (6);
    }

    /**
     * Returns the number of concurrent download threads. This can be overridden
     * with the "com.nokia.maps.maxThreads" property.
     */
    public static int getNumberOfDownloadThreads() {
         String maxThreads = getProperty(MAX_DOWNLOAD_THREADS);
         int num = 0;
         if (null != maxThreads) {
             // Allow user to override threads.
             // Only use this if you know what you're doing.
             num = Integer.parseInt(maxThreads.trim());
             Log.log(4, "Warning, user overrode download threads to", num);
         }
         // Reached both when no override is set and when the override is not positive.
         if (num <= 0) {
            if (isSeries60()) {
                num = 6;
            } else {
                num = 2;
            }
         }
         return num;
    }

    /**
     * Currently non-core workers will be disallowed if we are low on memory
     */
    public static boolean allowNonCoreworker(){
        // Strictly greater: exactly 1 MiB free already disallows non-core workers.
        return(getFreeMemory() > LOW_MEM_THRESHOLD);
    }

    /**
     * Controls if we can use large maptile resolution at map startup
     * (if using direct-utils)
     */
    public static boolean allowLargeMaptiles() {
        // Series60 always allows large tiles, before the direct-utils check is made.
        if (isSeries60()) {
            return(true);
        }
        if (ApplicationContext.getInstance().isDirectUtilsEnabled()) {
            return(false);
        }
        // If initial memory is too small, it's very likely we'll run out of
        // memory
        long initialMemory = Runtime.getRuntime().totalMemory();
        if (initialMemory > BIG_TILE_MEM_THRESHOLD) {
            return(true);
        }
        return(false);
    }

    /**
     * Gets a Java property and checks the Application descriptor
     * If not found here system property is returned (null if not found)
     *
     * @param property string
     * @return string value (or null if property unsupported)
     */
    public static String getProperty(String property) {
        // The application descriptor takes precedence over system properties with the same name.
        String value = ApplicationContext.getInstance().getAdditionalData(property);
        if (null != value) {
            return value;
        }
        return System.getProperty(property);
    }

    /**
     * Transform the resolution value to a tilesize value
     * Will return either 128 or 256
     *
     * @param resolution the resolution value to transform
     * @return tilesize a tilesize value (128 or 256)
     */
    public static int calculateTilesize(int width, int height, int resolution) {

        switch (resolution) {
            case 128:
            case 256:
                return resolution;

            case -1:
                // -1 is the automatic setting. For example, 240 x 320 = 76800 is at least 65536,
                // so it gets 256 pixel tiles if large tiles are allowed; 176 x 208 = 36608 gets
                // 128.
                if (allowLargeMaptiles() && height * width >= SMALL_RESULTION_THRESHOLD) {
                    return 256;
                } else {
                    return 128;
                }

            default:
                // Any value other than 128, 256 or -1 is rejected.
                throw new IllegalArgumentException("Resolution. Must be one of MapDisplay.MAP_RESOLUTION_AUTO, MAP_RESOLUTION_128_x_128 or MapDisplay.MAP_RESOLUTION_256_x_256");

        }
    }

    /**
     * Calculate the maximum number of tiles required to display a map
     * image of the given width and height
     *
     * @param width the integer width of map to display
     * @param height the integer height of the map to display
     * @return int maximum tiles required for display
     */
    public static int maximumTilesRequred(int width, int height, int tilesize) {

        // One extra tile is always added because the view may straddle tile borders. A remainder
        // above 1 pixel adds another. For example, width 240 with tile size 128 gives 1 + 1 + 1 =
        // 3 columns.
        int numTilesHor = (width / (tilesize)) + 1;
        if ( (width % tilesize) > 1) {
            numTilesHor++;
        }

        int numTilesVer = (height / (tilesize)) + 1;
        if ( (height % tilesize) > 1) {
            numTilesVer++;
        }

        // tilesize must be non-zero, or the division above throws ArithmeticException.
        return (numTilesHor * numTilesVer);
    }

}
