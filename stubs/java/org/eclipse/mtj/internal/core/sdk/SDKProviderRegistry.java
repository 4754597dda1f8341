/*
 * Stand-in for MTJ's org.eclipse.mtj.internal.core.sdk.SDKProviderRegistry, not the real thing:
 * the one registry of SDK providers. MTJ fills it from its extension point; a host adds providers.
 */
package org.eclipse.mtj.internal.core.sdk;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mtj.core.sdk.ISDKProvider;

public class SDKProviderRegistry {

    private static final SDKProviderRegistry INSTANCE = new SDKProviderRegistry();

    private final List<ISDKProvider> providers = new ArrayList<ISDKProvider>();

    public static SDKProviderRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void addSDKProvider(ISDKProvider provider) {
        providers.add(provider);
    }

    public synchronized List<ISDKProvider> getSDKProviders() {
        return new ArrayList<ISDKProvider>(providers);
    }
}
