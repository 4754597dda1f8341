/*
 * Converts Bluetooth service records between the HCI stack's SDP classes and the JSR-82
 * implementation classes, in both directions. A record converts field by field: each attribute ID
 * keeps its number and its value element is converted, recursing into sequences. Type codes are
 * mapped between the SDP type descriptor plus size index and the JSR-82 data type constants.
 * Scalar values travel as Long, raw byte arrays for 16-byte integers, UUIDImpl, String or Boolean,
 * and sequences as Vectors of converted elements.
 */
package com.nokia.phone.sdk.concept.mirrors.bluetooth.impl;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.DataElement;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecord;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecordField;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.UUID;
import com.nokia.phone.sdk.concept.bluetooth.jsrio.DataElementImpl;
import com.nokia.phone.sdk.concept.bluetooth.jsrio.ServiceRecordImpl;
import com.nokia.phone.sdk.concept.bluetooth.jsrio.UUIDImpl;

import java.util.Enumeration;
import java.util.Vector;

/** 
 * Converter between HCI and JSR-82
 */
public class HCI2JSRConverter
{
  /**
   * Each field's attribute ID is taken as an int and its value is converted with
   * convert(DataElement); the record's service URL becomes the connection URL.
   */
  public static ServiceRecordImpl convert(ServiceRecord rec)
  {
    ServiceRecordImpl record = new ServiceRecordImpl();
    Vector fields = rec.getFields();
    for (int i = 0, l = fields.size(); i < l; i++)
    {
      ServiceRecordField field = (ServiceRecordField) fields.elementAt(i);
      DataElementImpl de = convert(field.getAttributeValue());
      record.setAttributeValue(field.getAttributeId().getIntValue().intValue(), de);
    }
    String serviceURL = rec.getServiceURL();
    record.setConnectionURL(serviceURL);
    return record;
  }

  /**
   * Fields are added in the order getAttributeIDs returns them, each value converted through
   * toDataElement.
   */
  public static ServiceRecord convert(ServiceRecordImpl rec)
  {
    ServiceRecord record = new ServiceRecord();
    int[] attr = rec.getAttributeIDs();

	  for (int i = 0; i < attr.length; i++)
    {
      int attrID = attr[i];
      DataElementImpl d = (DataElementImpl) rec.getAttributeValue(attrID);
      DataElement de = toDataElement(d);
      ServiceRecordField field = new ServiceRecordField(attrID, de);
      record.addField(field);
    }
    return record;
  }

  /**
   * Pairs the JSR-82 type code with the Java value from extractValue; a descriptor outside 0 to 8
   * yields code -1 and a null value.
   */
  public static DataElementImpl convert(DataElement de)
  {
    int dataType = getDataTypeCode(de.getType(), de.getSizeIndex());
    Object value = extractValue(de);
    DataElementImpl result = new DataElementImpl(dataType, value);
    return result;
  }

  /**
   * Each child goes back through convert, so nested sequences become nested Vectors of
   * DataElementImpl.
   */
  private static Vector convertSequence(DataElement de)
  {
    getDataTypeCode(de.getType(), de.getSizeIndex());
    Vector result = new Vector(10);
    for (Enumeration e = de.getSequenceValue(); e.hasMoreElements();)
    {
      DataElement item = (DataElement) e.nextElement();
      result.addElement(convert(item));
    }
    return result;
  }

  // Maps an SDP type descriptor and size index to a JSR-82 data type
  private static int getDataTypeCode(int type, int size)
  {
    // SDP descriptors 0 to 8 are nil, unsigned int, signed int, UUID, text, boolean, sequence,
    // alternative and URL. Integer size indexes 0 to 4 mean 1, 2, 4, 8 and 16 bytes. For example,
    // descriptor 2 with size 2 gives 18, the 4-byte signed type. An integer size outside 0 to 4
    // gives -1.
    switch (type)
    {
      case 0 :
      {
        return 0;
      }
      case 1 :
      {
        switch (size)
        {
          case 0 :
          {
            return 8;
          }
          case 1 :
          {
            return 9;
          }
          case 2 :
          {
            return 10;
          }
          case 3 :
          {
            return 11;
          }
          case 4 :
          {
            return 12;
          }
        }
        return -1;
      }
      case 2 :
      {
        switch (size)
        {
          case 0 :
          {
            return 16;
          }
          case 1 :
          {
            return 17;
          }
          case 2 :
          {
            return 18;
          }
          case 3 :
          {
            return 19;
          }
          case 4 :
          {
            return 20;
          }
        }
        return -1;
      }
      case 3 :
      {
        return 24;
      }
      case 4 :
      {
        return 32;
      }
      case 5 :
      {
        return 40;
      }
      case 6 :
      {
        return 48;
      }
      case 7 :
      {
        return 56;
      }
      case 8 :
      {
        return 64;
      }
      default :
      {
        return -1;
      }
    }
  }

  // Maps a JSR-82 data type to an SDP type descriptor
  private static int getSizeCode(int dataType)
  {
    // Example: 18 gives 2 and 11 gives 1, so both integer families collapse to their descriptor,
    // dropping the size index; the size comes back from the type cases in toDataElement.
    switch (dataType)
    {
      case 0 :
      {
        return 0;
      }
      case 8 :
      case 9 :
      case 10 :
      case 11 :
      case 12 :
      {
        return 1;
      }
      case 16 :
      case 17 :
      case 18 :
      case 19 :
      case 20 :
      {
        return 2;
      }
      case 24 :
      {
        return 3;
      }
      case 32 :
      {
        return 4;
      }
      case 40 :
      {
        return 5;
      }
      case 48 :
      {
        return 6;
      }
      case 56 :
      {
        return 7;
      }
      case 64 :
      {
        return 8;
      }
      default :
      {
        return -1;
      }
    }
  }

  /**
   * Integers with size index 4 are 16 bytes, too wide for a long, so they are returned as the raw
   * bytes after the header. Other integers become a Long, UUIDs a UUIDImpl, text and URLs a
   * String, and sequences a Vector.
   */
  private static Object extractValue(DataElement de)
  {
    int type = de.getType();
    switch (type)
    {
      case 0 :
      {
        return null;
      }
      case 1 :
      case 2 :
      {
        if (de.getSizeIndex() == 4)
        {
          return de.readRange(de.getHeaderLength(), 16);
        }
        Number val = de.getIntValue();
        Long ret = new Long(val.longValue());
        return ret;
      }
      case 3 :
      {
        UUID uuid = de.getUuidValue();
        UUIDImpl result = toUUIDImpl(uuid);
        return result;
      }
      case 4 :
      case 8 :
      {
        Object val = de.getValue();
        String strVal = val.toString();
        return strVal;
      }
      case 5 :
      {
        return de.getBooleanValue();
      }
      case 6 :
      case 7 :
      {
        return convertSequence(de);
      }
      default :
      {
        return null;
      }
    }
  }

  /**
   * The value must be a Vector of DataElementImpl; each entry is converted with toDataElement and
   * appended to an element built with the SDP descriptor from getSizeCode.
   */
  public static DataElement toSequenceDataElement(DataElementImpl impl)
  {
    int sizeCode = getSizeCode(impl.getDataType());
    DataElement result = new DataElement(0, sizeCode);
    Vector implValue = (Vector) impl.getValue();
    for (int i = 0, l = implValue.size(); i < l; i++)
    {
      DataElementImpl d = (DataElementImpl) implValue.get(i);
      result.addElement(toDataElement(d));
    }
    return result;
  }

  /**
   * Integers of 1, 2 or 4 bytes are built from an int with a signed flag and size index; 8- and
   * 16-byte integers go through toWideInteger. Text and URL are built from their string with
   * descriptors 4 and 8. Unknown type codes return null.
   */
  public static DataElement toDataElement(DataElementImpl d)
  {
    switch (d.getDataType())
    {
      case 0 :
      {
        return new DataElement();
      }
      case 8 :
      {
        int val = (int) (d.getLong() & 0xFFFFFFFF);
        return new DataElement(val, false, 0);
      }
      case 9 :
      {
        int val = (int) (d.getLong() & 0xFFFFFFFF);
        return new DataElement(val, false, 1);
      }
      case 10 :
      {
        int val = (int) (d.getLong() & 0xFFFFFFFF);
        return new DataElement(val, false, 2);
      }
      case 11 :
      {
        return toWideInteger(d, false, 3);
      }
      case 12 :
      {
        return toWideInteger(d, false, 4);
      }
      case 16 :
      {
        int val = (int) (d.getLong() & 0xFFFFFFFF);
        return new DataElement(val, true, 0);
      }
      case 17 :
      {
        int val = (int) (d.getLong() & 0xFFFFFFFF);
        return new DataElement(val, true, 1);
      }
      case 18 :
      {
        int val = (int) (d.getLong() & 0xFFFFFFFF);
        return new DataElement(val, true, 2);
      }
      case 19 :
      {
        return toWideInteger(d, true, 3);
      }
      case 20 :
      {
        return toWideInteger(d, true, 4);
      }
      case 24 :
      {
        UUID uuid = toUUID((UUIDImpl) d.getValue());
        return new DataElement(uuid);
      }
      case 32 :
      {
        Object val = d.getValue();
        String strVal = val.toString();
        return new DataElement(strVal, 4);
      }
      case 40 :
      {
        boolean s = d.getBoolean();
        // Hand-built boolean element: a header byte with the boolean descriptor in the top five
        // bits and size index 0, then one byte of 1 or 0, for two bytes in total.
        return new DataElement(new byte[] {(byte) (DataElement.TYPE_BOOLEAN << 3), (byte) (s ? 1 : 0)}, 0, 2);
      }
      case 48 :
      case 56 :
      {
        return toSequenceDataElement(d);
      }
      case 64 :
      {
        Object val = d.getValue();
        String strVal = val.toString();
        return new DataElement(strVal, 8);
      }
      default :
      {
        return null;
      }
    }
  }

  // An 8-byte (size index 3) or 16-byte (size index 4) integer element from a Long or byte[] value
  private static DataElement toWideInteger(DataElementImpl d, boolean signed, int sizeIndex)
  {
    // The header puts the descriptor in the top five bits and the size index in the low three: a
    // signed 16-byte integer gives (2 << 3) | 4 = 20.
    int n = sizeIndex == 3 ? 8 : 16;
    byte[] raw = new byte[1 + n];
    raw[0] = (byte) ((signed ? 2 : 1) << 3 | sizeIndex);
    Object v = d.getValue();
    // A byte array is right-aligned: only its last k bytes are copied, and shorter arrays stay
    // zero-padded at the front. A 3-byte array in an 8-byte field fills raw[6] to raw[8].
    if (v instanceof byte[])
    {
      byte[] b = (byte[]) v;
      int k = Math.min(n, b.length);
      System.arraycopy(b, b.length - k, raw, 1 + n - k, k);
    }
    else
    {
      // The long is written big-endian, with byte i of the value at raw[n - i]. In a 16-byte field
      // the upper eight bytes are sign-filled: -2 gives raw[16] = 0xFE and every other byte 0xFF.
      long l = d.getLong();
      for (int i = 0; i < n; i++)
      {
        raw[n - i] = (byte) (i < 8 ? l >> (8 * i) : (l < 0 ? -1 : 0));
      }
    }
    return new DataElement(raw, 0, raw.length);
  }

  /**
   * A UUID whose size is 32 or less is marked as short; both forms pass through their string
   * value.
   */
  public static UUIDImpl toUUIDImpl(UUID uuid)
  {
    int size = uuid.getSize();
    boolean shortUUID = (size <= 32);
    UUIDImpl uuidImpl = new UUIDImpl(uuid.getValueAsString(), shortUUID);
    return uuidImpl;
  }

  public static UUID toUUID(UUIDImpl uuid)
  {
    String sval = uuid.getValueAsString();
    UUID result = new UUID(sval);
    return result;
  }

  public static boolean toggle;
}
