/*
 * Receives Bluetooth datagrams from a service connection and checks that the Content-Type header,
 * the MAC-Address header and the data are all present. It then passes the three to an optional
 * listener and replies <ok/>. A missing part ends the call with a PeerError of code 553, logged
 * first, before any listener call or reply.
 */
package com.nokia.connect.p2p.handler.bluetooth;

import com.nokia.connect.p2p.BluetoothEndpointService;
import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.MessageHandler;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.ReplyMessage;
import com.nokia.connect.p2p.ServiceConnection;

/**
 * This is handler for receiving bluetooth messages from the bluetooth adaptor
 *
 */
public class BTEndpointHandler implements MessageHandler 
{
  private BluetoothEndpointService.BluetoothEndpointEventListener listener=null;

  public synchronized void handleMessage(Message msg, ReplyMessage replyMsg, 
                                  ServiceConnection conn)
  throws PeerError {

    log("Received endpoint message: ");
    String messageType = msg.getHeader("Content-Type");
    if (messageType == null) {
      throwPeerError("Bluetooth message type not specified.");
    }

    String macAddress = msg.getHeader("MAC-Address");
    if (macAddress == null) {
      throwPeerError("MAC address address not specified.");
    }
    log("messageType: "+messageType+" macAddress: "+macAddress);
    byte[] data = msg.getData();
    if (data == null) {
      throwPeerError("Bluetooth data not specified.");
    }

    if (LogUtil.getLogUtil().isEnabled() && data != null) {
      log("Bluetooth data Length: "+data.length);
      StringBuffer buff = new StringBuffer();
      for (int i = 0; i < data.length; i++) {
        // Masking with 0xff turns the signed byte into 0 to 255, so byte -1 is logged as ff rather
        // than ffffffff.
        buff.append(Integer.toHexString(data[i] & 0xff)+" ");
      }
      log(buff.toString());
    }

    // With no listener set, the datagram is dropped but still acknowledged.
    if( listener!=null ){
      listener.receivedBluetoothDatagram(messageType,macAddress,data);
    }

    String content = "<ok/>";
    replyMsg.setData(content.getBytes());
    // A failed send is only logged, so the listener has already seen the datagram even when the
    // reply is lost.
    try {
      replyMsg.send();
    } catch (PeerException e) {
      log("Error replying Bluetooth: "+e.getMessage());
    }
  }

  public void setBluetoothEndpointEventListener(BluetoothEndpointService.BluetoothEndpointEventListener listener){
    this.listener=listener;
  }

  private void throwPeerError(String errMsg) throws PeerError {
    log(errMsg);
    throw new PeerError(553, errMsg);
  }

  private void log(String msg) {
    LogUtil.getLogUtil().log("BTEPHandler: "+msg);
  }
}
