/*
 * Answers queries about a remote Bluetooth device named by a hex address string. Each method
 * converts the address with StringAddr2Bytes and looks the host up in the HostController network
 * database. Authentication, authorization and encryption are kept as flags on the HCIHostInfo
 * record it finds, so each setter and its matching query share that state. Encryption also sends
 * the mode to the driver. An unknown address gives false or no effect, except in getFriendlyName,
 * which throws.
 */
package com.nokia.phone.sdk.concept.mirrors.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.HCIACLConnection;
import com.nokia.phone.sdk.concept.bluetooth.HCIHostInfo;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPConnection;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPRegistry;
import com.nokia.phone.sdk.concept.bluetooth.rfcomm.RFCOMMConnection;
import com.nokia.phone.sdk.concept.bluetooth.rfcomm.RFCOMMRegistry;
import com.nokia.phone.sdk.concept.mirrors.bluetooth.impl.HostController;

import java.io.IOException;

/**
 * This class represents a remote Bluetooth Device
 */
public class BTM_RemoteDevice implements BTM_AccessBase {

	/**
	 * Throws NullPointerException for an unknown host. When no name is cached it starts a remote
	 * name request and polls every 50 ms until the controller reports the request finished, then
	 * rereads the name from the same record. If the name is still missing it returns an empty
	 * string.
	 */
	public static String getFriendlyName(String addr) 
	{
		HCIHostInfo target = HostController.getInstance().getNetworkDB().findHostInfo(StringAddr2Bytes(addr)) ;
		if (target == null)
		{
			throw new NullPointerException("No such host");
		}
		if (target.getName() == null)
		{
			HostController.getInstance().startRemoteNameRequest(StringAddr2Bytes(addr));
			while (HostController.getInstance().isRemoteNameRequestRunning())
			{
				try { Thread.sleep(50); } catch (Exception e){}
			}
		}
		String name = target.getName();
		if (name == null) return ""; else return name;
	}



	/**
	 * Only records the authenticated flag on the host record. It throws IOException when there is
	 * no ACL connection and returns false for an unknown address.
	 */
	public static boolean authenticate(String address) throws IOException 
	{
		HCIHostInfo target = HostController.getInstance().getNetworkDB().findHostInfo(StringAddr2Bytes(address)) ;
		if (target == null) return false;
		HCIACLConnection conn = target.getConnection();
		if (conn == null)
		{
			throw new IOException("No connection to host : "+address);
		}
		target.setAuthenticated(true);
		return true;
	}


	/**
	 * Returns false when there is no ACL connection, even if authenticate() set the flag while a
	 * connection existed.
	 */
	public static boolean isAuthenticated(String address) 
	{
		HCIHostInfo target = HostController.getInstance().getNetworkDB().findHostInfo(StringAddr2Bytes(address)) ;
		if (target == null) return false;
		HCIACLConnection conn = target.getConnection() ; 
		// Reads the flag from the host info, where authenticate() sets it.
		if (conn== null) return false; else return target.isAuthenticated();
	}


	/**
	 * Unlike the authentication pair, authorization is recorded and read without checking for an
	 * ACL connection.
	 */
	public static void authorize(String address) 
	{
		HCIHostInfo target = HostController.getInstance().getNetworkDB().findHostInfo(StringAddr2Bytes(address)) ;
		if (target == null) return;
		target.setAuthorized(true);
	}


	public static boolean isAuthorized(String address) 
	{
		HCIHostInfo target = HostController.getInstance().getNetworkDB().findHostInfo(StringAddr2Bytes(address)) ;
		if (target == null) return false;
		else 
			if (target.isAuthorized()) return true; else return false;
	}


	/**
	 * Maps on to mode 1 and off to mode 0, stores it on the host record for isEncrypted and writes
	 * the same mode to the driver. It returns false without touching either when the host is
	 * unknown or has no ACL connection.
	 */
	public static boolean encrypt(String address, boolean on) 
	{
		HCIHostInfo target = HostController.getInstance().getNetworkDB().findHostInfo(StringAddr2Bytes(address)) ;
		if (target == null) return false;
		HCIACLConnection conn = target.getConnection() ; 
		if (conn== null)
		{
			return false;
		}
		else
		{
			int mode = (on ? 1 : 0);
			target.setEncryptionMode(mode);
			HostController.getInstance().getDriver()._hci_hbc_WriteEncryptionMode(mode);
			return true;
		}
	}


	public static boolean isEncrypted(String address)
	{
		HCIHostInfo target = HostController.getInstance().getNetworkDB().findHostInfo(StringAddr2Bytes(address)) ;
		if (target == null) return false ;
		// Only mode 1 counts as encrypted, and no connection is required.
		if (target.getEncryptionMode() == 1) return true; else return false;
	}

	/**
	 * Looks the id up in the RFCOMM or L2CAP registry according to isRFCOMM and returns the target
	 * host's address string, or an empty string when there is no such connection.
	 */
	public static String getDeviceByConnection(int con_id, boolean isRFCOMM)
	{
		if (isRFCOMM)
		{
			RFCOMMConnection conn = RFCOMMRegistry.getInstance().getConnection(con_id);
			if (conn != null)return conn.getTargetHost().getBD_ADDRAsString();
		}
		else
		{
			L2CAPConnection conn = L2CAPRegistry.getInstance().getConnection(con_id);
			if (conn != null)return conn.getTargetHost().getBD_ADDRAsString();
		}
		return "";
	}

    // Left-pads the hex address to 12 characters and parses it into 6 bytes
    private final static byte[] StringAddr2Bytes(String addr) 
    {
        
        // For example "1A2B3C" becomes "0000001A2B3C" and then the bytes 00 00 00 1A 2B 3C. An
        // input longer than 12 characters is not padded, and only its first 12 characters are
        // read.
        for (int i = addr.length() ; i < 12 ;i++)
        {
            addr = "0" + addr;
        }
        
        int dataCount=6;
        int charCount=12;
        byte [] data = new byte[dataCount];
        int lastpointer = 0 ;
        int pointer = 0;
        for (pointer = 0 ; pointer < charCount ;pointer+=2 )
        {
            String octet = addr.substring(pointer,pointer+2);
            try
            {
                // A pair that is not hex is refused
                int val = Integer.parseInt(octet,16);
                data[lastpointer] = (byte)(val & 0xff);
                lastpointer++;
            }
            catch (Exception e)
            {
                // The exception message carries the padded address, not the caller's original
                // string.
                throw new IllegalArgumentException(addr);
            }
            
        }
        return data;
    }  
	
	
	
}
