package com.nokia.phone.sdk.concept.bluetooth.jsrio;

/**
 * The JSR-82 form of a UUID: its hex value and whether it is a short (16 or 32 bit) UUID.
 */
public class UUIDImpl {
    private final String value;
    private final boolean shortUUID;

    public UUIDImpl(String value, boolean shortUUID) {
        this.value = value;
        this.shortUUID = shortUUID;
    }

    public String getValueAsString() {
        return value;
    }

    public boolean isShort() {
        return shortUUID;
    }

    public boolean equals(Object o) {
        // Compares the hex text ignoring case, so "0100" and "00000100" differ here; isShort plays
        // no part. hashCode upper-cases to match.
        return o instanceof UUIDImpl && ((UUIDImpl) o).value.equalsIgnoreCase(value);
    }

    public int hashCode() {
        return value.toUpperCase().hashCode();
    }

    public String toString() {
        return value;
    }
}
