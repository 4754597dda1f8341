package com.nokia.example;

/**
 * Data is passed as raw bytes, and callers convert to and from String.
 */
public interface RmsConnection {
    void open();
    byte[] get();          // Note: Byte array!
    void set(byte[] data); // Note: Byte array!
    void close();
}
