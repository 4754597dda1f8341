/*
 * Event carrying an integer type and mode that listeners branch on; for example, the simulator
 * starts shaking its window for a TYPE_VIBRA event in MODE_ON and stops for MODE_OFF.
 */
package com.nokia.phone.sdk.concept;

public class DeviceEvent extends java.util.EventObject {

    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;
    public static final int MODE_FLASH = 2;
    public static final int MODE_REPEAT = 4;

    public static final int TYPE_VIBRA = 0x0008;
    public static final int TYPE_HTTP = 0x0010;

    private int mode;
    private int type;
    public static boolean enabled = false;

    /**
     * Creates DeviceEvent of specified type and mode
     *
     */

    public DeviceEvent(Object source, int type, int mode) {
        super(source);
        this.type = type;
        this.mode = mode;
    }

    /**
     * Get/Set Mode
     */

    public int getMode() {
        return mode;
    }

    /**
     * Mode and type stay mutable, and every listener receives the same object, so a listener
     * changing them alters what later listeners in that dispatch see.
     */
    public void setMode(int m) {
        mode = m;
    }

    public int getType() {
        return type;
    }

    public void setType(int t) {
        type = t;
    }
}
