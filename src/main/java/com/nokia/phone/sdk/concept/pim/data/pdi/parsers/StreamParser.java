/*
 * Reads the "BEGIN:" line at the head of a stream, chooses a vCalendar or vCard parser from the
 * type named on that line, and hands the rest of the stream to it. The position counter tracks how
 * many bytes have been consumed, so error offsets and the chosen parser's index count from the
 * start of the stream.
 */
package com.nokia.phone.sdk.concept.pim.data.pdi.parsers;

import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.MIMEItem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses byte array to set data type object.
 */
public class StreamParser {

  public static MIMEItem parse(InputStream inputStream) throws ParserException {
  
    String tmp = "";
    int position = 0;
    
    try {
      
      // Compares the first five bytes with BEGIN, ignoring case; at end of stream read() returns
      // -1, whose char form matches no letter, so a short stream also fails here.
      for (;position < 5; position++) {
        
        if (Character.toUpperCase((char)inputStream.read()) != ParserBase.TAG_DIR_TYPE_BEGIN.charAt(position)) {
          ParserException pe = new ParserException("Input does not start with BEGIN tag");
          pe.setExpLine(0);
          pe.setExpOffset(position);
          throw pe;
        }
      }
      
      if (inputStream.read() != ParserBase.BT_COLON) {
        ParserException pe = new ParserException("Colon excepted after the BEGIN tag");
        pe.setExpLine(0);
        pe.setExpOffset(position);
        throw pe;
      } else {
        position++;
      }
      
      // Read the type of the content
      {
        int b = -1;
        int old = -1;
        // Stops after a CR followed by LF, or at end of stream; both bytes stay in tmp, which is
        // why the type is tested with startsWith.
        while ((old != ParserBase.BT_ARRAY_CRLF[0]) || (b != ParserBase.BT_ARRAY_CRLF[1])) {
          old = b;
          b = inputStream.read();
          position++;
          if (b == -1) {
            break;
          }
          tmp += Character.toUpperCase((char)b);
        }
      }
      
      MIMEItem MimeItem;
      if (tmp.startsWith("VCALENDAR")) {
        VCalendarParser vCalendarParser = new VCalendarParser(1);
        // The BEGIN line has already been taken from the stream, so the parser's byte index
        // continues from position rather than zero.
        vCalendarParser.b_index = position;
        vCalendarParser.beginFound = true;
        MimeItem = vCalendarParser.setVCalendarPresentation(inputStream);
            
      } else  if (tmp.startsWith("VCARD")) {
        
        VCardParser vCardParser = new VCardParser(1);
        vCardParser.b_index = position;
        vCardParser.beginFound = true;
        MimeItem = vCardParser.setVCardPresentation(inputStream);
      } else {
        
        ParserException pe = new ParserException("Unsupported type: " + tmp);
        pe.setExpLine(0);
        pe.setExpOffset(position);
        throw pe;
      }
      
      
      return MimeItem;
      
    } catch (IOException ioe) {
      
      ParserException pe = new ParserException("Failed to parse from stream: " + ioe.getMessage());
      pe.setExpLine(0);
      pe.setExpOffset(position);
      throw pe;
    }
  }
}
