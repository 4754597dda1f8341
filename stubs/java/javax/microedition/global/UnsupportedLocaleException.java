/*
 * Stand-in for the JSR-238 class javax.microedition.global.UnsupportedLocaleException (not the
 * real thing): only the members the project calls.
 */
package javax.microedition.global;

public class UnsupportedLocaleException extends RuntimeException {
    public UnsupportedLocaleException(String message) {
        super(message);
    }
}
