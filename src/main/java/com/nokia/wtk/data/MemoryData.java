/*
 * Holds a used and a free memory count and derives their total on demand.
 */
package com.nokia.wtk.data;

import com.nokia.wtk.device.DeviceMemory;

public class MemoryData implements DeviceMemory {

    private int used;
    private int free;

    /**
     * Both counts stay at zero here, so the total is zero too.
     */
    public MemoryData() {
    }

    /**
     * Argument order is free first, then used.
     */
    public MemoryData(int free, int used) {
	this.used = used;
	this.free = free;
    }

    public int getUsed() {
	return used;
    }

    public int getFree() {
	return free;
    }

    /**
     * Summed on every call, e.g. used 300 and free 700 give 1000; a sum past Integer.MAX_VALUE
     * wraps negative.
     */
    public int getTotal() {
	return(used + free);
    }

    public String toString() {
	StringBuffer buffer = new StringBuffer();
	buffer.append("Used Memory: " + getUsed() + "\n");
	buffer.append("Free Memory: " + getFree() + "\n");
	buffer.append("Total Memory: " + getTotal() + "\n");
	return buffer.toString();
    }

} // End of public class MemoryData implements DeviceMemory
