package com.nokia.phone.sdk.concept.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.hci.HCIGateway;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCIPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCIUARTPacket;
import com.nokia.phone.sdk.concept.util.Protection;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * HCI gateway that exchanges H4 (UART) packets over a TCP/IP socket.
 * The init info has the form host:port.
 */

public class H4SocketGateway extends HCIGateway implements Protection  {
           
    private Socket sock;
    private InputStream in;
    private OutputStream out;
    
	private int targetPort;

    public H4SocketGateway(String initInfo) {        
        super(initInfo);        
    }

    public void init() {
        try {
            String hostConnStr = getInitInfo();
            String targetHost = hostConnStr.substring(0,hostConnStr.indexOf(':')).trim();
            int targetPort = Integer.parseInt(hostConnStr.substring(targetHost.length()+1).trim());
            
            HCILog.info("Socket gateway opening connection to  " + targetHost + ":" + targetPort);
            Socket s = new  Socket(targetHost,targetPort);                        
            this.in   = s.getInputStream();
            this.out  = s.getOutputStream();
            
        } catch(Exception x) {
            HCILog.fatal(x,this,"init()","Initialization failure. Initial info : " + getInitInfo());
            throw new IllegalStateException(x.toString());
        }        
    }
    
    // remove the 'uart' layer information.    
    public HCIPacket _unWrapHCI(HCIPacket uartPacket) {
        return ((HCIUARTPacket)uartPacket).getContainedHCIPacket();
    }
        
    // add 'uart' layer information.
    public HCIPacket _wrapHCI(HCIPacket hciPacket) {
        return new HCIUARTPacket(hciPacket);
    }
    
    // hook for 'dispatch' operation.
    public synchronized void _nativeDispatch(HCIPacket packet) {
        
        try {
            ((HCIUARTPacket)packet).write(out);
            out.flush();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    // reads the next UART packet from the socket.
    public HCIPacket _nativePoll() {
        try {
            HCIUARTPacket result = new HCIUARTPacket();
            result.read(in);
            return result;
        } catch(Exception e) {
            // the connection is gone: end the gateway's reader loop
            throw new IllegalStateException(e.toString());
        }
        
    }

}
