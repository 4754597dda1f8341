package com.nokia.phone.sdk.concept;

/**
 * A change of the device's lights: mode on or off, the light type and level.
 */
public class LightEvent extends DeviceEvent {

    private int level;

    public LightEvent(Object source, int mode, int type, int level) {
        // DeviceEvent takes type before mode, the reverse of this constructor's order.
        super(source, type, mode);
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
