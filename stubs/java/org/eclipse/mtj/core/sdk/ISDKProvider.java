/* Stand-in for MTJ's org.eclipse.mtj.core.sdk.ISDKProvider, not the real thing: a source of installed SDKs. */
package org.eclipse.mtj.core.sdk;

import java.util.List;

public interface ISDKProvider {

    List<ISDK> getSDKs();
}
