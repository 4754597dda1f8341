/* Stand-in for the JSR-135 (MMAPI 1.1) interface of the same name, which midpapi20 lacks; written from the
 * specification (constants and members), not the real thing. */
package javax.microedition.media;

public interface TimeBase {
    long getTime();
}
