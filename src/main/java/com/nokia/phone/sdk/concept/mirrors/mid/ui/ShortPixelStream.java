package com.nokia.phone.sdk.concept.mirrors.mid.ui;

/**
 * Pixels of a 16-bit format (4444, 1555, 555, 565, 444) in a short array,
 * coded as {@link ChannelPixelStream} codes them. Decoded pixels keep their
 * alpha only when <code>processAlpha</code> is set.
 */
public class ShortPixelStream extends PixelStream {

    private final short[] data;
    private final ChannelPixelStream channel;
    private int position;

    public ShortPixelStream(short[] data, int offset, int format) {
        this(data, offset, format, true);
    }

    public ShortPixelStream(short[] data, int offset, int format, boolean processAlpha) {
        this.data = data;
        this.position = offset;
        // Only the codec's pack and unpack are used, so it gets no streams. A format that does not
        // yield a ChannelPixelStream throws ClassCastException here.
        this.channel = (ChannelPixelStream) PixelCodec.createPixelStream(format, null, null, null, null);
        // This is set after creation and overrides the codec's own choice.
        this.channel.useAlpha = processAlpha;
    }

    public void write(int argb) {
        data[position++] = (short) channel.pack(argb);
    }

    public int read() {
        // Masking with 0xFFFF stops a set top bit from sign-extending into the high bits.
        return channel.unpack(data[position++] & 0xFFFF);
    }

    public void skip(int pixels) {
        position += pixels;
    }
}
