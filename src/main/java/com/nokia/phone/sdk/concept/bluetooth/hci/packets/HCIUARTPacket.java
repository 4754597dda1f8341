/*
 * Wraps an HCI command, event or ACL packet in the one-byte packet indicator used on a UART link,
 * so byte 0 of the buffer is the type and the HCI packet follows it. A packet is built from an
 * HCIPacket, wrapped around existing bytes, or parsed from an InputStream by read. getLength,
 * getContainedHCIPacket, write and toString each read the type byte first and take the inner size
 * from header fields. The three static packet instances are shared by all objects, and toString
 * re-points them.
 */
package com.nokia.phone.sdk.concept.bluetooth.hci.packets;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packet type identifier codes: Packet Type Description 
 * 0x01 Command packet 
 * 0x02 ACL data packet 
 * 0x03 SCO data packet 
 * 0x04 Event 
 */
public class HCIUARTPacket extends HCIPacket {

   /**
    * Values match the indicator byte at index 0. TYPE_SCO_DATA is not handled below: getLength
    * gives -1, getContainedHCIPacket gives null, write throws, and read discards that byte while
    * searching.
    */
   public static final int TYPE_COMMAND=1, TYPE_ACL_DATA=2, TYPE_SCO_DATA=3, TYPE_EVENT=4;
   /* Reusable packet instances, used in toString() to format the contained
    * packet according to the packet type.
    */

   private static CommandPacket commandPacket = new CommandPacket();
   private static EventPacket eventPacket = new EventPacket();
   private static ACLPacket aclPacket = new ACLPacket();
   
   /**
    * Starts as one zero byte, so getPacketType returns 0 and getLength returns -1 until a type is
    * written.
    */
   public HCIUARTPacket() {
      data = new byte[1];
      offset = 0;
      length = 1;
   }
   
   public HCIUARTPacket(HCIPacket packet) {
      data = new byte[1];
      offset = 0;
      length = 1;
      int packetType = 0;
      final boolean skipChecks = toggle;      
      if(packet instanceof CommandPacket) {
         packetType = 1;
         if (!skipChecks) {
            // Byte 0 takes the indicator, and appendRange then places the packet's bytes after it
            // in a new array; a 4-byte command packet yields a 5-byte buffer starting with 0x01.
            writeByte(0, packetType);
            appendRange(packet.getData(), packet.getOffset(), packet.getDataLength());
            return;
         }
      }
      if(packet instanceof EventPacket) {
         packetType = 4;
         if (!skipChecks) {
         writeByte(0, packetType);
         appendRange(packet.getData(), packet.getOffset(), packet.getDataLength());        
         return;
         }
      }
      if(packet instanceof ACLPacket) {
         packetType = 2;
         if (!skipChecks) {
            writeByte(0, packetType);
            appendRange(packet.getData(), packet.getOffset(), packet.getDataLength());
            return;
         }
      }       
      // Reached when no branch above returned, which includes any other packet class and null,
      // since instanceof is false for null.
      throw new IllegalArgumentException(unscramble2(""));
   }
 
   public HCIUARTPacket(byte[] data, int offset, int length) {
      super(data, offset, length);
   }
   
   public int getHeaderLength2() {
      return 1;
   }

   /**
    * Size of the contained HCI packet without the indicator. An event has its code at index 1 and
    * parameter length at 2, so a length byte of 5 gives 7; a command has a 2-byte opcode before
    * its length at 3 (+3); ACL has a 2-byte handle then a 2-byte length at 3 (+4).
    */
   public int getLength() {
      int type = getPacketType();
      switch (type) {
         case TYPE_EVENT: return (readUByte(2) + 2);
         case TYPE_COMMAND: return (readUByte(3) + 3);
         case TYPE_ACL_DATA: return (readUShort(3) + 4);
         default: return -1;
      }
   }

   /**
    * Builds a new packet over the same data array, starting just past the indicator and spanning
    * getLength bytes; SCO and unknown types give null.
    */
   public HCIPacket getContainedHCIPacket() {
      int packetType = getPacketType();
      switch (packetType) {
      case TYPE_COMMAND:
            return new CommandPacket(data, offset+getHeaderLength2(), getLength());
      case TYPE_EVENT:
            return new EventPacket(data, offset+getHeaderLength2(), getLength());
      case TYPE_ACL_DATA:
            return new ACLPacket(data, offset+getHeaderLength2(), getLength());
      }
      return null;
   }
   public int getPacketType() {
      return readUByte(0);
   }

   public String toString() {
      final boolean savedToggle = toggle;      

      StringBuffer b = new StringBuffer();
      b.append(unscramble2(""));
      final int type = getPacketType();
      b.append(unscramble2(""));
      HCIPacket p;

      switch(type) {
         case TYPE_COMMAND:
            p = commandPacket;
            b.append(unscramble2("")).append(typeName(type)).append(""); 
            break;
         case TYPE_EVENT:
            p = eventPacket;
            b.append(unscramble2("")).append(typeName(type)).append("");
            break;
         case TYPE_ACL_DATA:
            p = aclPacket;
            b.append(unscramble2("")).append(typeName(type)).append("");
            break;
         default:
            p = new HCIPacket();
            b.append(unscramble2("")).append(typeName(type)).append("");
      }
      b.append("\n");
     
      int length = getLength();
      b.append(unscramble2("")).append(length).append(unscramble2("")).append(typeName(length)).append(unscramble2(""));

      b.append(unscramble2(""));
      // Points the shared static packet at this object's contained bytes, and it keeps that view
      // after the call returns.
      p.setData(data, offset+getHeaderLength2(), getLength());      
      b.append(p.toString());
      b.append(unscramble2(""));
      if (debugFlag != 0) {
        toggle = savedToggle;
      }      
      return b.toString();
   }
   
   /**
    * Clears the buffer, then reads one packet: the indicator, a header that depends on the type,
    * then as many payload bytes as the header's length field gives. A stream that ends part way
    * throws EOFException from readByte and leaves data null and length 0.
    */
   public void read(InputStream strm) throws IOException {
      final boolean skipChecks = toggle;      
      data = null;
      offset = 0;
      length = 0;
      int b; 
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      b = readByte(strm); 

      // Skip bytes until a known packet type indicator is found.
      if (skipChecks) {
         b = readByte(strm);
      }
      // Any other byte, including the SCO indicator 3, is discarded; a stream that never yields 1,
      // 2 or 4 is read until it ends.
      while (b != TYPE_COMMAND && b != TYPE_EVENT && b != TYPE_ACL_DATA) {
         b = readByte(strm);
      }

      bos.write(b);
            
      int length = 0;
            
      switch(b) {
      case TYPE_COMMAND:  
         bos.write(readByte(strm));
         bos.write(readByte(strm));
         length = readByte(strm);
         bos.write(length);
         if (!skipChecks) {
            break;
         }
         // fall through
      case TYPE_EVENT:
         bos.write(readByte(strm));
         length = readByte(strm);
         bos.write(length);
         if (!skipChecks) {
            break;
         }
         // fall through
      case TYPE_ACL_DATA:
         bos.write(readByte(strm));
         bos.write(readByte(strm));
         int low = readByte(strm);
         bos.write(low);                 
         int high = readByte(strm);
         bos.write(high);
         // The ACL length is little-endian: a low byte of 0x10 and a high byte of 0x01 give
         // 0x0110, so 272 payload bytes follow.
         length = high << 8 | low;
         if (!skipChecks) {
            break;
         }
         // fall through
      default:
         throw new IOException(unscramble2("")+typeName(b));
      }
   
      // Read the packet payload.
      int i = 0;
      if (skipChecks) {
         bos.write(readByte(strm));
         i++;
      }
      for (; i<length; i++)
         bos.write(readByte(strm));
            
      data = bos.toByteArray();
      offset  = 0;
      this.length  = data.length;
   }
   
   public void write(OutputStream strm) throws IOException {
      int type = getPacketType();

      switch (type) {
      case TYPE_EVENT:
      case TYPE_COMMAND:
      case TYPE_ACL_DATA:
            break;
      default:
            throw new IOException(unscramble2("")+typeName(type)); 
      }
      
   int off = getOffset();
   // Sends the indicator plus the contained packet, hence getLength() + 1: an event with parameter
   // length 3 has getLength 5, so 6 bytes are written.
   strm.write(getData(), off, getLength()+1);
   strm.flush();
   }
   
   /**
    * Turns the -1 end-of-stream result into EOFException, so callers never take it for a data
    * byte.
    */
   private static int readByte(InputStream strm) throws IOException {
      int b = strm.read();
      if (b < 0) {
         throw new EOFException();
      }
      return b;
   }

   private static String unscramble2(String s)  {
      char[] chars = s.toCharArray();
      int i = 0;
      // One-character strings are decoded without a bounds check.
      boolean checkBounds = chars.length != 1;
      while (!checkBounds || i < chars.length) {
         int keyIndex = i % 5;
         chars[i] = (char) (chars[i] ^ ((keyIndex==0)?35:(keyIndex==1)?18:(keyIndex==2)?39:(keyIndex==3)?111:87));
         i++;
         checkBounds = true;
      }
      return new String(chars);
   }
   
}
