/*
 * Value object for one identity-module key: the label, usage code, key hash and PIN id are set
 * once in the constructor and are only read afterwards.
 */
package com.nokia.wtk.data;

import java.io.Serializable;

/**
 * A key held by the wireless identity module.
 */
public class WIMKey implements Serializable {
    private String label;
    private int usage;
    private byte[] keyHash;
    private int pinId;

    public WIMKey(String label, int usage, byte[] keyHash, int pinId) {
        this.label = label;
        this.usage = usage;
        this.keyHash = keyHash;
        this.pinId = pinId;
    }

    public String getLabel() {
        return label;
    }

    public int getUsage() {
        return usage;
    }

    /**
     * Returns the same array the constructor received, so changes made through either reference
     * show in both.
     */
    public byte[] getKeyHash() {
        return keyHash;
    }

    public int getPinId() {
        return pinId;
    }
}
