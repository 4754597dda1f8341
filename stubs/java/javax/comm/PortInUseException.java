/*
 * Stand-in for javax.comm.PortInUseException (Java Communications API), not the real thing.
 */
package javax.comm;

public class PortInUseException extends Exception {
    public PortInUseException(String message) {
        super(message);
    }
}
