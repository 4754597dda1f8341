package com.nokia.phone.sdk.concept.gateway;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.Service;
import com.nokia.phone.sdk.concept.util.config.ConfigurationBase;

/**
 * The implementation of the gateway service.
 * 
 */
public class GatewayService implements Service {

	/** Is the service running */
	private boolean running;

	/**
	 * Initializes the gateway.
	 * 
	 * @see Service#startService()
	 * @see DeviceGateway#init(int, int)
	 */
	public void startService() {
		if (running) {
			return;
		}

		ConfigurationBase config = SimulatorBase.getConfigurationBase();

		// start gateway
		DeviceGateway.getInstance().init(config.getCommandPort(),
				config.getMirrorPort());

		running = true;
	}

	/**
	 * Closes and shuts down the gateway services.
	 * 
	 * @see Service#stopService()
	 * @see DeviceGateway#close()
	 */
	public void stopService() {
		if (!running) {
			return;
		}

		// Send VMStop. This is sent before closing the connection.
		try {
			DeviceGateway.getInstance().sendVMStop();
		} catch (Throwable t) {
			Log.warning("GatewayService: Failed to send VMStop. Reason:" + t);
		}

		// Short pause before closing down the communications.
		try {
			Thread.sleep(200);
		} catch (Exception e) {
			// Nothing to do
		}

		// stop gateway.
		DeviceGateway.getInstance().close();

		running = false;
	}

	/**
	 * @return whether the service is running
	 * @see Service#isRunning()
	 */
	public boolean isRunning() {
		return running;
	}
}
