/*
 * Stand-in for MTJ's org.eclipse.mtj.internal.core.sdk.device.AbstractMIDPDevice, not the real
 * thing: a MIDP device started through an emulator executable of its SDK.
 */
package org.eclipse.mtj.internal.core.sdk.device;

import java.io.File;

import org.eclipse.mtj.core.sdk.device.IDevice;

public abstract class AbstractMIDPDevice implements IDevice {

    private final File executable;

    protected AbstractMIDPDevice(File executable) {
        this.executable = executable;
    }

    public File getExecutable() {
        return executable;
    }
}
