/*
 * Callback interface that receives a proxy configuration when it changes.
 */
package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.proxy.Proxy;

public interface ProxyConfigurationChangeHandler {
    public void changed(Proxy.Configuration config);
}
