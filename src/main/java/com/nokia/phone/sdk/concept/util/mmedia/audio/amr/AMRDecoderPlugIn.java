package com.nokia.phone.sdk.concept.util.mmedia.audio.amr;

import javax.media.Buffer;
import javax.media.Codec;
import javax.media.Control;
import javax.media.Format;
import javax.media.ResourceUnavailableException;
import javax.media.format.AudioFormat;

/**
 * A Codec that hands each AMR input buffer to VideoAMRParser and sends the returned bytes on as
 * output.
 */
public class AMRDecoderPlugIn implements Codec {
    private static String codecName = "AMRDecoder";

    protected Format[] supportedInputFormats = new Format[0];

    protected Format[] supportedOutputFormats = new Format[0];

    protected AudioFormat inputFormat, outputFormat;

    protected VideoAMRParser parser = new VideoAMRParser();

    /**
     * constructor
     */
    public AMRDecoderPlugIn() {

        // The only accepted input is the "audio/amr" encoding; no rate, size or channel values are
        // fixed.
        supportedInputFormats = new Format[] { new AudioFormat("audio/amr") };

    }

    /**
     * @return Format[]
     */
    public Format[] getSupportedInputFormats() {
        return supportedInputFormats;

    }

    /**
     * @param input
     *            Format
     * @return Format[]
     */
    public Format[] getSupportedOutputFormats(Format input) {
        // Uses the input argument, or the format stored by setInputFormat when the argument is not
        // an AudioFormat. With neither, a LINEAR format with no fixed values is offered. The output
        // keeps the input's rate, sample size and channels, with LINEAR encoding.
        AudioFormat in = (input instanceof AudioFormat) ? (AudioFormat) input : inputFormat;
        if (in == null) {
            return new Format[] { new AudioFormat(AudioFormat.LINEAR) };
        }
        AudioFormat outFormat = new AudioFormat(AudioFormat.LINEAR, in
                .getSampleRate(), in.getSampleSizeInBits(),
                in.getChannels(), AudioFormat.LITTLE_ENDIAN, AudioFormat.SIGNED);
        return new Format[] { outFormat };
    }

    /**
     * @param input
     *            Buffer
     * @param output
     *            Buffer
     * @return int
     */
    public int process(Buffer input, Buffer output) {

        // End of media is passed on as an empty EOM buffer with null data, and no parsing happens.
        if (input.isEOM()) {
            output.setEOM(true);
            output.setLength(0);
            output.setDuration(0);
            output.setData(null);
            return BUFFER_PROCESSED_OK;
        }

        Object inputData = input.getData();

        // The cast comes before the null check. A null passes, but data that is not a byte array
        // throws ClassCastException.
        byte inputBytes[] = (byte[]) inputData;
        byte outputData[] = new byte[0];

        // Null or empty input gives a zero-length output buffer that still carries the input's
        // timing fields.
        if (inputData != null && inputBytes.length != 0) {
            outputData = parser.parse(inputBytes);
        }

        output.setData(outputData);
        output.setLength(outputData.length);
        // This is whatever setOutputFormat last stored, and it is null if that was never called.
        output.setFormat(outputFormat);
        // Timestamp, duration and sequence number are copied so downstream timing follows the
        // input buffers.
        output.setTimeStamp(input.getTimeStamp());
        output.setDuration(input.getDuration());
        output.setSequenceNumber(input.getSequenceNumber());

        return BUFFER_PROCESSED_OK;
    }

    /**
     * @param format
     *            Format
     * @return Format
     */
    public Format setInputFormat(Format format) {
        // Any AudioFormat is accepted as is, without being checked against the supported formats.
        // Other Format types throw ClassCastException.
        inputFormat = (AudioFormat) format;
        return inputFormat;
    }

    /**
     * @param format
     *            Format
     * @return Format
     */
    public Format setOutputFormat(Format format) {
        outputFormat = (AudioFormat) format;
        return outputFormat;
    }

    public void close() {
    }

    /**
     * @return String
     */
    public String getName() {
        return codecName;
    }

    public void open() throws ResourceUnavailableException {
    }

    public void reset() {
    }

    /**
     * gets an object that will manipulate a control. Searches through all the
     * controls and returns the desired control.
     * 
     * @param controlType
     *            control type
     * @return Object
     */
    public Object getControl(String controlType) {
        try {
            // controlType must be a fully qualified class name. A failed lookup is caught and
            // returns null.
            Class cls = Class.forName(controlType);

            Object[] cs = getControls();

            // While getControls returns an empty array, nothing matches and the result is null.
            for (int i = 0; i < cs.length; i++) {
                if (cls.isInstance(cs[i]))
                    return cs[i];
            }

            return null;

        } catch (Exception e) {
            // no such controlType or such control
            return null;
        }
    }

    /**
     * gets an object to manipulate the control.
     * 
     * @return Object
     */
    public Object[] getControls() {
        // Returns an empty array rather than null, so the loop in getControl needs no null check.
        Control[] cs = new Control[0];
        return cs;
    }

}
