package com.zaldarex.jdbc.config;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

public class DriverConfigurationFactory {
    private static final Logger log = LoggerFactory.getLogger(DriverConfigurationFactory.class.getName());
    private static DriverConfigurationAgent theAgent = null;

    public static synchronized DriverConfigurationAgent getAgent() {
        if (theAgent == null) {
            // see if we have an override
            try {
                // The class name comes from the system property "com.zaldarex.jdbc.agent" when
                // set, otherwise the REST agent; any load or cast failure is logged and leaves the
                // agent null, so callers must handle null and the next call retries.
                theAgent = (DriverConfigurationAgent) Class.forName(System.getProperty("com.zaldarex.jdbc.agent", "com.zaldarex.jdbc.config.rest.Agent")).newInstance();
            } catch (Exception e) {
                log.log(Level.ERROR, e, "Failed to load driver configuration agent");
            }
        }
        return theAgent;
    }

    /**
     * Stops the current agent so the next getAgent call builds a fresh one.
     */
    public static synchronized void reset() {
        if (theAgent != null) {
            theAgent.stop();
            theAgent = null;
        }
    }
}
