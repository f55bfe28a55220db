package com.zaldarex.jdbc.config;

/**
 * A listener to notify when the configuration for a single url is changed.
 */
public interface DriverConfigurationListener {

    /**
     * Callback using the interface for the configuration
     * 
     * @param config
     *            - the new configuration or null
     */
    public void configurationUpdated(DriverConfiguration config);
}
