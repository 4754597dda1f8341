/* Stand-in for the native AMR-NB codec library (AMRDecoder's native decode), not the real thing:
 * the codec is a device library that is not available here. It checks the frame and returns a
 * silent frame of the right length (160 samples of 8 kHz PCM). */
package com.nokia.phone.sdk.concept.mirrors.mid.sound.amr;

public class AMRDecoderStandIn {

    public static short[] decode(short[] serial, int mode) {
        if (serial == null || mode < AMRDecoder.MR475 || mode >= AMRDecoder.N_MODES) {
            throw new IllegalArgumentException("bad AMR frame, mode " + mode);
        }
        // The frame always decodes to silence here; the real codec decodes it.
        return new short[AMRDecoder.L_FRAME];
    }
}
