package com.nokia.phone.sdk.concept.util.mmedia.audio.amr;

import javax.media.format.AudioFormat;

/**
 * This class represents the amr audio format
 */
public class AMRFormat extends AudioFormat {

    /**
     * Constructor
     * 
     * @param encoding
     *            the encoding of the amr format
     * @param sampleRate
     *            the sample rate of the amr format
     * @param sampleSizeInBits
     *            the bit sizes of the samples
     * @param channels
     *            the number of channels
     * @param endian
     *            the endianness of the data
     * @param signed
     *            true if the data is signed
     */
    public AMRFormat(String encoding, double sampleRate, int sampleSizeInBits,
            int channels, int endian, int signed) {
        // Adds no fields or checks; every argument goes unchanged to AudioFormat.
        super(encoding, sampleRate, sampleSizeInBits, channels, endian, signed);
    }
}
