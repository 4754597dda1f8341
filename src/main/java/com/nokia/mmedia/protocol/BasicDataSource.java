package com.nokia.mmedia.protocol;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.DataSource;

/**
 * Basic datasource.
 */
public abstract class BasicDataSource extends DataSource
{
    String locator = null;
    boolean connected = false;
    String contentType = null;

    /** Public constructor. */
    public BasicDataSource()
    {
        // The locator is kept in this class's own field, and getLocator returns it instead of the
        // superclass value.
        super(null);
    }

    public void setLocator(String locator)
    {
        this.locator = locator;
    }

    public String getLocator()
    {
        return locator;
    }

    /**
     * Returns the content type, or null while not connected.
     */ 
    public String getContentType()
    {
        // The content type stays hidden until connected is set, even after setContentType.
        if (!connected) return null;
        return contentType;
    }

    public void setContentType(String t)
    {
        contentType = t;
    }

    public Control[] getControls()
    {
        return new Control[0];
    }

    public Control getControl(String controlType)
    {
        return null;
    }

    /**
     * Returns the part of the locator before the first ':', or "" if there is none.
     */ 
    public static String getProtocol(String locator)
    {
        int colon;
        String protocol = "";

        colon = locator.indexOf(':');
        if (colon != -1)
            protocol = locator.substring(0, colon);

        return protocol;
    }
}
