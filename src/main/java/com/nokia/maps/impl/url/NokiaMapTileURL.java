package com.nokia.maps.impl.url;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.core.RequestURL;
import com.nokia.maps.core.Variants;

/**
 * Constructs map access URLs from parts.
 *
 */
public class NokiaMapTileURL extends RequestURL {

    /* The version of the API to request data from */
    private static final String VERSION = "newest";

    /**
     * Constructor
     */
    public NokiaMapTileURL() {
        // The path segments are added in this order, so the version must follow the provider base
        // directly.
        super(Variants.getVariant().getOviMapProvider());
        appendPath(VERSION);

        // The language is read once at construction, so a later change of default language only
        // affects URLs built afterwards.
        String mapLanguage = ApplicationContext.getInstance().getDefaultLanguage();
        appendMapLanguage(mapLanguage);
    }

    /**
     * Appends the map scheme as a path segment.
     */
    public final void appendScheme(String scheme) {
        appendPath(scheme);
    }

    /**
     * Appends the tile coordinates, level and tile size, followed by the image format.
     */
    public final void appendMapTileService(int tx, int ty, int level, int tilesize) {
        // The order is x, y, level, tile size, then format; each becomes its own path segment, so
        // reordering these calls changes the requested tile.
        appendPath(tx);
        appendPath(ty);
        appendPath(level);
        appendPath(tilesize);
        // Tiles are always requested as 8-bit PNG.
        appendPath("png8");
    }
}
