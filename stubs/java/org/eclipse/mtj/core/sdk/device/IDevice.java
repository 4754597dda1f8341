/* Stand-in for MTJ's org.eclipse.mtj.core.sdk.device.IDevice, not the real thing: a device of an SDK. */
package org.eclipse.mtj.core.sdk.device;

public interface IDevice {
}
