package com.nokia.maps.impl.url;

import com.nokia.maps.core.RequestURL;
import com.nokia.maps.core.Variants;

/**
 * Constructs the Copyright request URL from parts.
 *
 */
public class CopyrightRequestURL extends RequestURL {
    /**
     * Constructor
     */
    public CopyrightRequestURL() {
        super(Variants.getVariant().getCopyright());
    }
}
