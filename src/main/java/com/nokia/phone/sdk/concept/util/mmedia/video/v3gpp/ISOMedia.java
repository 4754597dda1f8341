/*
 * Parses an ISO media (3GPP/MP4) byte image held in a MediaInputStream. Each constructor loads or
 * wraps the bytes and calls readStream, which checks for a leading ftyp box and then walks the
 * boxes in order. It descends into moov by skipping only its header. Timescale and duration from
 * mvhd are handed to each ISOTrackInfo built for a trak box, so mvhd must come before trak. Sync
 * points come from the last track that reports them, or from stss/stsh boxes met at this level.
 * Exceptions in a constructor are printed and leave the object partly filled.
 */
package com.nokia.phone.sdk.concept.util.mmedia.video.v3gpp;

import com.nokia.phone.sdk.concept.util.ResourceLoader;
import com.nokia.phone.sdk.concept.util.mmedia.MediaInputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class ISOMedia implements BoxTypes {
    /**
     * One ISOTrackInfo per trak box, in the order the boxes appear in the file.
     */
    private Vector trackInfos=new Vector();
    private int creation_time;
    private int modification_time;
    private int timescale;
    private int duration;
    private MediaInputStream stream;
    /**
     * Replaced by each later stss box or by a track's non-null sync points; readShadowSyncBox
     * fills it only while it is still null.
     */
    private int[] synchPoints;
    
    /** Constructs a new ISOMedia object. */
    public ISOMedia(String resourceName) {
        super();
        try {
            byte[] bytes = ResourceLoader.loadResource(resourceName, this);
            stream=new MediaInputStream(bytes);
            readStream(stream);
        } catch (Exception t) {
            // Print the error to standard output
            System.out.println("ERROR: " + t.toString());
            
            // Print out the stack trace
            t.printStackTrace();
        }
    }
    public int[] getSyncPoints(){
        return this.synchPoints;
    }
    
    /** Constructs a new ISOMedia object. */
    public ISOMedia(MediaInputStream stream) {
        super();
        try {
            this.stream=stream;
            readStream(stream);
        } catch (Exception t) {
            // Print the error to standard output
            System.out.println("ERROR: " + t.toString());
            
            // Print out the stack trace
            t.printStackTrace();
        }
    }
    
    /** Constructs a new ISOMedia object. */
    public ISOMedia(byte[] bytes) {
        super();
        try {
            stream=new MediaInputStream(bytes);
            readStream(stream);
        } catch (Exception t) {
            // Print the error to standard output
            System.out.println("ERROR: " + t.toString());
            
            // Print out the stack trace
            t.printStackTrace();
        }
    }
    
    public Vector getTrackInfos(){
        return trackInfos;
    }
    
    public int getDuration(){
        return duration;
    }
    
    public int getTimescale(){
        return timescale;
    }
    
    protected void readStream(MediaInputStream mstream) throws java.io.IOException {
        // Rewinds to the start, so parsing begins at the ftyp box even if a stream passed in was
        // already advanced.
        mstream.seek(0);
        DataInputStream stream=new DataInputStream(mstream);
        if (!readFileTypeBox(stream)) {
            // This is an Error, not an Exception, so the constructors' catch blocks do not stop it
            // and it reaches the caller.
            throw new Error("Invalid media file: File Type Box not found");
        }
        
        while (stream.available()>0) {
            long mark=mstream.tell();
            int size=stream.readInt();
            int type=stream.readInt();
            // The size and type are only peeked; seeking back to the mark lets each case count
            // from the box start, so its skip lengths include the 8-byte header.
            mstream.seek(mark);
            
            // A size of 0 means the box runs to the end of the file, so nothing follows it.
            if(size==0){
                break; // last atom
            }
            
            switch(type){
            case MDAT:
                stream.skipBytes(size);
                break;
            case MOOV:
                // Skipping only the 8-byte header of this container makes the loop visit its
                // children (mvhd, trak) as if they were top-level boxes.
                stream.skipBytes(8);
                break;
            case TRAK:
                // Uses the values read so far; if mvhd has not been seen yet, both are still zero.
                ISOTrackInfo trackInfo=new ISOTrackInfo(timescale, duration);
                try {
                    // read consumes boxes from mstream and returns after stco or at the stream
                    // end, and this loop resumes from wherever it stopped.
                    trackInfo.read(mstream);                
                } catch (Exception ex) {
                    // keep whatever part of the track could be read
                }
                trackInfo.buildStartTimeAndDurationTable();
                if (trackInfo.getSyncPoints()!=null) {
                    synchPoints=trackInfo.getSyncPoints();
                }
                trackInfos.addElement(trackInfo);
                break;
            case MVHD:
                // The 12 skipped bytes are the header plus version and flags; four 32-bit fields
                // follow, 28 bytes in all, and the rest is skipped (size 108 leaves 80).
                stream.skipBytes(12);
                creation_time=stream.readInt();
                modification_time=stream.readInt();
                timescale=stream.readInt();
                duration=stream.readInt();
                stream.skipBytes(size-28);
                break;
            case STSS:
                synchPoints=readSynchBox(stream);
                break;
            case STSH:
                readShadowSyncBox(stream);
                break;
            default:
                stream.skipBytes(size);
            }
        }
    }
    
    private boolean readFileTypeBox(DataInputStream stream) throws java.io.IOException {
        int size=stream.readInt();
        // The size is read first; if the next int is not FTYP, readStream rejects the file.
        if (stream.readInt()!=FTYP) {
            return false;
        }
        
        if (size==1) {
            stream.readLong();            
        }
        stream.readInt(); //major brand
        stream.readInt(); //minor version
        // Header, major brand and minor version take 16 bytes, and each brand after them takes 4,
        // so size 24 gives (24-16)/4 = 2 brands.
        int count=(size-16)/4; //no. of compatible brands
        for (int i=0; i<count; i++) {
            stream.readInt();            
        }
        
        return true;
    }
    private void readChunks(DataInputStream stream) throws IOException {
        for (int i=0; i<trackInfos.size(); i++) {
            ISOTrackInfo info=(ISOTrackInfo)trackInfos.elementAt(i);
            // only read video chunks
            if (info.getType()==ISOTrackInfo.VIDEO_TRACK) {
                // Passes the shared MediaInputStream for seeking to chunk offsets and the
                // DataInputStream for reading the bytes.
                info.readChunks(this.stream, stream);
            }
        }
    }
    private static int readEntryCount(DataInputStream stream, int entrySize) throws IOException {
        int count=stream.readInt();
        // The long product avoids int overflow; a count of 1000 with 4-byte entries needs 4000
        // bytes still available, or this throws.
        if (count<0 || (long)count*entrySize>stream.available()) {
            throw new IOException("Invalid entry count: "+count);
        }
        return count;
    }
    
    static int[] readSynchBox(DataInputStream stream) throws IOException {
        // Skips the 8-byte header plus 4 bytes of version and flags.
        stream.skipBytes(12);
        int count=readEntryCount(stream, 4);
        int[] points = new int[count];
        for (int i=0; i<count; i++) {
            points[i]=stream.readInt();
        }
        return points;
    }
    
    private void readShadowSyncBox(DataInputStream stream) throws IOException {
        stream.skipBytes(12);
        boolean alreadyReadSync = synchPoints != null;
        // Each stsh entry is 8 bytes: a shadowed sample number, then a sync sample number.
        int count=readEntryCount(stream, 8);
        if (!alreadyReadSync){
            synchPoints = new int[count];
        }
        for (int i=0; i<count; i++) {
            // Both ints are always read so that the stream stays aligned, even when the values are
            // discarded.
            stream.readInt();
            if (!alreadyReadSync){
                synchPoints[i]=stream.readInt();
            }
        }
    }    
}
