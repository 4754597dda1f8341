package com.nokia.phone.sdk.concept.bluetooth.hci.packets;

/**
 * An HCI event packet: event code, one byte of parameter length and the parameters.
 */
public class EventPacket extends HCIPacket {

   public EventPacket() {
      data = new byte[2];
      offset = 0;
      length = 2;
   }

   public EventPacket(byte[] pktData, int pktOffset, int pktLength) {
      super(pktData, pktOffset, pktLength);
   }

   public int getHeaderLength() {
      return 2;
   }

   public int getEventCode() {
      return readUByte(0);
   }

   /** A codec over the event parameters (offset 0 is the first parameter byte). */
   public AsciiCodec getCodec() {
      // The range is bounded by the parameter-length byte, not by the array, and it shares the
      // packet's array.
      return new AsciiCodec(data, offset + 2, readUByte(1));
   }
}
