/* Stand-in for the JSR-135 (MMAPI 1.1) interface of the same name, which midpapi20 lacks; written from the
 * specification (constants and members), not the real thing. */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface FramePositioningControl extends Control {
    int seek(int frameNumber);
    int skip(int framesToSkip);
    long mapFrameToTime(int frameNumber);
    int mapTimeToFrame(long mediaTime);
}
