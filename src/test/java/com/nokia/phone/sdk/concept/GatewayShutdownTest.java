/*
 * Opens both gateway sockets from the device side and reads the VM-stop frame from the command
 * socket. It then answers with a signalReadyToShutdown request on the mirror connection and waits
 * on the simulator's stop signal. The sockets and the gateway are closed in finally, so the
 * singleton's ports are released.
 */
package com.nokia.phone.sdk.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nokia.phone.sdk.concept.gateway.DeviceGateway;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The shutdown handshake: VM stop to the device, the device's ready signal releases the simulator. */
public class GatewayShutdownTest {

	/**
	 * Binds port 0 to get a number from the system, then closes the socket so the gateway can bind
	 * that port.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@Test(timeout = 15000)
	public void vmStopThenReadyToShutdownReleasesTheSimulator() throws Exception {
		int commandPort = freePort();
		int mirrorPort = freePort();
		// init binds the command and mirror ports, and the test then connects to each of them as
		// the device would.
		DeviceGateway gateway = DeviceGateway.getInstance();
		gateway.init(commandPort, mirrorPort);
		Socket commands = new Socket("localhost", commandPort);
		MirrorConnection mirror = new MirrorConnection(String.valueOf(mirrorPort));
		try {
			gateway.sendVMStop();
			DataInputStream events = new DataInputStream(commands.getInputStream());
			// The frame is four ints, and the leading 12 equals the byte length of the three ints
			// after it.
			assertEquals(12, events.readInt());
			assertEquals(0, events.readInt());
			assertEquals(4, events.readInt());
			assertEquals(3, events.readInt());

			MirrorOutputStream out = mirror.getMirrorOutput();
			// The last argument marks this as a two-way request, so a response header follows, and
			// it must not be an error.
			out.writeRequestHeader("com.nokia.phone.sdk.concept.mirrors.lcdui.Device", "signalReadyToShutdown", false);
			out.flush();
			MirrorInputStream in = mirror.getMirrorInput();
			in.readResponseHeader();
			assertFalse(in.isError());
			// returns only once the device has signalled
			SimulatorBase.getStopSignal().waitFor();
		} finally {
			mirror.close();
			commands.close();
			gateway.close();
		}
	}
}
