package com.nokia.phone.sdk.concept.pim.data.pdi.parsers;

/**
 *  An exception that can be thrown during parsing the data.
 */
public class ParserException extends Exception
{
  /**
   * Reason codes for setReasonCode; 0 is also the default value.
   */
  public static final int CAUSE_UNSPECIFIED_EXCEPTION = 0;
  public static final int CAUSE_UNSUPPORTED_PROPERTY = 1;
  public static final int CAUSE_ILLEGAL_PROPERTY_VALUE = 2;
  public static final int CAUSE_UNSUPPORTED_PROPERTY_PARAMETER = 3;
  public static final int CAUSE_ILLEGAL_PROPERTY_PARAMETER_VALUE = 4;
  public static final int CAUSE_MISSING_REQUIRED_PROPERTY = 5;
  public static final int CAUSE_MISSING_PROPERTY_PARAMETER = 6;
  public static final int CAUSE_UNSUPPORTED_ENCODING = 7;

  /**
   * The reason code is 0 (unspecified) unless it is set.
   */
  private int reasonCode;
  private int expOffset;
  private int expLine;
  private int expCol;

  public ParserException(String message)
  {
    super(message);
    // -1 marks a location that was never set, as opposed to a real offset of 0.
    expOffset = -1;
    expLine = -1;
    expCol = -1;
  }

  /**
   * Sets expected offset of where the parsing failed.
   * @param offset The expected offset.
   */
  public void setExpOffset(int offset) {
    expOffset = offset;
  }
  
  /**
   * Gets expected offset of where the parsing failed.
   * @returns The expected offset.
   */
  public int getExpOffset() {
    return expOffset;
  }
  
  /**
   * Sets expected line of where the parsing failed.
   * @param line The expected line.
   */
  public void setExpLine(int line) {
    expLine = line;
  }
  
  /**
   * Gets expected line of where the parsing failed.
   * @returns The expected line.
   */
  public int getExpLine() {
    return expLine;
  }
  
  /**
   * Sets expected column of where the parsing failed.
   * @param column The expected column.
   */
  public void setExpCol(int column) {
    expCol = column;
  }
  
  /**
   * Gets expected column of where the parsing failed.
   * @returns The expected column.
   */
  public int getExpCol() {
    return expCol;
  }

  /**
   * Sets cause for occurrence of this exception.
   * @param reasonCode The reason code.
   */
  public void setReasonCode(int reasonCode) {
    this.reasonCode = reasonCode;
  }

  /**
   * Gets reason for occurrence of this exception.
   * @returns The reason code.
   */
  public int getReasonCode() {
    return reasonCode;
  }
}
