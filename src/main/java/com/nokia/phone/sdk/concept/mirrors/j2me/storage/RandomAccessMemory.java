package com.nokia.phone.sdk.concept.mirrors.j2me.storage;

/**
 * A simple Random Access storage implementation. Provides random access to a
 * file in memory using byte[] blocks. This is used to simulate files which can
 * have both read and write mode at the same time.
 */
public class RandomAccessMemory {

    private static final int BLOCK_SIZE = 512;

    private String name;

    private int id;

    private byte[] buffer;

    private boolean readable = false;

    private boolean writable = false;

    /** The position next to the last byte in the buffer */
    private int length;

    /** position upon next read/write */
    private int position;

    public static int usageCount;

    public RandomAccessMemory(int id, String name) {
        this.id = id;
        this.name = name;
        buffer = new byte[BLOCK_SIZE];
        length = 0;
        position = 0;
        setMode(3); // read and write
    }

    // ------------------------------------------------------------------------------
    // public API
    // ------------------------------------------------------------------------------

    /**
     * Sets the access mode: bit 1 enables reading, bit 2 enables writing.
     */
    public void setMode(int mode) {
        readable = (mode & 1) > 0;
        writable = (mode & 2) > 0;
    }

    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public int length() {
        return length;
    }

    public void seek(int destPosition) {
        position = destPosition;
    }

    /**
     * Truncates the file/sets the length of the file. You can not use this
     * method to extend the file.
     */
    public void setLength(int len) {
        if (len > length) // write beyond end
            return;

        int diff = length - len;
        for (int i = 0; i < diff; i++)
            buffer[len + i] = 0;

        length = len;
        position = position > length ? length : position;
    }

    public int write(byte data[], int start, int len) {
        if (!writable)
            return 0;

        ensureCapacity(position + len);

        System.arraycopy(data, start, buffer, position, len);
        position += len;
        length = position > length ? position : length;

        return len;
    }

    public int read(byte[] b, int start, int len) {
        if (!readable)
            return 0;

        // Check for end of stream also. This can happen in case of reading
        // past the end of stream.
        if (position + len > length) // read behind end of memory
            len = length - position; // utilized buffer

        // A negative count means the end of stream was already passed,
        // which is reported as -1.
        if (len < 0)
            return -1;

        if (len == 0)
            return 0;

        System.arraycopy(buffer, position, b, start, len);
        position += len;

        return len;
    }

    private void ensureCapacity(int requiredLen) {
        if (requiredLen < buffer.length)
            return;

        int sizeRequired = (requiredLen / BLOCK_SIZE + 1) * BLOCK_SIZE;

        byte[] newBuffer = new byte[sizeRequired];
        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);

        buffer = newBuffer;
    }

    /**
     * Returns the number of bytes remaining in this RandomAccessMemory
     */
    public int available() {
        return length - position;
    }

    // ------------------------------------------------------------------
    // Debugging
    // ------------------------------------------------------------------

    private void dump() {
        System.out.println(xorTransform("") + name);
        System.out.println(xorTransform("") + id);
        System.out.println(xorTransform("") + buffer.length);
        System.out.println(xorTransform("") + length);
        System.out.println(xorTransform("") + position);
    }

    // XORs each character with a repeating five-value key. The first
    // character is transformed before the length is checked.
    private static String xorTransform(String str) {
        char[] buf = str.toCharArray();
        int len = buf.length;

        int k = 0;
        do {
            char b = buf[k];
            switch (k % 5) {
            case 0:
                b ^= 'O';
                break;

            case 1:
                b ^= '3';
                break;

            case 2:
                b ^= ';';
                break;

            case 3:
                b ^= 's';
                break;

            default:
                b ^= 9;
                break;
            }
            buf[k] = b;
            k++;
        } while (k < len);

        return new String(buf);
    }
}
