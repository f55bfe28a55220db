package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.util.ObjectPoller;

import java.util.logging.Logger;

/**
 * Tracks changes in the Proxy Configuration. This ensures that only newer
 * configuration records will be executed/handled.
 */
public class ProxyConfigurationChangeCallback
    implements ObjectPoller.Callback<Proxy.Configuration>
{
    private static final Logger logger =
        Logger.getLogger(ProxyConfigurationChangeCallback.class.getName());
    
    private final ProxyConfigurationChangeHandler handler;
    private final ServerLogger serverLogger;
    /**
     * Both timestamps start at 0, so the first update is applied only when its timestamp is
     * positive.
     */
    private long lastUpdated = 0;
    private long lastLogLevelUpdate = 0;
    
    
    public ProxyConfigurationChangeCallback(
        ProxyConfigurationChangeHandler handler, ServerLogger serverLogger) 
    {
        this.handler  = handler;
        this.serverLogger = serverLogger;
    }
    
    public void onReceived(Proxy.Configuration configuration) {
        if (configuration == null) {
            logger.warning("Received null proxy Configuration");
            return;
        }
        
        // If there is log level content but no 'last updated' time, then 
        // assume that this is liable to be out of order.
        
        if (configuration.hasLastLogLevelUpdate()) {
            long luLevelUpdate = configuration.getLastLogLevelUpdate();
            if (this.lastLogLevelUpdate < luLevelUpdate) {
                this.lastLogLevelUpdate = luLevelUpdate;
                
                //Conceiveably this could be an empty configuration
                if (configuration.hasLogLevel()) {
                    serverLogger.setLevel(configuration.getLogLevel());
                }
            }
        }
        
        long luConfig = configuration.getLastUpdated();
        // Equal timestamps count as duplicates and are not passed on again.
        if (this.lastUpdated < luConfig) {
            this.lastUpdated = luConfig;
            handler.changed(configuration);
        }
    }
}
