package com.nokia.maps.impl.url;

import com.nokia.maps.core.RequestURL;
import com.nokia.maps.core.Variants;

/**
 * Constructs the schema data request URL from parts.
 */
public class MapSchemaRequestURL extends RequestURL {

    /**
     * Constructor
     */
    public MapSchemaRequestURL() {
        // The base URL comes from the active variant's map data endpoint.
        super(Variants.getVariant().getMapData());
        // Asks the server to answer in JSON rather than its default format.
        appendQuery("output", "json");
    }
}
