/*
 * Value object for one identity-module PIN: the id, label, enabled flag and remaining tries are
 * set once in the constructor, and no method changes them, so a new PIN state needs a new object.
 */
package com.nokia.wtk.data;

import java.io.Serializable;

/**
 * A PIN of the wireless identity module and its state.
 */
public class WIMPIN implements Serializable {
    private int pinId;
    private String label;
    private boolean enabled;
    private int triesLeft;

    public WIMPIN(int pinId, String label, boolean enabled, int triesLeft) {
        this.pinId = pinId;
        this.label = label;
        this.enabled = enabled;
        this.triesLeft = triesLeft;
    }

    public int getPinId() {
        return pinId;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTriesLeft() {
        return triesLeft;
    }
}
