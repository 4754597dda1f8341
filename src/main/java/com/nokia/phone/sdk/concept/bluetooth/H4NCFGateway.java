/*
 * Exchanges HCI packets with UART framing through the NCF bridge obtained from NCFWrapper. Before
 * each send or receive, the code polls for the bridge to become active. Sending and receiving each
 * keep their own count of consecutive failures, reset on success. When a count reaches MAX_ERRS
 * (20), a RuntimeException is thrown. init only fetches the bridge and logs the outcome.
 */
package com.nokia.phone.sdk.concept.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.hci.HCIGateway;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCIPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCIUARTPacket;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.ncf.NCFWrapper;
import com.nokia.phone.tool.ncf.bridge.NCFBridge;

/**
 * HCI gateway that exchanges H4 (UART) packets through the NCF bridge.
 */

public class H4NCFGateway extends HCIGateway implements Protection {
    // maximum number of consecutive I/O errors before giving up.
    private static final int MAX_ERRS = 20; 
    /**
     * Consecutive receive failures. The next counter does the same for sends. Both are reset to 0
     * by any success.
     */
    private int ioreadErrCnt = 0;
    private int iowriteErrCnt = 0;
    
    public H4NCFGateway(String initInfo) {        
        super(initInfo);        
    }
    /**
     * A failure is logged as fatal but not rethrown, so the caller carries on with the gateway.
     */
    public void init() {
        try {            
            // initialize NCF.
            NCFWrapper.getNCFBridge();
            HCILog.info("H4NCFGateway inited. Client gateway ready");
        } catch(Exception x) {
            HCILog.fatal(x,this,"init()","Initialization failure. Initial info : " + getInitInfo());
        }        
    }
    
    // remove the 'uart' layer information.    
    public HCIPacket _unWrapHCI(HCIPacket uartPacket) {
        // The packet must be an HCIUARTPacket, or the cast throws ClassCastException.
        return ((HCIUARTPacket)uartPacket).getContainedHCIPacket();
    }
    
    // add 'uart' layer information.
    public HCIPacket _wrapHCI(HCIPacket hciPacket) {
        return new HCIUARTPacket(hciPacket);
    }
    
    // hook for 'dispatch' operation.
    public void _nativeDispatch(HCIPacket packet) {
        // Checks up to 5 times, sleeping 500 ms each time the bridge is inactive, so the wait is
        // at most about 2.5 s. If the bridge is still inactive afterwards, the method returns
        // without sending and without counting an error.
        int B = 5;
        for (int i=0; i<B; i++) {
            if (!NCFWrapper.isActive()) {
                try {
                    Thread.sleep(500);
                }catch(Exception e) {}
            }
        }
        
        if (!NCFWrapper.isActive()) return;
        try {            
            NCFBridge bridge = NCFWrapper.getNCFBridge();
            // Locking on the gateway keeps concurrent sends from overlapping on the bridge.
            synchronized(this) {                
                bridge.send("",packet.getData());
            }
            iowriteErrCnt = 0;
        } catch(Exception e) {
            iowriteErrCnt ++;
        }        
        // The counter is not reset after the throw, so once 20 consecutive failures are reached,
        // each further failure throws again.
        if (iowriteErrCnt>=MAX_ERRS) {
            HCILog.warning("H4NCFGateway, failed to send message to NCF. Maximum number of concecutive errors reached");
            throw new RuntimeException("");
        }
    }
    
    // waits for NCF to become active and receives the next UART packet from it.
    public HCIPacket _nativePoll() {
        // Waits up to 10 × 500 ms, about 5 s. Unlike dispatch, an inactive bridge then raises an
        // exception instead of returning.
        int B = 10;
        for (int i=0; i<B; i++) {
            if (!NCFWrapper.isActive()) {
                try {
                    Thread.sleep(500);
                }catch(Exception e) {}
            }
        }
        if (!NCFWrapper.isActive()) throw new RuntimeException("NCF is not available");
        try {
            NCFBridge bridge = NCFWrapper.getNCFBridge();
            byte[] data = (byte[])bridge.receive("");
            // The whole received array, from offset 0, is parsed as one UART packet.
            HCIUARTPacket result = new HCIUARTPacket(data,0,data.length);
            ioreadErrCnt = 0;
            return result;
        } catch(Exception e) {            
            ioreadErrCnt++;
            if (ioreadErrCnt>=MAX_ERRS) {
                HCILog.warning("H4NCFGateway, failed to receive message from NCF. Maximum number of concecutive errors reached");
                throw new RuntimeException("");
            }
            // Failures below the limit return null, so callers must handle a null packet.
            return null;            
        }
        
    }
    

}
