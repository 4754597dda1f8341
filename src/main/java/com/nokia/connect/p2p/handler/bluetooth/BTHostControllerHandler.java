/*
 * Answers requests from a remote peer to the Bluetooth host controller. The root tag of each
 * message selects one of three operations: reserving an address, releasing one, or listing the
 * controller's MAC addresses. Success is answered with an OK reply or an <addresses> list. An
 * exception from the controller, or an unknown tag, is handed to throwPeerError instead. With no
 * controller set, the resulting exception is caught like any other controller failure.
 */
package com.nokia.connect.p2p.handler.bluetooth;

import com.nokia.connect.p2p.BluetoothHostController;
import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.ReplyMessage;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.connect.p2p.handler.BasicHandler;

import org.w3c.dom.Element;

/**
 * This class is responsible for processing the request from the remote peer
 * to the bluetooth adaptor.
 */
public class BTHostControllerHandler extends BasicHandler
{
  private BluetoothHostController hostController=null;
  /* XML Tags */
  protected static final String ADDRESS_TAG_START = "<address ";
  protected static final String ADDR_ATTR_START = " addr='";
  protected static final String ADDRESS_RELEASED_TAG_START = "<notify-address-released ";
  protected static final String ADDRESSES_TAG_START = "<addresses>";
  protected static final String ADDRESSES_TAG_STOP= "</addresses>";


  public BTHostControllerHandler() throws PeerException{
  	log("===================BTHostControllerHandler=================");

  }

  public void setBluetoothHostController(BluetoothHostController btadp){
    hostController=btadp;
  }

  /** This method is invoked when a message arrives on the profile channel.
     *
     */
  public void handleMessage(Message msg, ReplyMessage reply, ServiceConnection conn)
  throws PeerError {
    // The base handler sees the message first; then the payload is parsed into a DOM root whose
    // tag picks the operation.
    super.handleMessage(msg, reply, conn);
    Element rootElem = parseRoot(msg.getData());
    log("==================HANDLE MESSAGE===============================");
    // A reserve request is answered OK only if the controller accepts it; a failure becomes a
    // PeerError.
    if ("reserve-address".equals(rootElem.getTagName())) {
      log("Received reserve address request.");
      try {
      	// A missing addr attribute reaches the controller as an empty string, since DOM
      	// getAttribute returns "" for an absent attribute.
      	String btaddr = rootElem.getAttribute("addr");
        hostController.reserveAddress(btaddr);
      } catch (Exception e) {
         log("Exception processing reserve address request");
         e.printStackTrace();
         throwPeerError("Error processing: " + rootElem.getTagName());
      }
      log("======ADAPTOR OK REPLY ============");
      buildOKReply(reply);
    } else if ("release-address".equals(rootElem.getTagName())) {
      log("Received release address request.");
      try {
      	String btaddr = rootElem.getAttribute("addr");
        hostController.releaseAddress(btaddr);
        // As with reserve, a failed release skips building the OK reply and becomes a PeerError.
        buildOKReply(reply);
      } catch (Exception e) {
         log("Exception handling release address request");
         e.printStackTrace();
         throwPeerError("Error processing: " + rootElem.getTagName());
      }
    } else if ("get-addresses".equals(rootElem.getTagName())) {
       log("Received get-addresses request.");
      try{
      	// For addresses X and Y this builds <addresses><address  addr='X'/><address
      	// addr='Y'/></addresses>, with a double space because both tag constants carry one. An
      	// empty array gives just <addresses></addresses>.
      	String[] address=hostController.getMACAddresses();
      	StringBuffer replyBuf=new StringBuffer();
      	replyBuf.append(ADDRESSES_TAG_START);
      	for(int i=0;i<address.length;i++){
      	  replyBuf.append(ADDRESS_TAG_START);
          replyBuf.append(ADDR_ATTR_START);
          replyBuf.append(address[i]);
          replyBuf.append("'");
          replyBuf.append("/>");
	    }
	      replyBuf.append(ADDRESSES_TAG_STOP);

	      reply.setData(replyBuf.toString().getBytes());
      }catch (Exception e) {
         log("Exception processing getMacAddresses request");
         e.printStackTrace();
         throwPeerError("Error processing: " + rootElem.getTagName());
      }

    } else {
      throwPeerError("Invalid operation: " + rootElem.getTagName());
    }
    // The reply carries whichever body the chosen branch set: OK for reserve and release, the
    // address list for get-addresses.
    sendReply(reply);
  }

  protected static void log(String msg) {
    BasicHandler.log("BT_HC_Handler: "+msg);
  }

}
