/*
 * Holds simulated device state (light, HTTP activity, flashing, vibra) and announces changes by
 * firing DeviceEvent subclasses to registered listeners. setLight and setHTTPState update fields
 * and then fire; startVibra and stopVibra only fire events; flashLights hands timing to a reused
 * LightFlashTask on its own thread. The listener list is copy-on-write: add and remove are
 * synchronized and swap in a modified clone, so fireDeviceEvent reads it without locking.
 */
package com.nokia.phone.sdk.concept;

public class DeviceState {

    private static DeviceState instance;

    private boolean lightOn            = false;
    private int lightLevel         = 0;

    private boolean httpActive          = false;

    private boolean flashing            = false;

    private int vibraStrength      = 0;
    private int volume             = 0;

    /**
     * Never mutated once published, only replaced, which lets fireDeviceEvent iterate it
     * unsynchronized.
     */
    private transient java.util.Vector listeners;

    /**
     * Checked by flashLights to avoid starting a second flash thread; this class never assigns it
     * after initialization.
     */
    protected boolean animating    = false;

    protected com.nokia.phone.sdk.concept.LightFlashTask flashTask;

    /**
     * Getters
     */

    public boolean isFlashing() {
        return flashing;
    }

    public int getVolume() {
        return volume;
    }

    public int getVibraStrength() {
        return vibraStrength;
    }

    public boolean isLightOn() {
        return lightOn;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public void setLight(int type, int level) {
        // Only light type 0 is handled; other types change nothing and fire nothing. A level of 0
        // or below means off, e.g. setLight(0, 0) fires MODE_OFF with level 0.
        if(type == 0) {
            lightOn = level > 0;
            lightLevel = level;
            com.nokia.phone.sdk.concept.LightEvent le = null;
            if(lightOn) {
                le = new com.nokia.phone.sdk.concept.LightEvent(this, com.nokia.phone.sdk.concept.
                  DeviceEvent.MODE_ON, type, level);
            }
            else {
                le = new com.nokia.phone.sdk.concept.LightEvent(this, com.nokia.phone.sdk.concept.
                  DeviceEvent.MODE_OFF, type, level);
            }
            fireDeviceEvent(le);
        }
    }

    public void startVibra(int freq, long ms) {
        // Vibra events use a fresh Object as source, and vibraStrength is not updated here.
        fireDeviceEvent(new com.nokia.phone.sdk.concept.DeviceVibraEvent(new Object(),
          com.nokia.phone.sdk.concept.DeviceEvent.MODE_ON, freq, ms));
    }

    public void stopVibra() {
        fireDeviceEvent(new com.nokia.phone.sdk.concept.DeviceVibraEvent(new Object(),
          com.nokia.phone.sdk.concept.DeviceEvent.MODE_OFF));
    }

    public void flashLights(long duration) {
        // Set the stop time on the flash task and start it unless it is already animating

        long stopTime = System.currentTimeMillis() + duration;
        // The task is created once and reused; a call made while animating only replaces the stop
        // time instead of starting another thread.
        if(flashTask == null)
            flashTask = new com.nokia.phone.sdk.concept.LightFlashTask(this);
        flashTask.setStopTime(stopTime);
        if(!animating) {
            new Thread(flashTask).start();
        }
    }

    public boolean isHttpActive() {
        return httpActive;
    }

    public void setHTTPState(boolean state) {
        httpActive = state;
        com.nokia.phone.sdk.concept.HttpStateEvent hse = null;
        if(httpActive) {
            hse = new com.nokia.phone.sdk.concept.HttpStateEvent(this,
              com.nokia.phone.sdk.concept.DeviceEvent.MODE_ON);
        }else
            hse = new com.nokia.phone.sdk.concept.HttpStateEvent(this,
              com.nokia.phone.sdk.concept.DeviceEvent.MODE_OFF);
        fireDeviceEvent(hse);
    }

    /**
     * Initializations
     */
    DeviceState() {
    }

    /**
     * Adding/removing listeners
     */

    public synchronized void removeDeviceStateListener(com.nokia.phone.sdk.concept.DeviceStateListener l) {
        if (listeners != null && listeners.contains(l)) {
            java.util.Vector v = (java.util.Vector)listeners.clone();
            v.removeElement(l);
            listeners = v;
        }
    }

    public synchronized void addDeviceStateListener(com.nokia.phone.sdk.concept.DeviceStateListener l) {
        // Cloning before adding leaves any vector being iterated unchanged; an already-registered
        // listener is ignored, so it still receives each event once.
        java.util.Vector v = listeners == null ? new java.util.Vector(2) : (java.util.Vector) listeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            listeners = v;
        }
    }

    /**
    * DeviceState Notifications
    */

    public void fireDeviceEvent(com.nokia.phone.sdk.concept.DeviceEvent de) {
        if (listeners != null) {
            // Local reference to the current snapshot: listeners added or removed during dispatch
            // take effect from the next event, and calls run on the caller's thread in
            // registration order.
            java.util.Vector lteners = listeners;
            int count = lteners.size();
            for (int i = 0; i < count; i++) {
                ((com.nokia.phone.sdk.concept.DeviceStateListener)lteners.elementAt(i)).deviceStateChanged(de);
            }
        }
    }

}
