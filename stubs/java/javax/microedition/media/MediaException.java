/* Stand-in for the JSR-135 (MMAPI 1.1) class of the same name (midpapi20 holds only an API stub
 * that throws when used); written from the specification, not the real thing. */
package javax.microedition.media;

public class MediaException extends Exception {

    public MediaException() {
        super();
    }

    public MediaException(String reason) {
        super(reason);
    }
}
