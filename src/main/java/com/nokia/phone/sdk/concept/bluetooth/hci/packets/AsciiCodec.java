package com.nokia.phone.sdk.concept.bluetooth.hci.packets;

/**
 * Reads the fields of HCI parameter blocks (little-endian) and turns strings into the
 * ISO-8859-1 byte fields HCI carries them in.
 */
public class AsciiCodec extends HciPacketCounter {

   public AsciiCodec(byte[] data, int offset, int length) {
      super(data, offset, length);
   }

   /** The little-endian 16-bit value at <code>off</code>. */
   public int readInt(int off) {
      return readUShort(off);
   }

   /** The little-endian 24-bit value at <code>off</code>. */
   public int readInt24(int off) {
      // Bytes 0C 02 5A give 0x5A020C.
      return readUShort(off) | readUByte(off + 2) << 16;
   }

   /** The first <code>len</code> characters of <code>s</code> as bytes. */
   public static byte[] encode(String s, int len) {
      byte[] b = new byte[len];
      for (int i = 0; i < len && i < s.length(); i++) {
         // The cast keeps only the low 8 bits of each char. Shorter strings leave trailing zero
         // bytes and longer ones are cut to len.
         b[i] = (byte) s.charAt(i);
      }
      return b;
   }

   /** <code>s</code> as a field of <code>len</code> bytes, padded with zeros. */
   public static byte[] toBytes(String s, int len) {
      // Accepts null, unlike encode.
      return encode(s == null ? "" : s, len);
   }
}
