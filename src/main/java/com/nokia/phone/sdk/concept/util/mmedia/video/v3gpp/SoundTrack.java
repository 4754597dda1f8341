/*
 * Delivers AMR audio from one 3GPP track as a JMF Track, copying raw bytes from the chunk offsets
 * listed in its ISOTrackInfo. Each readFrame reads up to maxChunksToRead chunks, advances
 * chunkNumber and stamps the buffer from the sample position and sample rate. Every chunk is
 * assumed to hold samplesPerChunk frames of frameSizeInBytes bytes each. Seeking goes through
 * reset, which sets the next chunk, and sampleOffsetInChunk, which readFrame takes over once under
 * the object's lock. Stream reads and seeks run in a block locked on the stream. Frame/time
 * mapping and duration report unknown values.
 */
package com.nokia.phone.sdk.concept.util.mmedia.video.v3gpp;

import com.nokia.phone.sdk.concept.util.mmedia.MediaInputStream;
import com.nokia.phone.sdk.concept.util.mmedia.audio.amr.VideoAMRParser;

import java.io.IOException;

import javax.media.Buffer;
import javax.media.Duration;
import javax.media.Format;
import javax.media.Time;
import javax.media.Track;
import javax.media.TrackListener;
import javax.media.format.AudioFormat;

public class SoundTrack implements Track {
    private ISOTrackInfo trackInfo=null;
    private Format format;
    private long sequenceNumber=0;
    /**
     * Index into sampleOffsetTable of the next chunk to read; readFrame ends the track once it
     * reaches the table length.
     */
    private int chunkNumber=0;
    private boolean enabled; // false to disable
    private int[] sampleSizeArray;
    /**
     * Holds the track's chunk offsets, one entry per chunk, not one per sample.
     */
    private int[] sampleOffsetTable;
    private ThreeGPDeMux parser;
    private MediaInputStream stream;
    protected TrackListener listener;
    private VideoAMRParser amrParser;
    byte[] bufferedFrames;
    int bufferIndex=0;
    private int samplesPlayed=0;
    /**
     * A fixed count used for every chunk; it is not taken from the track's sample-to-chunk table.
     */
    private int samplesPerChunk=10;
    private int byteOffsetFromSampleOffset;	// effectively 0 if no sync sample offset 
    /**
     * -1 means no pending offset; any other value is used by the next readFrame and then cleared.
     */
    private int sampleOffsetInChunk=-1; // seeker communicates the offset here 
    private int useSampleOffsetInChunk=0; // used offset from within chunk
    private int samplesPerBlock = 1;
    private int sampleRate;
    private int channels;
    private int frameSizeInBytes;
    private byte[] oldData;
    private int maxChunksToRead=4;

    public SoundTrack(ThreeGPDeMux parser, MediaInputStream stream, ISOTrackInfo trackInfo) {
        this.parser=parser;
        this.stream=stream;
        this.trackInfo=trackInfo;
        this.sampleSizeArray=this.trackInfo.getSampleSizes();
        this.sampleOffsetTable=this.trackInfo.getChunkOffsets();
        this.sampleRate = this.trackInfo.getAudioSampleRate();
        this.channels = 1; // AMR mono
        this.frameSizeInBytes = 32;
        createFormat();
        enabled=true;
        this.amrParser=new VideoAMRParser();
    }

    /**
     * Only moves the chunk cursor; any pending sampleOffsetInChunk is left as it is.
     */
    public void reset(int pos) {
        this.chunkNumber=pos;
    }

    public ISOTrackInfo getTrackInfo() {
        return trackInfo;
    }

    private void createFormat() {
        format=new AudioFormat("audio/amr",
                trackInfo.getAudioSampleRate(),
                16, 1, 1, 1);
    }

    public Format getFormat() {
        return format;
    }

   
    public Time getStartTime() {
        return new Time(0);
    }
    
    public boolean isEnabled() {
        return enabled;
    }

   
    public Time mapFrameToTime(int frame) {
        System.out.println("SoundTrack: mapFrameToTime");
        return TIME_UNKNOWN;
    }

    
    public int mapTimeToFrame(Time time) {
        System.out.println("SoundTrack: mapTimeToFrame");
        return Integer.MAX_VALUE;
    }
    

    public void readFrame(Buffer buffer) {
        
        // Past the last chunk offset, readFrame returns an empty buffer marked end-of-media.
        if (this.chunkNumber>=sampleOffsetTable.length){
            // if the last chunk was already delivered set EOM
            buffer.setLength(0);
            buffer.setEOM(true);
            return;
        }
        long startSample=0;
        int byteOffset;
        int samplesInChunkAfterOffset;
        int maxChunksToRead;
        try {
            synchronized (this){
            // Playback offset: the chunks read cannot change unless seeking,
            // so a pending offset set by the seeker is taken over once
            if (this.sampleOffsetInChunk == -1){
                this.useSampleOffsetInChunk = 0;
            } else {
                this.useSampleOffsetInChunk = this.sampleOffsetInChunk;
                this.sampleOffsetInChunk = -1;		
            }
            }
            
            
            samplesInChunkAfterOffset = this.samplesPerChunk - this.useSampleOffsetInChunk;
            // Counts frames from the track start: chunk 3 with offset 4 gives 10*3+4 = 34.
            startSample = this.samplesPerChunk * this.chunkNumber + this.useSampleOffsetInChunk;
            
            byteOffset = this.useSampleOffsetInChunk * this.frameSizeInBytes;
            maxChunksToRead = this.maxChunksToRead;
            // Clamps at the last chunk: with 12 chunks and chunkNumber 10, only 2 chunks are read.
            if (this.chunkNumber+maxChunksToRead>sampleOffsetTable.length){
                maxChunksToRead=sampleOffsetTable.length-this.chunkNumber;
            }
            // With the defaults this is 10*32*1*4 = 1280 bytes.
            int size = this.samplesPerChunk * this.frameSizeInBytes * channels * maxChunksToRead;
            byte[] chunk_data;
            Object cdo=buffer.getData();
            // A null, non-byte or too small array is replaced; a larger one is replaced by an
            // array of exactly size bytes that starts with its tail; only a same-size array is
            // reused, so chunk_data always holds size bytes.
            if (cdo ==null || !(cdo instanceof byte[]) || ((byte[])cdo).length<size) {
                chunk_data = new byte[size];
                buffer.setData(chunk_data);
            } else {
                if (size<((byte[])cdo).length) {
                    chunk_data = new byte[size];
                    System.arraycopy(cdo, ((byte[])cdo).length-size, chunk_data, 0, size);
                    buffer.setData(chunk_data);
                } else {
                    chunk_data=(byte[])cdo;
                }
            }
             
            synchronized (stream){
                buffer.setSequenceNumber(++sequenceNumber);
                if (this.sampleRate > 0){
                    // The long multiply comes first to keep precision: sample 34 at 8000 Hz gives
                    // 1e9*34/8000 = 4,250,000 ns.
                    buffer.setTimeStamp(1000000000L * startSample / this.sampleRate);
                    // duration is unknown
                    buffer.setDuration(-1);
                }
                // fillBuffer advances chunkNumber by maxChunksToRead.
                this.fillBuffer(buffer, chunk_data, maxChunksToRead);
            oldData = chunk_data;
            }  
        } catch (IOException ioe){
            // An I/O failure ends the track: the buffer is emptied and marked end-of-media.
            ioe.printStackTrace();
            buffer.setDuration(0);
            buffer.setLength(0);
            buffer.setEOM(true);
        }

    }
    
   
    private void fillBuffer(Buffer buffer, byte[] chunk_data, int maxChunksToRead) throws IOException {
        int nread = 0, read;
        
        // Chunk i fills slot i of 320 bytes, reading a fixed length from its offset whatever the
        // track's actual sample sizes are.
        for (int i=0; i<maxChunksToRead; i++){			
            int foffset = sampleOffsetTable[this.chunkNumber];
            stream.seek(foffset);
            
            read = this.readBytesFromStream(chunk_data,
                    i*this.samplesPerChunk*this.frameSizeInBytes*channels,
                    this.samplesPerChunk*this.frameSizeInBytes*channels);
            nread += read;	
            this.chunkNumber++;
        }	
        buffer.setData(chunk_data);
        // The length is the number of bytes actually read, which can be less than the array at the
        // end of the stream.
        buffer.setLength(nread);
    }
    
    private int readBytesFromStream(byte[] outData, int offset, int length) throws IOException {
        int nread=0; 
        // Loops because read may return fewer bytes than asked for, and stops early when it
        // returns -1 at the end of the stream.
        while (nread < length) {
            int r = stream.read(outData, offset + nread, length - nread);
            if (r < 0) {
                break;
            }
            nread += r;
        }
        return nread;
    }
    
    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }
    
    
    public void setTrackListener(TrackListener listener) {
        this.listener=listener;
    }

    
    public Time getDuration() {
        System.out.println("SoundTrack: getDuration");
        return Duration.DURATION_UNKNOWN;
    }
    
}
