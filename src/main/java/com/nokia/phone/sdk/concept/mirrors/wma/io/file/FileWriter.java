/*
 * Writes outgoing WMA messages as text files into an outbox directory. writeMessage(String,
 * String, byte[]) splits a payload into segments, builds one DatagramRecord per segment with
 * address, type, size and fragment headers, and hands each record's formatted bytes to
 * writeMessageToFile. That method parses the bytes back into a record and prints one "Name=value"
 * line for every entry of CONST_TAG_NAMES, in array order. File numbering is shared with
 * SMSFilePool, keyed by targetPath: getInitialNumber is asked for a number before a message is
 * formatted, and writeMessageData stores the bytes and returns the counter kept afterwards.
 * multipartCounter lives across calls, so the fragments of one message are written in separate
 * calls but carry one number.
 */
package com.nokia.phone.sdk.concept.mirrors.wma.io.file;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.mirrors.wma.io.MessageWriter;
import com.sun.midp.io.j2me.sms.DatagramRecord;
import com.sun.midp.io.j2me.sms.TextEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

/** A WMA connection implementation that writes all
   * SMS messages to a destination directory. Default
   * directory is <b>./smsoutbox</b>. This directory
   * can be overriden by setting system property
   * <b>system.smsoutbox_path</b>
   */

public class FileWriter extends MessageWriter {
  /**
   * Each ID is an index into CONST_TAG_NAMES; for example, 3 selects "Data coding scheme". Names
   * with no ID here still get printed, as a bare "Name=" line.
   */
  protected static int CONST_TAG_ID_TARGET_ADDRESS = 0;
  protected static int CONST_TAG_ID_SOURCE_ADDRESS = 1;
  protected static int CONST_TAG_ID_DATA_CODING_SCHEME = 3;
  protected static int CONST_TAG_ID_USER_DATA_HEADER = 4;
  protected static int CONST_TAG_ID_USER_DATA = 5;
  protected static int CONST_TAG_ID_USER_DATA_BINARY = 6;
  protected static int CONST_TAG_ID_MORE_MESSAGES_TO_SEND = 9;
  protected static int CONST_TAG_ID_SERVICE_CENTRE_TIME_STAMP = 16;
  /**
   * Every entry becomes one output line in this order, so adding or moving a name shifts the tag
   * IDs above.
   */
  protected static final String[] CONST_TAG_NAMES = {
    "Destination address",
    "Originating address",
    "Alphanumeric originating address",
    "Data coding scheme", // used for the encoding scheme
    "User data header", // is used for concatenated messages
    "User data",
    "User data binary",
    "Transport type",
    "Message type",
    "More Messages to Send",
    "Operation Timer",
    "Dialogue ID",
    "USSD Phase",
    "Service Code",
    "Validity period relative",
    "Validity period absolute",
    "Service centre time stamp",
    "Protocol identifier",
    "First delivery time relative",
    "First delivery time absolute",
    "Reply path",
    "Status report request",
    "Cancel enabled",
    "Tariff class",
    "Service description",
    "Priority"
  };

  private String targetPath;
  private String suffix=".sms";
  private Vector queue = new Vector();

  /**
   * multipartCounter persists between calls so later fragments reuse the number chosen for the
   * first; singlepartCounter is re-fetched from the pool on each single-part write.
   */
  private int multipartCounter = 0;
  private int singlepartCounter = 0;
  
  public FileWriter() {
    // The "./" prefix makes setDestinationBoxName rebase this default under the exec home
    // directory; a property value gets a trailing separator and is rebased only if it also starts
    // with "./".
    String oboxPath = "."+File.separator+"smsoutbox";
    // Attempt to override the smsoutbox path with system property
    if(System.getProperty("system.smsoutbox_path")!=null)
      oboxPath = System.getProperty("system.smsoutbox_path")+File.separator;
    setDestinationBoxName(oboxPath);
  }

  public void start() {
  }

  public void stop() {
  }

  public void setDestinationBoxName(String boxName) {
    // Dropping two characters removes "./" when the separator is one character, so "./smsoutbox"
    // becomes execHome + "smsoutbox" + separator.
    if(boxName.startsWith("."+File.separator)) {
      String tmp = boxName.substring(2);
      boxName = SimulatorBase.getConfigurationBase().
                getExecHomeDir()+tmp+File.separatorChar;
    }
    this.targetPath = boxName;
    // Create the directory if necessary
    File f = new File(targetPath);
    // The result of mkdirs is not checked, so a directory that cannot be created shows up only
    // when a write fails.
    if(!f.exists()) { f.mkdirs();}
  }

  /**
   * Any exception is caught here, so this overload returns normally even when parsing or writing
   * fails.
   */
  public void writeMessage(byte[] data) {
    try {
      writeMessageToFile(data);
    } catch (Exception e) { }
  }

  /**
   * Returns the record parsed from data, whether or not a file was written.
   */
  protected DatagramRecord writeMessageToFile(byte[] data) {
    DatagramRecord dr = new DatagramRecord();
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();

    // A false result from parseData sends the message down the single-part path; otherwise the
    // record's Segments and Fragment headers drive the segmented path.
    if (!dr.parseData(data, data.length)) {
      // single-part message
      String contentType;

      contentType = dr.getHeader("Content-Type");
      PrintWriter outputStream =
        new PrintWriter(new OutputStreamWriter(outStream));

      byte[] word = null;
      // Fragment -1 marks a single-part message for the pool; the multipart counter is passed as
      // the starting value.
      singlepartCounter = SMSFilePool.getInstance().getInitialNumber(
                         targetPath, 
                         this.multipartCounter,
                         -1);

      for (int i = 0; i < CONST_TAG_NAMES.length; i++) {
        String output = CONST_TAG_NAMES[i];

        if (i == CONST_TAG_ID_TARGET_ADDRESS) {
          String address = dr.getHeader("Address"); // destination address
          if (address != null) {
            // strip sms:// prefix
            if(address.startsWith("sms://"))
              address = address.substring(6);
            output += "=" + address;
          }
        } else if (i == CONST_TAG_ID_SOURCE_ADDRESS) {
          String address = dr.getHeader("SenderAddress");
          if (address != null) {
            // strip sms:// prefix
            if(address.startsWith("sms://"))
              address = address.substring(6);
            output += "=" + address;
          }
        } else if (i == CONST_TAG_ID_USER_DATA_HEADER) {
          word = new byte[1];
          // Only the counter's low byte is kept, so counter 300 is written as byte 0x2C; "0101"
          // then says one segment, first fragment.
          word[0] = (byte) (singlepartCounter&0xFF);
          String h = MessageParser.toHexString(word);
          String dmr = "0101"; // one segment, first fragment
          h += dmr;
          output += "=" + h;
        } else if (i == CONST_TAG_ID_USER_DATA && contentType.equals("text")) {
          String messageContent = new String(dr.getData()); // data

          if (messageContent != null) {
            output += "=" + messageContent;
          }
        } else if (i == CONST_TAG_ID_USER_DATA_BINARY &&
                   contentType.equals("binary")) {
          // convert binary to Hex
          String b = MessageParser.toHexString(dr.getData());
          output += "=" + b;
        } else if (i == CONST_TAG_ID_MORE_MESSAGES_TO_SEND) {
          output += "=0";
        } else if (i == CONST_TAG_ID_DATA_CODING_SCHEME) {
          // Encoding 1 maps to 04 and 2 to 08; any other value falls back to 04 for binary content
          // and otherwise stays 00. Because the enc == 0 test stands apart from the chain,
          // Encoding 0 on binary content still ends as 04.
          String coding =
            "00"; // 00 -> 7-bit, 04 -> 8-bit, 08 -> 16-bit Unicode

          String encoding = dr.getHeader("Encoding");
          if (encoding == null) {
            coding = "00";
          } else {
            int enc = -1;

            try {
              enc = Integer.parseInt(encoding);
            } catch (Exception ec) {
            }
            ;

            if (enc == 0) {
              coding = "00";
            }

            if (enc == 1) {
              coding = "04";
            } else if (enc == 2) {
              coding = "08";
            } else if (contentType.equals("binary")) {
              coding = "04"; // binary message
            }
          }

          output += "=" + coding;
        } else {
          output += "=";
        }

        try {
          outputStream.println(output);
        } catch (Exception e) {
        } // ignore

        ;
      }

      outputStream.flush();
      outputStream.close();
      byte[] b = outStream.toByteArray();
      // The pool's return value replaces the counter, which is then advanced by one.
      singlepartCounter = SMSFilePool.getInstance().writeMessageData(targetPath,
            singlepartCounter,
            -1,
            b);

      singlepartCounter++;
    } else {
      // segmented message
      try {
        int segments = 0;
        int fragment = 0;
        String contentType = null;

        try {
          // A missing or non-numeric Segments or Fragment header makes parseInt throw, and the
          // method returns before anything is written.
          segments = Integer.parseInt(dr.getHeader("Segments"));
          fragment = Integer.parseInt(dr.getHeader("Fragment"));
          contentType = dr.getHeader("Content-Type");
        } catch (Exception e) {
          return dr;
        }

        ;

        PrintWriter outputStream =
          new PrintWriter(new OutputStreamWriter(outStream));

        byte[] word = null;
        // The fragment index is passed so the pool can pick the number for this part of the
        // message.
        this.multipartCounter = SMSFilePool.getInstance().getInitialNumber(
                           targetPath, 
                           this.multipartCounter,
                           fragment);

        for (int i = 0; i < CONST_TAG_NAMES.length; i++) {
          String output = CONST_TAG_NAMES[i];

          if (i == CONST_TAG_ID_TARGET_ADDRESS) {
            String address = dr.getHeader("Address"); // destination address
            if (address != null) {
              // strip sms:// prefix
              if(address.startsWith("sms://"))
                address = address.substring(6);
              output += "=" + address;
            }
          } else if (i == CONST_TAG_ID_SOURCE_ADDRESS) {
            String address = dr.getHeader("SenderAddress");
            if (address != null) {
              // strip sms:// prefix
              if(address.startsWith("sms://"))
                address = address.substring(6);
              output += "=" + address;
            }
          } else if (i == CONST_TAG_ID_USER_DATA_HEADER) {
            // Three bytes in hex: message number, segment count, and fragment counted from 1. For
            // number 5, 3 segments and fragment 0, the bytes are 05, 03, 01.
            word = new byte[1];
            word[0] = (byte) (multipartCounter&0xFF);

            String h = MessageParser.toHexString(word);
            word[0] = (byte) (segments&0xFF);
            h += MessageParser.toHexString(word);
            word[0] = (byte) ((fragment + 1)&0xFF); // start from 1
            h += MessageParser.toHexString(word);

            output += "=" + h;
          } else if (i == CONST_TAG_ID_USER_DATA &&
                     contentType.equals("text")) {
            String messageContent = new String(dr.getData()); // data

            if (messageContent != null) {
              output += "=" + messageContent;
            }
          } else if (i == CONST_TAG_ID_USER_DATA_BINARY &&
                     contentType.equals("binary")) {
            // convert binary to Hex
            String b = MessageParser.toHexString(dr.getData());
            output += "=" + b;
          } else if (i == CONST_TAG_ID_MORE_MESSAGES_TO_SEND) {
            // With 3 segments, fragments 0 and 1 print "=1" and fragment 2 prints "=0".
            if (fragment < (segments - 1)) { // not the last fragment?
              output += "=1";
            } else {
              output += "=0";
            }
          } else if (i == CONST_TAG_ID_DATA_CODING_SCHEME) {
            String coding =
              "00"; // 00 -> 7-bit, 04 -> 8-bit, 08 -> 16-bit Unicode

            String encoding = dr.getHeader("Encoding");
            if (encoding == null) {
              coding = "00";
            } else {
              int enc = -1;

              try {
                enc = Integer.parseInt(encoding);
              } catch (Exception ec) {
              }
              ;

              if (enc == 0) {
                coding = "00";
              } else if (enc == 1) {
                coding = "04";
              } else if (enc == 2) {
                coding = "08";
              } else if (contentType.equals("binary")) {
                coding = "04"; // binary message
              }
            }

            output += "=" + coding;
          } else {
            output += "=";
          }

          try {
            outputStream.println(output);
          } catch (Exception e) {
          } // ignore

          ;
        }

        outputStream.flush();
        outputStream.close();
        byte[] b = outStream.toByteArray();
        // tmpMPC keeps the number this fragment is stored under; the counter is advanced, or reset
        // to 0 after the last fragment, and then replaced by whatever writeMessageData returns.
        int tmpMPC = multipartCounter;
        if (fragment >= (segments - 1)) {
          this.multipartCounter = 0;
        } else {
          this.multipartCounter++;
        }
        this.multipartCounter =
          SMSFilePool.getInstance().writeMessageData(targetPath,
                                                     tmpMPC,
                                                     fragment, b);
      } catch (Exception e) {
      } // ignore
    }

    return dr;
  }


  /**
   * Splits data into segments and writes each as its own file through writeMessageToFile; throws
   * IOException when the payload needs more segments than the limit below allows.
   */
  public void writeMessage(String messageType, String address, byte[] data) 
                           throws IOException {
    DatagramRecord dataGram = new DatagramRecord();

    long date = System.currentTimeMillis(); // single datetime
    int segments;
    int fragment;
    int size;
    int offset = 0;
    int hdrSize = 0;

    // address carries a port
    if(address.indexOf(":",address.indexOf(":")+1) != -1)
      hdrSize = 7;
    
    int maxsize, encSize;

    // A non-null result from TextEncoder.encode means the text fits the GSM 7-bit alphabet,
    // allowing 160 per message; otherwise it is sent as UCS-2 with 140 and a 6-byte port header.
    if (messageType.equals("text")) {
      byte[] eData = com.sun.midp.io.j2me.sms.TextEncoder.encode(data);
      if (eData != null) { 
        dataGram.setHeader("Text-Encoding", "gsm7bit");
        data = eData;
        maxsize = 160;
        encSize = 8;
      } else {
        dataGram.setHeader("Text-Encoding", "ucs2");
        maxsize = 140;
        encSize = 8;

        if (hdrSize != 0) {
          hdrSize = 6;
        }
      }
    } else {
      maxsize = 140;
      encSize = 7;

      if (hdrSize != 0) {
        hdrSize = 6;
      }
    }

    // Worked example: GSM text with a port gives 160 - 7 = 153. A 200-byte message is not below
    // that, so payload becomes 153 - 8 = 145 and segments = (200 + 144) / 145 = 2.
    int payload = maxsize - hdrSize;

    if (data.length < payload) {
      segments = 1;
    } else {
      payload = payload - encSize;
      segments = (data.length + payload - 1) / payload;
    }

    // This keeps the segment count within 255, the most the one-byte count in the user data header
    // can hold.
    if (data.length > 255 * payload) {
      // Total message size is too much
      throw new IOException("Message is too large");
    }

    size = data.length;

    // One DatagramRecord is reused for all fragments; each header is set again on every pass, and
    // Date stays the same for the whole message.
    for (fragment = 0; fragment < segments; fragment++) {
      dataGram.setHeader("Date", String.valueOf(date));
      dataGram.setHeader("Address", address);
      dataGram.setHeader("Content-Type", messageType);
      dataGram.setHeader("Content-Length", String.valueOf(data.length));
      dataGram.setHeader("Segments", String.valueOf(segments));

      // Continuing the example, fragment 0 takes bytes 0 to 144 and fragment 1 starts at offset
      // 145 with size 200 - 145 = 55. A single segment sets no Fragment headers and sends all of
      // data from offset 0.
      if (segments > 1) {
        offset = fragment * payload;
        size = (fragment < segments - 1) ? payload
               : data.length - payload * fragment;

        dataGram.setHeader("Fragment", String.valueOf(fragment));
        dataGram.setHeader("Fragment-Size", String.valueOf(size));
        dataGram.setHeader("Fragment-Offset", String.valueOf(offset));
      }

      byte[] b = new byte[size];
      System.arraycopy(data, offset, b, 0, size);

      dataGram.setData(b);
      // The record is formatted to bytes and parsed again inside writeMessageToFile, which is
      // where the Fragment header decides the single or segmented path.
      writeMessageToFile(dataGram.getFormattedData());
    }
  } // end of send message method

  private void writeLog(String s) {
    System.out.println("[FileWriter] "+s);
  }
}
