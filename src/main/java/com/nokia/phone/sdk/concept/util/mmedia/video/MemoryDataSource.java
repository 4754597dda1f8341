/*
 * Wraps a byte array as a pull data source with a single stream. connect, start and getStreams
 * each create the same MediaInputStream lazily on first use, so whichever runs first builds it and
 * later calls reuse it. stop and disconnect leave the stream in place.
 */
package com.nokia.phone.sdk.concept.util.mmedia.video;

import com.nokia.phone.sdk.concept.util.mmedia.MediaInputStream;

import java.io.IOException;

import javax.media.Duration;
import javax.media.Time;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullDataSource;
import javax.media.protocol.PullSourceStream;

/**
 * Wraps a byte array as PullDataSource.
 *
 */
public class MemoryDataSource extends PullDataSource {
        
    private ContentDescriptor cd;
    private byte[] data;
    private MediaInputStream sourceStream;
    private PullSourceStream[] pullStreams;
    
    public MemoryDataSource(ContentDescriptor cd, byte[] data) {
        super();
        this.cd = cd;
        this.data = data;
    }
    
    public String getContentType() {
        // A null descriptor reports the fixed type "UnknownContent".
        return (cd != null) ? cd.getContentType() : "UnknownContent";
    }

    public void start() throws IOException {
        initSourceStream();
    }

    public void stop() throws IOException {}

    public Object[] getControls() {
        return new Object[0];
    }

    public void disconnect() {}

    public Object getControl(String controlType) {
        return null;
    }

    public Time getDuration() {
        return Duration.DURATION_UNKNOWN;
    }

    public void connect() throws IOException {
        initSourceStream();
    }

    public PullSourceStream[] getStreams() {
        // The array is built once, so each call returns the same one-element array holding the
        // shared stream.
        initPullStreams();
        return pullStreams;
    }
    
    private void initPullStreams() {
        if(pullStreams == null){
            pullStreams = new PullSourceStream[1];
            initSourceStream();
            pullStreams[0] = sourceStream;
        }
    }
    
    private void initSourceStream() {
        if(sourceStream == null)
            sourceStream = new MediaInputStream(cd, data);
    }
}
