/*
 * Opens, reads, writes and closes client RFCOMM serial-port connections described by btspp URLs,
 * giving callers an integer connection id from RFCOMMRegistry rather than an object. createWithURL
 * parses the URL, checks the channel and the security parameters, opens the link and applies the
 * requested security to the target host and its ACL connection. The other methods look the id up
 * again on every call. A failed open is reported as a negative return code named for the exception
 * it stands for, while a bad URL value propagates as IllegalArgumentException.
 */
package com.nokia.phone.sdk.concept.mirrors.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.HCIHostInfo;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.jsrio.BluetoothURL;
import com.nokia.phone.sdk.concept.bluetooth.rfcomm.RFCOMMConnection;
import com.nokia.phone.sdk.concept.bluetooth.rfcomm.RFCOMMRegistry;

import java.io.IOException;

public class BTM_SPPConnection {

	public static final int RETVAL_THROW_IOEXCEPTION = -1 ;
	public static final int RETVAL_THROW_BLUETOOTHCONNECTIONEXCEPTION = -2 ;

	public static int createWithURL(String url) 
	{

		HCILog.rfcomm_io("Opening connection to "+url);
		try
		{
			BluetoothURL thisURL = new BluetoothURL(url,BluetoothURL.VALID_RFCOMM_CLIENT_PARAMS,"btspp");
			// A missing or non-numeric channel parses to -1 and is rejected, like any value
			// outside 1 to 30.
			int port = toInt(thisURL.getTargetSpecifier(),-1);
			if (port < 1 || port > 30)
			{
				throw new IllegalArgumentException("Invalid Channel ID");
			}
			boolean requireSecurity = false;
			boolean authenticate = false;
			boolean encrypt = false;
			boolean authorize = false;
			boolean secparam = false;

			// A null result means encrypt or authorize was requested while authenticate was
			// explicitly false. Index 0 holds the required-security flag, and that flag drives
			// authentication here.
			boolean[] secParams = parseSecurityParameters(thisURL);
			if (secParams == null) return RETVAL_THROW_BLUETOOTHCONNECTIONEXCEPTION;
			authenticate = secParams[0];
			encrypt = secParams[1];
			authorize = secParams[2];
			RFCOMMConnection thisConn = null;
			// Tries to open the channel up to three times, sleeping 5 seconds after each failure,
			// including the last. If every attempt fails, thisConn stays null and the call below
			// throws, and the general catch turns that into RETVAL_THROW_IOEXCEPTION.
			for (int i = 0 ;i < 3 ;i++)
			{
				byte [] bd_addr = HCIHostInfo.String2BD_ADDR(thisURL.getHost());
				thisConn = RFCOMMRegistry.getInstance().openConnection(bd_addr,port);
				if (thisConn == null)
				{
					try {Thread.sleep(5000); }catch (Exception e){}
				}
				else
				{
					break;
				}
			}
			HCIHostInfo target = thisConn.getTargetHost(); 


			// Each security setting is applied in its own try block, so a failure in one does not
			// stop the others or the open.
			try
			{
				if (authorize) target.setAuthorized(authorize); 

			}
			catch (Exception e)
			{
			}
			try 
			{
				if (authenticate == true)
				{
					thisConn.getTargetACLConnection().setAuthenticated(authenticate);

				}
			}
			catch (Exception e)
			{
			}
			try
			{
				if (encrypt == true)
				{
					thisConn.getTargetACLConnection().setEncryptionMode(1);
				}
			}
			catch (Exception e)
			{
			}

			int con_id = thisConn.getID();
			HCILog.rfcomm_io("Connection ID("+con_id+") open to "+url);
			return con_id ;
		}
		catch (IllegalArgumentException e)
		{
			// Bad URL values are rethrown to the caller instead of becoming a return code.
			throw e;
		}
		catch (Exception e)
		{
			HCILog.rfcomm_io("Failed to open connection to:"+url+". Reason " +e.getClass().getName()+":"+e.getMessage());
		}
		HCILog.rfcomm_io("Opening Failed to "+url);
		return RETVAL_THROW_IOEXCEPTION;

	}

	/**
	 * The id is unregistered even when no connection is found or close() throws.
	 */
	public static void close(int con_id) 
	{
		RFCOMMConnection conn = RFCOMMRegistry.getInstance().getConnection(con_id);
		if (conn == null){}
		else
		{
			try{ conn.close();} catch (Exception e){} 
		}
		RFCOMMRegistry.getInstance().unregisterConnection(con_id);
	}


	/**
	 * An unknown id is silently ignored, while a connection in state -1 raises IOException before
	 * anything is written.
	 */
	public static void write(int con_id, byte[] data) throws IOException 
	{
		RFCOMMConnection conn = RFCOMMRegistry.getInstance().getConnection(con_id);
		if (conn == null){}
		else
		{
			if (conn.getState() == -1)
			{
				throw new IOException("Connection closed");
			}		
			conn.write(data);
		}
	}


	public static byte[] read(int con_id, int maxlen) throws IOException 
	{
		RFCOMMConnection conn = null;
		try
		{
			conn = RFCOMMRegistry.getInstance().getConnection(con_id);
		}		
		catch (Exception e)
		{
		}

		if (conn == null)
		{
			throw new IOException("Connection Closed");
		}
		else
		{
			// With no buffered data and state -1, the connection is closed before the exception is
			// thrown. Buffered data is still handed out after the remote end has gone.
			if (!conn.available() && conn.getState() == -1)
			{
				closeNcleanUp(conn);
				throw new IOException("Connection Closed");
			}
		}
		if (conn == null){}
		else
		{

			byte [] data = conn.read(maxlen);
			// A null read becomes an empty array, so callers get a non-null result.
			if (data == null) data = new byte[0];
			return data;
		}
		byte [] returnValue = new byte[0];
		return returnValue;
	}

	private static void closeNcleanUp(RFCOMMConnection conn) 
	{
		try { conn.close(); }catch (Exception e){}
		
	}

	/**
	 * Follows the same end-of-stream rule as read: false while the connection is still open, and
	 * an exception once there is no data and the state is -1.
	 */
	public static boolean available(int con_id) throws IOException 
	{
		RFCOMMConnection conn = RFCOMMRegistry.getInstance().getConnection(con_id);
		if (conn == null)
		{
			throw new IOException("Connection closed");
		}
		else
		{
			boolean tmp = conn.available();
			if (!tmp)
			{
				if (conn.getState() == -1)
				{
					closeNcleanUp(conn);
					throw new IOException("Connection Closed");
				}
			}
			return tmp;
		}
	}










	/**
	 * Any parse failure, including a null string, yields nullValue.
	 */
	private final static int toInt(String str,int nullValue) 
	{
		try {
			return Integer.parseInt(str);
		} catch (Exception e){
			return nullValue;
		}
	}







	/**
	 * Each of encrypt, authenticate and authorize must be true or false in any letter case,
	 * otherwise IllegalArgumentException is thrown. The result is {requireSecurity, encrypt,
	 * authorize}. When authenticate is absent, requireSecurity is encrypt || authorize; otherwise
	 * it equals authenticate. For example encrypt=true alone gives {true, true, false}, while
	 * encrypt=true;authenticate=false returns null.
	 */
	private static boolean[] parseSecurityParameters(BluetoothURL thisURL) 
	{
		boolean requireSecurity = false;
		boolean authenticate = false;
		boolean encrypt = false;
		boolean authorize = false;
		boolean secparam = false; // true once the authenticate parameter is given

			if ((thisURL.getParameter("encrypt")) != null)
			{
				String enc = thisURL.getParameter("encrypt");
				if (!(enc.equalsIgnoreCase("true") || enc.equalsIgnoreCase("false") ))
				{
					throw new IllegalArgumentException("Incorrect value for encrypt");
				}
				else
				{
					encrypt = toBoolean(enc);
				}
			}

			if ((thisURL.getParameter("authenticate")) != null)
			{
				String enc = thisURL.getParameter("authenticate");
				if (!(enc.equalsIgnoreCase("true") || enc.equalsIgnoreCase("false") ))
				{
					throw new IllegalArgumentException("Incorrect value for authenticate");
				}
				else
				{
					authenticate = toBoolean(enc);
					secparam = true;
				}
			}

			if ((thisURL.getParameter("authorize")) != null)
			{
				String enc = thisURL.getParameter("authorize");
				if (!(enc.equalsIgnoreCase("true") || enc.equalsIgnoreCase("false") ))
				{
					throw new IllegalArgumentException("Incorrect value for authorize");
				}
				else
				{
					authorize = toBoolean(enc);
				}
			}

			if (encrypt)
			{
				if (!authenticate)
				{
					if (true == secparam)
					{
						return null;
					}
				}
			}

			if (authorize)
			{
				if (!authenticate)
				{
					if (true == secparam)
					{
						return null;
					}
				}

			}

			if (!secparam)
			{
				requireSecurity = encrypt || authorize;
			}
			else
			{
				requireSecurity = authenticate;
			}

			return new boolean[] {requireSecurity,encrypt,authorize};

	}





	/**
	 * Yields true only for "true" in any letter case; the caller has already refused all other
	 * values.
	 */
	private final static boolean toBoolean(String string)
	{
		return new Boolean(string).booleanValue();
	}





}
