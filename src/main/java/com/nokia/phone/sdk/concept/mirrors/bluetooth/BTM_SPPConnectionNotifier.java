/*
 * Creates, accepts on and closes RFCOMM serial-port servers described by btspp server URLs,
 * returning the server's registry id for later calls. createNotifier reserves a server channel and
 * registers an RFCOMMServerConnection on it with the parsed security flags. It then publishes a
 * service record for the URL's UUID and name in the SDP registry. acceptAndOpen and closeNotifier
 * look the server up by that id, and the security parsing follows the same rules as for client
 * connections.
 */
package com.nokia.phone.sdk.concept.mirrors.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.UUID;
import com.nokia.phone.sdk.concept.bluetooth.jsrio.BluetoothURL;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPRegistry;
import com.nokia.phone.sdk.concept.bluetooth.rfcomm.RFCOMMRegistry;
import com.nokia.phone.sdk.concept.bluetooth.rfcomm.RFCOMMServerConnection;
import com.nokia.phone.sdk.concept.bluetooth.rfcomm.RFCOMMServiceRecord;
import com.nokia.phone.sdk.concept.bluetooth.sdp.SDPRegistry;

public class BTM_SPPConnectionNotifier {

	public static final int RETVAL_THROW_IOEXCEPTION = -1 ;
	public static final int RETVAL_THROW_BLUETOOTHCONNECTIONEXCEPTION = -2 ;

	public static int createNotifier(String url) 
	{
		String logMessage = "Create RFCOMM Notifier for URL:"+url;
		int reserved_channel = 0;
		try
		{
			BluetoothURL thisURL = new BluetoothURL(url,BluetoothURL.VALID_RFCOMM_SERVER_PARAMS,"btspp");
			
			// A null result, meaning encrypt or authorize was set with authenticate explicitly
			// false, is returned before any channel is reserved.
			boolean[] secParam = parseSecurityParameters(thisURL);
			if (secParam == null) return RETVAL_THROW_BLUETOOTHCONNECTIONEXCEPTION;
			reserved_channel = RFCOMMRegistry.RESERVE_SERVER_DLCI();
			String uuid_str = thisURL.getTargetSpecifier();
			UUID uuid = new UUID(uuid_str);
			String name = thisURL.getParameter("name");
			// The service record is built with the same reserved channel as the server. Its handle
			// is stored on the server before the record is added to SDP.
			RFCOMMServerConnection server = new RFCOMMServerConnection(reserved_channel);
			server.setSecurity(secParam);
			RFCOMMRegistry.getInstance().registerService(server);
			RFCOMMServiceRecord rec = new RFCOMMServiceRecord(uuid, 0, reserved_channel, name);
			// The record's target address is the local host's own BD_ADDR.
			rec.setTargetHostAddress(L2CAPRegistry.getInstance().getTargetHost().getLocalHostInfo().getBD_ADDR());
			rec.setTargetHostAddress(L2CAPRegistry.getInstance().getTargetHost().getLocalHostInfo().getBD_ADDR());
			server.setServiceRecordHandle(rec.getServiceRecordHandle().getAttributeValue().getIntValue().intValue());
			SDPRegistry.getInstance().getSDDP().addRecord(rec);
			int server_channel = server.getID();
			logMessage = logMessage+"\n    -> SUCCESS. ID("+server_channel+") for URL "+url;
			HCILog.rfcomm_io(logMessage);
			return server.getID();
		}
		catch (IllegalArgumentException me)
		{
			HCILog.rfcomm_io(logMessage+"\n    -> FAILED. Illegal Argument Exception on URL "+url);
			// Every failure releases reserved_channel, which is still 0 if the failure came before
			// reservation. Bad URL values are rethrown; anything else is logged with a stack trace
			// and reported as RETVAL_THROW_IOEXCEPTION.
			RFCOMMRegistry.RELEASE_SERVER_CHANNEL(reserved_channel);
			throw me;
		}
		catch (Exception e)
		{
			RFCOMMRegistry.RELEASE_SERVER_CHANNEL(reserved_channel);
			logMessage = logMessage+"\n    -> FAILED. Reason "+e+"\n     given url was:"+url;
			e.printStackTrace();
			HCILog.rfcomm_io(logMessage);
		}
		return RETVAL_THROW_IOEXCEPTION;
	}

	


	/**
	 * An unknown id is only logged, and a closed server throws RuntimeException. A server that is
	 * already waiting is left alone, so accept() is not started a second time.
	 */
	public static void acceptAndOpen(int id) 
	{
		RFCOMMServerConnection server = RFCOMMRegistry.getInstance().getServerByID(id);
		if (server == null)
		{
			HCILog.rfcomm_io("BTM: Accept and open : No server for id:"+id);
			return;
		}
		if (!server.isOpen()) throw new RuntimeException("Notifier is closed");
		if (!server.isWaiting())
		{
			server.accept();
		}
		else
		{
			return; //invalid status
		}
	}


	/**
	 * An unknown id is only logged; otherwise the server is closed, and this method does not
	 * unregister it.
	 */
	public static void closeNotifier(int id)
	{
		RFCOMMServerConnection server = RFCOMMRegistry.getInstance().getServerByID(id);
		if (server == null)
		{
			HCILog.rfcomm_io("BTM: Close Notifier: No server for id:"+id);
			return;
		}
		server.close();
	}

	/**
	 * Uses the same rules as the client-side parser: values must be true or false in any case, and
	 * encrypt or authorize with authenticate explicitly false gives null. The returned
	 * {requireSecurity, encrypt, authorize} array is passed whole to the server's setSecurity.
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
	 * Yields true only for "true" in any letter case.
	 */
	private final static boolean toBoolean(String string) 
	{
		return new Boolean(string).booleanValue();
	}

}
