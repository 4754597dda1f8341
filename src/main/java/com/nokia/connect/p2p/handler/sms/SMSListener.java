package com.nokia.connect.p2p.handler.sms;

import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.SMSEndpointService;

/**
 * Utility implementation of {@link SMSEndpointService.SMSEventListener SMSEventListener} that 
 * when invoked it calls native SMS receive API to receive the SMS message.
 *
 * @see SMSEndpointService.SMSEventListener SMSEventListener
 * @see SMSEndpointService.SMSEventListener#receivedSMSDatagram SMSEventListener.receivedSMSDatagram
 * @see #setSMSEventListener setSMSEventListener
 * @see #receiveSMS receiveSMS
 */
public class SMSListener implements SMSEndpointService.SMSEventListener
{

    /**
     * Registers this object as the single SMS listener of the given service, replacing any
     * listener already there.
     */
    public void setSMSEventListener(SMSEndpointService service) {
        log("SMSListener: setListener: service = " + service);
        service.setSMSEventListener(this);
    }
        
    public void receivedSMSDatagram(String aFrom, byte[] aData) {
        log("SMSListener: receivedSMSDatagram");

        // A null aData skips the trace but is still passed to native code. The sender is not
        // passed on; only the data reaches receiveSMS.
        if (aData != null) {
            // This is just trace code for debugging.
            log("SMS Length: " + aData.length);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < aData.length ; i++) {
                // Masking with 0xFF prints each byte as unsigned hex without padding, so -1 prints
                // as "ff" and 5 prints as "5".
                sb.append(Integer.toHexString(aData[i] & 0xFF) +" ");
            }
            log(sb.toString());
        }

        // hand the message to the native receiver
        receiveSMS(aData);
        
        // Logged only if the native call returns normally.
        log("SMSListener: returned from native receiveSMS");

    }

    private static void log(String aMsg) {
        LogUtil.getLogUtil().log(aMsg);
    }

    /**
     * Declared native; this class never calls it.
     */
    private native Object testSMS(SMSEndpointService.SMSEventListener listener); 

    private native void receiveSMS(byte[] aData);    
}
