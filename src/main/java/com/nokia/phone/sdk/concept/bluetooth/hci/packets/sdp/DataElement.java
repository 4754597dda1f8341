package com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.AsciiCodec;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The DataElement class is used to represent a given SDP data
 * element.  In the SDP spec, a generic data element is built up with a
 * descriptor and a value. In this implementation, the descriptor is built
 * from two Java values (type -  5 bits, sizeIndex - 3 bits). The value
 * varies, based on the type of element encoded.
 *
 * To construct a data element from raw data, use the DataElement( byte[],
 * int, int ) constructor.
 *
 * The following types of elements are supported:
 * <ul>
 * <li>TYPE_NIL The null type.</li>
 * <li>TYPE_UINT The unsigned integer type, read as a Java Number.</li>
 * <li>TYPE_INT The signed integer type, read as a Java Number.</li>
 * <li>TYPE_UUID the UUID type takes as a value a UUID instance.</li>
 * <li>TYPE_STRING The String data type takes as a value a Java String
 *     instance.</li>
 * <li>TYPE_BOOLEAN The Boolean type takes as a value the Java TRUE or
 *     FALSE instance.</li>
 * <li>TYPE_SEQUENCE The data sequence type takes a an enumeration of data
 *     elements.</li>
 * <li>TYPE_ALT_SEQUENCE The alternate data sequence type takes a Java
 *     enumeration of data elements.</li>
 * <li>TYPE_URL The URL type is encoded in the SDP as a String.</li>
 * </ul>
 *
 */
public class DataElement extends HciPacketCounter {
	public static final int TYPE_NIL = 0,
			TYPE_UINT = 1,
			TYPE_INT = 2,
			TYPE_UUID = 3,
			TYPE_STRING = 4,
			TYPE_BOOLEAN = 5,
			TYPE_SEQUENCE = 6,
			TYPE_ALT_SEQUENCE = 7,
			TYPE_URL = 8;

	public static final int SIZE_CODE_0 = 0x00;
	public static final int SIZE_CODE_1 = 0x01;
	public static final int SIZE_CODE_2 = 0x02;
	public static final int SIZE_CODE_3 = 0x03;
	public static final int SIZE_CODE_4 = 0x04;
	public static final int SIZE_CODE_5 = 0x05;
	public static final int SIZE_CODE_6 = 0x06;
	public static final int SIZE_CODE_7 = 0x07;

	private boolean flag;
	public static boolean loopGuard;

	/**
	 * Construct a Null DataElement.
	 *
	 * Will be encoded as the type NIL, 1 byte long, with header
	 */
	public DataElement(){
		data = new byte[1];
		offset = 0;
		length = 1;
		writeByte(0, TYPE_NIL << 3);
	}

	/**
	 * Constructs a data element of a given type holding only the
	 *  descriptor and a length field set to val. The value bytes are
	 *  appended afterwards.
	 *
	 * @param val The length to encode in the header.
	 * @param inType The type.
	 */
	public DataElement(int val, int inType) {
		super();

		int sizeCode = SIZE_CODE_5;
		int len = 2;
		if (val > 255) {
			sizeCode = SIZE_CODE_6;
			len++;
			if (val > 65535) {
				sizeCode = SIZE_CODE_7;
				len += 2;
				data = new byte[len];
				offset = 0;
				length = data.length;
				writeUint32(1, (long) val);
			} else {
				data = new byte[len];
				offset = 0;
				length = data.length;
				writeUint16(1, val & 0xFFFF);
			}
		} else {
			data = new byte[len];
			offset = 0;
			length = data.length;
			writeByte(1, val & 0xFF);
		}
		writeByte(0, inType << 3 | sizeCode & 7);
	}

	/**
	 * Constructs a new integer data element.
	 *
	 * @param val The value to set. Signed values are stored in two's
	 *  complement.
	 * @param type true for a TYPE_INT element, false for TYPE_UINT.
	 * @param sizeIndex the size of the value, one of SIZE_CODE_{0,1,2}
	 *  (1, 2 or 4 bytes).
	 */
	public DataElement(int val, boolean type, int sizeIndex) {
		super();

		int totalLen = 1 + (int) Math.pow(2, sizeIndex);
		data = new byte[totalLen];
		offset = 0;
		length = totalLen;

		writeByte(0, (type ? TYPE_INT : TYPE_UINT) << 3 |
					 (sizeIndex & 7));
		switch (sizeIndex) {
			case 0:
				writeByte(1, val & 0xFF);
				return;
			case 1:
				writeUint16(1, val & 0xFFFF);
				return;
			case 2:
				writeUint32(1, (long) val);
				return;
			default:
				throw new IllegalArgumentException(xorDecode(""));
		}
	}

	/**
	 * Constructs a new STRING data element. This should be a sequence
	 *  of the ascii bytes of the string. These will be placed directly into
	 *  the data array (with 2 bytes of leader).
	 *
	 * @param val The string to build from
	 * @param inType TYPE_STRING or TYPE_URL
	 */
	public DataElement(String val, int inType) {
		this(val.length(), inType);
		if (inType != TYPE_STRING && inType != TYPE_URL) {
			throw new IllegalArgumentException(xorDecode(""));
		}

		byte bytes[] = AsciiCodec.encode(val, val.length());
		appendData(bytes, 0, bytes.length);
	}

	/**
	 * Constructs a new UUID data element.
	 *
	 * @param uuid the UUID to construct from.
	 */
	public DataElement(UUID uuid) {
		super();

		data = new byte[1];
		offset = 0;
		length = 1;
		int sizeIndex = SIZE_CODE_0;
		switch (uuid.getBitLength()) {
			case 16:
				sizeIndex = SIZE_CODE_1;
				break;
			case 32:
				sizeIndex = SIZE_CODE_2;
				break;
			case 128:
				sizeIndex = SIZE_CODE_4;
				break;
		}
		writeByte(0, TYPE_UUID << 3 | sizeIndex & 7);
		appendData(uuid.getData(),
				   uuid.getOffset(),
				   uuid.getLength());
	}

	/**
	 * Construct a new data element sequence carrying a set of child
	 *  data elements.
	 *
	 * @param vals the elements to embed in the sequence
	 * @param inType the type to mark the sequence.
	 */
	public DataElement(DataElement vals[], int inType) {
		super();

		if (inType != TYPE_ALT_SEQUENCE && inType != TYPE_SEQUENCE) {
			throw new IllegalArgumentException(xorDecode(""));
		}

		int totalLen = 0;
		for (int i = 0; i < vals.length; i++) {
			totalLen = (int) ((long) totalLen + (vals[i].getHeaderSize() + vals[i].getValueLength()));
		}

		int sizeCode = SIZE_CODE_5;
		int len = 2;
		if (totalLen > 255) {
			sizeCode = SIZE_CODE_6;
			len++;
			if (totalLen > 65535) {
				sizeCode = SIZE_CODE_7;
				len += 2;
				data = new byte[len];
				offset = 0;
				length = data.length;
				writeUint32(1, (long) totalLen);
			} else {
				data = new byte[len];
				offset = 0;
				length = data.length;
				writeUint16(1, totalLen & 0xFFFF);
			}
		} else {
			data = new byte[len];
			offset = 0;
			length = data.length;
			writeByte(1, totalLen & 0xFF);
		}
		writeByte(0, inType << 3 | sizeCode & 7);

		for (int i = 0; i < vals.length; i++) {
			appendData(vals[i].getData(),
					   vals[i].getOffset(),
					   vals[i].getLength());
		}
	}

	/**
	 * Construct a data element from raw encoded data.
	 *
	 */
	public DataElement(byte data[], int offset, int len) {
		super(data, offset, len);
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void propagateFlag(boolean flag1) {
	    int type = getType();
	    if (type != 7 && type != 6) {
	        return;
	    } else {
	        DataElementSequence children = getSequenceValue();
	        while (children.hasMoreElements()) {
	            ((DataElement)children.nextElement()).setFlag(flag1);
	        }
	    }
	}

	/**
	 * Obtains the type of this element - to handle this,
	 *  an application will need to perform a case on this value.
	 * This will be one of <code>TYPE_NIL</code> (Void),  <code>TYPE_UINT</code> (Integer),
	 *  <code>TYPE_INT</code> (Integer), <code>TYPE_UUID</code> (UUID), <code>TYPE_STRING</code> (String),
	 *  <code>TYPE_BOOLEAN</code> (Boolean), <code>TYPE_SEQUENCE</code> (Enumeration),
	 * <code>TYPE_ALT_SEQUENCE</code> (Enumeration), or <code>TYPE_URL</code> (String).
	 *
	 * @return the type.
	 */
	public int getType() {
		return (readByte(0) >>> 3 & 0x1f);
	}

	/**
	 * Obtains the size index - one of SIZE_CODE_{0-7}.
	 *
	 */
	public int getSizeIndex() {

		return readByte(0) & SIZE_CODE_7;
	}

	/**
	 * Set the size index
	 *
	 * @param sizeIndex the new size index
	 */
	public void setSizeIndex(int sizeIndex) {

		writeByte(0, readByte(0) & 0xf8 | sizeIndex & 7);

	}

	/**
	 * Obtains the size of this element's header in bytes.
	 *
	 * @return the size of the header in bytes.
	 */
	public int getHeaderSize() {
		return getHeaderLength();

	}

	/**
	 * Obtains the size of this element's value in bytes.
	 *
	 * @return the size of the value element in bytes.
	 *
	 */
	public long getValueLength() {
		for(int sizeIndex = getSizeIndex();;){
			switch(sizeIndex) {
				case SIZE_CODE_0:
					return getType() != 0 ? 1 : 0;
				case SIZE_CODE_1:
					return 2;
				case SIZE_CODE_2:
					return 4;
				case SIZE_CODE_3:
					return 8;
				case SIZE_CODE_4:
					return 16;
				case SIZE_CODE_5:
					return readByte(1);
				case SIZE_CODE_6:
					return readUint16(1);
				case SIZE_CODE_7:
					return readUint32(1);
				default:
					return 0;
			}

		}
	}

	/**
	 * Obtains the length of the header.
	 * @return the length in bytes.
	 */
	public int getHeaderLength() {
		for(int sizeIndex; ;){
			sizeIndex = getSizeIndex();
			switch(sizeIndex) {
				case SIZE_CODE_0:
				case SIZE_CODE_1:
				case SIZE_CODE_2:
				case SIZE_CODE_3:
				case SIZE_CODE_4:
				default:
					return 1;
				case SIZE_CODE_5:
					return 2;
				case SIZE_CODE_6:
					return 3;
				case SIZE_CODE_7:
					return 5;
			}

		}

	}

	/**
	 * Obtains the value of this object as an Object. The
	 *  class of the object depends on the type
	 *
	 * @return the value of this element.
	 */
	public Object getValue() {
		for(int type = getType(); ; ){
			switch (type) {
				case TYPE_UINT:
				case TYPE_INT:
					return getIntValue();
				case TYPE_UUID:
					return getUuidValue();
				case TYPE_STRING:
					return getStringValue();
				case TYPE_BOOLEAN:
					return getBooleanValue();
				case TYPE_SEQUENCE:
				case TYPE_ALT_SEQUENCE:
					return getSequenceValue();
				case TYPE_URL:
					return getUrlValue();
			}
			return new IllegalArgumentException(xorDecode(""));
		}
	}

	/**
	 * Obtain the element's value as a Java Number.
	 *
	 * @return the element's integer value.
	 */
	public Number getIntValue() {
		for(int type; ; ){
			type = getType();
			int start = getHeaderLength();
			switch (type) {
				case TYPE_INT:
				case TYPE_UINT:
					byte bytes[] = readRange(start,
										  (int) getValueLength());
					BigInteger v = new BigInteger(1, bytes);
					// signed values are two's complement
					if (type == TYPE_INT && bytes.length > 0 && bytes[0] < 0) {
						v = v.subtract(BigInteger.ONE.shiftLeft(8 * bytes.length));
					}
					return v;
				default:
					return null;
			}
		}
	}

	/**
	 * Obtain the element's value as a Boolean.
	 *
	 * @return the element's value
	 */
	public Boolean getBooleanValue() {
		if (getType() != TYPE_BOOLEAN) {
			return null;
		}
		return new Boolean(readByte(getHeaderLength()) != 0);
	}

	/**
	 * Obtain the element's value as a URL String.
	 *
	 * @return the URL.
	 */
	public String getUrlValue() {
		if (getType() != TYPE_URL) {
			return null;
		}
		return readString(
				   getHeaderLength(),
				   (int) getValueLength());
	}

	/**
	 * Obtain the element's value as a Java String.
	 *
	 * @return the String value. The return value may be null according
	 *  to the type field.
	 */
	public String getStringValue() {

		if (getType() != TYPE_STRING) {
			return null;
		}
		return readString(
				getHeaderLength(),
				(int) getValueLength());
	}

	/**
	 * Obtain the element's value as a UUID.
	 *
	 * @return the UUID value.
	 */
	public UUID getUuidValue() {
		if (getType() != TYPE_UUID) {
			return null;
		}

		int offsetValue = getHeaderLength();
		int len = (int) getValueLength();

		return new UUID(this.data, this.offset + offsetValue, len);
	}

	/**
	 * Obtain an Enumeration of data elements carried within this
	 * element.
	 *
	 * @return Enumeration of incorporated elements/
	 */
	public DataElementSequence getSequenceValue() {
		int offsetValue = getHeaderLength();
		int lengthValue = (int) getValueLength();
		return new DataElementSequence(this, offsetValue, offsetValue + lengthValue);
	}

	/**
	 * Obtain a Vector of the data elements carried within this
	 * element.
	 *
	 * @return Vector of incorporated elements.
	 */
	public Vector getElements() {
		DataElementSequence deseq = getSequenceValue();
		if (deseq == null) {
			return null;
		}

		Vector elements = new Vector(10);
		while (deseq.hasMoreElements()) {
			elements.addElement(deseq.nextElement());
		}
		return elements;
	}

	/**
	 * Describe this record's contents (for debugging purposes), falling
	 *  back to a hex dump on failure.  All lines will be prefixed by the
	 *  given indent string.
	 * @return full contents of this record for debugging.
	 */
	public String dump(String indent) {

		String s = indent + xorDecode("");
		try{

			int type = getType();
			s = s + "\n" + indent + xorDecode("") + typeName(type) + xorDecode("") +
					 HciPacketCounter.describeType(type) + "";
			s = s + "\n" + indent + xorDecode("") + getSizeIndex() + xorDecode("") + getValueLength()
					+ xorDecode("");

			Object val = getValue();
			if (val instanceof DataElementSequence) {
				s = s + xorDecode("") + indent + xorDecode("");
				s = s + xorDecode("") + indent + xorDecode("");
				s = s + ((DataElementSequence) val).describeEntries(indent + xorDecode(""));
				s = s + "\n" + indent + xorDecode("");
				return s;
			}
			s = s + "\n" + indent + xorDecode("") + val;
			return s;

		}catch(Exception ex){
			ex.printStackTrace();
			return xorDecode("")+
					HciPacketCounter.hexDump(this.getData(),this.getOffset(),(int) (getHeaderSize() + getValueLength()),
							4,xorDecode(""))+xorDecode("")+s;
		}

	}

	/**
	 * Output this record's contents (for debugging purposes).
	 * @return full contents of this record for debugging.
	 */
	public String toString() {
		return dump("");
	}

	/**
	 * Compare this element to another by type and value. Sequences are
	 * compared by their string form.
	 */
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof DataElement)) {
			return false;
		}
		DataElement de = (DataElement) o;
		if (de.getType() != this.getType()) {
			return false;
		}
		Object thatVal = de.getValue();
		Object myVal = getValue();
		if (thatVal == null || myVal == null) {
			if (thatVal == null && myVal == null) {
				return this.getSizeIndex() == de.getSizeIndex();
			}
			return false;
		}

		if (myVal instanceof DataElementSequence) {
			return myVal.toString().equals(thatVal.toString());
		}
		return myVal.equals(thatVal);
	}

	/**
	 * Verify that this data element contains a given UUID. The search
	 *  scope is limited to only this element, and it's child elements (if any)
	 *  - it doesn't search an entire SDP record.
	 *
	 * @param uuid the UUID to seek
	 *
	 * @return true if found. Does not modify this DataElement instance.
	 */
	public boolean containsUuid(UUID uuid) {
		if (uuid == null) {
			return false;
		}
		int t = getType();
		if (t == TYPE_UUID) {
			return uuid.equals(getUuidValue());
		} else if (t == TYPE_SEQUENCE || t == TYPE_ALT_SEQUENCE) {

			for (Enumeration et = getSequenceValue(); et.hasMoreElements(); ) {
				DataElement de = (DataElement) et.nextElement();

				if(de.containsUuid(uuid)){
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Add an element into this sequence (if it supports this). Copies
	 * the element's encoded data in.
	 */
	public void addElement(DataElement element) {
		if (getType() != TYPE_ALT_SEQUENCE && getType() != TYPE_SEQUENCE) {
			throw new IllegalArgumentException(xorDecode(""));
		}
		// Obtain the full length of the element to copy in.
		int lenToCopy = (int) (element.getHeaderSize() + element.getValueLength());
		growValue(lenToCopy);
		appendData(element.getData(), element.getOffset(), lenToCopy);
	}

	public void appendData(byte dataToAdd[], int offsetToAdd, int toCopy) {
		byte newData[] = new byte[this.getLength() + toCopy];
		System.arraycopy(this.getData(), this.getOffset(), newData, 0,
					 this.getLength());
		System.arraycopy(dataToAdd, offsetToAdd, newData,
					 this.getLength(), toCopy);
		this.data = newData;
		this.offset = 0;
		this.length = newData.length;
	}

	public int readUint16(int offset) {
		int byte1 = readByte(offset);
		int byte2 = readByte(offset + 1);
		return (byte1 << 8 | byte2) & 0xFFFF;
	}

	public void writeUint16(int offset, int val) {
		writeByte(offset, val >>> 8 & 0xFF);
		writeByte(offset + 1, val & 0xFF);
	}

	public int readUint24(int offset) {
		int byte1 = readByte(offset);
		int byte2 = readByte(offset + 1);
		int byte3 = readByte(offset + 2);
		return byte1 << 16 | byte2 << 8 | byte3;
	}

	public void writeUint24(int offset, int val) {
		writeByte(offset, val >>> 16 & 0xff);
		writeByte(offset + 1, val >>> 8 & 0xff);
		writeByte(offset + 2, val & 0xff);
	}

	public long readUint32(int offset) {
		long byte1 = (long) readByte(offset);
		long byte2 = (long) readByte(offset + 1);
		long byte3 = (long) readByte(offset + 2);
		long byte4 = (long) readByte(offset + 3);

		return byte1 << 8 * 3 | byte2 << 8 * 2 | byte3 << 8 | byte4;
	}

	public void writeUint32(int offset, long val) {
		writeByte(offset, (int) (val >>> 24 & 0xFF));
		writeByte(offset + 1, (int) (val >>> 16 & 0xFF));
		writeByte(offset + 2, (int) (val >>> 8 & 0xFF));
		writeByte(offset + 3, (int) (val & 0xFF));
	}

	public void readBytes(byte[] data, int offset, int len) {
		int end = offset + len;
		for (int i = 0; i < len; i++) {
			data[i] = (byte) (readByte(offset++));
		}
	}

	/**
	 * Based on the provided type for an SDP element, return a
	 * descriptive string.
	 *
	 * @param type the SDP type of the element (from the high 5 bits of
	 * the DE)
	 *
	 * @return String name.
	 */
	public static String typeName(int type) {
		switch (type) {
			case DataElement.TYPE_NIL:
				return xorDecode("");
			case DataElement.TYPE_UINT:
				return xorDecode("");
			case DataElement.TYPE_INT:
				return xorDecode("");
			case DataElement.TYPE_UUID:
				return xorDecode("");
			case DataElement.TYPE_STRING:
				return xorDecode("");
			case DataElement.TYPE_BOOLEAN:
				return xorDecode("");
			case DataElement.TYPE_SEQUENCE:
				return xorDecode("");
			case DataElement.TYPE_ALT_SEQUENCE:
				return xorDecode("");
			case DataElement.TYPE_URL:
				return xorDecode("");
			default:
				return xorDecode("");

		}
	}

	private void growValue(int addedLen) {
		byte oldData[] = this.getData();
		int oldOffset = this.getOffset();
		int oldHeaderLen = this.getHeaderLength();
		int oldLen = (int) this.getValueLength();
		int oldType = this.getType();
		int sizeCode = SIZE_CODE_5;
		int len = 2;
		int total = oldLen + addedLen;
		if (total > 255) {
			sizeCode = SIZE_CODE_6;
			len++;
			if (total > 65535) {
				sizeCode = SIZE_CODE_7;
				len += 2;
				data = new byte[len + oldLen];
				offset = 0;
				length = data.length;
				writeUint32(1, (long) total);
			} else {
				data = new byte[len + oldLen];
				offset = 0;
				length = data.length;
				writeUint16(1, total & 0xFFFF);
			}
		} else {
			data = new byte[len + oldLen];
			offset = 0;
			length = data.length;
			writeByte(1, total & 0xFF);
		}
		writeByte(0, oldType << 3 | sizeCode & 7);
		System.arraycopy(oldData, oldOffset + oldHeaderLen, this.data,
				len, oldLen);
	}

	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String xorDecode(String s) {
		char data[] = s.toCharArray();
		int len = data.length;
		int i = 0;
		while (i < len) {
			int key;
			switch (i % 5){
				case 0:
					key = 101;
					break;
				case 1:
					key = 51;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 66;
					break;
				default:
					key = 22;
					break;
			}
			data[i] = (char) (data[i] ^ key);
			i++;
		}
		return new String(data);
	}

	/**
	 * The DataElementSequence class is an implementation of the
	 * Enumeration interface. It is returned when a sequence or alternate
	 * sequence is unwrapped from a DataElement structure.
	 *
	 *
	 */
	public static class DataElementSequence implements Enumeration
	{
		private final DataElement owner;
		private int position;
		private int end;
		private int start;

		DataElementSequence(DataElement owner, int start, int end)
		{
			this.owner = owner;
			this.start = start;
			this.position = start;
			this.end = end;
			this.end = Math.min(owner.getData().length - owner.getOffset(), this.end);

		}

		public synchronized Object nextElement()
		{
			DataElement de = new DataElement(
					owner.getData(),
					owner.getOffset() + this.position,
					5);

			long totalLen = de.getValueLength() + de.getHeaderLength();
			if (totalLen <= 0 || (long) this.position + totalLen > (long) this.end) {
				this.position = this.end;
				throw new NoSuchElementException();
			}
			de.length = (int) totalLen;
			this.position += (int) totalLen;
			return de;
		}

		public synchronized boolean hasMoreElements()
		{
			return this.position < this.end;
		}

		public synchronized String describeEntries(String indent)
		{
			int oldPosition = this.position;
			this.position = this.start;
			String msg = "";
			int i = 0;
			try

			{
				for (;;)
				{
					if (this.hasMoreElements())
					{
						DataElement de = (DataElement) nextElement();
						msg = msg + indent + decodeLabel("") + i +
								decodeLabel("");
						msg = msg + de.dump(indent +
								decodeLabel("")) + "\n";
						i++;
					} else
					{
						break;
					}
				}
			}

			catch (Exception e)

			{
				return msg;
			}
			this.position = oldPosition;
			return msg;

		}

		public synchronized String toString()
		{
			return describeEntries("");
		}

		/**
		 * Decodes an obfuscated string literal.
		 */
		private static String decodeLabel(String s) {
			char data[] = s.toCharArray();
			int len = data.length;
			int i = 0;
			while (i < len) {
				int key;
				switch (i % 5){
					case 0:
						key = 77;
						break;
					case 1:
						key = 16;
						break;
					case 2:
						key = 12;
						break;
					case 3:
						key = 15;
						break;
					default:
						key = 86;
						break;
				}
				data[i] = (char) (data[i] ^ key);
				i++;
			}
			return new String(data);
		}

	}
}
