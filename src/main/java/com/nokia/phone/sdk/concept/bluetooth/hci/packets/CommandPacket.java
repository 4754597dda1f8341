package com.nokia.phone.sdk.concept.bluetooth.hci.packets;

/**
 * An HCI command packet: little-endian 16-bit opcode (OGF in the upper 6 bits, OCF in the
 * lower 10), one byte of parameter length and the parameters.
 */
public class CommandPacket extends HCIPacket {

   public CommandPacket() {
      data = new byte[3];
      offset = 0;
      length = 3;
   }

   public CommandPacket(byte[] pktData, int pktOffset, int pktLength) {
      super(pktData, pktOffset, pktLength);
   }

   public CommandPacket(int ogf, int ocf, byte[] params) {
      // OGF 0x01 and OCF 0x0001 give 0x0401, written as 01 04.
      int opCode = ogf << 10 | ocf;
      int n = params == null ? 0 : params.length;
      byte[] raw = new byte[3 + n];
      raw[0] = (byte) opCode;
      raw[1] = (byte) (opCode >> 8);
      // Only the low 8 bits of the parameter count fit here. Null params give a zero-length
      // command.
      raw[2] = (byte) n;
      if (n > 0) {
         System.arraycopy(params, 0, raw, 3, n);
      }
      setData(raw, 0, raw.length);
   }

   public int getHeaderLength() {
      return 3;
   }

   public int getOpCode() {
      return readUShort(0);
   }
}
