package com.nokia.phone.sdk.concept.mirrors.mid.ui;

/**
 * Encoded pixel bytes stored into an array from an offset on.
 */
public class ByteSource implements PixelSource {

    private final byte[] array;
    private int position;

    public ByteSource(byte[] array, int offset) {
        this.array = array;
        this.position = offset;
    }

    public void write(int b) {
        // Writing past the end of the array throws ArrayIndexOutOfBoundsException.
        array[position++] = (byte) b;
    }

    public void skip(int bytes) {
        // Skipped bytes keep whatever the array already held.
        position += bytes;
    }
}
