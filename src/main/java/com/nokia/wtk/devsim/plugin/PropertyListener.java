package com.nokia.wtk.devsim.plugin;

import java.io.Serializable;

/** Interface for an object that listens for DeviceProperty changes.
 *
 */
public interface PropertyListener
{

    /** Notification method called when a property value changes. */
    public void propertyChanged( String key, Serializable value );
}
