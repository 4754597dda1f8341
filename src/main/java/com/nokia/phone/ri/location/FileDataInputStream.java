package com.nokia.phone.ri.location;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import java.io.IOException;
import java.io.InputStream;

public class FileDataInputStream extends InputStream {

    /*
     * Path to the file data mirror.
     */
    protected static String LOCATION_FILE_DATA_PATH = "com.nokia.phone.sdk.concept.mirrors.location.FileDataMirror";
    
    private static byte[] initHdr = MirrorOutputStream
    .mirrorTargetToBytes(LOCATION_FILE_DATA_PATH, "init", false);
    private static byte[] getDataLenHdr = MirrorOutputStream
    .mirrorTargetToBytes(LOCATION_FILE_DATA_PATH, "getDataLength", false);
    private static byte[] loadDataHdr = MirrorOutputStream
    .mirrorTargetToBytes(LOCATION_FILE_DATA_PATH, "loadData", false);
    private static byte[] closeHdr = MirrorOutputStream
    .mirrorTargetToBytes(LOCATION_FILE_DATA_PATH, "close", false);
    
    /** Data buffer */
    private byte[] dataBuffer;

    /** Current (buffer) position of read pointer */
    private int bufferPos;

    /** Current position in the file */
    private int pos;

    /** Total length of the loaded file */
    private int totalLen;

    /** File id */
    private int id;

    /** File name */
    private String file;

    /**
     * An utility class for reading binary data from the file. The buffer is
     * filled in chunks of 512 bytes.
     * 
     * @param id Id of the file to be loaded from the server.
     */
    public FileDataInputStream(String id) {
        // The default chunk size is 512 bytes per request to the server.
        this(id, 512);
    }

    /**
     * An utility class for reading binary data from the file.
     * 
     * @param id Id of the file to be loaded from the server.
     * @param chunkSize The maximum chunk size that client will load in one call.
     */
    public FileDataInputStream(String id, int chunkSize) {
        if ( id == null ) {
            throw new IllegalArgumentException("File parameter cannot be null!");
        }
        
        file = id;
        
        // allocate data buffer
        dataBuffer = new byte[chunkSize];
        // Opens the file on the server, reads its length and preloads the first chunk. If opening
        // fails, id stays -1 and totalLen stays 0, so read returns -1 at once.
        init();
    }
    
    public int available () {
        // Counts all bytes left in the file, not only the ones already buffered.
        return totalLen - pos;
    }

    /**
     * Reads the next byte of data from the input stream. The buffer is filled
     * in chunks of the configured size. The value byte is returned as an <code>int</code>
     * in the range 0 to 255. If no byte is available because the end of the
     * stream has been reached, the value -1 is returned.
     * 
     * @return next byte of data, or -1 if the end of the stream is reached.
     * @exception IOException if loading a chunk from the server fails.
     */
    public int read() throws IOException {
        // Refills when the chunk is used up. If fill fails, bufferPos stays past the end and an
        // IOException is thrown.
        if (bufferPos >= dataBuffer.length) {
            fill();
        }

        if (pos >= totalLen) {
            return -1;
        }

        if (bufferPos >= dataBuffer.length) {
            throw new IOException("Loading file data failed");
        }

        byte result = dataBuffer[bufferPos];        
        ++bufferPos;
        ++pos;
        
        // Masking gives 0..255, so a data byte of 0xFF is not mistaken for the end-of-stream value
        // -1.
        return result & 0xFF;
    }
    
    public void close() {
        // close on client
        pos = 0;
        totalLen = 0;
        bufferPos = 0;
        
        // close on server
        MirrorConnection conn = MEMirrorConnectionPool.getInstance()
        .getConnection(1);
        
        try {
            conn.reserve();
            MirrorOutputStream mos = conn.getMirrorOutput();
            MirrorInputStream mis = conn.getMirrorInput();

            mos.writeRequestHeader(closeHdr);
            mos.writeInt(id);
            mos.flush();
            
            mis.readResponseHeader();
            // After close the server id is invalid, and dataBuffer is null, so further reads fail.
            id = -1;
            
            dataBuffer = null;            
        } catch (Exception e) {
            e.printStackTrace();            
        } finally {
            conn.release();
        }
    }
    
    private void init () {
        id = -1;
        bufferPos = 0;
        pos = 0;
        totalLen = 0;
        
        // create on server
        MirrorConnection conn = MEMirrorConnectionPool.getInstance()
        .getConnection(1);
        
        try {
            conn.reserve();
            MirrorOutputStream mos = conn.getMirrorOutput();
            MirrorInputStream mis = conn.getMirrorInput();

            mos.writeRequestHeader(initHdr);
            mos.writeUTF(file);
            mos.flush();
            
            mis.readResponseHeader();
            id = mis.readInt();
        } catch (Exception e) {
            e.printStackTrace();            
        } finally {
            conn.release();
        }
        
        // get length of data on the server
        if ( id >= 0 ) {
            conn = MEMirrorConnectionPool.getInstance().getConnection(1);

            try {
                conn.reserve();
                MirrorOutputStream mos = conn.getMirrorOutput();
                MirrorInputStream mis = conn.getMirrorInput();

                mos.writeRequestHeader(getDataLenHdr);
                mos.writeInt(id);
                mos.flush();
                
                mis.readResponseHeader();
                totalLen = mis.readInt();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.release();
            }  
            
            fill();
            
        }
    }

    /**
     * Function that fills the data buffer from the server
     */
    private void fill() {
        if (pos >= totalLen) {
            return;
        }

        // The chunk size is taken from the current buffer. The server reply replaces the buffer,
        // so a shorter reply also shrinks the next request.
        int len = dataBuffer.length;

        MirrorConnection conn = MEMirrorConnectionPool.getInstance()
                .getConnection(1);

        try {
            conn.reserve();
            MirrorOutputStream mos = conn.getMirrorOutput();
            MirrorInputStream mis = conn.getMirrorInput();

            mos.writeRequestHeader(loadDataHdr);
            mos.writeInt(id);
            // The file offset is pos, and the server returns the bytes from there on; for example,
            // pos 512 with len 512 asks for bytes 512..1023.
            mos.writeInt(pos);
            mos.writeInt(len);
            mos.flush();
            
            mis.readResponseHeader();            
            dataBuffer = mis.readByteArray();
            
            // Reset only after a successful load, so a failed request leaves the old buffer and
            // position untouched.
            bufferPos = 0;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            conn.release();
        }
    }
}
