/*
 * Reads record 1 once on open, then returns that held copy.
 */
package com.nokia.example;

public class CacheRms extends BasicRms {

    byte[] cachedData;

    public void open() {
        super.open();
        cachedData = super.get();
    }

    public byte[] get() { return cachedData; }
}
