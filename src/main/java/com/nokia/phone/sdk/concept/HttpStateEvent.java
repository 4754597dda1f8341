package com.nokia.phone.sdk.concept;

/**
 * An HTTP connection of the device became active (mode on) or inactive (off).
 */
public class HttpStateEvent extends DeviceEvent {

    public HttpStateEvent(Object source, int mode) {
        // The type is always TYPE_HTTP; mode carries on or off.
        super(source, DeviceEvent.TYPE_HTTP, mode);
    }
}
