/*
 * Connects to a named serial port through javax.comm and exchanges UART-framed HCI packets over
 * it. init opens the port at 115200 baud with 8 data bits, 1 stop bit and no parity, and stores
 * its streams. It must run before dispatch or poll, which use those streams. On failure it logs a
 * fatal error and throws IllegalStateException.
 */
package com.nokia.phone.sdk.concept.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.hci.HCIGateway;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCIPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCIUARTPacket;

import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

public class H4SerialGateway extends HCIGateway  {
    private String portId;
    private SerialPort targetPort;

    private OutputStream out;
    private InputStream in;
    public H4SerialGateway(String portId) {
        super(portId);
        this.portId = portId;
    }

    public void init() {
        try {
            HCILog.info("Initializing Serial (H4) gateway to port : " + portId);
            CommPortIdentifier portID = CommPortIdentifier.getPortIdentifier(portId);
            // The second argument is the open timeout in milliseconds.
            targetPort = (SerialPort) portID.open("ConceptGateway", 1);
            targetPort.setInputBufferSize(1);
            targetPort.setSerialPortParams(115200, 8, 1, 0);
            out = targetPort.getOutputStream();
            in = targetPort.getInputStream();
            HCILog.info("Serial (H4) initialized and ready");
        } catch (Exception x) {
            HCILog.fatal(x, this, "init()", "Error during gateway initialization");
            throw new IllegalStateException();
        }
    }

    public HCIPacket _unWrapHCI(HCIPacket uartPacket) {
        return ((HCIUARTPacket) uartPacket).getContainedHCIPacket();
    }

    public HCIPacket _wrapHCI(HCIPacket hciPacket) {
        return new HCIUARTPacket(hciPacket);
    }

    /**
     * Synchronized so bytes from two packets cannot interleave on the stream. A write error is
     * only printed, so that packet is lost and the caller is not told.
     */
    public synchronized void _nativeDispatch(HCIPacket packet) {
        try {
            ((HCIUARTPacket) packet).write(out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HCIPacket _nativePoll() {
        try {
            HCIUARTPacket result = new HCIUARTPacket();
            // Blocks until a whole UART packet has been read from the port.
            result.read(in);
            return result;
        } catch (Exception e) {
            // the port is gone: end the gateway's reader loop
            throw new IllegalStateException(e.toString());
        }

    }

}
