/*
 * Stand-in for the JSR-179 interface javax.microedition.location.ProximityListener (not the real
 * thing): the two callbacks the proximity notifier makes.
 */
package javax.microedition.location;

public interface ProximityListener {
    void proximityEvent(Coordinates coordinates, Location location);

    void monitoringStateChanged(boolean isMonitoringActive);
}
