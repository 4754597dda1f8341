/*
 * Stand-in for the JSR-179 interface javax.microedition.location.LocationListener (not the real
 * thing): the two callbacks a provider makes.
 */
package javax.microedition.location;

public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
