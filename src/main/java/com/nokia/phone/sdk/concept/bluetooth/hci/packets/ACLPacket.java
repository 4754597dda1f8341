package com.nokia.phone.sdk.concept.bluetooth.hci.packets;

/**
 * An HCI ACL data packet: a little-endian 16-bit word holding the connection handle (12 bits),
 * the packet boundary flag (2 bits) and the broadcast flag (2 bits), a 16-bit data length and
 * the payload. The raw packet is set through {@link #setData(byte[], int, int)}, the payload
 * through {@link #setPayload(byte[], int, int)}.
 */
public class ACLPacket extends HCIPacket {

   /**
    * A zeroed header: handle 0, both flags 0 and payload length 0.
    */
   public ACLPacket() {
      data = new byte[4];
      offset = 0;
      length = 4;
   }

   public ACLPacket(byte[] pktData, int pktOffset, int pktLength) {
      super(pktData, pktOffset, pktLength);
   }

   public int getHeaderLength() {
      return 4;
   }

   public int getHandle() {
      return readUShort(0) & 0x0FFF;
   }

   public void setConnectionHandle(int handle) {
      // Keeps the top 4 flag bits. For example, word 0x2005 with handle 0x0ABC gives 0x2ABC,
      // written as bytes BC 2A.
      int w = readUShort(0) & 0xF000 | handle & 0x0FFF;
      writeByte(0, w);
      writeByte(1, w >> 8);
   }

   public int getPacketBoundaryFlag() {
      return readUShort(0) >> 12 & 3;
   }

   public void setPacketBoundaryFlag(int flag) {
      // 0xCFFF clears bits 12..13 only. Flag 2 sets 0x2000.
      int w = readUShort(0) & 0xCFFF | (flag & 3) << 12;
      writeByte(0, w);
      writeByte(1, w >> 8);
   }

   public int getBroadcastFlag() {
      return readUShort(0) >> 14 & 3;
   }

   public void setBroadcastFlag(int flag) {
      int w = readUShort(0) & 0x3FFF | (flag & 3) << 14;
      writeByte(0, w);
      writeByte(1, w >> 8);
   }

   public int getPayloadLength() {
      return readUShort(2);
   }

   /** A copy of the payload bytes. */
   public byte[] getPayload() {
      return readRange(4, getPayloadLength());
   }

   /** Replaces the payload with <code>len</code> bytes of <code>src</code> from <code>off</code>. */
   public void setPayload(byte[] src, int off, int len) {
      byte[] raw = new byte[4 + len];
      // Keeps the current handle and flag bytes. Only the low 16 bits of len fit in the length
      // field.
      System.arraycopy(data, offset, raw, 0, 2);
      raw[2] = (byte) len;
      raw[3] = (byte) (len >> 8);
      System.arraycopy(src, off, raw, 4, len);
      setData(raw, 0, raw.length);
   }
}
