package com.nokia.phone.sdk.concept.util.mmedia.audio.amr;

/**
 * Reads bit fields most-significant bit first from a byte array; readIndex counts bits, not bytes.
 */
public class AMRBitStream {
    private int readIndex = 0;

    private byte[] targetBytes;

    /**
     * constructor
     * 
     * @param inBytes
     *            bitstream byte array
     */
    public AMRBitStream(byte[] inBytes) {
        targetBytes = inBytes;
    }

    /**
     * read bits at the current location and advance it
     * 
     * @param bits
     *            number of bits to read
     * @return bit parsed
     */
    public int readBits(int bits) {
        int bit = readBits(readIndex, bits);
        readIndex = readIndex + bits;
        return bit;
    }

    /**
     * set index to 0
     */
    public void reset() {
        readIndex = 0;
    }

    /**
     * set file location and parse index
     * 
     * @param loc
     *            file location
     */
    public void setLocation(int loc) {
        // loc is used as a bit offset by readBits.
        readIndex = loc;
    }

    /**
     * reads bits at location.
     * 
     * @param ndxInFile
     *            file location
     * @param bits
     *            number of bits to read
     * @return bits read from file
     */
    public int readBits(int ndxInFile, int bits) {
        int writeBits = 0;

        // For ndxInFile=10 and bits=5: startByte=1 and endByte=15/8=1, so one byte is loaded at
        // bits 31..24. It is then shifted right by 32-(2+5)=25 and masked with 31, which leaves
        // bits 2..6 of byte 1.
        int startByte = ndxInFile / 8;
        int endByte = (ndxInFile + bits) / 8;

        int i = startByte;
        int j = 0;

        do {
            int byteValue = targetBytes[i];

            // Bytes are signed in Java; this maps them to 0..255 so the shift does not spread sign
            // bits.
            if (byteValue < 0)
                byteValue = byteValue + 256;

            // Packs up to four bytes into the int, with the first byte at bits 31..24.
            writeBits |= byteValue << (3 - j) * (8);

        } while ((++j + startByte) <= endByte && (++i < targetBytes.length));

        // The field must fit in the loaded bytes, so (ndxInFile%8)+bits cannot exceed 32. Bytes
        // past the end of the array are never loaded and read as zero bits.
        writeBits = writeBits >>> (32 - ((ndxInFile % 8) + bits));
        writeBits = writeBits & ((int) Math.pow(2, bits) - 1);

        return writeBits;
    }
}
