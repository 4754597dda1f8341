/*
 * Pushed content that implements DeviceContentReceived. The first two constructors turn an
 * optional sender and application id into header pairs through headers(). The third constructor
 * takes ready-made headers and stores them as given.
 */
package com.nokia.wtk.diagnostics.browser;

import com.nokia.wtk.device.DeviceContentReceived;

/**
 * A pushed message: content type, encoding, headers and body. The sender and the application id
 * travel as the X-Wap-Initiator-URI and X-Wap-Application-Id headers.
 */
public class PushData implements DeviceContentReceived {
    private static final String INITIATOR = "X-Wap-Initiator-URI";
    private static final String APPLICATION_ID = "X-Wap-Application-Id";

    private String type;
    private String encoding;
    private String[][] headers;
    private byte[] data;

    public PushData(String type, String encoding, String from, String appId, byte[] pushData) {
        this(type, encoding, headers(from, appId), pushData);
    }

    public PushData(String type, String encoding, String appId, byte[] pushData) {
        // With no sender, headers() can produce at most the application id pair.
        this(type, encoding, headers(null, appId), pushData);
    }

    public PushData(String type, String encoding, String[][] headers, byte[] pushData) {
        this.type = type;
        this.encoding = encoding;
        this.headers = headers;
        this.data = pushData;
    }

    /**
     * Puts the initiator pair first. For example, from "s" and appId "7" give
     * {{X-Wap-Initiator-URI, s}, {X-Wap-Application-Id, 7}}. If both are null, the result is an
     * empty array rather than null.
     */
    private static String[][] headers(String from, String appId) {
        if (from == null) {
            return appId == null ? new String[0][] : new String[][] {{APPLICATION_ID, appId}};
        }
        return appId == null ? new String[][] {{INITIATOR, from}}
                             : new String[][] {{INITIATOR, from}, {APPLICATION_ID, appId}};
    }

    public String getType() {
        return type;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Returns the stored array itself; when the third constructor was used, this is exactly what
     * the caller passed, including null.
     */
    public String[][] getHeaders() {
        return headers;
    }

    public byte[] getData() {
        return data;
    }
}
