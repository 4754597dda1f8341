/*
 * Holds one media format's name and numeric type code; while the static countEnabled flag is set,
 * each construction also increments HciPacketCounter.count.
 */
package com.nokia.phone.sdk.concept.mirrors.mid;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

public class FormatConfig {

    public String name;
    public int typecode;

    public static boolean countEnabled;

    public FormatConfig(String name, int typecode) {
        if (countEnabled) {
            HciPacketCounter.count++;
        }
        this.name = name;
        this.typecode = typecode;
    }
}
