/*
 * Attaches itself as the event listener of a BluetoothEndpointService and hands each received
 * datagram to native code. When logging is enabled, it first logs the PDU length and a hex dump.
 */
package com.nokia.connect.p2p.handler.bluetooth;

import com.nokia.connect.p2p.BluetoothEndpointService;
import com.nokia.connect.p2p.LogUtil;

public class BluetoothListener implements BluetoothEndpointService.BluetoothEndpointEventListener
{
	public BluetoothListener()
	{
	}
	
	/**
	 * Datagrams reach this object only after this call registers it with the service.
	 */
	public void setBluetoothEventListener( BluetoothEndpointService bes)
	{
		log("BluetoothListener: setListener");
		bes.setBluetoothEndpointEventListener(this);
	}

  public void receivedBluetoothDatagram( String messageType, String macAddress, byte pdu[])
  {
	log("BluetoothListener: receivedBluetoothDatagram");
	  
    if( LogUtil.getLogUtil().isEnabled() && pdu != null)
    {
      log( "Bluetooth Length: " + pdu.length);
      StringBuffer str = new StringBuffer();
      for(int d=0; d < pdu.length; ++d)
      {
        // Masking with 0xff prints each byte as 0 to ff. Without the mask, a byte of -1 would
        // print as ffffffff.
        str.append( Integer.toHexString((int)pdu[d]&0xff) + " ");
      }
      log( str.toString());
    }
	
    receiveBluetooth( messageType, macAddress, pdu);
    log("BluetoothListener: returned from native receiveBluetooth");
  }

  private static void log( String msg)
  {
    LogUtil.getLogUtil().log( msg);
  }

  /**
   * Hands the received datagram over to native code.
   */
  private native void receiveBluetooth( String messageType, String macAddress, byte pdu[]);
}
