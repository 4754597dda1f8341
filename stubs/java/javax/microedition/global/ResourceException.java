/*
 * Stand-in for the JSR-238 class javax.microedition.global.ResourceException (not the real thing):
 * only the members the project calls, an unchecked exception carrying an error code.
 */
package javax.microedition.global;

public class ResourceException extends RuntimeException {
    private int errorCode;

    public ResourceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
