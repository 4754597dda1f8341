/*
 * Value object for one response received by the device browser. It implements
 * DeviceContentReceived and adds a status, status text, cache flag, expiry time and transaction
 * id. Every field except the transaction id is fixed in the constructor. getHeaders builds its
 * header pairs afresh on each call from the stored type, encoding and etag.
 */
package com.nokia.wtk.diagnostics.browser;

import com.nokia.wtk.device.DeviceContentReceived;

import java.util.ArrayList;
import java.util.List;

/**
 * A response the device browser received. The headers are the non-null ones of Content-Type,
 * Content-Encoding and ETag; the transaction id is -1 until one is set.
 */
public class BrowserResponse implements DeviceContentReceived {
    private String location;
    private int status;
    private String type;
    private String encoding;
    private String etag;
    private String statusText;
    private byte[] data;
    private boolean fromCache;
    private long expiryTimeMillis;
    /**
     * -1 marks a response that has no transaction id yet; setTransactionId replaces it.
     */
    private long transactionId = -1;

    public BrowserResponse(String url, int status, String contentType, String contentEncoding,
                           String etag, String statusText, byte[] body, boolean fromCache,
                           long expiryTimeMillis) {
        this.location = url;
        this.status = status;
        this.type = contentType;
        this.encoding = contentEncoding;
        this.etag = etag;
        this.statusText = statusText;
        this.data = body;
        this.fromCache = fromCache;
        this.expiryTimeMillis = expiryTimeMillis;
    }

    public String getLocation() {
        return location;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getType() {
        return type;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Adds pairs in a fixed order and skips null values. For example, type "text/vnd.wap.wml", a
     * null encoding and etag "x1" give {{Content-Type, text/vnd.wap.wml}, {ETag, x1}}. If all
     * three are null, the result is an empty array, not null.
     */
    public String[][] getHeaders() {
        List headers = new ArrayList();
        if (type != null) {
            headers.add(new String[] {"Content-Type", type});
        }
        if (encoding != null) {
            headers.add(new String[] {"Content-Encoding", encoding});
        }
        if (etag != null) {
            headers.add(new String[] {"ETag", etag});
        }
        return (String[][])headers.toArray(new String[headers.size()][]);
    }

    public byte[] getData() {
        return data;
    }

    public boolean isCacheHit() {
        return fromCache;
    }

    public long getExpiryTime() {
        return expiryTimeMillis;
    }

    public long getTransactionId() {
        return transactionId;
    }

    /**
     * Takes a Long and unboxes it, so a null argument throws NullPointerException and the old id
     * stays.
     */
    public void setTransactionId(Long transactionId) {
        this.transactionId = transactionId.longValue();
    }

    /**
     * Prints the status, then the location, for example "200 /index.wml".
     */
    public String toString() {
        return status + " " + location;
    }
}
