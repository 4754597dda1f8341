package com.nokia.phone.sdk.concept.util.mmedia.video.v3gpp;

import com.nokia.phone.sdk.concept.util.mmedia.MediaInputStream;

import java.awt.Dimension;
import java.io.IOException;

import javax.media.Buffer;
import javax.media.Duration;
import javax.media.Format;
import javax.media.Time;
import javax.media.Track;
import javax.media.TrackListener;
import javax.media.format.VideoFormat;

/**
 * Track implementation for the video samples in the 3gpp container.
 */
public class VideoTrack implements Track {
    private ISOTrackInfo trackInfo = null;
    private Format format;
    private long sequenceNumber = 0;
    private int chunkNumber = 0;
    private int sampleIndex = 0;
    private boolean enabled;
    private int[] sampleSizeArray;
    private int[] sampleOffsetTable;
    // the demultiplexer (3GPP) that created us
    private ThreeGPDeMux parser;
    private MediaInputStream stream;
    protected TrackListener listener;

    /**
     * VideoTrack
     * @param demux the 3GPP De Multiplexer that created this track
     * @param stream the stream associated with the de-multiplexing
     * @param trackInfo the set of index information for this track
     */
    public VideoTrack(ThreeGPDeMux demux, MediaInputStream stream, ISOTrackInfo trackInfo) {

        this.parser = demux;
        this.stream = stream;
        this.trackInfo = trackInfo;

        // get tables from the atoms.
        sampleSizeArray = this.trackInfo.getSampleSizes();
        sampleOffsetTable = this.trackInfo.getChunkOffsets();

        createFormat();

        enabled = true;
    }

    /**
     * Reset to a particular sample position
     */
    public void reset(int samplePosition) {
        sampleIndex = samplePosition;
    }

    public ISOTrackInfo getTrackInfo() {
        return trackInfo;
    }

    private void createFormat() {

        // create the format
        float duration = (float) trackInfo.getDuration() / (float) trackInfo.getTimeScale();
        float fps = (float) trackInfo.getSampleCount() / duration;
        format = new VideoFormat("", new Dimension(trackInfo.getWidth(), trackInfo.getHeight()), trackInfo.getMaxSampleSize(), Format.byteArray, fps);

    }

    /**
     * Return the Format of this track
     */
    public Format getFormat() {
        return format;
    }

    /**
     * Return the start time for this track
     * @return the start time for this track
     */
    public Time getStartTime() {
        return new Time(0);
    }

    /**
     * Return whether this track is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    public Time mapFrameToTime(int frameNumber) {
        System.out.println("VideoTrack: mapFrameToTime");
        return TIME_UNKNOWN;
    }

    public int mapTimeToFrame(Time time) {
        System.out.println("VideoTrack: mapTimeToFrame");
        return Integer.MAX_VALUE;
    }

    /**
     * Read a frame into a presumably empty buffer.
     */
    public void readFrame(Buffer buff) {

        // if its the last sample... return EOM
        if (sampleIndex >= trackInfo.getSampleCount()) {

            buff.setDuration(0);
            buff.setLength(0);
            buff.setEOM(true);
            return;
        }

        int size = sampleSizeArray[sampleIndex];
        int offset = sampleOffsetTable[sampleIndex];

        Object data = buff.getData();

        byte[] byteArray = null;

        // return byte array with the sample size.
        if (data != null && data instanceof byte[] && ((byte[]) data).length >= size)
            byteArray = (byte[]) data;
        else {
            byteArray = new byte[size];
            buff.setData(byteArray);
        }

        try {
            int bytesRead;
            synchronized (stream) {
                if (stream.seek(offset) == -2) {
                    buff.setDiscard(true);
                    return;
                }
                
                // read the frame sample
                bytesRead = readBytesFromStream(byteArray, 0, size);
                if (bytesRead == -2) {
                    buff.setDiscard(true);
                    return;
                }
            }
            
            // we've read the sample from the chunk, set the buffer up for return
            buff.setFormat(format);

            buff.setLength(bytesRead);

            // every sample is marked as a key frame
            buff.setFlags(buff.getFlags() | Buffer.FLAG_KEY_FRAME);

            buff.setSequenceNumber(++sequenceNumber);
            // setting up timing information
            double[] timing = trackInfo.index2TimeAndDurations(sampleIndex);
            
            buff.setTimeStamp((long) (timing[0] * 1000000000.0));
            buff.setDuration((long) (timing[1] * 1000000000.0));      

        } 
        catch (IOException ioe) {
            ioe.printStackTrace();
            buff.setLength(0);
            buff.setEOM(true);
        }
        synchronized (this) {
            sampleIndex++;
        }
    }

    /**
     * Convenience method for reading from the stream
     * @param dst byte array
     * @param ofs offset into the byte array
     * @param length how much to read
     */
    private int readBytesFromStream(byte[] dst, int ofs, int length) throws IOException {
        return stream.read(dst, ofs, length);
    }

    /**
     * Set the enabled state
     */
    public void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * Set this single track listener
     */
    public void setTrackListener(TrackListener l) {
        listener = l;
    }

    public Time getDuration() {
        System.out.println("VideoTrack: getDuration");
        return Duration.DURATION_UNKNOWN;
    }
}
