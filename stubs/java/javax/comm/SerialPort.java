/*
 * Stand-in for javax.comm.SerialPort (Java Communications API), not the real thing.
 */
package javax.comm;

public abstract class SerialPort extends CommPort {
    public abstract void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException;
}
