package com.nokia.phone.sdk.concept.util.mmedia.video.v3gpp;

import com.nokia.phone.sdk.concept.util.mmedia.MediaInputStream;

import java.io.IOException;
import java.util.Vector;

import javax.media.BadHeaderException;
import javax.media.Control;
import javax.media.Demultiplexer;
import javax.media.Duration;
import javax.media.IncompatibleSourceException;
import javax.media.ResourceUnavailableException;
import javax.media.Time;
import javax.media.Track;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.PullDataSource;

/**
 * DeMux for 3GPP file format.
 */
public class ThreeGPDeMux implements Demultiplexer {

    private static ContentDescriptor[] supportedFormat = { new ContentDescriptor("video.3gpp") };

    protected Object[] controls = new Control[0];

    /**
     * PullDataSource that supplies the 3GPP data.
     */
    protected DataSource source;

    private long currentPosition = 0L;
    private Object sync = new Object();

    private ISOMedia currentMedia;

    /**
     * The stream found and associated with the file at the source DataSource..
     */
    protected MediaInputStream stream;

    private Track[] tracks = null;

    /**
     * Set the DataSource that will supply the data to be demultiplexed.
     * @param source The data source to be de-multiplexed
     */
    public void setSource(DataSource source) throws IOException, IncompatibleSourceException {
        this.source = source;

        stream = (MediaInputStream) ((PullDataSource) source).getStreams()[0];
    }

    /**
     * Return the amount of time this presentation would take to play if played through uninterrupted.
     * @return The duration of the media, or DURATION_UNKNOWN if the tracks have not been read yet.
     */
    public Time getDuration() {

        if (currentMedia == null) {
            return Duration.DURATION_UNKNOWN;
        }

        // convert as required
        return new Time((double) (currentMedia.getDuration() / currentMedia.getTimescale()));

    }

    /**
     * Not supported; always returns null.
     */
    public Time getMediaTime() {
        System.out.println("getting media time");
        return null;
    }

    /**
     * Return the data formats supported by the de-multiplexer.
     * @return A single valued array for 3GPP content.
     */
    public ContentDescriptor[] getSupportedInputContentDescriptors() {

        return supportedFormat;
    }

    /**
     * Return the tracks available in the source.
     * @return The array of supported tracks.
     * @exception IOException thrown if there were difficulties reading the 3GPP data.
     * @exception BadHeaderException thrown if there were problems parsing the 3GPP file.
     */
    public Track[] getTracks() throws IOException, BadHeaderException {

        if (tracks == null) {
            ISOTrackInfo trackInfo = null;
            currentMedia = new ISOMedia(stream);

            Vector v = currentMedia.getTrackInfos();
            tracks = new Track[v.size()];

            // now create the tracks
            for (int j = 0; j < v.size(); j++) {
                trackInfo = (ISOTrackInfo) v.elementAt(j);
                new MediaInputStream(stream);

                // 1986618469 is the 'vide' handler type
                if (trackInfo.getType() == 1986618469) {
                    tracks[j] = new VideoTrack(this, stream, trackInfo);
                } else {
                    tracks[j] = new SoundTrack(this, stream, trackInfo);
                }
            }
        }
        return tracks;
    }

    /**
     * There is no control over the positioning; this always just returns false
     * @return false
     */
    public boolean isPositionable() {
        return false;
    }

    /**
     * There is no random access to content; this always just returns false
     * @return false
     */
    public boolean isRandomAccess() {
        return false;
    }

    /**
     * Reset to the start of the stream and return a translated start time of zero nanoseconds
     * if the requested time is zero; otherwise reset all tracks to the sample found for the
     * requested time.
     * <pre>
     *  @param time - the time requested
     *  @param roundingMode - the rounding mode - which is ignored.
     *  @return the actual time seeked to.
     * </pre>
     */
    public Time setPosition(Time time, int roundingMode) {

        // if the start time is zero just reset and play all over again!
        if (time.getNanoseconds() == 0) {

            reset();
            return new Time(0);
        }

        // convert the requested position to an index frame. roundingMode is
        // not used here.
        int desiredSample = 0;
        int vtrack = 0;

        // first case... timeline with no sync index
        if (currentMedia.getSyncPoints() == null) {
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i] instanceof VideoTrack) {
                    ISOTrackInfo ti = ((VideoTrack) tracks[i]).getTrackInfo();
                    desiredSample = ti.getSampleIndexForTime(time.getNanoseconds(), false);
                    vtrack = i;
                } else if (tracks[i] instanceof SoundTrack) {
                    ISOTrackInfo ti = ((SoundTrack) tracks[i]).getTrackInfo();
                    ti.getSampleIndexForTime(time.getNanoseconds(), false);
                }
            }

        } else {
            // second case - use the sync index.
            int reqTime = (int) (time.getSeconds() * currentMedia.getTimescale());

            int[] si = currentMedia.getSyncPoints();

            // find the v-track..
            VideoTrack vt = null;
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i] instanceof VideoTrack) {
                    vt = (VideoTrack) tracks[i];
                    vtrack = i;
                    break;
                }
            }

            // linear search for the first sync point after the requested time; sync sample
            // numbers start at 1
            for (int i = 0; i < si.length; i++) {
                double ts[] = vt.getTrackInfo().index2TimeAndDurations(si[i] - 1);
                if ((int) (ts[0] * currentMedia.getTimescale()) > reqTime) {
                    desiredSample = si[i] - 1;
                    break;
                }
            }
        }

        double start_loc;

        start_loc = ((VideoTrack) tracks[vtrack]).getTrackInfo().index2TimeAndDurations(desiredSample)[0];

        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i] instanceof VideoTrack) {
                ((VideoTrack) tracks[i]).reset(desiredSample);

            } else if (tracks[i] instanceof SoundTrack) {
                ((SoundTrack) tracks[i]).reset(desiredSample);

            }
        }

        return new Time(start_loc);

    }

    /**
     * Initiate the flow of data to begin transferring data to the clients of the de-multiplexer.
     * @exception IOException thrown if there were difficulties starting the data source.
     */
    public void start() throws IOException {

        if (source != null) {
            source.start();

        }
    }

    /**
     * Stop the flow of data
     */
    public void stop() {

        if (source != null) {
            try {
                source.stop();
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * Halt the flow of data, release any resources and disconnect from the sources. This also stops the source so there's no need to call <code>stop()</code> if close is called
     */
    public void close() {

        if (source != null) {
            try {
                source.stop();
                source.disconnect();
            } catch (IOException ioe) {
            }
            source = null;
        }
    }

    /**
     * Indicate the name of this DeMultiplexer.
     * @return The name of the DeMultiplexer .
     */
    public String getName() {
        return "Parser for 3GPP file format";
    }

    /**
     * Reserve any system resources the de-multiplexer will need.
     * @exception ResourceUnavailableException thrown if the resources couldn't be allocated.
     */
    public void open() throws ResourceUnavailableException {
    }

    /**
     * Reset to start
     */
    public void reset() {
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i] instanceof VideoTrack) {
                ((VideoTrack) tracks[i]).reset(0);
            } else if (tracks[i] instanceof SoundTrack) {
                ((SoundTrack) tracks[i]).reset(0);
            }
        }
    }

    /**
     * getControl not supported by this implementation
     */
    public Object getControl(String controlType) {

        return null;
    }

    /**
     * getControls not supported by this implementation
     */
    public Object[] getControls() {
        return controls;
    }
}
