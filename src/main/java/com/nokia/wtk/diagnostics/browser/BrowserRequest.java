/*
 * Value object for one browser request, implementing DeviceContentRequested. The constructor's
 * argument names differ from the fields: url goes to location and contentType goes to type.
 */
package com.nokia.wtk.diagnostics.browser;

import com.nokia.wtk.device.DeviceContentRequested;

/**
 * A request the device browser sent: location, method, content type and body.
 */
public class BrowserRequest implements DeviceContentRequested {
    private String location;
    private String method;
    private String type;
    private byte[] data;

    public BrowserRequest(String url, String method, String contentType, byte[] data) {
        this.location = url;
        this.method = method;
        this.type = contentType;
        this.data = data;
    }

    public String getLocation() {
        return location;
    }

    public String getMethod() {
        return method;
    }

    public String getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Prints the method, then the location, for example "GET /index.wml"; a null method or
     * location prints as "null".
     */
    public String toString() {
        return method + " " + location;
    }
}
