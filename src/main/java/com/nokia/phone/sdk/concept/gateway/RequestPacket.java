package com.nokia.phone.sdk.concept.gateway;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Object for encapsulating a MirrorManager-targeted invocation.
 * This packet is constructed and written by the client-side mirror invokers
 * and received by the target-side mirror manager.
 */
public class RequestPacket {
	
	private byte[] className;
	private byte[] methodName;
	private Vector params = new Vector(10);
	/**
	 * len counts the bytes written after the length prefix itself; writeTo sends it first so the
	 * receiver knows how much to read.
	 */
	private int len;
	/**
	 * A single encoder is shared by all packets and guarded by the synchronized stringToUTFBytes.
	 */
	static ByteArrayOutputStream BOUT = new ByteArrayOutputStream(256);
	static DataOutputStream DOUT = null;
	static
	{
		try {
			BOUT = new ByteArrayOutputStream(256);
			DOUT = new DataOutputStream(BOUT);
		} catch(Exception e) { }
	}
	
	/**
	 * Constructor - this will be called before passing parameters and before invocation is made
	 */
	public RequestPacket() { }
	
	/**
	 * Set the target class and method of the invocation and clear the parameters.
	 * @param className
	 * @param methodName
	 */
	public void setTarget(String className, String methodName)
	{
		// Resets the length and parameters, so a packet can be reused for a new call.
		len=0;
		params.removeAllElements();
		this.className = stringToUTFBytes(className);
		len+=this.className.length;
		this.methodName = stringToUTFBytes(methodName);
		len+=this.methodName.length;
	}
	
	/**
	 * add a parameter to the packet
	 * @param param
	 */
	public void addParam(Object param)
	{
		// The parameter must not be null. Types not listed are stored but add nothing to len, and
		// writeTo skips them.
		if (param.getClass().isArray()) {
			addArray(param);
		} else {
			params.addElement(param);
			if (param instanceof Integer ) {
				len+=4*1;
			} else if (param instanceof Short) {
				len+=2*1;
			} else if (param instanceof Byte) {
				len+=1;
			} else if (param instanceof Boolean) {
				len+=1*1;
			} else if (param instanceof String)
			{
				len+=stringToUTFBytes((String)param).length;
			}
		}
	}
	
	/**
	 * write the packet to a DataOutputStream target
	 * @param out
	 * @return true if the packet was written
	 */
	public boolean writeTo(DataOutputStream out)
	{
		boolean success = false;
		byte[] bArr;
		short[] sArr;
		int[] iArr;
		boolean[] bBArr;
		String[] bSArr;
		
		try 
		{ 
			out.writeInt(len);
			out.write(className);
			out.write(methodName);
			for (int i = 0; i < params.size(); i++)
			{
				Object param = params.elementAt(i);
				if (param.getClass().isArray())
				{
					if (param instanceof byte[])
					{
						bArr = (byte[])param;
						out.writeInt(bArr.length);
						// byte arrays are written as a 4-byte count followed by the raw bytes.
						out.write(bArr);
						out.flush();
					}
					else if (param instanceof short[])
					{
						sArr = (short[])param;
						out.writeInt(sArr.length);
						for (int j = 0; j < sArr.length; j++) {
							out.writeShort(sArr[j]);
						}
						out.flush();
					}
					else if (param instanceof int[])
					{
						iArr = (int[])param;
						out.writeInt(iArr.length);
						for (int j = 0; j < iArr.length; j++) {
							out.writeInt(iArr[j]);
						}
						out.flush();
					}
					else if (param instanceof boolean[])
					{
						bBArr = (boolean[])param;
						out.writeInt(bBArr.length);
						for (int j = 0; j < bBArr.length; j++) {
							// Each boolean is written as one byte, and addArray counts 1 byte
							// per element. For example, 3 booleans add 3 to len and 3 bytes
							// to the stream.
							out.writeBoolean(bBArr[j]);
						}
					}
					else if (param instanceof String[])
					{
						bSArr = (String[])param;
						out.writeInt(bSArr.length);
						for (int j = 0; j < bSArr.length; j++) {
							out.writeUTF(bSArr[j]);
						}
					} else {
						System.out.println("PACKET IGNORING ARRAY:"+param);
					}
				} else {
					if (param instanceof Integer)
					{
						out.writeInt(((Integer)param).intValue());
					} 
					else if (param instanceof Short)
					{
						out.writeShort(((Short)param).shortValue());
					}
					else if (param instanceof Byte)
					{
						out.writeByte(((Byte)param).byteValue());
					} 
					else if (param instanceof Boolean)
					{
						out.writeBoolean(((Boolean)param).booleanValue());
					} 
					else if (param instanceof String)
					{
						// writeUTF adds its 2-byte length prefix; stringToUTFBytes includes this
						// prefix in len. Example: "ab" counts as 4.
						out.writeUTF(((String)param));
					} else {
						System.out.println("PACKET IGNORING PARAM:"+param);
					}
				}
			}

			out.flush();
			
			success = true;
		} catch (Exception e) { 
			// Bytes already buffered are still pushed out, so the receiver may get a partial
			// packet.
			try { out.flush(); } catch (Exception x) { }
			e.printStackTrace();
		}
		
		return success;
	}
	
	/**
	 * add an array parameter to the packet
	 * @param param
	 */
	private void addArray(Object param)
	{
		if (!param.getClass().isArray())
			return;
		String[] bSArr;
		if (param instanceof byte[])
		{
			len+=4*1;
			len+=((byte[])param).length;
		}
		else if (param instanceof short[])
		{
			len+=4*1;
			len+=((short[])param).length*(Short.SIZE/Byte.SIZE);
		}
		else if (param instanceof int[])
		{
			len+=4*1;
			len+=((int[])param).length*(Integer.SIZE/Byte.SIZE);
		}
		else if (param instanceof boolean[])
		{
			len+=4*1;
			len+=((boolean[])param).length*1;
		}
		else if (param instanceof String[])
		{
			len+=4*1;
			bSArr = (String[])param;
			for (int i = 0; i < bSArr.length; i++) {
				len+=stringToUTFBytes(bSArr[i]).length;
			}
		}

		params.addElement(param);
	}	
	
	/**
	 * convert string to UTF bytes
	 * @param str
	 * @return the modified UTF-8 encoding of str, including its length prefix
	 */
	private static synchronized byte[] stringToUTFBytes(String str)
	{
		BOUT.reset();
		try { DOUT.writeUTF(str); } catch (Exception e) { }
		return BOUT.toByteArray();
	}

}
