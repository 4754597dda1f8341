/* Stand-in for MTJ's org.eclipse.mtj.core.sdk.ISDK, not the real thing: an installed SDK and its devices. */
package org.eclipse.mtj.core.sdk;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.mtj.core.sdk.device.IDevice;

public interface ISDK {

    String getName();

    List<IDevice> getDeviceList() throws CoreException;
}
