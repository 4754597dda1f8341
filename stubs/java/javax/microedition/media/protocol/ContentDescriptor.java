/* Stand-in for the JSR-135 (MMAPI 1.1) type of the same name, which midpapi20 lacks; written from the
 * specification (constants and members), not the real thing. */
package javax.microedition.media.protocol;

public class ContentDescriptor {
    private String encoding;

    public ContentDescriptor(String contentType) {
        encoding = contentType;
    }

    public String getContentType() {
        return encoding;
    }
}
