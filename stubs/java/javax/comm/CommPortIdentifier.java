/*
 * Stand-in for javax.comm.CommPortIdentifier (Java Communications API), not the real thing.
 * This machine has no serial ports: every port name is reported missing.
 */
package javax.comm;

public class CommPortIdentifier {

    private final String name;

    private CommPortIdentifier(String name) {
        this.name = name;
    }

    /** No serial port exists here: always NoSuchPortException. */
    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
        // Real javax.comm returns registered ports instead.
        throw new NoSuchPortException("No serial port " + portName);
    }

    public String getName() {
        return name;
    }

    public CommPort open(String appName, int timeout) throws PortInUseException {
        throw new PortInUseException(name);
    }
}
