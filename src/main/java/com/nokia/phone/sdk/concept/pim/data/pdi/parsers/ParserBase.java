package com.nokia.phone.sdk.concept.pim.data.pdi.parsers;

import com.nokia.phone.sdk.concept.pim.data.pdi.datatypes.FieldObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Base class for parser classes.
 */
public abstract class ParserBase {

  /**
   * Directory type tags are matched in upper case, so callers compare against upper-cased input.
   */
  public static final String TAG_DIR_TYPE_BEGIN = "BEGIN";
  public static final String TAG_DIR_TYPE_SOURCE = "SOURCE";
  public static final String TAG_DIR_TYPE_NAME = "NAME";
  public static final String TAG_DIR_TYPE_END = "END";

  /**
   * Parameter prefixes keep the trailing '=' so that startsWith also consumes the separator and
   * substring(prefix.length()) yields just the value.
   */
  public static final String TAG_DIR_PARAM_ENCODING = "ENCODING=";
  public static final String TAG_DIR_PARAM_VALUE = "VALUE=";
  public static final String TAG_DIR_PARAM_CHARSET = "CHARSET=";
  public static final String TAG_DIR_PARAM_LANGUAGE = "LANGUAGE=";
  public static final String TAG_DIR_PARAM_CONTEXT = "CONTEXT=";
  public static final String TAG_DIR_PARAM_TYPE = "TYPE=";

  public static final byte[] BT_ARRAY_CRLF = new byte[]{0x0D, 0x0A};
  public static final byte BT_COLON = ':';
  public static final byte BT_SEMI_COLON = ';';
  public static final byte BT_COMMA = ',';
  public static final byte BT_EQUALS = '=';
  public static final byte BT_SOLIDUS = '/';
  public static final byte BT_QUOTE = '\"';

  public static final int DATE_TYPE = 0;
  public static final int DATE_TIME_TYPE = 1;
  public static final int TIME_TYPE = 2;

  protected static final int IANA_TYPE_IMG = 0;
  protected static final int IANA_TYPE_SOUND = 1;
  protected static final int IANA_TYPE_KEY = 2;
  protected static final int IANA_TYPE_ADDRESS = 3;

  /**
   * Counts bytes consumed so far; exception offsets are computed from it, and StreamParser presets
   * it to the header length before handing over a stream.
   */
  protected int b_index = 0;
  protected DataInputStream inputStream;
  protected byte[] presentationData;
  /**
   * Once set, hasMoreData returns false, even if the stream or array still has bytes left.
   */
  protected boolean forceDataEnd;
  
  /**
   * Tests if there is more data to be parsed in the data stream
   * @return if there is more data
   */
  protected boolean hasMoreData() {
    
    if (forceDataEnd) {
      return false;
    } else if (inputStream != null) {
      return true;
    } else if (presentationData == null) {
      return false;
    } else {
      return b_index < presentationData.length;
    }
  }
  
  protected String getEndTag() {
    return "END:";
  }

  /**
   * Reads next field from the data. A Quoted-Printable encoded field that
   * ends with a soft line break is merged with the following lines.
   */
  protected byte[] readNextField() throws ParserException {
    
    // A non-null stream takes priority; otherwise presentationData must be non-null or the array
    // branch fails.
    boolean isStream = (inputStream != null);
    boolean isQP = false;
    
    String endTag = getEndTag().toUpperCase();
    
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte b = (byte)-1;
    boolean isCarriageReturn = false;
    
    try {
      for (;;) {
        
        // Keeps the byte before this one so a CR followed by LF can be recognised across two
        // iterations.
        byte previous = b;
        if (isStream) {
          // read from stream
          int tmp = inputStream.read();
          // End of stream also ends parsing for every later call.
          if (tmp == -1) {
            forceDataEnd = true;
            break;
          }
          b = (byte)tmp;
        } else {
          // or byte array
          if (b_index >= presentationData.length) {
            break;
          }
          b = presentationData[b_index];
        }
        // Counts the byte in both modes; in array mode this also advances the read position.
        b_index++;
        
        if (isCarriageReturn) {
          
          // Only CR followed by LF ends a line; a CR followed by anything else is written back as
          // data.
          if (previous == BT_ARRAY_CRLF[0] && b == BT_ARRAY_CRLF[1]) {
            
            byte[] tmp = baos.toByteArray();
            // Once the field is known to be Quoted-Printable, continuation lines are rescanned
            // only while the buffer is longer than 25 bytes.
            if ((!isQP || tmp.length > 25)
                && new String(tmp).toUpperCase().indexOf("ENCODING=QUOTED-PRINTABLE") >= 0) {
              isQP = true;
            }
            // end of field
            if (!isQP) {
              break;
            }
            
            // parse continues to next line in Quoted-Printable string if there is soft line break
            if (tmp.length > 0 && tmp[tmp.length - 1] == '=') {
              // keep the line break and read the next line
              baos.write(BT_ARRAY_CRLF[0]);
              baos.write(BT_ARRAY_CRLF[1]);
            } else {
              break;
            }
            
          } else {
            // A lone CR is kept as data; a further CR may still start a line end.
            baos.write(previous);
            if (b == BT_ARRAY_CRLF[0]) {
              continue;
            }
            baos.write(b);
          }
          
          isCarriageReturn = false;
          continue;
        }
        
        if (b == BT_ARRAY_CRLF[0]) {
          // line feed is expected next
          isCarriageReturn = true;
          continue;
        }
        
        baos.write(b);
        
        // Starting to find end tag
        if (baos.size() >= endTag.length()) {
          byte[] buf = baos.toByteArray();
          String tag = new String(buf).toUpperCase();
          if (tag.equals(endTag)) {
            forceDataEnd = true;
            break;
          }
        }
      }
    } catch (IOException ioe) {
  
      ParserException pe = new ParserException("Failed to parse data: " + ioe.getMessage());
      pe.setExpOffset(b_index);
      throw pe;
    }
    
    return baos.toByteArray();
  }

  /**
   * Parse data element sequence to abstract data objects.
   */
  protected FieldObject parseField(byte[] fieldData) throws ParserException {
    
    // Empty input is rejected before parsing so the name is never left null.
    if (fieldData == null || fieldData.length == 0) {
      ParserException pe = new ParserException("Invalid field!");
      pe.setExpOffset(b_index);
      pe.setExpCol(0);
      throw pe;
    }
    
    byte[] paramValue = null;
    Vector tmpResult = new Vector();
    int pos = 0;
    int colPos = -1;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte b;
    boolean isValueOn = false;
    String type = null;
    String tmpType = null;
    try {
      while (pos < fieldData.length) {
        
        // colPos >= 0 means we are inside quotes: bytes are copied verbatim until the closing
        // quote.
        if (colPos >= 0) {
          b = fieldData[pos];
          baos.write(b);
          pos++;
          if (b == BT_QUOTE) {
            colPos = -1;
          }
        } else if (isValueOn) {
          // Everything after the first unquoted colon is the raw value, including any further
          // colons.
          paramValue = new byte[fieldData.length - pos];
          System.arraycopy(fieldData, pos, paramValue, 0, paramValue.length);
          pos += paramValue.length;
          break;
        } else {
          b = fieldData[pos];
          pos++;
          
          switch (b) {
          case BT_SEMI_COLON:
            // the first part is the field name, the following ones are pushed to the result vector
            if (type == null) {
              // The text before the first semicolon is the field name; an empty tmpType then marks
              // that a parameter is expected.
              type = baos.toString();
              baos.reset();
              tmpType = "";
            } else {
              if (tmpType != null) {
                String param = tmpType + baos.toString();
                baos.reset();
                tmpResult.addElement(param);
                tmpType = null;
              } else {
                String param = baos.toString();
                baos.reset();
                tmpResult.addElement(param);
                tmpType = null;
              }
            }
            break;
            
          case BT_COMMA:
            // commas are included 
            if (tmpType != null) {
              baos.write(b);
            } else {
              // A comma after a parameter without '=' is dropped and only logged.
              System.out.println("Unknown comma position" + 
                  (b_index - fieldData.length + pos - 1));
            }
              
            break;
          
          case BT_COLON:
            if (tmpType != null) {
              tmpType += baos.toString();
              baos.reset();
              // For "NAME;TYPE=HOME:v" this adds "TYPE=HOME"; the name "NAME" is not added to the
              // params.
              tmpResult.addElement(tmpType);
            } else if (type == null) {
              // field name without parameters
              type = baos.toString();
              baos.reset();
            } else {
              tmpType = baos.toString();
              baos.reset();
              tmpResult.addElement(tmpType);
            }
                
            isValueOn = true;
            break;
            
          case BT_EQUALS:
            // equals is included
            baos.write(b);
            // Keeps the prefix with its '=' (e.g. "TYPE=") so the value that follows is appended
            // to it.
            tmpType = baos.toString();
            baos.reset();
            break;
              
          case BT_QUOTE:
            // in VCals quotes may contain spaces and commas
            // calculate the position where the double quote begins
            colPos = b_index - (fieldData.length - pos - 1);
            if (colPos < 0) {
              colPos = 0;
            }
            
            // and include the quote to the output
            baos.write(b);
            
            break;
          
          default:
            baos.write(b);
          } // switch
        }
      } // while
      
    } catch (Exception e) {
      
      ParserException pe = new ParserException("Failed to parse field!");
      pe.setExpOffset(b_index - fieldData.length + pos);
      pe.setExpCol(pos);
      throw pe;
    }
    
    // a double quote without its counterpart
    if (colPos >= 0) {
      ParserException pe = new ParserException("Missing end quote!");
      pe.setExpOffset(colPos);
      pe.setExpCol(fieldData.length - (b_index - colPos));
      throw pe;
    }
    
    String[] resultArray = new String[tmpResult.size()];
    tmpResult.copyInto(resultArray);
    return getFieldObject(type, resultArray, paramValue);
  }
  
  /**
   * Create appropriate <code>FieldObject</code> instance.
   * @param name field name
   * @param params field parameters
   * @param value field value
   * @return resulting <code>FieldObject</code>
   */
  protected abstract FieldObject getFieldObject(String name, String[] params, byte[] value) throws ParserException;
  
  /**
   * Parse field name or value part to array.
   * @param fieldPart part of the field name or value to be parsed
   * @param partSeparator character for spliting the string
   * @return String array that represents the parameter.
   */
  protected String[] parseToArray(String fieldPart, byte partSeparator) {
    // Splits "a,b,c" into {"a","b","c"}; a trailing separator adds no empty last element, and ""
    // gives an empty array.
    if (fieldPart == null) {
      return null;
    }
    String sep = new String(new StringBuffer().append("").append((char)partSeparator).toString());
    Vector rVector = new Vector();
    int pos = 0;
    int tmp = 0;
    for (pos = 0; pos < fieldPart.length(); pos = tmp + 1) {
      tmp = fieldPart.indexOf(sep, pos);
      if (tmp < 0) {
        rVector.addElement(fieldPart.substring(pos));
        break;
      }
      
      rVector.addElement(fieldPart.substring(pos, tmp));
    }
    String[] result = new String[rVector.size()];
    rVector.copyInto(result);
    return result;
  }

  /**
   * Get concatenated string of field name or value
   * @param values array of parameter values
   * @param existPrefix prefix of input values that are written to the returned value
   * @param valueSeparator individual parameter values in field name or values are separated
   * @return Parameter string in correct format.
   */
  protected String getDirectoryParameterString(String[] values, String existPrefix, boolean valueSeparator) {
    // Null or empty entries are skipped. With valueSeparator false, {"A","B"} and prefix "TYPE="
    // give ";TYPE=A,B"; with it true they give ";A;B".
    if (values == null) {
      return "";
    }

    String retVal = "";
    for (int i = 0; i < values.length; i++) {
      String str = null;
      if (values[i] != null) {
        if (values[i].length() > 0) {
          if (retVal.length() == 0 && !valueSeparator) {
            str = new String(new StringBuffer().append(retVal).append(';').append(existPrefix).toString());
          } else if (!valueSeparator) {
            str = new String(new StringBuffer().append(retVal).append(',').toString());
          } else {
            str = new String(new StringBuffer().append(retVal).append(';').toString());
          }
          retVal = new String(new StringBuffer().append(str).append(values[i]).toString());
        }
      }
    }
    return retVal;
  }

  /**
   * Parse out parameter X values from String array.
   * @param parameters parameter array
   * @return parameter array.
   */
  protected String[] getDirectoryXParameters(String[] parameters) {
    if (parameters == null || parameters.length == 0) {
      return null;
    } else {
      Vector rtnX = new Vector();
      for (int i = 0; i < parameters.length; i++) {
        String param = parameters[i];
        // Match ignores case; a null entry throws.
        if (param.toUpperCase().startsWith("X-")) {
          rtnX.addElement(param);
        }
      }
      String[] tmpRtnX = new String[rtnX.size()];
      rtnX.copyInto(tmpRtnX);
      return tmpRtnX;
    }
  }

  protected String[] getDirectoryParameterValues(String[] parameters, String prefix) {
    if (parameters == null || parameters.length == 0) {
      return null;
    } else {
      Vector retT = new Vector();
      for (int i = 0; i < parameters.length; i++) {
        String param = parameters[i];
        // An empty prefix collects all values without '='; otherwise the first matching parameter
        // wins and is split on commas. The prefix must be in upper case to match.
        if (prefix.length() == 0 && param.indexOf("=") < 0) {
          // no prefix: collect the values without a name
          retT.addElement(param);
        } else if (prefix.length() > 0 && param.toUpperCase().startsWith(prefix)) {
          return parseToArray(param.substring(prefix.length()), BT_COMMA);
        }
      }

      if (retT.size() == 0) {
        return null;
      }

      String[] tmpRetT = new String[retT.size()];
      retT.copyInto(tmpRetT);
      return tmpRetT;
    }
  }
  /**
   * Checks is all characters in the input string are uppercase letters
   * @param info string to test
   * @return <code>true</code> if all characters are in uppercase; otherwise <code>false</code>.
   */
  protected boolean allInUpperCase(String info) {
    // An empty string returns true, and so does any string with only upper-case letters; digits or
    // spaces make it false.
    for (int i = 0; i < info.length(); i++) {
      if (!Character.isUpperCase(info.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks is all characters in the input string are lowercase letters
   * @param info string to test
   * @return <code>true</code> if all characters are in lowercase; otherwise <code>false</code>.
   */
  protected boolean allInLowerCase(String info) {
    // An empty string returns true; digits or spaces make it false.
    for (int i = 0; i < info.length(); i++) {
      if (!Character.isLowerCase(info.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compares case-insensitively; an unknown elementType gives false.
   */
  protected boolean isIANAType(int elementType, String key) {
    String tmp = key.toUpperCase();
    if (elementType == IANA_TYPE_IMG) {
      //
      // IANA media type 'image'
      if (tmp.equals("GIF") || tmp.equals("CGM") || tmp.equals("WMF") || tmp.equals("BMP") || tmp.equals("MET")
          || tmp.equals("PMB") || tmp.equals("DIB") || tmp.equals("PICT") || tmp.equals("TIFF") || tmp.equals("PDF")
          || tmp.equals("PS") || tmp.equals("JPEG") || tmp.equals("MPEG") || tmp.equals("MPEG2")
          || tmp.equals("AVI") || tmp.equals("QTIME")) {
        return true;
      }
    } else if (elementType == IANA_TYPE_SOUND) {
      //
      // IANA media type 'audio'
      if (tmp.equals("WAVE") || tmp.equals("PCM") || tmp.equals("AIFF")) {
        return true;
      }
    } else if (elementType == IANA_TYPE_KEY) {
      //
      // IANA media type 'application'
      if (tmp.equals("X509") || tmp.equals("PGP")) {
        return true;
      }
    } else if (elementType == IANA_TYPE_ADDRESS) {
      // address types
      if (tmp.equals("PREF") || tmp.equals("AOL") || tmp.equals("APPLELINK") || tmp.equals("ATTMAIL")
          || tmp.equals("CIS") || tmp.equals("EWORLD") || tmp.equals("INTERNET") || tmp.equals("IBMMAIL")
          || tmp.equals("MCIMAIL") || tmp.equals("POWERSHARE") || tmp.equals("PRODIGY") || tmp.equals("TLX")
          || tmp.equals("X400")) {
        return true;
      }
    }
    return false;
  }

  /**
   * This method gets the value of the directory parameter from the specified
   * array of strings.
   * @param values parameter strings
   * @param idetifier prefix identifier, e.g., "ENCODING="
   * @return the parameter value
   */
  protected String getDirectoryParameter(String[] values, String idetifier) {
    if (values == null || values.length == 0) {
      return null;
    } else {
      for (int i = 0; i < values.length; i++) {
        String s = values[i];
        if (s != null) {
          // The identifier must be upper case, e.g. "ENCODING=", as only the parameter is
          // upper-cased.
          if (s.toUpperCase().startsWith(idetifier)) {
            return s.substring(idetifier.length());
          }
        }
      }
      return null;
    }
  }



}
