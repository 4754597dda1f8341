package javax.microedition.location;

/** A second provider class for the provider list of LocationProviderTest; always available, no fixes. */
public class ConfiguredProvider extends LocationProvider {
    /**
     * It is always available, so the criteria alone decide whether it is chosen.
     */
    public int getState() {
        return AVAILABLE;
    }

    public Location getLocation(int timeout) throws LocationException {
        // It never gives a fix, so the tests can select this provider but never read a location
        // from it.
        throw new LocationException("no fixes");
    }

    /**
     * The listener and reset calls do nothing, because there is never a fix to deliver.
     */
    public void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
    }

    public void reset() {
    }
}
