/*
 * Stand-in for javax.comm.NoSuchPortException (Java Communications API), not the real thing.
 */
package javax.comm;

public class NoSuchPortException extends Exception {
    public NoSuchPortException(String message) {
        super(message);
    }
}
