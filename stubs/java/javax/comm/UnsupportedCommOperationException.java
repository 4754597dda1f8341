/*
 * Stand-in for javax.comm.UnsupportedCommOperationException (Java Communications API), not the real thing.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
