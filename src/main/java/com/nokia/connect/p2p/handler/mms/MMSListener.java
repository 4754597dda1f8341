package com.nokia.connect.p2p.handler.mms;

import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.MMSEndpointService;

/**
 * Utility implementation of {@link MMSEndpointService.MMSEventListener MMSEventListener} that 
 * when invoked it calls native MMS receive API to receive the MMS message.
 *
 * @see MMSEndpointService.MMSEventListener MMSEventListener
 * @see MMSEndpointService.MMSEventListener#receivedMMSDatagram MMSEventListener.receivedMMSDatagram
 * @see #setMMSEventListener setMMSEventListener
 * @see #receiveMMS(String,String,byte[]) receiveMMS
 */
public class MMSListener  implements MMSEndpointService.MMSEventListener
{

    /**
     * Registers this object as the single MMS listener of the given service, replacing any
     * listener already there.
     */
    public void setMMSEventListener(MMSEndpointService service) {
        log("MMSListener: setListener");
        service.setMMSEventListener(this);
    }
        
    public void receivedMMSDatagram(String aType, String aFrom, byte[] pdu) {
        log("MMSListener: receivedMMSDatagram");

        // A null pdu skips the trace but is still handed to the native receiver.
        if (pdu != null) {
            // This is just trace code for debugging.
            log("MMS Length: " + pdu.length);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < pdu.length ; i++) {
                // Masking with 0xFF makes each byte print as 0 to ff rather than a negative value;
                // there is no zero padding, so 0x05 prints as "5".
                sb.append(Integer.toHexString(pdu[i] & 0xFF) +" ");
            }
            log(sb.toString());
        }

        // hand the message to the native receiver
        receiveMMS(aType, aFrom, pdu);
        
        // Logged only if the native call returns normally; an exception thrown from native code
        // skips it.
        log("MMSListener: returned from native receiveMMS");

    }

    
    
    private static void log(String aMsg) {
        LogUtil.getLogUtil().log(aMsg);
    }

    // JNI methods
    
    /**
     * Passes the MMS message to native code via JNI.
     *
     * @param aType Content-Type header
     * @param aFrom MMS From address
     * @param pdu MMS PDU data
     */
    private native void receiveMMS(String aType, String aFrom, byte[] pdu);


}
