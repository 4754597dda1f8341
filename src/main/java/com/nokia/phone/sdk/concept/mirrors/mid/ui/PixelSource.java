package com.nokia.phone.sdk.concept.mirrors.mid.ui;

/**
 * Where encoded pixel bytes go, one after another.
 */
public interface PixelSource {

    /**
     * One encoded byte, in stream order.
     */
    void write(int b);

    /**
     * Moves past bytes without writing them.
     */
    void skip(int bytes);
}
