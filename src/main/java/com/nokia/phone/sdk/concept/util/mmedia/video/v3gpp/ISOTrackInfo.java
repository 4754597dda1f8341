package com.nokia.phone.sdk.concept.util.mmedia.video.v3gpp;

import com.nokia.phone.sdk.concept.util.mmedia.MediaInputStream;

import java.io.DataInputStream;
import java.io.IOException;

public class ISOTrackInfo implements BoxTypes {
    public static final int VIDEO_TRACK=('v'<<24)|('i'<<16)|('d'<<8)|'e';
    public static final int AUDIO_TRACK=('s'<<24)|('o'<<16)|('u'<<8)|'n';
    private int handler_type=-1;
    private int width=-1;
    private int height=-1;
    private int horizresolution=-1;
    private int vertresolution=-1;
    private int depth=24;
    private int channelcount=2;
    private int samplesize=16;
    private int samplerate=8000;
    private byte[] chunk_data;
    private int[] chunk_offsets;
    private int[] syncPoints;
    private int sample_count;
    private int[] sample_sizes;
    private int[] stscFirstChunk;
    private int[] stscSamplesPerChunk;
    private int maxSampleSize;
    private int totalSampleSizes=0;
    private int[] timeToSampleIndices;
    private double[] cumulativeDurationOfSamples;
    private double[] startTimeOfSampleArray;
    private double[] durationOfSampleArray;
    private double durationOfSamples=-1;
    private String encoding;
    private int timescale;
    private int duration;
    private double durationFactor;
    
    public ISOTrackInfo(int timescale, int duration) {
        super();
        this.timescale = timescale;
        this.duration = duration;
    }
    
    public int getSampleIndexForTime(long time, boolean roundUp) {
        int retIndex=0;
        // nanoseconds to the units of the time-to-sample table
        double logicaltns=((double)time/(1000000000.0))*((double)timescale)*durationFactor;
        if (timeToSampleIndices.length==0) {
            //no time-to-sample entries: use the duration per sample
            retIndex=(int)(logicaltns/this.durationOfSamples);
            return retIndex;
        }
        double t=0;
        for (int i=0; i<cumulativeDurationOfSamples.length; i++) {
            for (int j=0; j<timeToSampleIndices[i]; j++) {
                retIndex++; //return value starts at 1
                t+=cumulativeDurationOfSamples[i];
                if (t>logicaltns) {
                    if (roundUp) {
                        retIndex+=retIndex<sample_count-1?1:0;
                    }
                    return retIndex;
                }
            }
        }
        return retIndex;
    }
    
    public byte[] getSamples(){
        return samples;
    }
    
    public int[] getSampleSizes(){
        return sample_sizes;
    }
    
    public int getSampleCount() {
        return sample_count;
    }
    
    public int getPixelDepth() {
        return depth;
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public int getMaxSampleSize() {
        return maxSampleSize;
    }
    
    public String getEncoding(){
        return encoding;
    }
    
    public int[] getTimeToSampleIndices(){
        return timeToSampleIndices;
    }
    
    public int[] getSyncPoints(){
        return syncPoints;
    }
    
    public int getTimeScale(){
        return timescale;
    }
    
    public int getDuration(){
        return duration;
    }
    
    /**
     * getAudioChannelCount
     *
     * @return int - 2 if not set
     */
    public int getAudioChannelCount() {
        return channelcount;
    }
    
    /**
     * getAudioSampleRate
     *
     * @return int 8000 if not set
     */
    public int getAudioSampleRate() {
        return samplerate;
    }
    
    protected void read(MediaInputStream mstream) throws java.io.IOException {
        DataInputStream stream=new DataInputStream(mstream);
        stream.skipBytes(8);
        
        while (stream.available()>0) {
            stream.mark(8);
            int size=stream.readInt();
            int type=stream.readInt();
            stream.reset();
            if(size==0){
                return; //last atom
            }
            if (stream.available()<size) {
                //box reaches beyond the end of the stream
                return;
            }
            
            switch(type){
            case HDLR:
                stream.skipBytes(16);
                handler_type=stream.readInt();
                stream.skipBytes(size-20);
                break;
            case MDIA:
                stream.skipBytes(8);
                break;
            case MINF:
                stream.skipBytes(8);
                break;
            case STBL:
                stream.skipBytes(8);
                break;
            case STCO:
                readChunkOffsets(stream);
                return;
            case STSZ:
                readSampleBoxSizes(stream);
                break;
            case STSC:
                readSampleToChunk(stream);
                break;
            case STSD:
                long smark=mstream.tell();
                readSampleDescriptionBox(stream);
                mstream.seek(smark+size);
                break;
            case STTS:
                long bmark=mstream.tell();
                readTimeToSampleBox(stream);
                mstream.seek(bmark+size);
                break;
            case STSS:
                syncPoints=ISOMedia.readSynchBox(stream);
                break;
            default:
                stream.skipBytes(size);
            }
        }
    }
    
    protected void readSampleDescriptionBox(DataInputStream stream) throws java.io.IOException {
        stream.skipBytes(12);
        stream.readInt(); //description count
        
        stream.skipBytes(4); // size of subbox
        byte[] bencoding=new byte[4];
        stream.read(bencoding);
        encoding=new String(bencoding); //id of subbox;"mp4v" for videotrack, "samr" for audiotrack
        
        if (handler_type==VIDEO_TRACK) {
            stream.skipBytes(8); // reserved and data reference index
            stream.skipBytes(2); // pre-defined
            stream.skipBytes(2); // reserved
            stream.skipBytes(12); // pre-defined
            this.width=stream.readUnsignedShort();
            this.height=stream.readUnsignedShort();
            this.horizresolution=stream.readInt(); //72 (= 0x00480000)
            this.vertresolution=stream.readInt(); //72
            stream.skipBytes(4); // reserved
            stream.skipBytes(2); // frames per sample
            // compressor name in PASCAL-string format: the first byte holds the string length
            stream.read(new byte[32]);
            this.depth=stream.readUnsignedShort();
            stream.readUnsignedShort(); //pre-defined, -1
        } else if (handler_type==AUDIO_TRACK) {
            stream.skipBytes(8); // reserved and data reference index
            stream.skipBytes(8); // reserved
            this.channelcount=stream.readUnsignedShort();
            this.samplesize=stream.readUnsignedShort(); //16
            stream.skipBytes(2); // pre-defined
            stream.skipBytes(2); // reserved
            // sample rate is stored as a 16.16 fixed point value
            this.samplerate=stream.readInt()>>16;
        }
    }
    
    protected void readSampleBoxSizes(DataInputStream stream) throws java.io.IOException {
        stream.skipBytes(12); //skip size, type, version and flags
        int varsampl=stream.readInt();
        if (varsampl==0) {
            sample_count=readEntryCount(stream, 4);
        } else {
            sample_count=stream.readInt();
            if (sample_count<0) {
                throw new IOException("Invalid entry count: "+sample_count);
            }
        }
        sample_sizes=new int[sample_count];
        
        maxSampleSize=Integer.MIN_VALUE;
        // the table of individual sample sizes is read only if no constant size is given
        if (varsampl==0) {
            for (int i=0; i<sample_count; i++) {
                sample_sizes[i]=stream.readInt();
                if (maxSampleSize<sample_sizes[i]) {
                    maxSampleSize=sample_sizes[i];
                }
                totalSampleSizes+=sample_sizes[i];
            }
        } else {
            for (int i=0; i<sample_count; i++) {
                sample_sizes[i]=varsampl;
            }
            maxSampleSize=varsampl;
            totalSampleSizes+=varsampl*sample_count;
        }
    }
    
    private static int readEntryCount(DataInputStream stream, int entrySize) throws IOException {
        int count=stream.readInt();
        if (count<0 || (long)count*entrySize>stream.available()) {
            throw new IOException("Invalid entry count: "+count);
        }
        return count;
    }
    
    protected void readSampleToChunk(DataInputStream stream) throws java.io.IOException {
        stream.skipBytes(12); //skip size, type, version and flags
        int chunks=readEntryCount(stream, 12);
        stscFirstChunk=new int[chunks];
        stscSamplesPerChunk=new int[chunks];
        for (int i=0; i<chunks; i++) {
            stscFirstChunk[i]=stream.readInt(); //first chunk
            stscSamplesPerChunk[i]=stream.readInt(); //samples per chunk
            stream.readInt(); //sample description id
        }
    }
    
    private int samplesInChunk(int chunk) {
        if (stscFirstChunk==null || stscFirstChunk.length==0) {
            return 1;
        }
        int n=stscSamplesPerChunk[0];
        for (int i=1; i<stscFirstChunk.length && stscFirstChunk[i]<=chunk+1; i++) {
            n=stscSamplesPerChunk[i];
        }
        return n;
    }
    
    protected void readChunkOffsets(DataInputStream stream) throws java.io.IOException {
        stream.skipBytes(12); //skip size, type, version and flags
        int chunk_offset_count=readEntryCount(stream, 4);
        chunk_offsets=new int[chunk_offset_count];
        for (int i=0; i<chunk_offset_count; i++) {
            chunk_offsets[i]=stream.readInt();
        }
    }
    
    protected void readTimeToSampleBox(DataInputStream stream) throws java.io.IOException {
        stream.skipBytes(12); //skip size, type, version and flags
        int table_count=readEntryCount(stream, 8);
        int tot_sample_count=0;
        timeToSampleIndices=new int[table_count];
        cumulativeDurationOfSamples=new double[table_count];
        for (int i=0; i<table_count; i++) {
            int sample_count=stream.readInt();
            timeToSampleIndices[i]=sample_count;
            int sample_duration=stream.readInt();
            cumulativeDurationOfSamples[i]=sample_duration;
            tot_sample_count+=(sample_count*sample_duration);
        }
        //adhere to movie time, adjust duration
        durationFactor=((double)tot_sample_count)/duration;
    }
    
    /**
     * buildStartTimeAndDurationTable
     * These tables are needed to quickly find the duration and start time of an audio sample.
     * assumes TimeToSampleBox is read already
     */
    public void buildStartTimeAndDurationTable() {
        int timeToSampleSize=timeToSampleIndices.length;
        if (timeToSampleSize==0) {
            //no item in the time-to-sample table
            return;
        }
        //do cumulative
        startTimeOfSampleArray=new double[sample_count];
        durationOfSampleArray=new double[sample_count];
        
        double ltst=0d; //logical start time
        int startInTimeToSampleBox=0;
        
        for (int currTimeToSampleBoxIndex=0; currTimeToSampleBoxIndex<timeToSampleSize; currTimeToSampleBoxIndex++) {
            //fill audio sample index based duration and start time table
            int currBlockLength=timeToSampleIndices[currTimeToSampleBoxIndex];
            double sampleDuration=cumulativeDurationOfSamples[currTimeToSampleBoxIndex];
            for (int i=0; i<currBlockLength; i++) {
                startTimeOfSampleArray[startInTimeToSampleBox]=ltst;
                durationOfSampleArray[startInTimeToSampleBox]=sampleDuration;
                startInTimeToSampleBox++;
                ltst+=sampleDuration;
            }
        }
    }
    
    /**
     * index2TimeAndDurations
     * assumption: table build already (buildStartTimeAndDurationTable must be invoked first)
     * if index is too big or negative it is clamped to the valid index range
     *
     * @param idx int index in the sample values
     *
     * @return double[] with two time values: first the time stamp,
     *                                        second the duration
     */
    public double[] index2TimeAndDurations(int idx) {
        double ret[];
        try {
            if (idx<0) {
                idx=0;
            } else if (idx>=sample_count) {
                idx=sample_count-1;
            }
            
            int timeToSampleSize=timeToSampleIndices.length;
            double duration=0;
            double tnanos=0;
            if (timeToSampleSize==0) {
                duration=durationOfSamples;
                tnanos=(double)idx*duration;
            } else if (startTimeOfSampleArray.length>=idx) {
                duration=toTimescaleSecs(durationOfSampleArray[idx]);
                tnanos=toTimescaleSecs(startTimeOfSampleArray[idx]);
            } else {
                int runningindx=(int)((float)idx*((float)timeToSampleSize/(float)sample_count));
                duration=0;
                tnanos=0;
            }
            ret=new double[] { tnanos, duration };
        } catch (Throwable t) { //just to catch everything
            //return zeros rather than fail here
            ret=new double[] { 0, 0 };
        }
        return ret;
    }
    
    /**
     * toTimescaleSecs
     * convert the time val given in timescale units into seconds
     * in addition fix offset value due to to exact movie duration
     *
     * @param d double time value in timescaled units
     *
     * @return double time value in seconds
     */
    private double toTimescaleSecs(double d) {
        return d/timescale/durationFactor;
    }
    
    public int getType() {
        return handler_type;
    }
    
    public int[] getChunkOffsets() {
        return chunk_offsets;
    }
    
    byte[] samples;
    void readChunks(MediaInputStream mstream, DataInputStream stream) throws IOException {
        samples=new byte[totalSampleSizes];
        
        int pos=0;
        int sample=0;
        
        for (int i=0; i<chunk_offsets.length && sample<sample_count; i++) {
            mstream.seek(chunk_offsets[i]);
            int chunkSize=0;
            for (int n=samplesInChunk(i); n>0 && sample<sample_count; n--) {
                chunkSize+=sample_sizes[sample++];
            }
            byte[] chunk=new byte[chunkSize];
            stream.read(chunk);
            System.arraycopy(chunk, 0, samples, pos, chunk.length);
            pos+=chunk.length;
        }
    }
    
}
