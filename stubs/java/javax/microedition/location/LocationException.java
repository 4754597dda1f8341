/*
 * Stand-in for the JSR-179 class javax.microedition.location.LocationException (not the real thing):
 * the checked exception the location API throws, with the two constructors the project uses.
 */
package javax.microedition.location;

public class LocationException extends Exception {
    public LocationException() {
        super();
    }

    public LocationException(String message) {
        super(message);
    }
}
