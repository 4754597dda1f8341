package com.nokia.phone.sdk.concept.util.mmedia.audio.amr;

import com.nokia.phone.sdk.concept.mirrors.mid.sound.amr.AMRDecoder;
import com.nokia.phone.sdk.concept.mirrors.mid.sound.amr.AMRDecoderStandIn;

/**
 * Decodes AMR-NB storage-format data (RFC 4867 file format: optional "#!AMR\n" magic number,
 * then frames of a one-byte header [F|FT(4)|Q|pad] and the class-sorted speech bits) into
 * 8 kHz 16-bit mono PCM samples, 160 per frame. The speech bits of each frame are put back in
 * decoder order through AMRCoreFrameBitOrder and handed to AMRDecoder.
 */
public class AMRParser {

    /** The magic number that starts an AMR file. */
    private static final byte[] MAGIC = {'#', '!', 'A', 'M', 'R', '\n'};

    /** Speech bytes after the header byte, by frame type (0..7 modes, 8 SID, 15 no data). */
    private static final int[] FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    /** Bits of a SID frame. */
    private static final int SID_BITS = 35;

    private boolean magickNumber = true;

    /** Whether the data starts with the AMR magic number (true by default). */
    public void setMagickNumber(boolean magickNumber) {
        this.magickNumber = magickNumber;
    }

    /**
     * Decodes the frames of the data.
     *
     * @return the PCM samples, or null when the magic number is expected and missing
     */
    public short[] parse(byte[] amr) {
        int pos = 0;
        if (magickNumber) {
            // Data shorter than the magic number, or not starting with it, is rejected.
            if (amr.length < MAGIC.length) {
                return null;
            }
            for (int i = 0; i < MAGIC.length; i++) {
                if (amr[i] != MAGIC[i]) {
                    return null;
                }
            }
            pos = MAGIC.length;
        }
        // Starts empty, so data with no frames gives an empty array rather than null.
        short[] out = new short[0];
        int count = 0;
        while (pos < amr.length) {
            // Only FT, bits 6..3 of the header byte, is used. The F and Q bits are ignored, so
            // header 0x3C gives type 7.
            int frameType = (amr[pos] >> 3) & 0x0F;
            int size = FRAME_BYTES[frameType];
            // An incomplete last frame is dropped, and the frames decoded before it are kept.
            if (pos + 1 + size > amr.length) {
                break;
            }
            byte[] speech = new byte[size];
            System.arraycopy(amr, pos + 1, speech, 0, size);
            pos += 1 + size;

            short[] pcm = decodeFrame(frameType, speech);
            if (count + pcm.length > out.length) {
                // Doubles the buffer, or grows it to the exact need if that is larger. This keeps
                // appends amortised linear.
                short[] bigger = new short[Math.max(out.length * 2, count + pcm.length)];
                System.arraycopy(out, 0, bigger, 0, count);
                out = bigger;
            }
            System.arraycopy(pcm, 0, out, count, pcm.length);
            count += pcm.length;
        }
        // Trimmed to the samples actually decoded.
        short[] result = new short[count];
        System.arraycopy(out, 0, result, 0, count);
        return result;
    }

    private short[] decodeFrame(int frameType, byte[] speech) {
        AMRBitStream bits = new AMRBitStream(speech);
        short[] serial;
        int mode;
        if (frameType <= AMRDecoder.MR122) {
            // The order gives each received bit its position in decoder order. This undoes the
            // class sorting of the storage format.
            int[] order = AMRCoreFrameBitOrder.getOrders(frameType);
            // 256 slots are enough for every speech mode. Positions the order does not fill stay
            // 0.
            serial = new short[256];
            for (int i = 0; i < order.length; i++) {
                serial[order[i]] = (short) bits.readBits(1);
            }
            mode = frameType;
        } else if (frameType == AMRDecoder.MRDTX) {
            // SID bits are passed in the order received.
            serial = new short[SID_BITS];
            for (int i = 0; i < SID_BITS; i++) {
                serial[i] = (short) bits.readBits(1);
            }
            mode = AMRDecoder.MRDTX;
        } else {
            // no data (or a reserved type): a silent frame
            return new short[AMRDecoder.L_FRAME];
        }
        // The native decoder is tried first. If its library cannot be linked, the decoder in the
        // same package decodes the frame instead.
        try {
            return AMRDecoder.decode(serial, mode);
        } catch (UnsatisfiedLinkError e) {
            // the native codec library is not installed
            return AMRDecoderStandIn.decode(serial, mode);
        }
    }
}
